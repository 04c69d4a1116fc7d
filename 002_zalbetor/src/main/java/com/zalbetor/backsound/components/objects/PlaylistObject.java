/*
 * Holds one playlist: an ordered list of sound sources, each either a local file or a streamed
 * URL, stored as JSON in a file with the .bpl extension under the playlists folder, with a reader
 * that imports older line-per-path .PLL lists. Loading runs loadPlaylist into loadFromJSON, which
 * rebuilds songs in rank order, and saving runs savePlaylist into saveToJSON, which derives a file
 * name from the title when no source is set. The download methods copy streamed entries into the
 * music folder and switch each entry to its local file, saving as they go; they report progress
 * through app notifications and stop when Stop sets the toStopDownload flag that checkStopStatus
 * reads. The runner field holds the one background thread per instance, and starting a new job
 * interrupts the previous one. Static helpers build throwaway instances from files to count songs,
 * read flags, fill song lists or delete a playlist from every room, and gotResult rebuilds songs
 * from a server reply.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.network.playlists_backup.PlaylistStorer;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class PlaylistObject implements NetQueueListener, Cancelable {
    
    /**
     * File-name suffix of JSON playlists; isFileAPlaylist and loadAsPllName compare it without
     * regard to case.
     */
    public static final String PLAYLIST_EXTENSION = ".bpl";
    /**
     * Suffix of legacy playlists; importAllOldPLLFiles matches it anywhere in the upper-cased
     * name, while importPLL strips it from the title with a case-sensitive replace.
     */
    public static final String OLD_PLAYLIST_EXTENSION = ".PLL";
    
    /**
     * Display name of the playlist; when source is null, loadPlaylist and savePlaylist also build
     * the file name from it.
     */
    private String title;
    /**
     * Saved as "hidden"; loadFromJSON sets it to false when the key is absent.
     */
    private boolean hidden;
    /**
     * Playlist order. saveToJSON writes each saved entry's position as its rank, and loadFromJSON
     * uses that rank to restore the order.
     */
    private ArrayList<SoundSource> songs;
    /**
     * Backing JSON file. It stays null until a load, an import or a save sets it.
     */
    private File source;
    /**
     * Only one background job per instance: correctPlaylist and downloadStreamingSongs interrupt
     * and replace whatever thread is held here.
     */
    private Thread runner;
    /**
     * Set only by Stop and not cleared by any code here, so once it is set, downloadSongToFile on
     * this instance refuses every later download.
     */
    private boolean toStopDownload = false;
    /**
     * Saved as "private". It is true for new, imported and legacy playlists and is cleared when
     * songs come from the server or a full download pass starts.
     */
    private boolean privatePlaylist;
    /**
     * Set by downloadSongToFile only when a download throws, and cleared at the start of a full
     * download pass. Callers use it to tell an I/O failure apart from a source that reported no
     * size.
     */
    private boolean downloadFail;
    
    /**
     * Empty private playlist with no source; fill it with loadAsPllName, loadPlaylistFromFile or
     * importPLL.
     */
    public PlaylistObject() {
        title = "";
        hidden = false;
        songs = new ArrayList<SoundSource>();
        privatePlaylist = true;
    }
    
    /**
     * Loads the file at once. If the file is missing or cannot be parsed, the result is an empty
     * playlist with an empty title, which the static helpers treat as zero songs.
     */
    public PlaylistObject(File fl) {
        title = "";
        hidden = false;
        songs = new ArrayList<SoundSource>();
        source = fl;
        privatePlaylist = true;
        loadPlaylist();
    }

    /**
     * Reads a legacy list with one path per line and returns the files without touching songs.
     * Paths that exist are kept. When withCheck is set, a missing path is searched again by its
     * bare file name, and the path is dropped if that search finds nothing. A missing file gives
     * an empty list, and a read error is printed while the files collected so far are still
     * returned.
     */
    public ArrayList<File> loadOldPLL(File file, boolean withCheck) {
        privatePlaylist = true;
        System.out.println("Trying to load " + file.getName());
        ArrayList<File> items = new ArrayList<File>();
        if (file.exists() && file.isFile()) {
            System.out.println("Loading " + file.getName());
            try {
                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null)   {
                    // Blank lines are skipped.
                    if (strLine != null && !strLine.equals("")) {
                        File itm = new File(strLine);
                        if (itm.exists()) {
                            items.add(itm);
                        } else {
                            if (withCheck) {
                                System.out.println("Searching for: " + itm.getName());
                                itm = Tools.findSongByFileNameFast(itm.getName(), false);
                                if (itm != null) {
                                    if (itm.exists()) {
                                        items.add(itm);
                                    }
                                }
                            }
                        }
                    }
                }
                br.close();
                in.close();
                fstream.close();
                System.out.println("Finished loading.");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logged only when the file existed.
            Main.Logger(Main.MESSAGE_TYPE.INFO, "Loaded " + Integer.toString(items.size()) + " songs from " + file.getName().toLowerCase() + "\n", 0);
        } 
        return items;
    }
    
    /**
     * Builds an in-memory playlist from a legacy file without saving it; importAllOldPLLFiles
     * saves it afterwards. For example "Party.PLL" gives the title "Party" and the source
     * PLAYLISTS_FOLDER/Party.bpl. A lower-case ".pll" suffix stays in the title because the
     * replace is case-sensitive. Songs are appended, not cleared first.
     */
    public void importPLL(File fl) {
        if (fl == null || !fl.exists() || !fl.isFile()) {
            return;
        }
        ArrayList<File> pll = loadOldPLL(fl, true);
        title = fl.getName();
        title = title.replace(OLD_PLAYLIST_EXTENSION, "");
        privatePlaylist = true;
        for (File song : pll) {
            // Each legacy path becomes a local entry with no URL.
            SoundSource ss = new SoundSource(song, null);
            songs.add(ss);
        }
        // Set directly from the title, so savePlaylist writes to this path rather than deriving a
        // sanitised name.
        source = new File(Main.PLAYLISTS_FOLDER + File.separator + title + PLAYLIST_EXTENSION);
    }
    
    /**
     * Points the instance at the file and returns whatever loadPlaylist returns.
     */
    public boolean loadPlaylistFromFile(File fl) {
        source = fl;
        return loadPlaylist();
    }
    
    /**
     * Returns false when there is no source and no title, when the file is missing, or when
     * reading or parsing fails, and logs the failure in the last case. Otherwise the result comes
     * from loadFromJSON.
     */
    public boolean loadPlaylist() {  
        if (source == null) {
            if (title == null || title.isEmpty()) {
                return false;
            }
            // The title is used as given to find the file.
            source = new File(Main.PLAYLISTS_FOLDER + File.separator + title  + PLAYLIST_EXTENSION);
        }        
        if (source == null || !source.exists() || !source.isFile()) {
            return false;
        }
        try {
            FileInputStream inputStream = new FileInputStream(source);
            // Parses the whole top-level JSON object directly from the stream.
            JSONObject jso = new JSONObject(new JSONTokener(inputStream));
            inputStream.close();
            return loadFromJSON(jso);
        } catch (FileNotFoundException e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString() ,0);
           return false;
        } catch (JSONException e) {
           Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString() , 0);
           return false;
        } catch (IOException ex) {
            Logger.getLogger(PlaylistObject.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    /**
     * Every entry whose file name matches the downloaded file, ignoring case, switches to that
     * local file and loses its URL. The playlist is not saved here.
     */
    public void downloadedSong(File fl) {
        if (fl == null || !fl.exists() || !fl.isFile()) {
            return;
        }
        for (SoundSource ss : songs) {
            if (ss.getFileName().equalsIgnoreCase(fl.getName())) {
                ss.setFile(fl);
                ss.setUrl(null);
            }
        }
    }
    
    /**
     * Asks the backup service for the stored path of a song name. It expects result.evt to equal
     * "user_get_song_path" and result.path to be a non-empty array, and it uses the first element.
     * Any other reply shape, or an empty name, gives null.
     */
    private String getUrlOfSong(String ttl) {
        if (ttl == null || ttl.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("name", ttl);
        JSONObject rez = PlaylistStorer.communicate("backups/user_get_song_path", json);
        if (rez != null && rez.length() > 0 && rez.has("result") && rez.get("result") instanceof JSONObject) {
            JSONObject result = rez.getJSONObject("result");
            if (result.has("evt") && result.getString("evt").equalsIgnoreCase("user_get_song_path") && result.has("path") && result.get("path") instanceof JSONArray) {
                JSONArray paths = result.getJSONArray("path");
                if (paths != null && paths.length() > 0) {
                    JSONObject path = paths.getJSONObject(0);
                    if (path != null && path.length() > 0 && path.has("path")) {
                        // Drops the first three characters of the stored path, adds the fixed web
                        // host in front and encodes spaces. For example "../music/A B.mp3" becomes
                        // the host followed by "music/A%20B.mp3".
                        String pth = "http://www.tunestore.example/" + path.getString("path").substring(3).replace(" ", "%20");
                        return pth;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Turns local entries whose file no longer exists into streamed entries, using the server path
     * found by the lower-cased file name, then saves and refreshes the cache without selecting the
     * playlist. Main.toRequestAdsAndLocalCommands is false during the pass. Progress is poz * 100
     * / ttl, so with 3 songs it reads 0, 33 and 66; the division happens only inside the loop, so
     * an empty list never divides by zero.
     */
    private void correctPlaylistNormal() {
        Main.toRequestAdsAndLocalCommands = false;
        int ttl = getSongs().size();
        int poz = 0;
        String gggl = title;
        // Long titles are shortened for the notification: a 30-character title becomes its first
        // 24 characters plus "...".
        if (gggl.length() > 25) {
            gggl = gggl.substring(0, 24) + "...";
        }
        for (SoundSource ss :getSongs()) {
            if (Main.jaMainForm != null) {
                String ft = gggl + " " + Integer.toString(poz + 1) + "/" + Integer.toString(ttl);
                Main.addAppNotification(poz * 100 / ttl, ft, true);
            }
            if (ss != null && !ss.isSourceStreamed()) {
                try {
                    File fl = ss.getFile();
                    if (fl != null) {
                        if (!fl.exists()) {
                            String songName = fl.getName().toLowerCase();
                            String urlPath = getUrlOfSong(songName);
                            if (urlPath != null && !urlPath.isEmpty()) {
                                // The entry changes only when a URL was found; otherwise it keeps
                                // its missing file.
                                ss.setFile(null);
                                ss.setUrl(new URL(urlPath));
                            }
                            // The pause after each server lookup spaces out requests.
                            Tools.Sleep(100);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            poz++;
        }
        savePlaylist();
        refreshPlaylistInCache(false);
        if (Main.jaMainForm != null) {
            Main.addAppNotification(-2, null, true);
        }
        Main.toRequestAdsAndLocalCommands = true;
    }
    
    /**
     * Runs correctPlaylistNormal on a new thread after interrupting the previous runner.
     * Interrupting only raises the old thread's interrupt flag; the loops here check
     * toStopDownload instead.
     */
    public void correctPlaylist() {
        if (runner != null) { 
            try {
                runner.interrupt();
            } catch (Exception e) {}
            runner = null;
        }
        runner = new Thread() {
            /** 
             * When an object implementing interface 
             * <code>Runnable</code> is used to create a thread, starting the
             * thread causes the object's 
             * <code>run</code> method to be called in that separately executing 
             * thread. 
             * 
             * The general contract of the method <code>run</code> is that it may 
             * take any action whatsoever. 
             * 
             */
            @Override
            public void run() {
                    correctPlaylistNormal();
            }
        };
        runner.start();
    }
       
    /**
     * Same thread pattern as correctPlaylist, for the single-argument
     * downloadStreamingSongsNormal. toSelect reaches the final cache refresh.
     */
    public void downloadStreamingSongs(final boolean toSelect) {
        if (runner != null) { 
            try {
                runner.interrupt();
            } catch (Exception e) {}
            runner = null;
        }
        runner = new Thread() {
            /** 
             * When an object implementing interface 
             * <code>Runnable</code> is used to create a thread, starting the
             * thread causes the object's 
             * <code>run</code> method to be called in that separately executing 
             * thread. 
             * 
             * The general contract of the method <code>run</code> is that it may 
             * take any action whatsoever. 
             * 
             */
            @Override
            public void run() {
                downloadStreamingSongsNormal(toSelect);
            }
        };
        runner.start();
    }
    
    /**
     * Downloads each streamed entry to the music-folder path that mirrors its URL. Compared with
     * the single-argument variant, it also takes converted entries out of the play queue. At the
     * end it saves the playlist and, when toRefreshCache is set, updates the cached playlist
     * directly on the calling thread. When refreshGenres is set, it restarts genre processing in
     * every room, selecting this playlist in the current room when toSelect is set.
     */
    public void downloadStreamingSongsNormal(boolean toSelect, boolean toRefreshCache, boolean refreshGenres) {
                if (songs != null) {
                    privatePlaylist = false;
                    int cnt = 0;
                    int tries = 0;
                    ArrayList<SoundSource> songsToRemove = new ArrayList<>();
                    // The first notification shows 0 percent and registers this object as the
                    // Cancelable, so cancelling the notification calls Stop.
                    Main.addAppCancelableNotification(songs.isEmpty() ? 0 : cnt * 100 / songs.size(), Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", true, this);
                    downloadFail = false;
                    for (SoundSource ss : songs) {
                        // A stop request or low disk space ends the pass. Entries not yet reached
                        // stay streamed, and removals collected so far are still applied.
                        if (checkStopStatus() || !Tools.checkFreeSpace()) {
                            break;
                        }
                        if (ss != null && ss.isSourceStreamed() && ss.getUrl() != null) {
                            String path = ss.getUrl().getPath();
                            path = path.replace("%20", " ");
                            if (path.contains("/music/")) {
                                // Keeps only the part after "/music/", which is 7 characters long.
                                // For example "/music/Rock/A%20B.mp3" becomes "Rock/A B.mp3" and
                                // then MUSIC_FOLDER/Rock/A B.mp3 with platform separators.
                                path = path.substring(path.indexOf("/music/") + 7);
                            }
                            path = Main.MUSIC_FOLDER + "/" + path;
                            path = path.replace("/", File.separator);
                            File songFile = new File(path);
                            // The parent folder must exist before FileOutputStream can create the
                            // song file.
                            Tools.tryCreateDir(songFile.getParentFile().getAbsolutePath(), "downloadStreamingSongsNormal 1", true);
                            // The file is already on disk, so the entry is only relinked, with no
                            // download.
                            if (songFile.exists()) {
                                ss.setFile(songFile);
                                if (Main.musicData != null) {
                                    Main.musicData.removeStreamedSongTurnedIntoLocalFromPQ(ss);
                                }
                                ss.setUrl(null);
                                savePlaylist();
                                if (Main.musicData != null) {
                                    Main.musicData.addSongFile(songFile);
                                }
                            } else {
                                // After a failed download, this waits up to ten 100 ms steps while
                                // downloadFail is set. If the failure was not an exception and the
                                // internet is reachable, the song counts as absent from the server
                                // and is dropped.
                                if (!downloadSongToFile(ss, songFile)) {
                                    tries = 0;
                                    while (downloadFail && tries < 10) {
                                        Tools.Sleep(100);
                                        tries++;
                                    }
                                    if (!downloadFail) {
                                        if (Main.hasInternetBest("PlaylistObject - song not on server")) {
                                            songsToRemove.add(ss);
                                        }                                                
                                    }                                            
                                } else {
                                    if (Main.musicData != null) {
                                        Main.musicData.removeStreamedSongTurnedIntoLocalFromPQ(ss);
                                    }
                                    ss.setUrl(null);
                                    savePlaylist();
                                    if (Main.musicData != null) {
                                        Main.musicData.addSongFile(songFile);
                                    }
                                }                                        
                            }
                        }
                        cnt++;
                        // After each entry, so with 4 songs the bar reads 25, 50, 75 and 100.
                        Main.addAppCancelableNotification(cnt * 100 / songs.size(), Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", true, this);
                    }
                    // Entries are removed only after the for-each loop, because removing from
                    // songs inside it would break the iteration.
                    songs.removeAll(songsToRemove);
                    Main.addAppNotification(-20, "", true);
                    savePlaylist();
                    if (toRefreshCache && Main.musicData != null) {
                        Main.musicData.updatePlaylist(getSource());
                    }
                    if (refreshGenres) {
                        for (JaRoomInstance jri : Main.jaRoomInstances) {
                            if (jri.getID() == Main.currentRoomId) {
                                if (toSelect) {
                                    Main.musicData.selectGenre(jri.getID(), source, false, "PlaylistObject 1");
                                }
                            }
                            jri.genreList.startProcessing("PlaylistObject:refreshPlaylistInCache");
                        }
                    }
                }                                
    }    
    
    /**
     * Downloads streamed entries until max downloads have succeeded. It shows no notifications and
     * checks no stop flag; only low disk space ends it early. The retry loop runs only while
     * downloadFail is already set by an earlier exception on this instance, and every successful
     * retry adds to downloaded. An entry is dropped only when more than five retry steps ran.
     */
    public void downloadStreamingSongsNormalCounted(int max) {
        if (max <= 0) {
            return;
        }
        if (songs != null) {
            int downloaded = 0;
            int tries = 0;
            ArrayList<SoundSource> songsToRemove = new ArrayList<>();
            for (SoundSource ss : songs) {
                if (!Tools.checkFreeSpace()) {
                    break;
                }
                if (ss != null && ss.isSourceStreamed() && ss.getUrl() != null) {
                    String path = ss.getUrl().getPath();
                    path = path.replace("%20", " ");
                    if (path.contains("/music/")) {
                        path = path.substring(path.indexOf("/music/") + 7);
                    }
                    path = Main.MUSIC_FOLDER + "/" + path;
                    path = path.replace("/", File.separator);
                    File songFile = new File(path);
                    Tools.tryCreateDir(songFile.getParentFile().getAbsolutePath(), "downloadStreamingSongsNormal 1", true);
                    // The file already exists, so the entry is relinked without a download.
                    if (songFile.exists()) {
                        ss.setFile(songFile);
                        ss.setUrl(null);
                        savePlaylist();
                        if (Main.musicData != null) {
                            Main.musicData.addSongFile(songFile);
                        }
                    } else {
                        if (!downloadSongToFile(ss, songFile)) {
                            tries = 0;
                            while (downloadFail && tries < 10) {
                                Tools.Sleep(100);
                                tries++;
                                if (tries >= 10) {
                                    break;
                                }
                                if (!downloadSongToFile(ss, songFile)) {
                                    break;
                                }
                                savePlaylist();
                                if (Main.musicData != null) {
                                    Main.musicData.addSongFile(songFile);
                                }
                                downloaded++;
                            }
                            if (tries > 5) {
                                songsToRemove.add(ss);
                            }                                                                                        
                        } else {
                                // downloadSongToFile has already pointed the entry at the new
                                // file.
                                savePlaylist();
                                if (Main.musicData != null) {
                                    Main.musicData.addSongFile(songFile);
                                }
                            downloaded++;
                        }                        
                    }                            
                }
                // Checked after each entry, so with max 2 the loop stops right after the second
                // success.
                if (downloaded >= max) {
                    break;
                }
            }
            songs.removeAll(songsToRemove);
            // Releases the spare capacity left by the removals.
            songs.trimToSize();
            savePlaylist();
            // The cached copy is updated only when the playlist has a backing file.
            if (Main.musicData != null && source != null) {
                Main.musicData.updatePlaylist(source);
            }
        }  
    }
        
    /**
     * Downloads every streamed entry in playlist order, saving after each one that becomes local.
     * A failed download is retried up to nine more times, 100 ms apart, while downloadFail stays
     * set, and the first failed retry ends the retries. A song that failed without an exception
     * while the internet is reachable is dropped. The pass ends with refreshPlaylistInCache on the
     * Swing thread.
     */
    public void downloadStreamingSongsNormal(boolean toSelect) {
        if (songs != null) {
            privatePlaylist = false;
            int cnt = 0;
            int tries = 0;
            ArrayList<SoundSource> songsToRemove = new ArrayList<>();
            Main.addAppCancelableNotification(songs.isEmpty() ? 0 : cnt * 100 / songs.size(), Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", true, this);
            downloadFail = false;
            for (SoundSource ss : songs) {
                if (checkStopStatus() || !Tools.checkFreeSpace()) {
                    break;
                }
                if (ss != null && ss.isSourceStreamed() && ss.getUrl() != null) {
                    String path = ss.getUrl().getPath();
                    path = path.replace("%20", " ");
                    if (path.contains("/music/")) {
                        path = path.substring(path.indexOf("/music/") + 7);
                    }
                    path = Main.MUSIC_FOLDER + "/" + path;
                    path = path.replace("/", File.separator);
                    File songFile = new File(path);
                    Tools.tryCreateDir(songFile.getParentFile().getAbsolutePath(), "downloadStreamingSongsNormal 1", true);
                    // Already on disk: relink the entry, save and register the file, with no
                    // download.
                    if (songFile.exists()) {
                        ss.setFile(songFile);
                        ss.setUrl(null);
                        savePlaylist();
                        if (Main.musicData != null) {
                            Main.musicData.addSongFile(songFile);
                        }
                    } else {
                        if (!downloadSongToFile(ss, songFile)) {
                            tries = 0;
                            while (downloadFail && tries < 10) {
                                Tools.Sleep(100);
                                tries++;
                                if (tries >= 10) {
                                    break;
                                }
                                if (!downloadSongToFile(ss, songFile)) {
                                    break;
                                }
                            }
                            if (!downloadFail) {
                                if (Main.hasInternetBest("PlaylistObject - song not on server")) {
                                    songsToRemove.add(ss);
                                }                                                
                            }                                            
                        } else {
                                savePlaylist();
                                if (Main.musicData != null) {
                                    Main.musicData.addSongFile(songFile);
                                }
                        }                        
                    }                            
                }
                cnt++;
                Main.addAppCancelableNotification(cnt * 100 / songs.size(), Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", true, this);
            }
            songs.removeAll(songsToRemove);
            Main.addAppNotification(-20, "", true);
            // The final cache refresh runs through refreshPlaylistInCache, so it happens on the
            // Swing event thread.
            refreshPlaylistInCache(toSelect);
        }                                
    }
    
    /**
     * Schedules the cache refresh on the Swing event thread. First it refreshes the genre of a
     * made-up path inside the playlist file, so the cache treats it as a change under this
     * playlist. Then it restarts genre processing in every room, selecting this playlist in the
     * current room when toSelect is set. source must be non-null when the task runs.
     */
    public void refreshPlaylistInCache(final boolean toSelect) {
        if (Main.musicData != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    File dummy = new File(source.getAbsolutePath() + File.separator + "test");
                    Main.musicData.refreshGenreOfSong(dummy);
                    for (JaRoomInstance jri : Main.jaRoomInstances) {
                        if (jri.getID() == Main.currentRoomId) {
                            if (toSelect) {
                                Main.musicData.selectGenre(jri.getID(), source, false, "PlaylistObject 2");
                            }
                        }
                        jri.genreList.startProcessing("PlaylistObject:refreshPlaylistInCache");
                    }
                }
            });
        }
    }
    
    /**
     * Downloads one streamed entry. The entry's existing file is the target when it has one;
     * otherwise the target is the mirrored music-folder path. On success, every entry in this
     * playlist with the same file name, ignoring case, is relinked. The playlist is then saved,
     * the file registered and the genre refreshed. Returns false for null, for a non-streamed
     * entry or for a failed download.
     */
    public boolean downloadSoundSource(SoundSource ss) {
        if (ss == null || !ss.isSourceStreamed()) {
            return false;
        }
        String path = ss.getUrl().getPath();
        path = path.replace("%20", " ");
        if (path.contains("/music/")) {
            path = path.substring(path.indexOf("/music/") + 7);
        }
        path = Main.MUSIC_FOLDER + "/" + path;
        path = path.replace("/", File.separator);
        File songFile;
        if (ss.getFile() != null) {
            songFile = ss.getFile();
        } else {
            songFile = new File(path);
        }
        Tools.tryCreateDir(songFile.getParentFile().getAbsolutePath(), "downloadStreamingSongsNormal 1", true);
        if (!downloadSongToFile(ss, songFile)) {
            return false;
        } else {
            for (SoundSource pss : getSongs()) {
                if (pss.getFileName().equalsIgnoreCase(ss.getFileName())) {
                    pss.setFile(songFile);
                    pss.setUrl(null);
                }
            }
            savePlaylist();
            if (Main.musicData != null) {
                Main.musicData.addSongFile(songFile);
                File dummy = new File(source.getAbsolutePath() + File.separator + "test");
                Main.musicData.refreshGenreOfSong(dummy);
            }
            return true;
        }
    }
    
    /**
     * Reads Content-Length with a HEAD request for HTTP, using a 1 s connect timeout. Returns -1
     * on an I/O error, and URLConnection also gives -1 when the length is unknown or does not fit
     * in an int. The finally block closes the stream and disconnects in both cases.
     */
    private static int getFileSize(URL url) {
        URLConnection conn = null;
        InputStream inputStream = null;
        try {
            conn = url.openConnection();
            conn.setConnectTimeout(1000);
            if(conn instanceof HttpURLConnection) {
                ((HttpURLConnection)conn).setRequestMethod("HEAD");
            }
             // Opening the input stream is what sends the request and makes the length header
             // available.
             inputStream = conn.getInputStream();
            return conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(conn instanceof HttpURLConnection) {
                ((HttpURLConnection)conn).disconnect();
            }
        }
    }
    
    /**
     * Copies the URL's content into the file and sets the entry's file, leaving its URL unchanged.
     * It returns false without writing when an argument is null, a stop was requested, or the size
     * is not positive. Any existing target is deleted first. Any exception closes the output,
     * deletes the partial file and sets downloadFail.
     */
    public boolean downloadSongToFile(SoundSource ss, File file) {
        if (ss == null || file == null) {
            return false;
        }
        if (checkStopStatus()) {
            return false;
        }
        String hdr = Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " ";
        hdr += file.getName().toUpperCase();
        // The header is the translated phrase plus the upper-cased file name without ".MPB"; for
        // example "song.mpb" shows as "SONG".
        hdr = hdr.replace(".MPB", "");
        boolean toReplace = false;
        FileOutputStream fout = null;
        try {
            if (file.exists()) {
                file.delete();
                toReplace = true;
            }
            int fileSize = getFileSize(ss.getUrl());
            if (fileSize > 0) {
                BufferedInputStream in = new BufferedInputStream(ss.getUrl().openStream());
                fout = new FileOutputStream(file.getAbsolutePath());
                byte data[] = new byte[1024];
                int poz = 0;
                System.err.println("Download size: " + Integer.toString(fileSize));
                int count;
                while ((count = in.read(data, 0, 1024)) != -1) {
                    fout.write(data, 0, count);
                    // Checked after every 1 KB block, so a stop deletes the partial file and
                    // returns false within one block.
                    if (checkStopStatus()) {
                        in.close();
                        fout.close();
                        file.delete();
                        return false;
                    } else {
                        poz += count;
                        // For example, 2048 bytes of 5000 gives 40. poz * 100 passes the int range
                        // once poz exceeds 21,474,836 bytes; the result is then negative, and the
                        // range check drops those updates.
                        int prc = poz * 100 / fileSize;
                        // Also skips values above 100 when more bytes arrive than the HEAD request
                        // reported.
                        if (prc >= 0 && prc <= 100) {
                            Main.addAppCancelableNotification(prc, hdr, true, this);
                        }
                        if (Main.jaMainForm != null) {
                            if (Main.jaMainForm.getSearchLoaderStatus()) {

                            }
                        }
                    }
                }
                in.close();
                fout.close();
                ss.setFile(file);
                if (Main.musicData != null) {
                    if (toReplace) {
                    }
                }
                Main.addAppCancelableNotification(-2, hdr, true, this);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is deleted only if the output stream was opened.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException ex) {}
                file.delete();
            }
            downloadFail = true;
            return false;
        }                                                
    }
    
    /**
     * Parses every cached playlist and returns those holding an entry equal to ss by
     * SoundSource.equals. The break adds each playlist at most once. Returns an empty list when ss
     * or the music data is null.
     */
    public static ArrayList<PlaylistObject> getPlaylistsForSoundSource(SoundSource ss) {
        ArrayList<PlaylistObject> rez = new ArrayList<PlaylistObject>();
        if (ss != null && Main.musicData != null) {
            File playlists[] = Main.musicData.getAllPlaylistsFromCache();
            if (playlists != null && playlists.length > 0) {
                for (File playlist : playlists) {
                    PlaylistObject po = new PlaylistObject(playlist);
                    for (SoundSource pss : po.getSongs()) {
                        if (pss.equals(ss)) {
                            rez.add(po);
                            break;
                        }
                    }
                }
            }
        }
        return rez;
    }
    
    /**
     * Fills the list without notifications. When onlyRated is set, only entries with a rating
     * above zero are added. In a room, a local entry maps to that room's existing song item and is
     * skipped if none exists, while streamed or file-less entries get new items. With no current
     * room, every entry becomes a new item. In the rated branch, reused items are also marked
     * rated.
     */
    public static void loadToJaSongList(File playlist, JaSongList list, boolean onlyRated) {
        if (!playlist.exists() || !playlist.isFile()) {
            return;
        }
        PlaylistObject po = new PlaylistObject(playlist);
        for (SoundSource ss : po.getSongs()) {
            if (onlyRated) {
                if (Main.getFileRating(ss.asFile()) > 0) {
                    if (Main.currentRoomId >= 0) {
                        if (ss.isSourceStreamed() || ss.getFile() == null) {
                            list.addItemSilently(new JaSongItem(ss, list.getItemType(), true));
                        } else {
                            JaSongItem j = Main.getSongItem(Main.currentRoomId, ss.getFile());
                            if (j != null) {
                                j.setRated(true, "PlaylistObject - loadToJaSongList");
                                list.addItemSilently(j);
                            }
                        }
                    } else {
                        list.addItemSilently(new JaSongItem(ss, list.getItemType(), true));                                
                    }                        
                }
            } else {
                if (Main.currentRoomId >= 0) {
                    if (ss != null) {
                        if (ss.isSourceStreamed() || ss.getFile() == null) {
                            list.addItemSilently(new JaSongItem(ss, list.getItemType(), true));
                        } else {
                            JaSongItem j = Main.getSongItem(Main.currentRoomId, ss.getFile());
                            if (j != null) {
                                list.addItemSilently(j);
                            }
                        }                            
                    }
                } else {
                    list.addItemSilently(new JaSongItem(ss, list.getItemType(), true));
                }
            }
        }
    }
    
    /**
     * Same selection rules as loadToJaSongList, but it returns a new list. Reused room items get
     * the requested item type and a rated flag taken from the file's rating, which is forced to
     * true in the onlyRated branch. Null entries are skipped.
     */
    public static ArrayList<JaSongItem> loadToList(File playlist, boolean onlyRated, int itemType) {
        ArrayList<JaSongItem> list = new ArrayList<JaSongItem>();
        PlaylistObject po = new PlaylistObject(playlist);
        for (SoundSource ss : po.getSongs()) {
            if (ss != null) {
                    if (onlyRated) {
                        if (Main.getFileRating(ss.asFile()) > 0) {
                            if (Main.currentRoomId >= 0) {
                               if (ss.isSourceStreamed()) {
                                   list.add(new JaSongItem(ss, itemType, true));
                               } else {
                                    JaSongItem j = Main.getSongItem(Main.currentRoomId, ss.getFile());
                                    if (j != null) {
                                        j.setItemType(itemType);
                                        j.setRated(true, "PlaylistObject - loadToList1");
                                        list.add(j);
                                    }
                               }
                            } else {
                               list.add(new JaSongItem(ss, itemType, true));
                            }
                        }
                    } else {
                        if (Main.currentRoomId >= 0) {
                           if (ss.isSourceStreamed()) {
                               list.add(new JaSongItem(ss, itemType, true));
                           } else {
                                JaSongItem j = Main.getSongItem(Main.currentRoomId, ss.getFile());
                                if (j != null) {
                                    j.setItemType(itemType);
                                    j.setRated(Main.getFileRating(ss.asFile()) > 0, "PlaylistObject - loadToList2");
                                    list.add(j);
                                }
                           }
                        } else {
                            list.add(new JaSongItem(ss, itemType, true));
                        }
                    }
                }
        }
        return list;
    }
    
    /**
     * Looks only at local entries and compares with File.equals, so two spellings of the same path
     * that differ as strings do not match.
     */
    public boolean hasFile(File fl) {
        boolean rez = false;
        for (SoundSource ss : getSongs()) {
            if (!ss.isSourceStreamed() && ss.getFile() != null) {
                if (ss.getFile().equals(fl)) {
                    rez = true;
                    break;
                }
            }
        }
        return rez;
    }
    
    /**
     * Removes every entry whose file name matches, ignoring case, starting the scan again at index
     * 0 after each removal. Returns true if any entry went. The playlist is not saved.
     */
    public boolean tryRemovingSoundSource(SoundSource sr) {
        boolean rez = false;
        int i = 0;
        while (i < songs.size()) {
            SoundSource ss = songs.get(i);
            if (ss.getFileName().equalsIgnoreCase(sr.getFileName())) {
                songs.remove(ss);
                songs.trimToSize();
                i = 0;
                rez = true;
                continue;
            }
            i++;
        }
        return rez;
    }
    
    /**
     * Like tryRemovingSoundSource, but it compares local files with File.equals and skips streamed
     * or file-less entries.
     */
    public boolean tryRemoveSongFile(File fl) {
        boolean rez = false;
        int i = 0;
        while (i < songs.size()) {
            SoundSource ss = songs.get(i);
            if (ss.isSourceStreamed() || ss.getFile() == null) {
                i++;
                continue;
            }            
            if (ss.getFile().equals(fl)) {
                songs.remove(ss);
                songs.trimToSize();
                i = 0;
                rez = true;
                continue;
            }
            i++;
        }
        return rez;
    }
    
    /**
     * Parses the whole file to count its entries; a null or missing file gives 0.
     */
    public static int getPlaylistSongsCount(File fl) {
        if (fl != null && fl.isFile() && fl.exists()) {
            PlaylistObject po = new PlaylistObject(fl);
            return po.getSongs().size();
        }
        return 0;
    }
    
    /**
     * The name is resolved under the playlists folder, with the extension added when needed. A
     * name that does not load gives 0 songs.
     */
    public static int getPlaylistSongsCount(String fl) {
        PlaylistObject po = new PlaylistObject();
        po.loadAsPllName(fl);
        if (po.getSongs() != null) {
            return po.getSongs().size();
        }
        return 0;
    }
    
    /**
     * Compares only the final path component, lower-cased, so "C:\\lists\\Morning.bpl" matches
     * "morning.bpl". "Morning" does not match "Morning.bpl", because the extension is part of the
     * comparison.
     */
    public static boolean isPlaylistUsedInSchedule(String playlistName) {
        if (playlistName == null || playlistName.isEmpty()) {
            return false;
        }
        final String normalizedName = new File(playlistName).getName().toLowerCase();
        if (Main.appConfig == null || Main.appConfig.getSchedules() == null) {
            return false;
        }
        for (JaScheduleObject s : Main.appConfig.getSchedules()) {
            if (s == null || s.getPlaylists() == null) {
                continue;
            }
            for (String pll : s.getPlaylists()) {
                if (pll != null && new File(pll).getName().toLowerCase().equals(normalizedName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Refuses to delete a playlist that a schedule uses, showing a timed message when the main
     * form exists. Otherwise it loads the playlist first so its songs are still known. For each
     * room it drops the playlist from the cache and the genre list, removes each song from the
     * library, play list and play queue, and then deletes the file.
     */
    public static void deletePlaylist(File fl) {
        if (fl == null || !fl.exists()) {
            return;
        }
        if (isPlaylistUsedInSchedule(fl.getName())) {
            if (Main.jaMainForm != null) {
                JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[565]), 3);
            }
            return;
        }
        PlaylistObject po = new PlaylistObject(fl);
        // A SoundSource wrapping the playlist file is how genre-list entries are matched; contains
        // gives its index, or -1.
        SoundSource ss = new SoundSource(fl, null);
        if (Main.jaRoomInstances != null) {
            if (Main.musicData != null) {
                Main.musicData.removePlaylist(fl);
            }
            int idxx;
            for (JaRoomInstance jri : Main.jaRoomInstances) {
                Main.musicData.deselectGenre(jri.getID(), fl, "PlaylistObject 3");
                idxx = jri.genreList.contains(ss);
                if (idxx >= 0) {
                    jri.genreList.remove(idxx);
                }
                JaSongItem jsi;
                for (SoundSource sng : po.getSongs()) {
                    jsi = Main.musicData.getSongItem(jri.getID(), sng);
                    if (jsi != null) {
                        jri.libraryList.removeItem(jsi);
                        jri.playList.removeItem(jsi);
                    }
                    Main.musicData.removeSongFromPQ(sng, jri.getID());
                }
            }
        }
        po.setSource(null);
        ss.setFile(null);
        // Only a writable file is deleted. If two attempts fail and the UI is up, the file is
        // renamed to a time-stamped name without the extension, so isFileAPlaylist no longer
        // accepts it.
        if (fl.canWrite()) {
            boolean deleted = fl.delete();
            if (!deleted) {
                deleted = fl.delete();
                if (!deleted) {
                    if (Main.jaMainForm != null) {
                        String trash = Main.PLAYLISTS_FOLDER + "\\" + Long.toString(System.currentTimeMillis());
                        fl.renameTo(new File(trash));
                    }                            
                }
            }
        }        
    }
    
    /**
     * Same steps as deletePlaylist(File), taking the path from the instance. A copy of the path is
     * kept because setSource(null) clears the instance's reference before the file is deleted.
     */
    public static void deletePlaylist(PlaylistObject po) {
        if (po == null || po.getSource() == null) {
            return;
        }
        if (isPlaylistUsedInSchedule(po.getSource().getName())) {
            if (Main.jaMainForm != null) {
                JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[565]), 3);
            }
            return;
        }        
        File delFile = new File(po.getSource().getAbsolutePath());
        SoundSource ss = new SoundSource(delFile, null);
        if (Main.jaRoomInstances != null) {
            if (Main.musicData != null) {
                Main.musicData.removePlaylist(po.getSource());
            }
            int idxx;
            for (JaRoomInstance jri : Main.jaRoomInstances) {
                Main.musicData.deselectGenre(jri.getID(), po.getSource(), "PlaylistObject 4");
                idxx = jri.genreList.contains(ss);
                if (idxx >= 0) {
                    jri.genreList.remove(idxx);
                }
                JaSongItem jsi;
                for (SoundSource sng : po.getSongs()) {
                    jsi = Main.musicData.getSongItem(jri.getID(), sng);
                    if (jsi != null) {
                        jri.libraryList.removeItem(jsi);
                        jri.playList.removeItem(jsi);
                    }     
                    Main.musicData.removeSongFromPQ(sng, jri.getID());
                }
            }
        }
        po.setSource(null);
        ss.setFile(null);
        if (delFile.canWrite()) {
            boolean deleted = delFile.delete();
            if (!deleted) {
                deleted = delFile.delete();
                if (!deleted) {
                    if (Main.jaMainForm != null) {
                        String trash = Main.PLAYLISTS_FOLDER + "\\" + Long.toString(System.currentTimeMillis());
                        delFile.renameTo(new File(trash));
                    }                            
                }
            }
        }        
    }
    
    /**
     * Writes the whole JSON to source, replacing its content, and returns false with a log entry
     * on any error. With no source, the title is de-accented and stripped of characters that paths
     * reject: < > : / \\ | * become spaces, double quotes become single quotes, and ? is removed.
     * For example "Rock: A/B?" becomes "Rock  A B.bpl".
     */
    public boolean savePlaylist() {
        if (source == null) {
            String plttl = Tools.deAccent(title);
            plttl = plttl.replace("<", " ");
            plttl = plttl.replace(">", " ");
            plttl = plttl.replace(":", " ");
            plttl = plttl.replace("\"", "'");
            // Replacing "//" before "/" turns a double slash into a single space.
            plttl = plttl.replace("//", " ");
            plttl = plttl.replace("/", " ");
            plttl = plttl.replace("\\", " ");
            plttl = plttl.replace("|", " ");
            plttl = plttl.replace("?", "");
            plttl = plttl.replace("*", " ");            
            source = new File(Main.PLAYLISTS_FOLDER + File.separator + plttl  + PLAYLIST_EXTENSION);
        }        
        try {
            // Creates the file when absent; it does nothing when the file exists.
            source.createNewFile();
            FileWriter file = new FileWriter(source);
            JSONObject jso = saveToJSON();
            file.write(jso.toString());
            file.flush();
            file.close();
            return true;
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString() , 0);
            return false;
        }        
    }
    
    /**
     * Builds {"title","hidden","private","songs":[{"rank","type","path"}]}. Null entries, streamed
     * entries with no URL and local entries whose file is missing are skipped. rank counts only
     * written entries, so entries [file, null, url] give ranks 0 and 1.
     */
    private JSONObject saveToJSON() {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("hidden", hidden);
        json.put("private", privatePlaylist);
        JSONArray jsa = new JSONArray();
        JSONObject item;
        int counts = 0;
        for (int i = 0; i < songs.size(); i++)  {
            item = new JSONObject();
            item.put("rank", counts);
            boolean toAdd = true;
            if (songs.get(i) != null) {
                if (songs.get(i).isSourceStreamed()) {
                    item.put("type", "url");
                    if (songs.get(i).getUrl() != null) {
                        item.put("path", songs.get(i).getUrl().toString());
                    } else {
                        toAdd = false;
                    }
                } else {
                    item.put("type", "file");
                    if (songs.get(i).getFile() != null && songs.get(i).getFile().isFile() && songs.get(i).getFile().exists()) {
                        // A local path is stored as parent-folder name, a backslash and the file
                        // name; loadFromJSON resolves it under MUSIC_FOLDER and converts the
                        // backslash to the platform separator.
                        String path = songs.get(i).getFile().getParentFile().getName() + "\\";
                        path += songs.get(i).getFile().getName();
                        item.put("path", path);                    
                    } else {
                        toAdd = false;
                    }
                }
            } else {
                toAdd = false;
            }
            if (toAdd) {
                jsa.put(item);
                counts++;            
            }
        }
        json.put("songs", jsa);
        return json;
    }
    
    /**
     * Clears songs, then reads the flags, the title and each entry. Songs are refilled only after
     * every entry parses, so any error, such as a missing "title" or "songs" key, leaves the list
     * empty and returns false. Entries are indexed by rank and read back for ranks 0 to n-1, where
     * n is the number of distinct ranks. A duplicate rank replaces the earlier entry, and ranks
     * {0, 2} give [entry 0, null].
     */
    public boolean loadFromJSON(JSONObject json) {
        if (json == null) {
            return false;
        }
        songs.clear();
        try {
            if (json.has("private")) {
                privatePlaylist = json.getBoolean("private");
            } else {
                privatePlaylist = true;
            }
            title = json.getString("title");
            if (json.has("hidden")) {
                hidden = json.getBoolean("hidden");
            } else {
                hidden = false;
            }
            JSONArray jsa = json.getJSONArray("songs");
            JSONObject item;
            Map<Integer, SoundSource> sngs = new HashMap<Integer, SoundSource>();
            for (int i=0; i < jsa.length(); i++)  {
                item = jsa.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                int rank = item.getInt("rank");
                String path = item.getString("path");
                String tip = item.getString("type");
                URL url = null;
                File file = null;
                if (tip.equals("file")) {
                    // The stored relative path is resolved under MUSIC_FOLDER.
                    file = new File(Main.MUSIC_FOLDER + File.separator + path.replace("\\", File.separator));
                } else if (tip.equals("url")) {
                    if (!path.toLowerCase().contains("http://")) {
                        if (path.substring(0, 1).equals("/")) {
                            path = path.substring(1);
                        }
                        path = "http://www.tunestore.example/" + path;
                    }
                    url = new URL(path);
                }
                // An unknown type gives an entry with neither a file nor a URL.
                SoundSource ss = new SoundSource(file, url);
                sngs.put(rank, ss);
            }
            for (int i = 0; i < sngs.size(); i++) {
                songs.add(sngs.get(i));
            }
            return true;
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString(), 0);
            return false;
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Strips a trailing .bpl in any case, so "Mix.BPL" becomes "Mix".
     */
    public void setTitle(String title) {
        this.title = title;
        if (title != null) {
            if (title.toLowerCase().endsWith(PlaylistObject.PLAYLIST_EXTENSION)) {
                this.title = title.substring(0, title.length() - PlaylistObject.PLAYLIST_EXTENSION.length());
            }
        }
    }

    /**
     * Returns the live list; callers add to and remove from it directly.
     */
    public ArrayList<SoundSource> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SoundSource> songs) {
        this.songs = songs;
    }

    public File getSource() {
        return source;
    }

    /**
     * Adds the extension unless the name contains it after the first character, so "Mix" becomes
     * Mix.bpl while "Mix.bpl" is kept. The file is then loaded, and failures are ignored.
     */
    public void loadAsPllName(String pllName) {
        if (pllName == null || pllName.isEmpty()) {
            return;
        } 
        String pth = Main.PLAYLISTS_FOLDER + File.separator + pllName;
        if (pllName.toUpperCase().indexOf(PLAYLIST_EXTENSION.toUpperCase()) <= 0) {
            pth += PLAYLIST_EXTENSION;
        }
        source = new File(pth);
        loadPlaylist();
    }
    
    public void setSource(File source) {
        this.source = source;
    }
    
    public boolean isPrivate() {
        return privatePlaylist;
    }
    
    public void setPrivacy(boolean st) {
        this.privatePlaylist = st;
    }

    /**
     * Converts each legacy file in the playlists folder, saves it as JSON and deletes the original
     * whatever savePlaylist returned. listFiles gives null when the folder is missing, and then
     * nothing happens.
     */
    public static void importAllOldPLLFiles() {
        File plls[] = new File(Main.PLAYLISTS_FOLDER).listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.exists() && pathname.isFile() && pathname.getName().toUpperCase().contains(OLD_PLAYLIST_EXTENSION);
            }
        });
        if (plls != null && plls.length > 0) {
            for (File f : plls) {
                PlaylistObject po = new PlaylistObject();
                po.importPLL(f);
                po.savePlaylist();
                f.delete();
            }
        }
    }

    /**
     * "Local" means the saved private flag is true.
     */
    public static boolean isFileALocalPlaylist(File fl) {
        if (isFileAPlaylist(fl)) {
            return isPlaylistLocal(fl);       
        }
        return false;
    }
    
    /**
     * "Stored" means isPlaylistStreamed is false, that is, fewer than three streamed entries.
     */
    public static boolean isFileAStoredPlaylist(File fl) {
        if (isFileAPlaylist(fl)) {
            return !isPlaylistStreamed(fl);   
        }
        return false;
    }
    
    /**
     * True only when the first occurrence of the extension, in any case, ends the name; "x.BPL"
     * passes, while "a.bpl.bpl" fails because the first match is not at the end.
     */
    public static boolean isFileAPlaylist(File pathname) {
        if (pathname != null) {
            return pathname.isFile() && pathname.getName().toUpperCase().indexOf(PLAYLIST_EXTENSION.toUpperCase()) == (pathname.getName().length()-PLAYLIST_EXTENSION.length());
        }
        return false;
    }
    
    /**
     * True as soon as any entry is streamed, unlike isPlaylistStreamed, which needs three.
     */
    public boolean isStreamed() {
        for (SoundSource ss : getSongs()) {
            if (ss != null && ss.isSourceStreamed()) {
                return true;
            }
        }
        return false;
    }
        
    /**
     * Reads the saved private flag by parsing the file; a null or missing file gives false.
     */
    public static boolean isPlaylistLocal(File fl) {
        if (fl != null && fl.exists() && fl.isFile()) {
            PlaylistObject po = new PlaylistObject(fl);
            return po.isPrivate();
        }
        return false;
    }
    
    /**
     * Reads the saved hidden flag by parsing the file; a null or missing file gives false.
     */
    public static boolean isPlaylistHidden(File fl) {
        if (fl != null && fl.exists() && fl.isFile()) {
            PlaylistObject po = new PlaylistObject(fl);
            return po.isHidden();
        }
        return false;
    }
    
    /**
     * True only with at least 3 streamed entries, so 2 streamed entries out of 10 give false.
     */
    public static boolean isPlaylistStreamed(File fl) {
        if (fl != null && fl.exists() && fl.isFile()) {
            PlaylistObject po = new PlaylistObject(fl);
            int onlns = 0;
            for (SoundSource ss : po.getSongs()) {
                if (ss != null) {
                    if (ss.isSourceStreamed()) {
                        onlns++;
                    }
                }
            }
            if (onlns > 0) {
                return onlns >= 3;
            }
        }
        return false;
    }
    
    /**
     * Upper-cased file names, each followed by the delimiter, including after the last one; an
     * empty list gives "".
     */
    public String toStringShort(String delimiter) {
       String rezz = "";
       if (songs != null && songs.size() > 0) {
           for (SoundSource item : songs) {
                   rezz += item.getFileName().toUpperCase() + delimiter;
           }
       }
       return rezz;
   }
 
    /**
     * Requests the playlist content with this object as the listener; the reply arrives in
     * gotResult(JSONObject).
     */
    public void createPlaylistRemote(String pllId) {
        Main.getDBPlaylistContent(pllId, this);
    }

    /**
     * Results as a PropertyList are ignored.
     */
    @Override
    public void gotResult(PropertyList result) {}

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
      
    /**
     * Acts only on command "2011". It clears songs and marks the playlist as not private, then
     * adds a streamed entry for each result with "id", "name" and "path". Each path loses a
     * leading "../", gets the fixed web host in front and has its spaces encoded. A bad entry is
     * logged and skipped. The save and the cache refresh with selection happen only when the
     * results array is non-empty.
     */
    @Override
    public void gotResult(JSONObject result) {
        if (result == null) {
            return;
        }
        if (result.getString("command").equals("2011")) {
            result.remove("command");
            songs.clear();
            privatePlaylist = false;
            JSONArray jsa = result.getJSONArray("results");
            if (jsa != null && jsa.length() > 0) {
                for (int i=0; i<jsa.length(); i++) {
                    JSONObject jso = jsa.getJSONObject(i);
                    if (jso != null && jso.length() > 0) {
                        if (jso.has("id") && jso.has("name")) {
                            try {
                                if (jso.has("path")) {
                                    String path = jso.getString("path");
                                    if (path.indexOf("../") == 0) {
                                        path = path.substring(3, path.length());
                                    }
                                    path = "http://www.tunestore.example/" + path;
                                    path = path.replace(" ", "%20");
                                    SoundSource ss = new SoundSource(null, new URL(path));
                                    songs.add(ss);
                                }                                        
                            } catch (Exception e) {
                                Main.Logger(Main.MESSAGE_TYPE.ERROR, jso.toString() ,0);
                            }
                        }                                
                    }
                }
                savePlaylist();
                refreshPlaylistInCache(true);
            }
        }
    }

    /**
     * Called through Cancelable when the user cancels a progress notification; the download loops
     * read the flag through checkStopStatus.
     */
    @Override
    public void Stop() {
        toStopDownload = true;
    }

    /**
     * Once the flag is set, every call also interrupts the runner and releases it; when the runner
     * itself makes this call, it interrupts its own thread.
     */
    @Override
    public boolean checkStopStatus() {
        if (toStopDownload) {
            if (runner != null) { 
                try {
                    runner.interrupt();
                } catch (Exception e) {}
                runner = null;
            }            
        }
        return toStopDownload;
    }
    
    /**
     * Unlike Stop, this leaves toStopDownload unchanged, so downloads started later on this
     * instance still run.
     */
    public void kill() {
        if (runner != null) { 
            try {
                runner.interrupt();
            } catch (Exception e) {}
            runner = null;
        }            
    }
}
