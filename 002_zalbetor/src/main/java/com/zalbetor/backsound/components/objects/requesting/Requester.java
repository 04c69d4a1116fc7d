/*
 * Runs a background loop that watches a requester module and exchanges song requests for the app's
 * rooms. Each second, if the module is on, it sends a snapshot of each room's first queued songs
 * when the status flag is raised, or otherwise refreshes updates once every 60 seconds. Network
 * replies come in through gotResult, which replaces the cache of pending requests. Requests pushed
 * through addSocketRequest join the same cache, skipping duplicate ids. The cache is then shown in
 * the UI or auto-accepted. Accepting a request queues a local song in its room, or downloads it
 * first and queues it when downloadedFile reports success.
 */
package com.zalbetor.backsound.components.objects.requesting;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.DownloadListener;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Requester implements Runnable, NetQueueListener, DownloadListener {

    /**
     * Raised by Start and cleared by run once a status snapshot has been handled; while it is set,
     * the 60-second refresh branch is skipped. Being public and static, any code can raise it to
     * force a snapshot on the next loop pass.
     */
    public static boolean TO_SEND_PQ_STATUS_REQUEST = false;
    /**
     * Caps the status snapshot to at most the first 10 songs of each room's playlist.
     */
    private final static int SONGS_CHUNK_LIMIT = 10;
    private final static long REQUEST_INTERVAL = 60 * 1000; // 60 seconds
    private volatile Thread runner;
    private boolean _alive = false;
    /**
     * Makes the "-" status for a switched-off module go out once per off period; sending a
     * snapshot sets it back to true.
     */
    private boolean _lastStatus;
    /**
     * True while autoAcceptRequests runs on the caller's thread; the run loop keeps sleeping in
     * one-second steps until it is false again.
     */
    private boolean autoing = false;
    private final ArrayList<JSONObject> requestsCache;
    /**
     * Maps a lowercase song file name to the room it was requested for; downloadSong fills it and
     * downloadedFile reads it back.
     */
    public final static Map<String, Integer> downloadCacheChart = new HashMap<>();
    /**
     * Time of the last refresh; zero makes the first eligible pass refresh at once.
     */
    private long requestsTimestamp;
    /**
     * File or URL being repaired, static so the static repairSong and the instance gotResult share
     * it.
     */
    private static Object songFixingItem = null;

    public Requester() {
        songFixingItem = null;
        requestsCache = new ArrayList<>();
        _lastStatus = true;
    }

    /**
     * Clearing _alive and nulling runner both end the loop, because run also requires runner to be
     * its own thread, so an older thread stops even if it misses the interrupt.
     */
    public void Stop() {
        _alive = false;
        if (runner != null) {
            Main.setRequesterPlayerStatus("-", false, null);
            if (runner.isAlive() || !runner.isInterrupted()) {
                try {
                    runner.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            runner = null;
        }
    }

    /**
     * Stop comes first so only one loop thread is current. With the flag raised and the timestamp
     * at zero, the first pass sends a snapshot and the next pass refreshes, since now minus 0
     * exceeds 60000.
     */
    public void Start() {
        Stop();
        TO_SEND_PQ_STATUS_REQUEST = true;
        requestsTimestamp = 0;

        Main.setRequesterPlayerStatus("", true, null);

        runner = new Thread(this);
        runner.start();
    }

    /**
     * A File yields its lowercase name and byte length; a URL yields its lowercase path part with
     * size 0 and online true. Any other type, or null, is only stored. gotResult reads the stored
     * item when a 1337 reply arrives.
     */
    public static void repairSong(Object sng) {
        songFixingItem = sng;
        if (songFixingItem != null) {
            String filename = null;
            long fsize = 0;
            boolean online = false;
            if (songFixingItem instanceof File) {
                filename = ((File) songFixingItem).getName().toLowerCase();
                fsize = ((File) songFixingItem).length();
            } else if (songFixingItem instanceof URL) {
                filename = ((URL) songFixingItem).getFile().toLowerCase();
                online = true;
            }
            if (filename != null) {
                Main.fixSong(filename, fsize, null, online);
            }
        }
    }

    @Override
    public void run() {
        _alive = true;
        while (_alive && runner == Thread.currentThread()) {
            if (Main.isRequesterModuleOn()) {
                // The refresh wins when both conditions hold, because the flag check sits in the
                // else branch. A raised flag therefore waits only when the interval has not yet
                // elapsed.
                if ((System.currentTimeMillis() - requestsTimestamp > REQUEST_INTERVAL) && !TO_SEND_PQ_STATUS_REQUEST) {
                    requestsTimestamp = System.currentTimeMillis();

                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.tryRefreshUpdates(null, "Requester");
                        if (Main.appConfig.isRemoteOn() && Main.remote != null) {
                            Main.remote.sendUsedUpdates();
                        }
                    }
                } else if (TO_SEND_PQ_STATUS_REQUEST) {
                    _lastStatus = true;
                    String status = getCurrentAppStatus();
                    if (status != null && !status.isEmpty()) {
                        Main.setRequesterPlayerStatus(status, true, this);
                    }
                    TO_SEND_PQ_STATUS_REQUEST = false;
                }
            } else {
                // Runs only on the first pass after the module turns off; later passes send
                // nothing until a snapshot resets _lastStatus.
                if (_lastStatus) {
                    _lastStatus = false;
                    Main.setRequesterPlayerStatus("-", true, null);
                }
            }

            Tools.Sleep(1 * 1000);

            while (autoing) {
                Tools.Sleep(1 * 1000);
            }
        }

    }

    @Override
    public void gotResult(PropertyList result) {
    }

    /**
     * Ignores null or empty replies, replies that NetQueue.isInternet rejects, and replies without
     * a command.
     */
    @Override
    public void gotResult(JSONObject result) {
        if (result != null && result.length() > 0 && NetQueue.isInternet(result) && result.has("command")) {
            if (result.getString("command").equals("1337")) {
                result.remove("command");
                if (result.length() > 0 && result.has("results")) {
                    JSONObject jsn = result.getJSONObject("results");
                    // Only File items are replaced; URL items, or replies marked online, leave the
                    // stored item untouched.
                    if (jsn.has("path") && (songFixingItem instanceof File)) {
                        boolean online = jsn.has("online") && (jsn.getBoolean("online"));
                        if (!online) {
                            String dest = ((File) songFixingItem).getAbsolutePath();
                            System.out.println("Replacing fixed song: " + dest);
                            // The first three characters of path are dropped and spaces become
                            // %20, so "abcMy Song.mpb" yields "My%20Song.mpb".
                            String url = "https://www.songstore.example/" + jsn.getString("path").substring(3).replace(" ", "%20");
                            DownloadItem di = new DownloadItem(url, dest, false, Main.requester);
                            ((File) songFixingItem).delete();
                            songFixingItem = null;
                            Main.DownloadItemNow(di);
                        }
                    }
                }
            } else {

                // While the module is off, every non-1337 reply just empties the cache.
                if (!Main.isRequesterModuleOn()) {
                    requestsCache.clear();
                    return;
                }

                if (result.getString("command").equals("8003")) {
                    result.remove("command");
                    if (result.length() > 0 && result.has("results")) {
                        JSONArray jsa = result.getJSONArray("results");
                        // The cache is replaced rather than merged, and null entries in results
                        // are skipped.
                        requestsCache.clear();
                        if (jsa != null && jsa.length() > 0) {
                            for (int i = 0; i < jsa.length(); i++) {
                                JSONObject jso = jsa.getJSONObject(i);
                                if (jso != null) {
                                    requestsCache.add(jso);
                                }
                            }
                        }
                        if (Main.jaMainForm != null) {
                            Main.jaMainForm.setRequesterStatus(Integer.toString(requestsCache.size()), Main.isRequesterModuleOn());
                            if (Main.isRequesterModuleOn()) {
                                // Auto-accept empties the cache itself, so the form's request list
                                // is only set when requests are handled by hand.
                                if (Main.appConfig.isAutoAcceptRequests()) {
                                    // auto accept
                                    autoAcceptRequests();
                                } else {
                                    Main.jaMainForm.setRequesterData(requestsCache);
                                }
                            }
                        }
                        if (Main.jaRequester != null) {
                            Main.jaRequester.fillUpData(requestsCache);
                        }
                    }
                }
            }
        }
    }

    public boolean isRunning() {
        return _alive;
    }

    /**
     * Builds JSON with one key per room id, each mapping "0", "1", and so on to lowercase song
     * file names, plus "rooms" mapping room name to id. For example, room "Bar" with id 2 and two
     * songs gives {"2":{"0":"a.mpb","1":"b.mpb"},"rooms":{"Bar":"2"}}. It returns null when there
     * are no rooms or any step throws.
     */
    private String getCurrentAppStatus() {
        String rezz = null;
        try {
            if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
                JSONObject jso = new JSONObject();
                Map<String, String> mp = new HashMap<>();
                for (JaRoomInstance jri : Main.jaRoomInstances) {
                    mp.put(jri.getRoomName(), Integer.toString(jri.getID()));

                    Map<String, String> sngs = new HashMap<>();

                    int count = jri.playList.getItems().size() > SONGS_CHUNK_LIMIT ? SONGS_CHUNK_LIMIT : jri.playList.getItems().size();
                    for (int i = 0; i < count; i++) {
                        String songName = jri.playList.getItems().get(i).getSoundSource().asFile().getName().toLowerCase();
                        // Keeps only the part after the last slash and turns %20 back into spaces.
                        if (songName.contains("/")) {
                            songName = songName.substring(songName.lastIndexOf("/") + 1);
                        }
                        songName = songName.replace("%20", " ");
                        sngs.put(Integer.toString(i), songName);
                    }

                    jso.put(Integer.toString(jri.getID()), (Object) sngs);
                }
                jso.put("rooms", (Object) mp);

                rezz = jso.toString();
            }
        } catch (Exception e) {
            rezz = null;
        }
        return rezz;
    }

    /**
     * Ids are compared as strings, so a numeric 5 and "5" count as duplicates; requests without an
     * id are never filtered.
     */
    public void addSocketRequest(JSONObject request) {
        if (request != null && Main.isRequesterModuleOn()) {
            String newId = request.has("id") ? String.valueOf(request.get("id")) : null;
            if (newId != null) {
                for (JSONObject r : requestsCache) {
                    if (r.has("id") && newId.equals(String.valueOf(r.get("id")))) {
                        // duplicate prevented
                        return;
                    }
                }
            }
            requestsCache.add(request);
            if (Main.jaMainForm != null) {
                Main.jaMainForm.setRequesterStatus(Integer.toString(requestsCache.size()), Main.isRequesterModuleOn());
                if (Main.appConfig.isAutoAcceptRequests()) {
                    autoAcceptRequests();
                } else {
                    Main.jaMainForm.setRequesterData(requestsCache);
                }
            }
            if (Main.jaRequester != null) {
                Main.jaRequester.fillUpData(requestsCache);
            }
        }
    }

    /**
     * Returns the live cache itself, so callers' changes show up in it.
     */
    public ArrayList<JSONObject> collectRequests() {
        return requestsCache;
    }

    /**
     * Remove a specific request from cache by its ID
     * @param id The request ID to remove
     * @return true if removed, false if not found
     */
    public boolean removeRequestById(String id) {
        // Scans from the end and removes only the first match found, comparing ids through
        // toString.
        if (id == null) return false;

        for (int i = requestsCache.size() - 1; i >= 0; i--) {
            JSONObject req = requestsCache.get(i);
            if (req.has("id") && id.equals(req.get("id").toString())) {
                requestsCache.remove(i);

                // Update UI
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.setRequesterStatus(Integer.toString(requestsCache.size()), Main.isRequesterModuleOn());
                    Main.jaMainForm.setRequesterData(requestsCache);
                }
                if (Main.jaRequester != null) {
                    Main.jaRequester.fillUpData(requestsCache);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Each request with an id is marked "1" and reported to remote, whether or not its song was
     * found. The whole cache is cleared afterwards.
     */
    private void autoAcceptRequests() {
        autoing = true;
        for (JSONObject jso : requestsCache) {
            String song = jso.optString("song", null);
            int roomID = -1;

            try {
                // A missing or non-integer room_id leaves roomID at -1. addSongToPQ then ignores
                // the song, while downloadSong falls back to the current room.
                roomID = Integer.parseInt(jso.get("room_id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (song != null && !song.isEmpty()) {
                // The check ignores case and looks anywhere in the name, so "Intro" becomes
                // "Intro.mpb" and "intro.MPB" stays as it is.
                if (!song.toLowerCase().contains(".mpb")) {
                    song = song + ".mpb";
                }
                File fl = Main.musicData.getSong(song);
                if (fl != null) {
                    addSongToPQ(roomID, fl);
                } else {
                    downloadSong(song, roomID);
                }
            }

            if (jso.has("id")) {
                Main.setRequesterRequestStatus("1", jso.get("id").toString(), null);
                if (Main.remote != null) {
                    Main.remote.sendRequestResolved(jso.get("id").toString(), "1");
                }
            }
        }
        requestsCache.clear();
        if (Main.jaMainForm != null) {
            Main.jaMainForm.setRequesterStatus(Integer.toString(requestsCache.size()), Main.isRequesterModuleOn());
        }
        if (Main.jaRequester != null) {
            Main.jaRequester.fillUpData(requestsCache);
        }
        autoing = false;
    }

    /**
     * A roomID of 0 or below is stored as Main.currentRoomId. The lowercase key must match the
     * downloaded file's lowercase name for downloadedFile to find the room.
     */
    public static void downloadSong(String song, int roomID) {
        if (roomID > 0) {
            downloadCacheChart.put(song.toLowerCase(), roomID);
        } else {
            downloadCacheChart.put(song.toLowerCase(), Main.currentRoomId);
        }
        DownloadItem di = new DownloadItem(song, null, false, Main.requester);
        di.setSendToPQ(true);
        Main.DownloadItemNow(di);
    }

    /**
     * roomID must fall inside the range of room list indexes, yet it is matched against each
     * room's getID.
     */
    public static void addSongToPQ(int roomID, File fl) {
        if (roomID >= 0 && roomID < Main.jaRoomInstances.size()) {
            JaSongItem jsi = Main.musicData.getSongItem(roomID, fl);
            if (jsi != null) {
                jsi.setRequested(true);
                for (JaRoomInstance jri : Main.jaRoomInstances) {
                    if (jri.getID() == roomID) {
                        // place the song after the requested songs already queued
                        int idx = 1;
                        // Index 0 is never checked. The new item goes after the run of requested
                        // items starting at index 1; for [A, R1, R2, B] with R1 and R2 requested,
                        // idx becomes 3 and the song lands before B.
                        for (int i = 1; i < jri.playList.getItems().size(); i++) {
                            if (jri.playList.getItems().get(i).isRequested()) {
                                idx++;
                            } else {
                                break;
                            }
                        }

                        // When the list has at most one item, or every item after index 0 is
                        // requested, the song is appended instead.
                        if (idx >= jri.playList.getItems().size()) {
                            jri.playList.addItem(jsi, true);
                        } else {
                            jri.playList.addItemAt(jsi, idx, true);
                        }
                        jri.playList.reIndexItems();
                        jsi.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Acts only on successful downloads flagged for the play queue; names missing from the map
     * default to room 0.
     */
    @Override
    public void downloadedFile(File fl, boolean status, boolean sendToPQ) {
        if (status && fl != null && sendToPQ) {
            int roomID = 0;

            if (downloadCacheChart.containsKey(fl.getName().toLowerCase())) {
                roomID = downloadCacheChart.get(fl.getName().toLowerCase());
            }

            addSongToPQ(roomID, fl);
        }
    }

}
