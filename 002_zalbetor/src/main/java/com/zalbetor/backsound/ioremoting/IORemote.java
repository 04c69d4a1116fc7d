/*
 * Links the player to a remote control through a socket.io connection. The socket is opened once
 * and keeps reconnecting. While started, each connect queues a full snapshot (sendAll): a
 * remote-on message, then each room's config, genres, queue and forced state, then used updates
 * and requester status. The individual send methods emit only while started and connected.
 * Incoming "command" objects are queued on a single-thread executor, so they run one at a time, in
 * arrival order, alongside queued snapshots, and act on a room picked by its index in
 * Main.jaRoomInstances.
 */
package com.zalbetor.backsound.ioremoting;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.Main.MESSAGE_TYPE;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote control (phone / web) over socket.io: sends the player's state, queue (PQ),
 * genres (GP), config and requester data to the remote server and runs the commands
 * the remote sends back on event "command".
 */
public class IORemote {

    public static final String REMOTE_URL = "http://remote.music-service.example:3000";
    /**
     * The minimum gap in milliseconds between two unforced state messages.
     */
    private static final long STATE_INTERVAL = 1000;

    private final String user;
    private final String md5pass;
    private Socket socket;
    /**
     * Gates every send that goes through canSend and every command; connection events only resend
     * a snapshot while it is true.
     */
    private boolean started = false;
    private long lastStateSent = 0;
    /**
     * One worker thread, so a snapshot and the commands never overlap and each runs in the order
     * it was queued.
     */
    private final ExecutorService commands = Executors.newSingleThreadExecutor();

    public IORemote(String user, String md5pass) {
        this.user = user;
        this.md5pass = md5pass;
    }

