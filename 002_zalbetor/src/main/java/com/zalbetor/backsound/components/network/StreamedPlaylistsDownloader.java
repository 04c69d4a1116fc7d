/*
 * Turns a queue of remote playlist entries into saved local playlists on a background thread. For
 * each entry, run sends a content request through Main.getDBPlaylistContent and then polls a
 * volatile flag until gotResult(JSONObject) stores the song array and clears the flag. Songs that
 * have a path become URL-backed SoundSources. The playlist is then saved, optionally downloaded
 * and optionally selected for the current room. Once the queue is empty, every room's genre list
 * is reprocessed if any playlist was loaded.
 */
package com.zalbetor.backsound.components.network;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Used once as a Runnable; the NetQueueListener callbacks are how each network reply gets back
 * into run.
 */
public class StreamedPlaylistsDownloader implements NetQueueListener, Runnable {
    /**
     * Song array from the latest reply. gotResult writes it and run reads it after the wait ends.
     */
    private JSONArray songs;
    private ArrayList<JaListItem> playlistIDs;
    /**
     * Volatile so that the polling loop in run sees the change gotResult makes from another
     * thread.
     */
    private volatile boolean waitForResult = false;
    private final boolean withSelect;
    private final boolean toDownload;
    
    public StreamedPlaylistsDownloader(ArrayList<JaListItem> ids, boolean toSelect, boolean streamed) {
        this.playlistIDs = ids;
        this.withSelect = toSelect;
        this.toDownload = !streamed;
    }
    
    @Override
    public void run() {
        Main.addAppNotification(-1, Translator.TranslateString(PhrasesConstants.PHRASES[394]), false);
        boolean torefresh = false;
        // Each pass handles the head item and removes it in every branch, so the list drains to
        // empty.
        while(playlistIDs!=null&&playlistIDs.size()>0) {
            String playlistLink = playlistIDs.get(0).getName();
            if (playlistLink != null&&!playlistLink.isEmpty()) {
                String ttl = playlistIDs.get(0).getTitle();
                if (ttl!=null) {
                    // Only the text after the first ']' is kept, so "[Rock] Evening Mix" becomes "
                    // Evening Mix" and then "Evening Mix" after trim.
                    if (ttl.contains("]")) ttl = ttl.substring(ttl.indexOf("]")+1); // drop the bracketed prefix
                    ttl = ttl.trim();
                    PlaylistObject po = new PlaylistObject();
                    po.setTitle(ttl);
                    // The flag is set inside askForPlaylistContent before the request goes out, so
                    // a fast reply that clears it is not undone.
                    askForPlaylistContent(playlistLink);
                    while(waitForResult)
                        Tools.Sleep(100);
                    
                    // A playlist with no returned songs is not saved, but it is still removed from
                    // the queue below.
                    if (songs!=null&&songs.length()>0) {
                        po.getSongs().clear();
                        for(int i = 0; i<songs.length(); i++) {
                            JSONObject jso = songs.getJSONObject(i);
                            // Entries need both id and name to be looked at, but only those that
                            // also have a path are added.
                            if (jso!=null&&jso.length()>0&&jso.has("id")&&jso.has("name")) {
                                try {
                                    if (jso.has("path")) {
                                        String path = jso.getString("path");
                                        // A leading "../" is cut and the rest is put after the
                                        // fixed base address with spaces encoded, so "../music/a
                                        // b.mp3" ends in "music/a%20b.mp3".
                                        if (path.indexOf("../")==0)
                                            path = path.substring(3, path.length());
                                        path = "http://www.media-library.example/"+path;
                                        path = path.replace(" ", "%20");
                                        SoundSource ss = new SoundSource(null, new URL(path));
                                        po.getSongs().add(ss);
                                    }
                                } catch(JSONException e) {
                                    Main.Logger(Main.MESSAGE_TYPE.ERROR, jso.toString(), 0);
                                } catch(MalformedURLException e) {
                                    Main.Logger(Main.MESSAGE_TYPE.ERROR, jso.toString(), 0);
                                }
                            }
                        }
                        po.setPrivacy(false);
                        po.savePlaylist();
                        if (toDownload)
                            po.downloadStreamingSongsNormal(false, true, true);
                        if (Main.musicData!=null) {
                            // refreshGenreOfSong is given a file path inside the playlist's source
                            // folder rather than the folder itself.
                            File dummy = new File(po.getSource().getAbsolutePath()+File.separator+"test");
                            Main.musicData.refreshGenreOfSong(dummy);
                            // Only the instance whose ID matches the current room is selected, and
                            // the loop stops at the first match.
                            for(JaRoomInstance jri:Main.jaRoomInstances)
                                if (jri.getID()==Main.currentRoomId) {
                                    Main.musicData.selectGenre(jri.getID(), po.getSource(), false, "StreamedPlaylistsDownloader");
                                    break;
                                }
                        }
                        torefresh=true;
                    }
                    playlistIDs.remove(0);
                    playlistIDs.trimToSize();
                    // With withSelect, the playlist is selected again for the current room, this
                    // time with the flag true and the "remote" tag.
                    if (withSelect&&songs!=null&&songs.length()>0&&Main.musicData!=null) {
                        torefresh=true;
                        Main.musicData.selectGenre(Main.currentRoomId, po.getSource(), true, "remote");
                    }
                } else {
                    playlistIDs.remove(0);
                    playlistIDs.trimToSize();
                }
            } else {
                playlistIDs.remove(0); // link not valid
                playlistIDs.trimToSize();
            }
        }
        // The refresh runs once, after the whole queue is done, for every room instance.
        if (torefresh)
            for(JaRoomInstance rm:Main.jaRoomInstances) {
                rm.genreList.startProcessing("PlaylistObject:refreshPlaylistInCache");
            }
        playlistIDs=null;
        songs=null;
        try {
            this.finalize();
        } catch(Throwable ex) {}
    }
    
    /**
     * Must run before run starts waiting; the reply comes back through gotResult(JSONObject).
     */
    private void askForPlaylistContent(String pid) {
        waitForResult = true;
        Main.getDBPlaylistContent(pid, this);
    }
    
    @Override
    public void gotResult(PropertyList result) {}
    
    @Override
    public void gotResult(JSONObject result) {
        // Only replies tagged with command "2011" are taken; any other reply leaves the flag set,
        // so run keeps waiting.
        if (result!=null&&result.getString("command").equals("2011")) {
            result.remove("command");
            // songs is assigned before the flag is cleared, so run sees the new array as soon as
            // it stops waiting.
            songs = result.getJSONArray("results");
            waitForResult = false;
        }
    }
    
}
