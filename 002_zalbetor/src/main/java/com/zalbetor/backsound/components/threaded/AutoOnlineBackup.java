/*
 * Runs one daemon loop that serves queued restore requests and, when the queue is empty, starts a
 * daily online backup of the playlists. restoreAllOnlinePlaylists and restorePlaylist queue
 * requests, and the loop hands them to a PlaylistStorer that was given this object as its
 * listener. playlistsList picks the newest backup of each playlist file and requests it by id;
 * playlistData writes that file into the playlists folder, registers it and makes every room's
 * genre list reprocess. Restore results build up in a status list, and a snapshot of that list
 * goes to the status listener after each line.
 */
package com.zalbetor.backsound.components.threaded;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.playlists_backup.PlaylistStorer;
import com.zalbetor.backsound.components.network.playlists_backup.PlaylistStorerListener;
import com.zalbetor.backsound.components.network.playlists_backup.RestorerStatusListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Backs up every playlist online once a day (when backupInterval is not off) and restores one or all of them, on its own thread
 */
public class AutoOnlineBackup implements Runnable, PlaylistStorerListener {

    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    private static final long BACKUP_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * Queue marker for a full restore; restorePlaylist("*") triggers the same full restore.
     */
    private static final String RESTORE_ALL = "*";
    private final PlaylistStorer storer;
    /**
     * FIFO of playlist ids, guarded by synchronizing on the list itself.
     */
    private final LinkedList<String> toRestore;
    private final ArrayList<String> status;
    private RestorerStatusListener statusListener;
    private Thread runner;

    public AutoOnlineBackup() {
        storer = new PlaylistStorer(this);
        toRestore = new LinkedList<String>();
        status = new ArrayList<String>();
    }

    public void Start() {
        // A new thread starts only when none is alive, so repeated calls never run two loops.
        if (runner == null || !runner.isAlive()) {
            runner = new Thread(this, "AutoOnlineBackup");
            runner.setDaemon(true);
            runner.start();
        }
    }

    @Override
    public void run() {
        while (true) {
            String id = null;
            // The lock is held only to take one entry; storer calls run outside it, so callers can
            // still queue requests.
            synchronized (toRestore) {
                if (!toRestore.isEmpty()) {
                    id = toRestore.removeFirst();
                }
            }
            // Restores always come first; a backup is checked only when the queue is empty.
            if (RESTORE_ALL.equals(id)) {
                storer.getPlaylistsList();
            } else if (id != null) {
                storer.getPlaylistById(id);
            } else if (Main.appConfig.getBackupInterval() > 0 && System.currentTimeMillis() - Main.appConfig.getBackupSchedule() >= BACKUP_INTERVAL) {
                // The time is stamped and saved before storing, so a backup that fails waits until
                // the next day.
                Main.appConfig.setBackupSchedule(System.currentTimeMillis()); // daily: the time of the last backup
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                storer.storePlaylists();
            } else {
                // Idle: polls the queue once per second.
                Tools.Sleep(1000L);
            }
        }
    }

    /** Restores the newest backup of every playlist */
    public void restoreAllOnlinePlaylists() {
        synchronized (toRestore) {
            toRestore.add(RESTORE_ALL);
        }
    }

    public void restorePlaylist(String id) {
        if (id != null && !id.isEmpty()) {
            synchronized (toRestore) {
                toRestore.add(id);
            }
        }
    }

    public void setStatusListener(RestorerStatusListener listener) {
        statusListener = listener;
    }

    public void resetStatus() {
        synchronized (status) {
            status.clear();
        }
    }

    private void addStatus(String line) {
        ArrayList<String> copy;
        synchronized (status) {
            status.add(line);
            // The copy is made under the lock, so the listener gets a snapshot that later adds or
            // resetStatus cannot change.
            copy = new ArrayList<String>(status);
        }
        if (statusListener != null) {
            statusListener.GotStatus(copy);
        }
    }

    @Override
    public void storingStatus(int percent, String st, String error) {
        // Backup progress goes only to the log, never to the restore status list.
        if (error != null) {
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "Playlist backup: " + error, 0);
        } else {
            Main.Logger(Main.MESSAGE_TYPE.INFO, "Playlist backup " + percent + "%: " + st, 0);
        }
    }

    @Override
    public void storingDone(String error) {
        Main.Logger(Main.MESSAGE_TYPE.INFO, "Playlist backup done" + (error == null ? "" : ": " + error), 0);
    }

    @Override
    public void playlistsList(JSONArray playlists, String error) {
        if (error != null) {
            addStatus(error);
            return;
        }
        // the newest backup of each playlist file
        Map<String, JSONObject> newest = new HashMap<String, JSONObject>();
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject row = playlists.optJSONObject(i);
            if (row != null && row.has("id") && row.has("playlist_file")) {
                // Keys are upper-cased, so "rock.bpl" and "ROCK.BPL" compete as one file.
                String file = row.getString("playlist_file").toUpperCase();
                JSONObject known = newest.get(file);
                // in_dts is compared as text, so "newest" follows its text order. A missing in_dts
                // reads as empty and loses to any row that has one; on a tie the first row is
                // kept.
                if (known == null || row.optString("in_dts").compareTo(known.optString("in_dts")) > 0) {
                    newest.put(file, row);
                }
            }
        }
        // With nothing valid, the status says "No result." and no playlist is requested.
        if (newest.isEmpty()) {
            addStatus("No result.");
        }
        for (JSONObject row : newest.values()) {
            storer.getPlaylistById(row.get("id").toString());
        }
    }

    @Override
    public void playlistData(JSONObject playlist, String error) {
        // Any missing field reports a generic format error unless the storer supplied its own
        // error.
        if (error != null || playlist == null || !playlist.has("playlist_file") || !playlist.has("playlist_content")) {
            addStatus(error != null ? error : "Server data format error.");
            return;
        }
        String name = playlist.getString("playlist_file");
        // Strips an existing .bpl in any case so the file ends in exactly one ".bpl": "Rock.BPL"
        // is saved as "Rock.bpl".
        if (name.toLowerCase().endsWith(".bpl")) {
            name = name.substring(0, name.length() - 4);
        }
        File dest = new File(Main.PLAYLISTS_FOLDER, name + ".bpl");
        try {
            dest.getParentFile().mkdirs();
            // Files.write creates the file or overwrites an existing one with the restored
            // content.
            Files.write(dest.toPath(), playlist.getString("playlist_content").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            addStatus(name + ": " + e.getMessage());
            return;
        }
        // The file is written even when musicData is null, but it is registered and reprocessed
        // only when musicData exists.
        if (Main.musicData != null) {
            Main.musicData.addPlaylist(dest);
            for (JaRoomInstance jri : Main.jaRoomInstances) {
                jri.genreList.startProcessing("playlist restored by AutoOnlineBackup");
            }
        }
        // On success the status line is just the playlist name.
        addStatus(name);
    }
}