    /** Opens the socket in the background; with no server it keeps retrying quietly. */
    public void connectSocket() {
        // A second call keeps the existing socket instead of opening another.
        if (socket != null) {
            return;
        }
        try {
            IO.Options opts = new IO.Options();
            opts.reconnection = true;
            // Lets the wait between reconnect attempts grow up to 30 000 ms.
            opts.reconnectionDelayMax = 30000;
            Map<String, String> auth = new HashMap<>();
            // Missing credentials are sent as empty strings rather than left out of the auth map.
            auth.put("user", user == null ? "" : user);
            auth.put("password", md5pass == null ? "" : md5pass);
            opts.auth = auth;
            socket = IO.socket(URI.create(REMOTE_URL), opts);
            socket.on(Socket.EVENT_CONNECT, args -> {
                Main.Logger(MESSAGE_TYPE.INFO, "IORemote connected to " + REMOTE_URL, 0);
                // Runs on every connect, including reconnects, so the remote always gets a fresh
                // full snapshot; before startRemote nothing is sent.
                if (started) {
                    commands.execute(this::sendAll);
                }
            });
            socket.on("command", args -> {
                // Events without a JSON object as their first argument are dropped.
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    final JSONObject cmd = (JSONObject) args[0];
                    commands.execute(() -> runCommand(cmd));
                }
            });
            socket.connect();
        } catch (Exception e) {
            Main.Logger(MESSAGE_TYPE.ERROR, "IORemote.connectSocket " + e, 0);
        }
    }

    public void startRemote() {
        started = true;
        // With no socket, connect first; the connect handler then sends the snapshot. A socket
        // that exists but is not yet connected needs nothing more, because its connect handler
        // will send once it connects.
        if (socket == null) {
            connectSocket();
        } else if (isConnected()) {
            commands.execute(this::sendAll);
        }
    }

    /** Remote switched off (Main.closeAllRemotesWithError): the remotes are told why, commands are ignored. */
    public void stopRemote(String error) {
        // Because started is cleared first, canSend blocks later sends and runCommand ignores
        // queued commands. The notice below is emitted straight on the socket, so it still goes
        // out.
        started = false;
        if (isConnected()) {
            JSONObject jso = new JSONObject();
            jso.put("on", false);
            jso.put("error", error == null ? "" : error);
            socket.emit("remote", jso);
        }
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    private boolean canSend() {
        return started && isConnected();
    }

    private JSONObject forRoom(JaRoomInstance room) {
        JSONObject jso = new JSONObject();
        jso.put("room", room.getID());
        return jso;
    }

    /** Sends the playing state; progress calls it often, so unforced sends are kept to one a second. */
    public void sendState(JaRoomInstance room, boolean force) {
        if (!canSend() || room == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, with the last send at 10 000 ms, an unforced call at 10 600 is skipped and
        // one at 11 000 is sent. A forced send always goes out and restarts the interval.
        if (!force && now - lastStateSent < STATE_INTERVAL) {
            return;
        }
        lastStateSent = now;
        JSONObject jso = forRoom(room);
        jso.put("state", room.fillUpStatusData().toJSON());
        socket.emit("state", jso);
    }

    public void sendPQ(JaRoomInstance room, int mode) {
        if (!canSend() || room == null || room.playList == null) {
            return;
        }
        emitItems("pq", room, mode, room.playList.getItems());
    }

    public void sendGP(JaRoomInstance room, int mode) {
        if (!canSend() || room == null || room.genreList == null) {
            return;
        }
        emitItems("gp", room, mode, room.genreList.getItems());
    }

    /**
     * The payload is {room, mode, items}, with the items' JSON in iteration order.
     */
    private void emitItems(String event, JaRoomInstance room, int mode, Iterable<JaSongItem> items) {
        JSONObject jso = forRoom(room);
        jso.put("mode", mode);
        JSONArray jsa = new JSONArray();
        for (JaSongItem jsi : items) {
            jsa.put(jsi.toJSON());
        }
        jso.put("items", jsa);
        socket.emit(event, jso);
    }

    public void sendConfig(JaRoomInstance room) {
        if (!canSend() || room == null) {
            return;
        }
        JSONObject jso = forRoom(room);
        jso.put("name", room.getRoomName());
        jso.put("volume", room.getVolumeLevel());
        jso.put("crossfade", room.getCrossFadingTimer());
        socket.emit("config", jso);
    }

    public void sendUsedUpdates() {
        if (!canSend() || Main.appConfig.getUsedUpdates() == null) {
            return;
        }
        JSONObject jso = new JSONObject();
        jso.put("updates", new JSONArray(Main.appConfig.getUsedUpdates()));
        socket.emit("used_updates", jso);
    }

    public void sendRequestResolved(String id, String status) {
        if (!canSend()) {
            return;
        }
        JSONObject jso = new JSONObject();
        jso.put("id", id);
        jso.put("status", status);
        socket.emit("request_resolved", jso);
    }

    public void sendRequesterStatus() {
        if (!canSend()) {
            return;
        }
        JSONObject jso = new JSONObject();
        jso.put("on", Main.isRequesterModuleOn());
        jso.put("auto", Main.appConfig.isAutoAcceptRequests());
        // The pending count is 0 when no requester exists.
        jso.put("pending", Main.requester == null ? 0 : Main.requester.collectRequests().size());
        socket.emit("requester_status", jso);
    }

    private void sendAll() {
        // The guard is checked again here because the snapshot runs later, on the executor.
        if (!canSend() || Main.jaRoomInstances == null) {
            return;
        }
        JSONObject jso = new JSONObject();
        jso.put("on", true);
        socket.emit("remote", jso);
        for (JaRoomInstance room : Main.jaRoomInstances) {
            sendConfig(room);
            sendGP(room, 1);
            sendPQ(room, 1);
            sendState(room, true);
        }
        sendUsedUpdates();
        sendRequesterStatus();
    }

    /**
     * A command from the remote: {"command": name, "room": id, ...}; without "room" the current room.
     * skip, playpause, rate {rank,value}, move {rank,value}, genre {index},
     * request {id,song}, top {name,id}, refresh.
     */
    private void runCommand(JSONObject cmd) {
        // Commands are ignored while the remote is stopped or no rooms exist.
        if (!started || Main.jaRoomInstances == null || Main.jaRoomInstances.isEmpty()) {
            return;
        }
        String name = cmd.optString("command", "");
        // The room value is an index into Main.jaRoomInstances; when it is missing, the current
        // room is used, and out-of-range values drop the command.
        int roomId = cmd.optInt("room", Main.currentRoomId);
        if (roomId < 0 || roomId >= Main.jaRoomInstances.size()) {
            return;
        }
        JaRoomInstance room = Main.jaRoomInstances.get(roomId);
        Main.Logger(MESSAGE_TYPE.INFO, "IORemote command: " + cmd, roomId);
        switch (name) {
            case "skip":
                room.SkipFromButton("remote");
                break;
            case "playpause":
                room.PlayPauseFromButton();
                break;
            case "rate":
                // The rank defaults to -1 and the value to 1. The queue and a forced state are
                // re-sent so the remote shows the new rating at once.
                room.rateSongRanked(cmd.optInt("rank", -1), cmd.optInt("value", 1));
                sendPQ(room, 1);
                sendState(room, true);
                break;
            case "move":
                // The queue is only re-sent when the move reports success.
                if (room.moveSongByRankAndDirection(cmd.optInt("rank", 0), cmd.optInt("value", 0))) {
                    sendPQ(room, 1);
                }
                break;
            case "genre":
                // Both lists are flagged before the click so that the resulting refresh also
                // reaches the remote.
                room.genreList.toRefreshAlsoOnRemote = 1;
                room.playList.getSongList().toRefreshAlsoOnRemote = 1;
                room.remoteClickGenre(cmd.optInt("index", -1));
                break;
            case "request":
                if (Main.requester != null) {
                    JSONObject req = new JSONObject();
                    req.put("id", cmd.optString("id"));
                    req.put("song", cmd.optString("song"));
                    // The room index is passed along as a string.
                    req.put("room_id", Integer.toString(roomId));
                    Main.requester.addSocketRequest(req);
                }
                break;
            case "top":
                new TopDownloader(cmd.optString("name", ""), cmd.optString("id", "")).Engage();
                break;
            case "refresh":
                // Resends the full snapshot, as a connect does.
                sendAll();
                break;
            default:
                Main.Logger(MESSAGE_TYPE.ERROR, "IORemote unknown command: " + name, roomId);
                break;
        }
    }
}
