/*
 * Checks queued playlists on a background thread for songs whose local files are missing. For each
 * song that a local search also fails to find, it sends a server lookup and waits for the reply.
 * addPlaylistToQueue appends to a shared list, start launches a worker thread, and run drains that
 * list from the front through processPlaylist. The waitForPaths flag links the worker and the
 * network callbacks: askForFilePaths sets it, the worker polls it, and either gotResult overload
 * clears it. A playlist that still has no songs after loading has its file deleted and is dropped
 * from every room's genre list and from music data.
 */
package com.zalbetor.backsound.utils;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PlaylistCorrector implements Runnable, NetQueueListener  {
    private Thread runner;
    private ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>();
    /**
     * Volatile so the worker's polling loop sees the false written by the callback thread.
     */
    private volatile boolean waitForPaths;

    public PlaylistCorrector() {
    }

    public void start() {
        // A new thread is made only when none exists or the last one has ended; playlists added
        // during a run are handled by that run, since its loop rechecks the list before each item.
        if(runner==null || !runner.isAlive() || runner.isInterrupted()) {
            runner = new Thread(this);
            runner.start();
        }
    }

    @Override
    public void run() {
        while(playlists!=null && playlists.isEmpty()==false) {
            processPlaylist(playlists.get(0));
            // The head is removed only after processing, so a playlist stays at index 0 while it
            // is checked.
            playlists.remove(0);
            playlists.trimToSize();
        }
    }

    public void addPlaylistToQueue(PlaylistObject pll) {
        if(playlists==null) {
            playlists = new ArrayList<PlaylistObject>();
        }
        playlists.add(pll);
    }


    @Override
    public void gotResult(JSONObject result) {
        // Every reply, empty or not, clears waitForPaths, so the blocked worker moves on to its
        // next song; the "command" key is dropped before testing whether anything else is left.
        if(result!= null && result.length()>0) {
            if(result.has("command")) {
                result.remove("command");
            }
            if(result.length() > 0) {
                // see if we are connected to the internet
                if(NetQueue.isInternet(result)) {
                }
            }
            waitForPaths = false;
        } else {
            // no luck..for now
            waitForPaths = false;
        }
    }

    @Override
    public void gotResult(PropertyList result) {
        // Mirrors the JSON overload for replies delivered as a PropertyList.
        if(result!= null && result.isEmpty()==false) {
            if(result.containsKey("command")) {
                result.remove("command");
            }
            if(result.isEmpty()==false) {
                // see if we are connected to the internet
                if(NetQueue.isInternet(result)) {
                }
            }
            waitForPaths = false;
        } else {
            // no luck..for now
            waitForPaths = false;
        }
    }

    private void askForFilePaths(String _filename) {
        // Sends only when at least one room instance exists; otherwise waitForPaths stays false
        // and the worker's wait loop exits at once.
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            waitForPaths = true;
            String ff = _filename;
            if(ff.toLowerCase().contains("")==false){
                ff += ".mpb";
            }
            JSONObject json = new JSONObject();
            json.append("naam", ff);
            // Passing this as listener routes the server's reply to gotResult.
            JSONQueueItem dts = new JSONQueueItem(json, this, "songs/get_song_details_by_naam");
            Main.SendServerCommand(dts);
        }
    }



    /**
     * Returns true unless some local file was missing and also not found by the local search; null
     * input, a playlist with no source and one that stays empty all return true.
     */
    private boolean processPlaylist(PlaylistObject pll) {
        boolean rez = true;
        if(pll != null) {
            if(pll.getSongs()==null || pll.getSongs().isEmpty()) {
                // With no songs and no source there is nothing to load from, so the playlist is
                // left untouched.
                if(pll.getSource()==null) return rez;
                pll.loadPlaylist();
            }
            if(pll.getSongs() == null || pll.getSongs().isEmpty()) {
                // still nothing, so remove the playlist from view everywhere
                removePlaylistCompletely(pll.getSource());
                return rez;
            }

            // scan the songs for files that have no valid path
            // and ask for them online if they cannot be found locally
            waitForPaths = false;
            for(SoundSource fl:pll.getSongs()) {
                // Streamed sources and entries without a file are not checked.
                if(fl==null || fl.isSourceStreamed() || fl.getFile() == null) continue; // dont bother
                if(fl.getFile().exists()==false) {
                    // we dont have it..lets search it
                    String temp = fl.getFile().getName();
                    File file = Tools.findSongByFileNameFast(fl.getFile().getName(), true);
                    if (file != null && file.exists()) {
                        continue;
                    } else {
                        // we need to see if we can find something on-line
                        rez = false;
                        askForFilePaths(temp);
                        // Blocks the worker in 100 ms steps until a reply arrives, so only one
                        // lookup is pending at a time.
                        while(waitForPaths) {
                            Tools.Sleep(100);
                        }
                    }
                }
                // else, dont bother with actions...the file exists and that's it!
            }
            return rez;
        } else return rez;
    }




    /**
     * Deletes the given file and, when its name lacks ".bpl", also that path with ".bpl" appended;
     * the list and music-data removal then uses the suffixed path.
     */
    private void removePlaylistCompletely(File playlistFilename) {

        playlistFilename.delete();
        String fullname = playlistFilename.getName().toLowerCase();
        if(fullname.contains(".bpl")==false) {
            fullname = fullname + ".bpl";
            playlistFilename=new File(playlistFilename.getAbsolutePath()+".bpl");
            playlistFilename.delete();
        }
        if(Main.jaRoomInstances != null) {
            JaSongItem jsi = new JaSongItem(playlistFilename, 1);
            Iterator<JaRoomInstance> itt = Main.jaRoomInstances.iterator();
            while (itt.hasNext()) {
                JaRoomInstance jri = itt.next();
                if(jri.genreList.contains(jsi)) {
                    jri.genreList.removeItem(jsi);
                }
            }
            Main.musicData.removePlaylist(playlistFilename);
        }
    }
}
