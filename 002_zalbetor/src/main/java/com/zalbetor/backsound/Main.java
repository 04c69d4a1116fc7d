/*
 * Holds the player's shared state in static fields and fronts the services other classes call:
 * start-up, logging and notices, online and offline switching of rooms, server requests, ratings
 * and the song cache, drag and drop, and shut down. main creates the data folders, loads the
 * language texts and then the config, loads the theme on the EDT and hands over to MainLoader;
 * mainInitializer later starts the net queue. Each server request goes through request, which
 * queues a JSONQueueItem with its section, body and listener on NQ. Many methods use jaMainForm,
 * jaRoomInstances and appConfig directly, so they expect the launch to have set them.
 */
package com.zalbetor.backsound;

import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.network.DownloadingQueue;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.notifications.NotificationItem;
import com.zalbetor.backsound.components.objects.Cancelable;
import com.zalbetor.backsound.components.objects.JaPlayingQueueList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SchedulesManager;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.files.MusicData;
import com.zalbetor.backsound.components.objects.graphics.JaLoadingBar;
import com.zalbetor.backsound.components.objects.graphics.JaLockWindow;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.components.threaded.AutoOnlineBackup;
import com.zalbetor.backsound.forms.JaAnnouncements;
import com.zalbetor.backsound.forms.JaLicensor;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.forms.JaRequests;
import com.zalbetor.backsound.forms.JaSScheduler;
import com.zalbetor.backsound.forms.MainLoader;
import com.zalbetor.backsound.ioremoting.IORemote;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.FeedbackDialog;
import com.zalbetor.backsound.utils.Tools;
import com.zalbetor.licensing.License;
import com.zalbetor.winmixer.Winmm;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main {

    /**
     * STACKTRACE messages reach the log file only when DEBUGGED is on; the other types are written
     * whenever the file can be opened.
     */
    public enum MESSAGE_TYPE {
        INFO, ERROR, FATAL, STACKTRACE
    };

    //<editor-fold defaultstate="collapsed" desc="Paths and files">
    public static final String ROOT = System.getProperty("user.home") + File.separator + "Application Data" + File.separator + "Bizmusic";
    public static final String PROPERTY_FILE = ROOT + File.separator + "BZPlayer.ini";
    public static final String NEW_PROPERTY_FILE = ROOT + File.separator + "BZPlayer.json";
    public static final String NEW_PROPERTY_FILE_BACKUP = ROOT + File.separator + "BZPlayer_backup.json";
    public static final String RATINGS_FILE = ROOT + File.separator + "ratings.ini";
    public static final String BPM_FILE = ROOT + File.separator + "bpm.ini";
    public static final String HISTORY_FILE = ROOT + File.separator + "history.txt";
    public static final String NOTIFICATION_FILE = ROOT + File.separator + "notifications.txt";
    public static final String AUTOCOMPLETE_FILE = ROOT + File.separator + "autocomplete.txt";
    public static final String AUTOCOMPLETE_ONLINE_PLAYLISTS_FILE = ROOT + File.separator + "autocomplete_playlists.txt";
    public static final String PLAYLISTS_FOLDER = ROOT + File.separator + "playlists";
    public static final String IMAGE_FOLDER = ROOT + File.separator + "images";
    public static final String TEMPORARY_FOLDER = ROOT + File.separator + "temp";
    public static final String UPDATE_FOLDER = ROOT + File.separator + "updates";
    public static final String LOG_FOLDER = ROOT + File.separator + "logs";
    /**
     * This is the only path field that is not final, so code may point it elsewhere at run time.
     */
    public static String MUSIC_FOLDER = ROOT + File.separator + "music";
    //</editor-fold>

    public static final String[] POSSIBLE_LANGUAGES = {"netherlands", "english", "german", "french"};
    public static final String[] WEEKDAYS = {"", "Zo", "Ma", "Di", "Wo", "Do", "Vr", "Za"};
    public static final Locale APPLOCALE = new Locale("nl", "NL");
    public static boolean DEBUGGED = false;

    //<editor-fold defaultstate="collapsed" desc="State">
    public static AppConfig appConfig;
    public static License license;
    public static JaLicensor licenseForm;
    public static MainLoader mainLoader;
    public static JaMainForm jaMainForm;
    /**
     * Several methods index this list by room id, as in get(currentRoomId) and get(0), so a room's
     * position must equal its id.
     */
    public static ArrayList<JaRoomInstance> jaRoomInstances; // made at the launch (JaLicensor.lauchApp)
    public static int currentRoomId = 0;
    public static MusicData musicData;
    public static NetQueue NQ;
    public static DownloadingQueue DQ;
    public static SchedulesManager schedulesManager;
    public static Requester requester;
    public static JaRequests jaRequester;
    public static IORemote remote;
    public static AutoOnlineBackup autoBackup;
    public static AWHandler awWorker;
    public static JaAnnouncements announcementsEditor;
    public static JaSScheduler scheduleEditor;
    public static JaLockWindow lockWindow;
    /**
     * A shared scheduler with two threads. popQueueAddedDelayed schedules on it, and shutDown
     * stops it with shutdownNow.
     */
    public static ScheduledExecutorService s;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Data">
    public static Properties ratings;
    public static Properties bpms;
    public static Properties language;
    public static Properties languageConfig;
    public static ArrayList<String> autosearch = new ArrayList<>();
    public static byte[] keyBytes;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Flags">
    public static boolean verifyLanguage = false;
    public static boolean savelanguage = false;
    public static boolean multiroom = false;
    public static boolean isAtom = false;
    public static boolean isGCRunning = false;
    /**
     * Marks offline mode: netNotOk sets it and netOk clears it. hasInternetBest probes the network
     * only while it is set.
     */
    public static boolean noNetCheck = false;
    public static boolean hasEverBeenOnlineThisSession = false;
    public static boolean warnForNoInternet = false;
    public static boolean toRefreshOnRemote = false;
    public static boolean toRequestAdsAndLocalCommands = true;
    public static boolean linkedLib = true;
    public static long noInternetTimestamp = 0;
    public static String zipcode = "";
    //</editor-fold>

    private static final String LANGUAGE_FILE = "Languages.ini";
    /**
     * The host that hasInternetBest tries on port 80 while offline.
     */
    private static final String SERVICE_HOST = "node2.music-service.example";
    /**
     * The pending delayed notice, kept so that a newer add can cancel it.
     */
    private static java.util.concurrent.ScheduledFuture<?> queueAddedPop;
    /**
     * Set from the feedback_due reply and cleared by showFeedbackDialogIfDue when the dialog
     * opens.
     */
    private static boolean feedbackDue = false;
    /**
     * Guards the lazy opening of logWriter and each write, so only one log file is opened and
     * lines from different threads do not interleave.
     */
    private static final Object LOG_LOCK = new Object();
    /**
     * Opened on the first line that reaches the file and kept open for the session. Autoflush is
     * on, so each line is in the file right away.
     */
    private static PrintWriter logWriter;

    //<editor-fold defaultstate="collapsed" desc="Start-up">
    public static void main(String[] args) throws Exception {
        // mkdirs also creates missing parents and returns false without an error when a folder
        // exists, so running this on every start changes nothing.
        for (String dir : new String[]{ROOT, PLAYLISTS_FOLDER, IMAGE_FOLDER, TEMPORARY_FOLDER, UPDATE_FOLDER, LOG_FOLDER}) {
            new File(dir).mkdirs();
        }
        language = Tools.LoadProperties(LANGUAGE_FILE, true); // before the config: a new room config already translates its texts
        appConfig = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        // Takes the config's logging switch; from here on, Logger uses it to decide whether
        // STACKTRACE lines go to the file.
        DEBUGGED = appConfig.isLoggingOn();
        s = Executors.newScheduledThreadPool(2);
        // the default theme when there is no theme file; on the EDT, as it builds a window (the internal keyboard)
        SwingUtilities.invokeAndWait(() -> JaTheme.LoadTheme(ROOT + File.separator + "theme.ini"));
        // The first INFO line, which also opens this session's log file.
        Logger(MESSAGE_TYPE.INFO, "Backsound starting, data folder: " + ROOT, 0);
        mainLoader = new MainLoader(new Dimension(800, 600));
        mainLoader.StartRun();
    }

    public static void mainInitializer() {
        // Throwable also covers Errors, not only Exceptions. Any failure here leaves linkedLib
        // false and start-up goes on.
        try {
            Winmm.Init();
        } catch (Throwable t) {
            linkedLib = false;
        }
        // NQ is started here but DQ is not; startDownloads starts DQ on demand once an item is
        // queued.
        NQ = new NetQueue();
        NQ.Start();
        DQ = new DownloadingQueue();
        schedulesManager = new SchedulesManager();
        // The lock window is created only when the config has the lock on; otherwise lockWindow
        // stays null.
        if (appConfig.isLockActive()) {
            lockWindow = new JaLockWindow();
        }
    }

    /** The launch's end: a lite account plays the BackSound channels (room 0 on its default one); a room whose config streams resumes its channel. */
    public static void startStreamingChannels() {
        // A lite account gets room 0 set to its default stream only when room 0 is not streaming
        // yet, so a room already on a channel keeps it.
        if (isLite() && !jaRoomInstances.get(0).isBacksoundStreaming()) {
            jaRoomInstances.get(0).setRoomToStreamingAsDefault();
        }
        for (JaRoomInstance jri : jaRoomInstances) {
            if (!jri.isBacksoundStreaming()) {
                continue;
            }
            // The visible room starts through the main form. The other rooms only preselect their
            // channel and fill their stream panel.
            if (jri.getID() == currentRoomId) {
                jaMainForm.startBacksoundStreaming(); // the Streaming page opens on the room's channel panel
            } else {
                jri.getStreamPanel().setTemporarSelectionId(jri.getBacksoundStreamingChannelId());
                jri.populateStreamPanel();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Logging and notifications">
    /** Every message goes to stdout; the log file of this session (LOG_FOLDER) gets the stack traces only when logging is on. */
    public static void Logger(MESSAGE_TYPE type, String message, int roomId) {
        // The line is built once, for both stdout and the file: timestamp, type in brackets, room
        // and message.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + type + "] room " + roomId + ": " + message;
        System.out.println(line);
        // Every type has reached stdout by this point. STACKTRACE stops here when logging is off,
        // and every other type goes on to the file.
        if (type == MESSAGE_TYPE.STACKTRACE && !DEBUGGED) {
            return;
        }
        synchronized (LOG_LOCK) {
            try {
                // The file is opened when the first line reaches it and is named after that
                // moment, so each session writes its own file, in append mode.
                if (logWriter == null) {
                    new File(LOG_FOLDER).mkdirs();
                    logWriter = new PrintWriter(new FileWriter(LOG_FOLDER + File.separator + "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt", true), true);
                }
                logWriter.println(line);
            } catch (Exception e) {
                System.out.println("Logger: " + e.toString());
            }
        }
    }

    public static void setStatus(int percentage, String message) {
        // Progress is logged as STACKTRACE, so it reaches the file only with logging on. The
        // loader is updated only once it exists.
        Logger(MESSAGE_TYPE.STACKTRACE, percentage + "% " + message, 0);
        if (mainLoader != null) {
            mainLoader.setStatus(percentage, message);
        }
    }

    public static int getStatusValue() {
        return mainLoader != null ? mainLoader.getProgressStatus() : 0;
    }

    public static void addAppNotification(int value, String message, boolean now) {
        // These notice helpers do nothing while the main form is null, so notices raised during
        // start-up are dropped.
        if (jaMainForm != null) {
            jaMainForm.addNotifHeader(value, message, now);
        }
    }

    public static void addAppCancelableNotification(int value, String message, boolean now, Cancelable sender) {
        if (jaMainForm != null) {
            jaMainForm.addCancelableNotif(value, message, now, sender);
        }
    }

    public static void addNotification(String message) {
        // The log line is written in every case, so a notice raised before the main form exists is
        // still recorded.
        Logger(MESSAGE_TYPE.INFO, "Notification: " + message, currentRoomId);
        if (jaMainForm != null) {
            jaMainForm.setProperNofication(message, NotificationItem.TRIGGER_TYPE.NONE);
        }
    }

    public static void popNoInternetMessage() {
        final String msg = Translator.TranslateString(PhrasesConstants.PHRASES[41]);
        Logger(MESSAGE_TYPE.ERROR, msg, currentRoomId);
        // The timed dialog runs on its own thread, so the caller does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JaMessage.showMessageTimed(jaMainForm, JaMessage.WARNING_DIALOG, msg, 5);
            }
        }, "NoInternetMessage").start();
    }

    /** Several adds in a row give one "Song(s) added." a second after the last one. */
    public static synchronized void popQueueAddedDelayed() {
        // cancel(false) drops a notice that has not run yet but lets one already running finish;
        // the new notice is set one second after this call. For example, adds at 0, 0.3 and 0.6 s
        // give one notice at about 1.6 s. synchronized keeps two callers from leaving two notices
        // pending.
        if (queueAddedPop != null) {
            queueAddedPop.cancel(false);
        }
        queueAddedPop = s.schedule(new Runnable() {
            @Override
            public void run() {
                addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[504]));
            }
        }, 1, TimeUnit.SECONDS);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Network state">
    /** A server answered: offline mode ends, every room still holding an offline snapshot goes back online. */
    public static void netOk() {
        hasEverBeenOnlineThisSession = true;
        // The change is logged only when going from offline to online, not on each answer.
        if (noNetCheck) {
            noNetCheck = false;
            Logger(MESSAGE_TYPE.INFO, "Internet is back.", currentRoomId);
        }
        if (jaMainForm != null) {
            jaMainForm.showOrHideInternetStatus(false);
        }
        if (jaRoomInstances == null) {
            return; // an answer before the launch: no rooms yet
        }
        // The loop runs over a copy, so a change to jaRoomInstances during goOnline does not break
        // it.
        for (JaRoomInstance jri : new ArrayList<>(jaRoomInstances)) {
            // Rooms are looked up in the config by their id. A stored offline snapshot marks a
            // room as offline, so only those rooms are brought back.
            if (appConfig.getRooms().get(jri.getID()).getOfflineSnapshot() != null) {
                jri.goOnline();
            }
        }
    }

    /** No server reachable: offline mode, the no-internet notice shows and every room not yet offline plays its offline songs. */
    public static void netNotOk() {
        if (!noNetCheck) {
            noNetCheck = true;
            Logger(MESSAGE_TYPE.ERROR, "No internet connection.", currentRoomId);
        }
        if (jaMainForm != null) {
            jaMainForm.showOrHideInternetStatus(true);
        }
        if (jaRoomInstances == null) {
            return; // an answer before the launch: no rooms yet
        }
        for (JaRoomInstance jri : new ArrayList<>(jaRoomInstances)) {
            // Only rooms without a snapshot go offline, so repeated failures do not switch again
            // the rooms that are already offline.
            if (appConfig.getRooms().get(jri.getID()).getOfflineSnapshot() == null) {
                jri.goOffline();
            }
        }
    }

    public static boolean hasInternetBest(String caller) {
        // Outside offline mode the answer is true with no probe. In offline mode a TCP connect to
        // SERVICE_HOST on port 80 decides, with a limit of 2000 ms.
        if (!noNetCheck) {
            return true;
        }
        try (Socket sock = new Socket()) {
            // A successful connect only returns true; it does not clear noNetCheck, which in this
            // class only netOk does.
            sock.connect(new InetSocketAddress(SERVICE_HOST, 80), 2000);
            return true;
        } catch (Exception e) {
            Logger(MESSAGE_TYPE.STACKTRACE, "No internet for " + caller + ": " + e.toString(), currentRoomId);
            return false;
        }
    }

    public static void SendServerCommand(JSONQueueItem item) {
        NQ.addCommand(item);
    }

    /**
     * This method and DownloadItemNow share the class lock, so two callers cannot both see DQ
     * stopped and start it twice.
     */
    public static synchronized void DownloadItem(com.zalbetor.backsound.components.network.DownloadItem item) {
        DQ.addItem(item);
        startDownloads();
    }

    public static synchronized void DownloadItemNow(com.zalbetor.backsound.components.network.DownloadItem item) {
        DQ.addItemPrio(item);
        startDownloads();
    }

    /** The queue's thread ends when the queue is empty; a new one starts once, even for many items added in a row. */
    private static void startDownloads() {
        if (!DQ.isRunning()) {
            DQ.Start();
            // After Start, waits up to one second in 10 ms steps for the queue to report running.
            // Otherwise the next add in a row could see it stopped and call Start again.
            long end = System.currentTimeMillis() + 1000;
            while (!DQ.isRunning() && System.currentTimeMillis() < end) {
                Tools.Sleep(10);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Server requests">
    private static void request(String section, JSONObject json, NetQueueListener listener) {
        // Each request below goes through here, so nothing is sent at once: NQ queues the item and
        // the listener is handed to it with the body.
        SendServerCommand(new JSONQueueItem(json, listener, section));
    }

    private static JSONObject userJSON() {
        // JSONObject.append stores the value inside a JSON array, so the body is
        // {"username":["..."]} rather than a plain string. Every request here builds its fields
        // this way.
        JSONObject json = new JSONObject();
        json.append("username", appConfig.getAccountUser());
        return json;
    }

    public static void requestGenresList(NetQueueListener listener) {
        request("genres/list", new JSONObject(), listener);
    }

    public static void requestTopsList(NetQueueListener listener) {
        request("tops/list", new JSONObject(), listener);
    }

    public static void requestTopSongsByTopName(String name, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("top_name", name);
        request("tops/get_top_songs", json, listener);
    }

    /**
     * Both top-song requests use the same section and differ only in the key, top_name or top_id.
     */
    public static void requestTopSongsByTopId(String id, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("top_id", id);
        request("tops/get_top_songs", json, listener);
    }

    public static void requestUpdatesList(NetQueueListener listener) {
        request("updates/list", userJSON(), listener);
    }

    public static void requestUpdateIdDetails(String id, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("update_id", id);
        request("updates/get_update", json, listener);
    }

    public static void requestSearchAutoComplete(String genre, String offset, String text, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("genre", genre);
        json.append("offset", offset);
        json.append("text", text);
        request("search/autocomplete", json, listener);
    }

    public static void requestSearchGoSearch(String genre, String offset, String limit, String text, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("genre", genre);
        json.append("offset", offset);
        json.append("limit", limit);
        json.append("text", text);
        request("search/search", json, listener);
    }

    public static void getDBPlaylists(NetQueueListener listener, String search, int offset) {
        JSONObject json = new JSONObject();
        json.append("search", search);
        // The offset is sent as text: 20 becomes "20".
        json.append("offset", Integer.toString(offset));
        request("playlists/list", json, listener);
    }

    public static void getDBPlaylistContent(String id, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("playlist_id", id);
        request("playlists/get_content", json, listener);
    }

    /** The channels of the room whose streaming panel asks. */
    public static void askForStreamChannels(NetQueueListener listener) {
        // Falls back to the current room when the listener is no room's stream panel. The check
        // compares object identity, and if several rooms matched, the last one would win.
        int room = currentRoomId;
        for (JaRoomInstance jri : jaRoomInstances) {
            if (jri.getStreamPanel() == listener) {
                room = jri.getID();
            }
        }
        JSONObject json = new JSONObject();
        json.append("room_id", Integer.toString(room));
        request("streaming/channels", json, listener);
    }

    public static void askForChannelStreamingData(String channelId, NetQueueListener listener) {
        JSONObject json = new JSONObject();
        json.append("channel_id", channelId);
        request("streaming/channel_tracks", json, listener);
    }

    public static void setRequesterPlayerStatus(String status, boolean online, NetQueueListener listener) {
        JSONObject json = userJSON();
        json.append("status", status);
        // The server gets "1" or "0" as text, not a JSON boolean.
        json.append("active", online ? "1" : "0");
        request("requests/player_status", json, listener);
    }

    public static void setRequesterRequestStatus(String status, String requestId, NetQueueListener listener) {
        JSONObject json = userJSON();
        json.append("request_id", requestId);
        json.append("status", status);
        request("requests/request_status", json, listener);
    }

    public static void fixSong(String name, long size, NetQueueListener listener, boolean online) {
        JSONObject json = new JSONObject();
        json.append("name", name);
        json.append("size", Long.toString(size));
        // online goes as "true" or "false", unlike the "1" and "0" flags sent by the requester
        // calls.
        json.append("online", Boolean.toString(online));
        // A null listener is replaced by requester.
        request("songs/fix_song", json, listener != null ? listener : requester);
    }

    /** A song played long enough: written to this session's history file and reported. */
    public static void setSongPlayingHistory(String song, NetQueueListener listener) {
        // The room id comes from the listener when it is a room, and from the current room
        // otherwise.
        int room = listener instanceof JaRoomInstance ? ((JaRoomInstance) listener).getID() : currentRoomId;
        // Appends a tab-separated line of time, room id and song. A write error is only logged,
        // and the report below is still queued.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(HISTORY_FILE, true))) {
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + room + "\t" + song);
            w.newLine();
        } catch (Exception e) {
            Logger(MESSAGE_TYPE.ERROR, "Writing " + HISTORY_FILE + ": " + e.toString(), room);
        }
        JSONObject json = userJSON();
        json.append("song", song);
        json.append("room_id", Integer.toString(room));
        request("reports/played_song", json, listener);
    }

    public static void reportSpeedtest(int minMs, int avgMs, int maxMs, int fails, int samples, double dlMbps, double dlMBs, String verdict) {
        JSONObject json = userJSON();
        json.append("min_ms", Integer.toString(minMs));
        json.append("avg_ms", Integer.toString(avgMs));
        json.append("max_ms", Integer.toString(maxMs));
        json.append("fails", Integer.toString(fails));
        json.append("samples", Integer.toString(samples));
        json.append("download_mbps", Double.toString(dlMbps));
        json.append("download_mbs", Double.toString(dlMBs));
        json.append("verdict", verdict);
        request("reports/speedtest", json, null);
    }

    public static void reportInternetDaily() {
        // getInternetStats is read as the average in ms at index 0, failures at index 1 and
        // samples at index 2.
        int[] stats = NetQueue.getInternetStats();
        JSONObject json = userJSON();
        json.append("quality", NetQueue.getInternetQuality().name());
        json.append("avg_ms", Integer.toString(stats[0]));
        json.append("fails", Integer.toString(stats[1]));
        json.append("samples", Integer.toString(stats[2]));
        request("reports/internet", json, null);
    }

    /**
     * Sent with a null listener; feedbackDue is left as it is.
     */
    public static void sendWeeklyFeedback(int rating, String comment, boolean allowContact, String phone) {
        JSONObject json = userJSON();
        json.append("score", Integer.toString(rating));
        json.append("text", comment);
        json.append("allow_contact", allowContact ? "1" : "0");
        json.append("phone", phone);
        request("reports/feedback", json, null);
    }

    public static void fetchFeedbackDueFromServer() {
        request("reports/feedback_due", userJSON(), new NetQueueListener() {
            @Override
            public void gotResult(JSONObject result) {
                // A "due" value whose text is "1" sets the flag and any other value clears it; a
                // reply without the key leaves the flag as it was.
                if (result != null && result.has("due")) {
                    feedbackDue = "1".equals(result.get("due").toString());
                }
            }

            // The PropertyList form of the answer is not used by this request.
            @Override
            public void gotResult(com.zalbetor.backsound.components.objects.properties.PropertyList result) {
            }
        });
    }

    public static boolean showFeedbackDialogIfDue(Runnable onClose) {
        // Any one of three conditions stops the dialog: no due flag, feedback turned off in the
        // config, or a last prompt less than 604800000 ms (seven days) ago. For example, a prompt
        // three days ago is 259200000 ms, so no dialog.
        if (!feedbackDue || appConfig.isFeedbackDisabled()
                || System.currentTimeMillis() - appConfig.getLastFeedbackPromptMillis() < TimeUnit.DAYS.toMillis(7)) {
            return false;
        }
        // The flag is cleared before the dialog opens, so a second call shows nothing until the
        // server reports due again. The prompt time is not stored here.
        feedbackDue = false;
        new FeedbackDialog(onClose).setVisible(true);
        return true;
    }

    public static void updateActivation(NetQueueListener listener, String uuid) {
        JSONObject json = userJSON();
        json.append("activation", uuid);
        request("user/update_activation", json, listener);
    }

    public static void reportTeamViewerId() {
        // The tool is looked up in the working directory. Without it nothing is read and nothing
        // is sent.
        File tool = new File("BACKSOUND_QUICKSUPPORT.exe");
        if (!tool.exists()) {
            Logger(MESSAGE_TYPE.INFO, "Support tool " + tool.getName() + " is not installed, no support id to report.", 0);
            return;
        }
        try {
            // QuickSupport keeps the id it shows in the registry
            Process p = new ProcessBuilder("reg", "query", "HKCU\\Software\\TeamViewer", "/v", "ClientID").start();
            Matcher m = Pattern.compile("ClientID\\s+REG_DWORD\\s+0x([0-9a-fA-F]+)").matcher(new String(p.getInputStream().readAllBytes()));
            if (m.find()) {
                JSONObject json = userJSON();
                // reg prints the id in hex, and it is sent as decimal text: 0x1A gives "26".
                json.append("support_id", Long.toString(Long.parseLong(m.group(1), 16)));
                request("reports/support_id", json, null);
            }
        } catch (Exception e) {
            Logger(MESSAGE_TYPE.ERROR, "Reading the support id: " + e.toString(), 0);
        }
    }

    /** Downloads the new version's files (the login reply's links) into UPDATE_FOLDER and starts the first one, the installer. */
    public static void startAppUpdate(final JSONArray links) {
        if (links == null || links.length() < 1) {
            return;
        }
        // The update flag is saved before any download starts, so the config on disk says an
        // update is under way even if the program stops during the downloads.
        appConfig.setAppUpdateNowOn(true);
        appConfig.saveToFile(NEW_PROPERTY_FILE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File installer = null;
                for (int i = 0; i < links.length(); i++) {
                    String link = links.getString(i);
                    // Each file is named after the text that follows the last '/' of its link; a
                    // link without '/' keeps its whole text as the name.
                    File dest = new File(UPDATE_FOLDER, link.substring(link.lastIndexOf('/') + 1));
                    // A result of 0 or less counts as a failure: the update stops at that link,
                    // and files already fetched stay in UPDATE_FOLDER.
                    if (DownloadingQueue.downloadFile(link, dest.getAbsolutePath()) <= 0) {
                        Logger(MESSAGE_TYPE.ERROR, "Application update not downloaded: " + link, 0);
                        return;
                    }
                    // Only the first link's file is run.
                    if (installer == null) {
                        installer = dest;
                    }
                }
                Logger(MESSAGE_TYPE.INFO, "Starting application update: " + installer.getAbsolutePath(), 0);
                installer.setExecutable(true); // a download is not executable off Windows
                // The installer is started first and the program then shuts down through shutDown,
                // which saves and exits.
                Tools.SimpleExecute(installer.getAbsolutePath());
                shutDown("Application update.");
            }
        }, "AppUpdate").start();
    }

    /**
     * Wraps a single link in a one-element array; a null or empty link does nothing.
     */
    public static void startAppUpdate(String link) {
        if (link != null && !link.isEmpty()) {
            startAppUpdate(new JSONArray().put(link));
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Ratings, cache, songs">
    public static int getFileRating(File fl) {
        // 0 stands for no rating. It is also given for a missing key, a non-numeric value, or
        // before ratings are loaded.
        if (ratings == null || fl == null) {
            return 0;
        }
        String v = ratings.getProperty(ratingKey(fl));
        return v != null && Tools.isStringNumeric(v) ? Integer.parseInt(v) : 0;
    }

    public static void setFileRating(File fl, int rating, boolean streamed) {
        if (ratings == null || fl == null) {
            return;
        }
        // A rating of 0 or less removes the key, so the file holds only positive ratings. Each
        // change rewrites the whole file.
        if (rating > 0) {
            ratings.setProperty(ratingKey(fl), Integer.toString(rating));
        } else {
            ratings.remove(ratingKey(fl));
        }
        saveProperties(ratings, RATINGS_FILE);
        Logger(MESSAGE_TYPE.STACKTRACE, "Rating " + rating + " for " + (streamed ? "streamed " : "") + fl.getName(), currentRoomId);
        if (jaMainForm != null) {
            jaMainForm.updateRatingInPQ(fl);
        }
    }

    /** A song keeps its rating wherever it lies (genre folder, stream): keyed by its file name. */
    private static String ratingKey(File fl) {
        // The name is lowercased, so Song.MP3 and song.mp3 share one rating, and so do files of
        // the same name in different folders.
        return fl.getName().toLowerCase();
    }

    public static void processRatings() {
        if (ratings == null) {
            ratings = new Properties();
        }
        // The loop runs over a copy of the keys because entries are removed inside it. Non-numeric
        // values are dropped and the cleaned set is written back.
        for (String key : new ArrayList<>(ratings.stringPropertyNames())) {
            if (!Tools.isStringNumeric(ratings.getProperty(key))) {
                ratings.remove(key);
            }
        }
        saveProperties(ratings, RATINGS_FILE);
    }

    public static void loadMusicData() {
        musicData = new MusicData();
        // Waits up to 30 seconds, checking every 100 ms, for MusicData to allow going on; the
        // caller's thread is held all that time.
        long end = System.currentTimeMillis() + 30000;
        while (!musicData.isToContinue() && System.currentTimeMillis() < end) {
            Tools.Sleep(100);
        }
        // On timeout the caches are built anyway, and the log records that this is without the
        // genre images.
        if (!musicData.isToContinue()) {
            Logger(MESSAGE_TYPE.ERROR, "No answer for the genre images, building the cache without them.", 0);
            musicData.recreateCaches(false);
        }
    }

    public static void createMusicCache(JaRoomInstance jri) {
        musicData.createRoomCache(jri);
    }

    public static boolean addSongToCache(File song) {
        return musicData.addSongFile(song);
    }

    public static void addSongsToTarget(ArrayList<SoundSource> songs, SoundSource target) {
        musicData.addSoundSourceToDestination(songs, target);
    }

    public static JaSongItem getSongItem(int roomId, File song) {
        return musicData.getSongItem(roomId, song);
    }

    public static void loadFromCacheDistinct(JaSongList list, int roomId, String keyword, JaLoadingBar loader, boolean rated, boolean online) {
        list.addAll(musicData.getDistinctSongs(roomId, keyword, rated, loader, online));
    }

    public static void deleteSoundSource(JaSongItem item, boolean ask, String why) {
        // When asking is on, any answer but 1 from the question dialog cancels the delete.
        if (ask && JaMessage.showMessage(jaMainForm, JaMessage.QUESTION_DIALOG, Translator.TranslateString(PhrasesConstants.PHRASES[37])) != 1) {
            return;
        }
        Logger(MESSAGE_TYPE.INFO, "Deleting " + item.getSoundSource().getFile() + ": " + why, currentRoomId);
        musicData.deleteSoundSource(item);
    }

    public static void deleteSoundSource(SoundSource ss, boolean ask, String why) {
        if (ask && JaMessage.showMessage(jaMainForm, JaMessage.QUESTION_DIALOG, Translator.TranslateString(PhrasesConstants.PHRASES[37])) != 1) {
            return;
        }
        Logger(MESSAGE_TYPE.INFO, "Deleting " + ss.getFile() + ": " + why, currentRoomId);
        musicData.deleteSoundSource(ss);
    }

    public static void cleanAll() {
        // Only files directly inside the temp folder are deleted; subfolders and their content
        // stay. listFiles gives null when the folder is missing.
        File[] files = new File(TEMPORARY_FOLDER).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    public static ArrayList<String> getAutoCompleteResults(String text, int max) {
        ArrayList<String> rez = new ArrayList<>();
        String low = text.toLowerCase();
        // Stored keywords come first, up to max, matched case-insensitively as substrings. The
        // remaining room goes to the local song search: with max 5 and 3 stored hits, it asks for
        // 2.
        for (String k : autosearch) {
            if (rez.size() < max && k.toLowerCase().contains(low)) {
                rez.add(k);
            }
        }
        ArrayList<String> local = musicData != null && rez.size() < max ? musicData.getLocalSearchResults(text, max - rez.size(), false) : null;
        if (local != null) {
            for (String k : local) {
                // A local result is skipped when it equals one already listed after removing .mpb
                // and ignoring case.
                if (rez.stream().noneMatch(it -> it.toLowerCase().replace(".mpb", "").equals(k.toLowerCase().replace(".mpb", "")))) {
                    rez.add(k);
                }
            }
        }
        return rez;
    }

    public static void storeAutocompleteKeyword(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        // Removing first keeps each keyword once and moves a repeat to the front. The list is then
        // cut to the 30 most recent and the file rewritten.
        autosearch.remove(keyword);
        autosearch.add(0, keyword);
        while (autosearch.size() > 30) {
            autosearch.remove(autosearch.size() - 1);
        }
        writeLines(AUTOCOMPLETE_FILE, autosearch);
    }

    public static void clearAutocompleteList() {
        autosearch.clear();
        // Both the list in memory and its file are cleared; the online playlists keywords file is
        // left as it is.
        new File(AUTOCOMPLETE_FILE).delete();
    }

    public static void saveOnlineAutocomplete(ArrayList<String> keywords) {
        // Overwrites the playlists keywords file with the given list; autosearch is not changed.
        writeLines(AUTOCOMPLETE_ONLINE_PLAYLISTS_FILE, keywords);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rooms, playback, settings">
    public static boolean isLite() {
        // False until the licence is loaded.
        return license != null && license.isLite();
    }

    public static boolean isRemoteOn() {
        return appConfig.isRemoteOn();
    }

    public static boolean isRequesterModuleOn() {
        return appConfig.isRequesterOn();
    }

    public static boolean isScheduleOn() {
        return appConfig.isSchedulerOn();
    }

    public static int getStreamingBufferSize() {
        // Multiplies the config value by 1024: 64 gives 65536.
        return appConfig.getStreamingBufferPlain() * 1024;
    }

    public static String getCueSoundCard() {
        return appConfig.getCueSoundard();
    }

    public static boolean toShuffle(int roomId) {
        return appConfig.getRooms().get(roomId).isPlaylistShuffleOn();
    }

    public static boolean isRoomInDeepFillOfflineMode(int roomId) {
        JSONObject snap = appConfig.getRooms().get(roomId).getOfflineSnapshot();
        // True only when the snapshot exists and has fillTriggered set to true. A room that is
        // online has no snapshot and gives false.
        return snap != null && snap.has("fillTriggered") && snap.getBoolean("fillTriggered");
    }

    /** Autoplay: once the main window is up, the room whose queue holds the song starts its queue. */
    public static void waitAndPlaySoundSource(final JaSongItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms, with no time limit, until the main form exists and is
                // visible.
                while (jaMainForm == null || !jaMainForm.isVisible()) {
                    Tools.Sleep(200);
                }
                // Only the first room whose queue holds the song is skipped on. When no room holds
                // it, the thread ends without playing.
                for (JaRoomInstance jri : jaRoomInstances) {
                    if (jri.playList.getItems().stream().anyMatch(ji -> ji.getSoundSource() == item.getSoundSource())) { // this very song (its object): another room may queue an equal one
                        jri.SkipFromButton("Autoplay"); // the queue hands its first song on as the now playing one
                        return;
                    }
                }
            }
        }, "WaitAndPlay").start();
    }

    /** The song info panel shows the song now loading; its details load on the panel's own thread. */
    public static void updateSongInfoPanel(SoundSource ss) {
        if (jaMainForm != null && jaMainForm.songInfo != null) {
            // The song is set before startLoading, so the loading thread picks up the new song.
            jaMainForm.songInfo.setLoadingSoundSource(ss);
            jaMainForm.songInfo.startLoading();
        }
    }

    public static void directDragRaised(Component source, Point location) {
        // The drop always goes to the current room.
        JaRoomInstance room = jaRoomInstances.get(currentRoomId);
        // A result of -2 means the point is outside the playlist, so the drop is meant for the
        // genre or playlist list instead.
        int idx = dropIndex(room.playList.getSongList(), location);
        // pulled is set only when the drag began in this room's library list at a valid index.
        SoundSource pulled = source == room.libraryList && room.libraryList.getDragStartIndex() >= 0 // a song pulled out of the library
                ? room.libraryList.getItems().get(room.libraryList.getDragStartIndex()).getSoundSource() : null;
        if (idx != -2) {
            if (pulled != null) {
                // An index of -1 is first replaced by the item count, and 1 is then added. With 4
                // queued songs and the point below the rows, 5 is passed; on row 2, 3 is passed.
                room.playList.addItemAt(new JaSongItem(pulled, 3), (idx < 0 ? room.playList.getSongList().getItems().size() : idx) + 1, false);
                musicData.playlistMirroring(room);
            } else if (source instanceof JaSongList) {
                // A drag from another song list moves its selected rows; anything else counts as
                // dragging the playing song. Through Math.max, a point below the rows (-1) gives
                // index 0 for both.
                room.playList.moveSelectedItemsToIndex(Math.max(idx, 0));
            } else {
                room.movePlayingSongTo(Math.max(idx, 0));
            }
            return;
        }
        // Outside the playlist the same three sources are collected, in the same order of
        // preference, and dropped on the room's genre list.
        ArrayList<SoundSource> songs = new ArrayList<>();
        if (pulled != null) {
            songs.add(pulled);
        } else if (source instanceof JaSongList) {
            for (JaSongItem jsi : ((JaSongList) source).getSelectedItems()) {
                songs.add(jsi.getSoundSource());
            }
        } else if (room.getCurrentPlayingSource() != null) {
            songs.add(room.getCurrentPlayingSource());
        }
        dropOnGenreOrPlaylist(songs, room.genreList, location);
    }

    public static void dragWasMade(JaSongItem item, JaPlayingQueueList target, Point location) {
        int idx = dropIndex(target.getSongList(), location);
        // On a row the item is inserted at that row; below the rows or outside the list it is
        // appended. The indexes are renumbered and the room mirrored afterwards.
        if (idx >= 0) {
            target.add(idx, item);
        } else {
            target.addItem(item, true);
        }
        target.reIndexItems();
        musicData.playlistMirroring(target.getSongList().getRoomInstance());
    }

    public static void dragWasMade(JaSongItem item, JaSongList target, Point location) {
        ArrayList<SoundSource> songs = new ArrayList<>();
        // A single song dropped on a genre or playlist row follows the same path as a drag from
        // the library.
        songs.add(item.getSoundSource());
        dropOnGenreOrPlaylist(songs, target, location);
    }

    /** Index in the list under a screen point, -1 below the last item, -2 outside the list. */
    private static int dropIndex(JaSongList list, Point screen) {
        Point p = new Point(screen);
        SwingUtilities.convertPointFromScreen(p, list);
        // A list that is not showing, or a point outside its visible area, gives -2 before any row
        // lookup.
        if (!list.isShowing() || !list.getVisibleRect().contains(p)) {
            return -2;
        }
        int idx = list.locationToIndex(p);
        // The cell-bounds check keeps only points inside a row, so a point in the empty space
        // below the rows gives -1.
        return idx >= 0 && list.getCellBounds(idx, idx).contains(p) ? idx : -1;
    }

    private static void dropOnGenreOrPlaylist(ArrayList<SoundSource> songs, JaSongList target, Point screen) {
        int idx = dropIndex(target, screen);
        // Songs are added only onto an existing row whose file is on disk; a drop anywhere else
        // does nothing.
        if (idx >= 0 && !songs.isEmpty()) {
            SoundSource dest = target.getItems().get(idx).getSoundSource();
            if (dest != null && dest.getFile() != null && dest.getFile().exists()) {
                addSongsToTarget(songs, dest);
            }
        }
    }

    public static void closeAllRemotesWithError(String error) {
        if (remote != null) {
            remote.stopRemote(error);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Shut down">
    public static void shutDown(String reason) {
        Logger(MESSAGE_TYPE.INFO, "Shutting down: " + reason, currentRoomId);
        // Data is saved before any worker stops. Each save is skipped when its set is null, and
        // language is written only when savelanguage is set.
        if (appConfig != null) {
            appConfig.saveToFile(NEW_PROPERTY_FILE);
        }
        saveProperties(ratings, RATINGS_FILE);
        saveProperties(bpms, BPM_FILE);
        if (savelanguage) {
            saveProperties(language, LANGUAGE_FILE);
        }
        if (requester != null) {
            requester.Stop();
        }
        if (awWorker != null) {
            awWorker.Stop();
        }
        if (NQ != null) {
            NQ.Stop();
        }
        if (DQ != null) {
            DQ.Stop();
        }
        if (s != null) {
            // shutdownNow also drops pending tasks, such as a queue-added notice not shown yet,
            // and the process then exits with 0 whatever the reason.
            s.shutdownNow();
        }
        System.exit(0);
    }

    public static void coldshutDown(boolean save) {
        Logger(MESSAGE_TYPE.FATAL, "Cold shut down.", currentRoomId);
        // Only the config is saved, and only when save is true. Ratings, BPM and language files
        // are not written, and no worker is stopped before exit.
        if (save && appConfig != null) {
            appConfig.saveToFile(NEW_PROPERTY_FILE);
        }
        System.exit(0);
    }
    //</editor-fold>

    private static void saveProperties(Properties p, String file) {
        // A null set is skipped and a write error is only logged, so shutDown goes on with the
        // other files.
        if (p == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        } catch (Exception e) {
            Logger(MESSAGE_TYPE.ERROR, "Saving " + file + ": " + e.toString(), 0);
        }
    }

    private static void writeLines(String file, ArrayList<String> lines) {
        // The file is overwritten, not appended, with one entry per line in list order.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
            for (String l : lines) {
                w.write(l);
                w.newLine();
            }
        } catch (Exception e) {
            Logger(MESSAGE_TYPE.ERROR, "Writing " + file + ": " + e.toString(), 0);
        }
    }
}
