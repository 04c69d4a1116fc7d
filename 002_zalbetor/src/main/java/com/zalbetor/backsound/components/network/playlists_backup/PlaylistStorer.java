package com.zalbetor.backsound.components.network.playlists_backup;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads each local .bpl playlist in turn and fetches stored backups; results go to the listener.
 * storeCurrentPlaylist and processResult call each other, so storePlaylists blocks until the last
 * file succeeds or an error reply stops the chain.
 */
public class PlaylistStorer {
    private final PlaylistStorerListener handler;
    private int storingPercent;
    private File[] playlists;
    private int playlistIteration;
    
    public PlaylistStorer(PlaylistStorerListener listener) {
        handler = listener;
        storingPercent = 0;
    }
    
    /**
     * Returns null when the file cannot be opened. Content that does not parse throws
     * JSONException to the caller.
     */
    private JSONObject getPlaylistContent(File file) {
        JSONObject jso = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            jso = new JSONObject(new JSONTokener(inputStream));
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        return jso;
    }
    
    public void storePlaylists() {
        playlists = new File(Main.PLAYLISTS_FOLDER).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The extension check is case-insensitive and must match at the end of the name:
                // "mix.BPL" passes, "mix.bpl.old" does not.
                return pathname.isFile()&&pathname.exists()&&pathname.getName().toLowerCase().indexOf(".bpl")==pathname.getName().length()-4;
            }
        });
        // A missing folder or no matching files sends nothing and fires no callback.
        if (playlists!=null&&playlists.length>0) {
            playlistIteration = 0;
            storeCurrentPlaylist();
        }
    }
    
    public void getPlaylistsList() {
        JSONObject json = new JSONObject();
        json.put("username", Main.appConfig.getAccountUser());
        processResult(communicate("backups/user_list_playlists", json));
    }
    
    public void getPlaylistById(String id) {
        JSONObject json = new JSONObject();
        json.put("playlist_id", id);
        processResult(communicate("backups/user_restore_playlist", json));
    }
    
    private void storeCurrentPlaylist() {
        Tools.Sleep(1000L);
        // The percentage counts only files finished before this one. For example, the third of 8
        // gives 25, so 100 is never reported here.
        storingPercent = playlistIteration*100/playlists.length;
        if (handler!=null) {
            String status = playlists[playlistIteration].getName().toUpperCase();
            status = status.replace(".BPL", "");
            // Names longer than 25 characters are cut to 24 characters plus "...".
            if (status.length()>25) status = status.substring(0, 24) + "...";
            status = status+" "+Integer.toString(playlistIteration+1)+"/"+Integer.toString(playlists.length);
            handler.storingStatus(storingPercent, status, null);
            File pllFile = playlists[playlistIteration];
            if (pllFile!=null) {
                JSONObject jsonu = getPlaylistContent(pllFile);
                if (jsonu!=null) {
                    // The upper-cased name, with diacritics and supplementary characters removed,
                    // is what the server receives as playlist_file.
                    String fln = Tools.removeDiacriticalMarks(pllFile.getName().toUpperCase());
                    fln = Tools.removeSupplementaryChars(fln);
                    JSONObject json = new JSONObject();
                    json.put("username", Main.appConfig.getAccountUser());
                    json.put("playlist_file", fln);
                    json.put("playlist_content", jsonu.toString());
                    processResult(communicate("backups/user_store_playlist", json));
                }
            }
        }
    }
    
    /**
     * Blocking JSON POST to the backup node. Returns the parsed reply, or null on any failure or
     * when data is null. toRequestAdsAndLocalCommands stays false for the duration and is set back
     * to true on every path.
     */
    public static JSONObject communicate(String route, JSONObject data) {
        Main.toRequestAdsAndLocalCommands = false;
        if (data!=null) {
            try {
                String dtt = data.toString();
                String path = "https://node2.media-library.example/";
                if (route!=null&&!route.isEmpty()) path+=route;
                URL url = new URL(path);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Length", Integer.toString(dtt.length()));
                con.setUseCaches(false);
                OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                osw.write(dtt);
                osw.flush();
                osw.close();
                String content = "";
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Lines are joined with no separator before parsing.
                while((line = br.readLine())!=null) {
                    content = content+line;
                }
                br.close();
                con.disconnect();
                Main.toRequestAdsAndLocalCommands = true;
                return new JSONObject(content);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        Main.toRequestAdsAndLocalCommands = true;
        return null;
    }
    
    /**
     * Dispatches on result.evt. A store success moves to the next file or reports storingDone; a
     * store error stops the chain and reports through storingStatus.
     */
    private void processResult(JSONObject res) {
        if (res!=null&&res.length()>0) {
            if (NetQueue.isInternet(res)) {
                if (res.has("result")&&res.get("result") instanceof JSONObject) {
                    JSONObject result = res.getJSONObject("result");
                    if (result.has("evt")) {
                        String event = result.getString("evt");
                        if (event.equalsIgnoreCase("user_store_playlist")) {
                            if (result.has("error")) {
                                if (handler!=null)
                                    handler.storingStatus(storingPercent, "", result.getString("error"));
                            } else {
                                playlistIteration++;
                                if (playlistIteration>=playlists.length) {
                                    if (handler!=null)
                                        handler.storingDone(null);
                                } else
                                    storeCurrentPlaylist();
                            }
                        } else if (event.equalsIgnoreCase("user_list_playlists")) {
                            if (handler!=null) {
                                if (result.has("error"))
                                    handler.playlistsList(null, result.getString("error"));
                                else {
                                    if (result.has("status")&&result.get("status") instanceof JSONArray)
                                        handler.playlistsList(result.getJSONArray("status"), null);
                                    else
                                        handler.playlistsList(null, "Server data format error.");
                                }
                            }
                        } else if (event.equalsIgnoreCase("user_restore_playlist")) {
                            if (handler!=null) {
                                if (result.has("error"))
                                    handler.playlistData(null, result.getString("error"));
                                else {
                                    if (result.has("status")&&result.get("status") instanceof JSONArray) {
                                        JSONArray datas = result.getJSONArray("status");
                                        if (datas!=null&&datas.length()>0) {
                                            // Only the first element of status is used.
                                            if (datas.get(0)!=null&&datas.get(0) instanceof JSONObject)
                                                handler.playlistData(datas.getJSONObject(0), null); // first index
                                            else
                                                handler.playlistData(null, "Server data format error.");
                                        } else
                                            handler.playlistData(null, "No result.");
                                    } else
                                        handler.playlistData(null, "Server data format error.");
                                }
                            }
                        }
                    } else {
                        // Malformed replies are reported through playlistData even when they
                        // answer a store or list request.
                        if (handler!=null) handler.playlistData(null, "Server data error.");
                    }
                } else {
                    if (handler!=null) handler.playlistData(null, "Server data error.");
                }
            } else if (Main.jaMainForm!=null) Main.addAppNotification(-2, null, true);
        } else {
            // A null or empty reply also posts a translated notification.
            if (Main.jaMainForm!=null) Main.addAppNotification(-2, null, true);
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[41]));
        }
    }
}
