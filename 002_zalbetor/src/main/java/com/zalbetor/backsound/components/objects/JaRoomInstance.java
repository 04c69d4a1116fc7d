/*
 * Runs playback for one room, using two JaPlayer instances that take turns, plus the genre,
 * library and play-queue lists that feed them. A genre selection loads the library list. Library
 * items move into the play queue through propertyChange and refillPlaylist. skipSongsAs or
 * staticSkip then opens the next queue item on the other player. The player callbacks opened,
 * progress and stateUpdated start the song, drive the crossfade or skip fade, and end it.
 * currentPlayer, internalPlayerStatus, nextTime and skipTime are shared by the Swing thread, the
 * skipper thread, the error threads and the player callbacks. Offline mode saves the queue and
 * selection into the room config, and a non-null snapshot marks the room as offline until goOnline
 * clears it.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.Main.MESSAGE_TYPE;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.components.sound.primitives.Equalizer;
import com.zalbetor.backsound.components.sound.primitives.JaPlayer;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerController;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerEvent;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerException;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerListener;
import com.zalbetor.backsound.components.sound.primitives.JaStreamPlayer;
import com.zalbetor.backsound.components.visuals.ThreadedVisualPlayerParser;
import com.zalbetor.backsound.ioremoting.PlayerStateObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.CompressorLimiterPanel;
import com.zalbetor.backsound.panels.JaStreamingPanel;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;

public class JaRoomInstance implements RoomClass, JaPlayerListener, PropertyChangeListener, NetQueueListener {

    /**
     * Values for internalPlayerStatus, where 0 means no transition. While the status is either of
     * these, skipSongsAs refuses new skips, and stateUpdated sets it back to 0 once the outgoing
     * player is no longer playing.
     */
    private static final int IS_PLAYER_CROSSING = 1, IS_PLAYER_SKIPPING = 2;
    /**
     * The crossfade setting is in tenths of a second, because processBackgroundPlayer divides it
     * by 10 to get seconds. getCrossFadingTimer turns any value from 0 to 19 into 0, so the
     * shortest real crossfade is 2 seconds.
     */
    public static final int MIN_CROSSFADE_INTERVAL = 20;
    /**
     * Length of the linear fade-out that processBackgroundPlayer applies to the outgoing player on
     * a hard skip. It is counted from one second before nextTime.
     */
    private static final int SKIP_FADEOUT_SECONDS = 2;
    /**
     * addSongToHistory drops the oldest entries once the list grows past this size.
     */
    private static final int HISTORY_LIMIT = 15;
    private int ID;

    /**
     * Microseconds left in the current song: songLength in milliseconds times 1000, minus the
     * reported position in microseconds. progress compares it with the crossfade window.
     */
    private long left = 0;

    private Equalizer equalizer;
    public JaSongList genreList;
    public JaSongList libraryList;
    public JaPlayingQueueList playList;

    private JaStreamingPanel streamPanel;

    private boolean issearched;
    public boolean isDone, didAutoPlayed = false;
    public File genreRemoved = null;
    private boolean firstAutoPlay = false, singleDownload;
    public boolean genreHasBeenEmptied;
    public boolean toShuffleForced = false;
    private boolean toRecover = false;
    /**
     * Always two players. currentPlayer indexes the one in front, and every skip toggles it so the
     * next song opens on the other player while the old one fades.
     */
    private JaPlayer[] players;
    /**
     * The thread that handles the latest error report. controlTheError and its overloads interrupt
     * any older one before starting a new one.
     */
    private Thread errorThread;
    /**
     * Non-null while a skip thread runs, so threadedInternallySkip refuses to start a second one.
     * It is cleared at the end of the thread or by stopThreadedInternallySkipper.
     */
    private volatile Thread skipper;

    public ThreadedVisualPlayerParser tvpp;
    private int currentPlayer;

    /**
     * Track length in milliseconds for each player, filled in opened from calculateSongLength. The
     * value is -1 when the tags give no usable length.
     */
    private final long songLength[] = new long[2];
    /**
     * Volatile because the skipper thread, the error threads, the player callbacks and the Swing
     * thread all read and write it.
     */
    private volatile int internalPlayerStatus = 0;
    // autoplayKickstartInFlight: prevents repeated autoplay kickstarts (e.g. from
    // propertyChange(PLAYLIST_LOADING)) while waitAndPlaySoundSource hasn't triggered
    // opened() yet.
    // Reset in opened() and in the error handlers.
    private volatile boolean autoplayKickstartInFlight = false;
    /**
     * nextTime is set to now plus 1000 ms whenever a song opens or a skip starts. SkipFromButton's
     * throttle and the skip fade measure from it, and the error handlers push it far into the
     * future. skipTime marks when a crossfade began. positionByte and positionTime hold the last
     * position reported by progress.
     */
    private long skipTime, nextTime, positionByte, positionTime;
    /**
     * The last properties map from progress. Pause and play/pause reuse it to redraw the visual
     * parser without waiting for a new progress event.
     */
    private Map oldProps;
    private CompressorLimiterPanel compressorLimiterPanel;
    /**
     * Recently opened sources, oldest first, capped at HISTORY_LIMIT. getHistory hands out this
     * live list.
     */
    private final ArrayList<SoundSource> history = new ArrayList<>();
    /**
     * Set only inside the error threads. While it is true, new error reports return early instead
     * of starting another recovery.
     */
    private boolean errorThreadAlive = false;
    /**
     * Static, so URL errors from every room add to the same count. The URL error handler consults
     * the queue's no-internet logic on the second try and then resets the count.
     */
    private static int netTriesCounter = 0;
    private boolean historySongSent = false; //true if a song has been sent for history recording

    /**
     * Filename of the queue head when it was opened, or an empty string if the queue was empty.
     * sendSongForHistoryRecord reports it once per song.
     */
    private String historyFilename = null;
    /**
     * Sentinel-bestandsnaam voor de offline-muziek playlist in PLAYLISTS_FOLDER.
     */
    private static final String OFFLINE_SENTINEL_NAME = "__OFFLINE_SONGS__.bpl";
    /** Minimum aantal items dat in de PQ moet blijven bij het binnengaan van offline. */
    private static final int OFFLINE_MIN_FILL = 10;
    /** Aantal songs dat offline gespeeld moeten zijn voordat we de snapshot-deep-fill triggeren. */
    private static final int OFFLINE_DEEP_FILL_TRIGGER = 5;
    /** Hoeveel nieuwste offline songs er in de sentinel-playlist landen. */
    private static final int OFFLINE_DEEP_FILL_SIZE = 800;

    /**
     * ID must be a valid index into Main.appConfig.getRooms(), because Initialize and nearly every
     * getter read the room config through it.
     */
    public JaRoomInstance(int ID) {
        this.ID = ID;
        this.isDone = false;
        this.singleDownload = false;
        this.genreHasBeenEmptied = false;
        skipTime = 0;
        Initialize();
    }

    /**
     * Skips a source equal to the most recent entry, so only back-to-back repeats are dropped; an
     * older duplicate is still added. A null source is ignored.
     */
    private void addSongToHistory(SoundSource ss) {
        if (ss != null) {
            System.err.println("Adding to history: " + ss.toString());
            boolean toAdd = true;
            if (history.size() > 0) {
                if (history.get(history.size() - 1).equals(ss))
                    toAdd = false;
            }

            if (toAdd)
                history.add(ss);

            // Trims from the front. For example, 16 entries give thr = 1, index 0 is removed, and
            // 15 remain.
            int thr = history.size() - HISTORY_LIMIT;
            while (thr > 0) {
                history.remove(0);
                history.trimToSize();
                thr = history.size() - HISTORY_LIMIT;
            }
        }
    }

    /**
     * The order matters. Players exist before volume and pan are applied, and every list has this
     * room as a listener before genreList.startProcessing sets off the load chain. The
     * boot-offline check runs last, so the EDT task it posts finds the lists already built.
     */
    private void Initialize() {
        songLength[0] = 0;
        songLength[1] = 0;
        equalizer = new Equalizer(this);
        compressorLimiterPanel = new CompressorLimiterPanel(this);
        players = new JaPlayer[2];
        players[0] = new JaPlayer(this);
        players[0].setName("P1");
        players[0].addJaPlayerListener(this);
        players[1] = new JaPlayer(this);
        players[1].setName("P2");
        players[1].addJaPlayerListener(this);
        currentPlayer = 0;
        positionByte = 0L;
        // Both players start with the room's saved volume and pan, so whichever one plays first is
        // already at the right level.
        setVolumeInternally(0, getVolumeLevel());
        setVolumeInternally(1, getVolumeLevel());
        setPanInternally(0, getPanning());
        setPanInternally(1, getPanning());
        Main.createMusicCache(this);
        try {
            // An UnsatisfiedLinkError thrown during this room-config lookup is only logged, and
            // construction goes on.
            if (Main.appConfig.getRooms().get(ID).getMicrophoneUsed().isEmpty()) {
            }
        } catch (UnsatisfiedLinkError e) {
            System.err.println("[JaRoomInstance] Winmm.getDevicesNum not available: " + e.getMessage());
        }
        // The genre and playlist parsers are built from the saved selection before the lists
        // exist, so the first genre load reflects that selection.
        Main.musicData.createGenreAndPlaylistParsersFromRoomConfig(ID, Main.appConfig.getRooms().get(ID));
        // Each list's name is how propertyChange tells which list an event came from, so these
        // names must stay unique within the room.
        libraryList = new JaSongList(2, this);
        libraryList.setName("LIBRARY_LIST");
        libraryList.setOpaque(false);
        libraryList.addPropertyChangeListener(this);
        playList = new JaPlayingQueueList(this);
        playList.setName("PLAY_LIST");
        playList.setOpaque(false);
        playList.addPropertyChangeListener(this);
        genreList = new JaSongList(1, this);
        genreList.setName("GENRE_LIST");
        genreList.setOpaque(false);
        genreList.addPropertyChangeListener(this);
        if (getID() != 1) {
        }
        if (Main.toShuffle(this.ID)) {
            this.toShuffleForced = true;
        }
        streamPanel = new JaStreamingPanel(this);
        // Starts the load chain. propertyChange responds to GENRE_LOADING with 0 by processing the
        // library, and to LIBRARY_LOADING with 0 by processing the play queue.
        genreList.startProcessing("JaRoomInstance init!");
        if (this.getID() == 0) {
        }

        // Boot-offline recovery: staat er een opgeslagen snapshot met fillTriggered=true, dan was een
        // vorige sessie al offline met een afgeronde deep-fill; we gaan dan direct weer offline.
        if (Main.appConfig != null && Main.appConfig.getRooms() != null && Main.appConfig.getRooms().get(ID) != null) {
            JSONObject ctorSnap = Main.appConfig.getRooms().get(ID).getOfflineSnapshot();
            // A missing snapshot or a missing key counts as not filled. Only a snapshot already
            // marked filled sends the room straight back offline.
            boolean wasInDeepFill = ctorSnap != null && ctorSnap.has("fillTriggered") && ctorSnap.getBoolean("fillTriggered");
            if (wasInDeepFill) {
                Main.Logger(Main.MESSAGE_TYPE.INFO,
                        "JaRoomInstance ctor: stale deep-fill-snap -> enterOfflineImmediate voor room " + ID, ID);
                enterOfflineImmediate();
            }
        }
    }

    /** Schedule een goOffline direct op de EDT, met deep-fill. Gebruikt bij boot als een vorige sessie al offline was. */
    public void enterOfflineImmediate() {
        // goOfflineEDT returns at once when a snapshot already exists, so at boot the saved
        // pre-offline selection is kept rather than overwritten by the sentinel state.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JaRoomInstance.this.goOfflineEDT();
                // Post-setup: deep-fill uitvoeren als dat nog niet gebeurd is, anders de sentinel in de genreList zetten.
                com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(JaRoomInstance.this.ID);
                JSONObject snap = rcfg.getOfflineSnapshot();
                // Without a snapshot there is no offline state to finish, so nothing else is done.
                if (snap == null) return;
                boolean alreadyFilled = snap.has("fillTriggered") && snap.getBoolean("fillTriggered");
                // The flag is persisted right after the fill, so a later restart does not rebuild
                // the sentinel playlist a second time.
                if (!alreadyFilled) {
                    JaRoomInstance.this.deepOfflineFill(snap);
                    snap.put("fillTriggered", true);
                    rcfg.setOfflineSnapshot(snap);
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                } else {
                    // Bestaat de sentinel nog, dan wordt die als enige geselecteerde item in de genreList gezet.
                    java.io.File sentinel = new java.io.File(Main.PLAYLISTS_FOLDER + File.separator + JaRoomInstance.OFFLINE_SENTINEL_NAME);
                    // If the sentinel file was deleted, the genre list keeps whatever it loaded
                    // normally.
                    if (JaRoomInstance.this.genreList != null && sentinel.exists()) {
                        JaRoomInstance.this.genreList.Clear();
                        com.zalbetor.backsound.components.lists.JaSongItem sentinelItem =
                                new com.zalbetor.backsound.components.lists.JaSongItem(sentinel, 1);
                        sentinelItem.setSelected(true);
                        JaRoomInstance.this.genreList.addItem(sentinelItem, true);
                        JaRoomInstance.this.genreList.reIndexItems();
                        JaRoomInstance.this.genreList.repaint();
                    }
                }
            }
        });
    }



    private void noNetWarn() {
    }

    /** Aantal songs sinds offline-modus is geactiveerd (voor deep-fill trigger). */
    private int songsPlayedSinceOffline = 0;

    /**
     * Guard: zolang goOffline de PQ opzet, slaat checkOfflineDeepFill over.
     */
    private volatile boolean inOfflineSetup = false;

    /**
     * Betreed offline-modus voor deze room (op de EDT):
     *   - snapshot van de PQ en van selectedGenres/selectedPlaylists opslaan (bron voor goOnline),
     *   - huidige PQ opschonen van items die niet offline beschikbaar zijn,
     *   - PQ aanvullen tot OFFLINE_MIN_FILL met de nieuwste offline songs,
     *   - de deep-fill uitvoeren als die nog niet getriggerd is.
     */
    public void goOffline() {
        // Posts the work to the EDT because goOfflineEDT changes Swing list components directly.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JaRoomInstance.this.goOfflineEDT();
            }
        });
    }

    /**
     * A non-null snapshot is the marker that the room is offline, so calling this again while
     * offline does nothing. inOfflineSetup stays true until the queue is rebuilt, so
     * checkOfflineDeepFill ignores played songs during setup.
     */
    private void goOfflineEDT() {
        com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(ID);
        if (rcfg.getOfflineSnapshot() != null) return;
        inOfflineSetup = true;

        // 1) Snapshot vullen met wat de gebruiker geselecteerd heeft, vóór de sentinel wordt opgelegd.
        JSONObject snap = new JSONObject();
        // Only upcoming items are saved, each as a file path, a URL, or both. An item with neither
        // is still stored as an empty object.
        JSONArray pq = new JSONArray();
        if (playList != null) {
            for (com.zalbetor.backsound.components.lists.JaSongItem jsi : playList.getUpcomingItems()) {
                if (jsi == null || jsi.getSoundSource() == null) continue;
                com.zalbetor.backsound.components.objects.SoundSource ss = jsi.getSoundSource();
                JSONObject entry = new JSONObject();
                if (ss.getFile() != null) entry.put("file", ss.getFile().getAbsolutePath());
                if (ss.getUrl() != null) entry.put("url", ss.getUrl().toString());
                pq.put(entry);
            }
        }
        snap.put("pq", pq);
        JSONArray sg = new JSONArray();
        // Null and empty names are left out, so restoring the selection never brings back blank
        // entries.
        for (String g : rcfg.getSelectedGenres()) if (g != null && !g.isEmpty()) sg.put(g);
        snap.put("selectedGenres", sg);
        JSONArray sp = new JSONArray();
        for (String p : rcfg.getSelectedPlaylists()) if (p != null && !p.isEmpty()) sp.put(p);
        snap.put("selectedPlaylists", sp);
        snap.put("fillTriggered", false);
        rcfg.setOfflineSnapshot(snap);
        // The snapshot is written to disk before the queue is changed, so the pre-offline
        // selection survives a crash during the rest of the setup.
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

        // 2) Huidige PQ opschonen: items zonder bron of die niet offline beschikbaar zijn gaan weg.
        if (playList != null) {
            // Items are collected first and removed in a second pass, so the collection being
            // looped over is not changed mid-loop. An item with no source counts as unavailable
            // offline.
            java.util.ArrayList<com.zalbetor.backsound.components.lists.JaSongItem> toRemove = new java.util.ArrayList<com.zalbetor.backsound.components.lists.JaSongItem>();
            for (com.zalbetor.backsound.components.lists.JaSongItem jsi : playList.getUpcomingItems()) {
                if (jsi == null) continue;
                if (jsi.getSoundSource() == null || !jsi.getSoundSource().isSoundSourceOffline()) toRemove.add(jsi);
            }
            for (com.zalbetor.backsound.components.lists.JaSongItem jsi : toRemove) playList.removeItem(jsi);
        }

        // 3) Alvast OFFLINE_MIN_FILL songs direct toevoegen als mogelijk.
        fillPQWithNewestOffline(OFFLINE_MIN_FILL);
        if (playList != null) playList.refreshViewport();
        songsPlayedSinceOffline = 0;
        inOfflineSetup = false;
        Main.Logger(Main.MESSAGE_TYPE.INFO, "JaRoomInstance.goOffline: room " + ID + " snapshot opgeslagen, PQ size=" + (playList != null ? playList.getItems().size() : 0), ID);

        // 4) Deep-fill direct uitvoeren als die nog niet getriggerd is.
        if (!snap.has("fillTriggered") || !snap.getBoolean("fillTriggered")) {
            deepOfflineFill(snap);
            snap.put("fillTriggered", true);
            rcfg.setOfflineSnapshot(snap);
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        }
    }

    /**
     * Verlaat offline-modus voor deze room (op de EDT):
     *   - herstel de select-state uit de snapshot,
     *   - PQ opnieuw inladen,
     *   - sentinel "__OFFLINE_SONGS__.bpl" verwijderen en de snapshot wissen,
     *   - genreList opnieuw laden.
     */
    public void goOnline() {
        // Posts the work to the EDT for the same reason as goOffline.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JaRoomInstance.this.goOnlineEDT();
            }
        });
    }

    /**
     * Does nothing without a snapshot. The saved selection goes back into the config, and the
     * queue is rebuilt from that selection rather than from the stored pq entries.
     */
    private void goOnlineEDT() {
        com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(ID);
        JSONObject snap = rcfg.getOfflineSnapshot();
        if (snap == null) return;
        // Herstel select-state in de RoomConfig uit snapshot.
        java.util.ArrayList<String> snapGenres = new java.util.ArrayList<String>();
        if (snap.has("selectedGenres")) {
            JSONArray sg = snap.getJSONArray("selectedGenres");
            // Blank names are filtered again on the way back, in case the snapshot was edited
            // outside this class.
            for (int i = 0; i < sg.length(); i++) { String s = sg.getString(i); if (s != null && !s.isEmpty()) snapGenres.add(s); }
        }
        java.util.ArrayList<String> snapPlaylists = new java.util.ArrayList<String>();
        if (snap.has("selectedPlaylists")) {
            JSONArray sp = snap.getJSONArray("selectedPlaylists");
            for (int i = 0; i < sp.length(); i++) { String s = sp.getString(i); if (s != null && !s.isEmpty()) snapPlaylists.add(s); }
        }
        rcfg.setSelectedGenres(snapGenres);
        rcfg.setSelectedPlaylists(snapPlaylists);
        // Genre parsers voor deze kamer opnieuw opbouwen uit de herstelde config.
        if (Main.musicData != null) {
            // Clearing before rebuilding stops the sentinel selection from lingering next to the
            // restored genres.
            Main.musicData.clearAllGenreSelections(ID);
            Main.musicData.createGenreAndPlaylistParsersFromRoomConfig(ID, rcfg);
        }
        // PQ opnieuw inladen voor de herstelde selectie.
        if (playList != null) {
            com.zalbetor.backsound.components.lists.JaSongList plSongs = playList.getJaSongListComponent();
            if (plSongs != null) {
                // Clear, reload, reindex and repaint, in that order, so the indices match the
                // newly loaded queue before it is drawn.
                plSongs.Clear();
                plSongs.internallyLoadPlaylistQueue("goOnline-refresh");
                plSongs.reIndexItems();
                plSongs.repaint();
            }
            playList.refreshViewport();
        }
        // Sentinel-file opruimen.
        java.io.File sentinel = new java.io.File(Main.PLAYLISTS_FOLDER + File.separator + OFFLINE_SENTINEL_NAME);
        // The result of delete is not checked. If the file stays, it could still appear among the
        // playlists.
        if (sentinel.exists()) sentinel.delete();
        // Offline-snapshot wissen.
        rcfg.setOfflineSnapshot(null);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        songsPlayedSinceOffline = 0;
        // genreList opnieuw laden zodat de UI de herstelde select-state weerspiegelt.
        if (genreList != null) genreList.internallyLoadGenresAndOrPlaylists("goOnline-restore");
        Main.Logger(Main.MESSAGE_TYPE.INFO, "JaRoomInstance.goOnline: room " + ID + " hersteld vanuit snapshot", ID);
    }

    /**
     * Telt de gespeelde songs sinds offline en triggert na OFFLINE_DEEP_FILL_TRIGGER songs
     * de deep-fill op de EDT, zolang die nog niet is uitgevoerd.
     */
    public void checkOfflineDeepFill() {
        // Counts played songs only while the room is offline with an unfilled snapshot and a
        // queue. The fifth such call posts the fill. For example, a count of 4 returns early, and
        // the call that makes it 5 schedules the EDT task.
        if (inOfflineSetup) return;
        if (!Main.noNetCheck) return; // deep-fill alleen zinvol in offlinemodus
        com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(ID);
        JSONObject snap = rcfg.getOfflineSnapshot();
        if (snap == null) return;
        if (snap.has("fillTriggered") && snap.getBoolean("fillTriggered")) return;
        if (playList == null || playList.getItems() == null) return;
        songsPlayedSinceOffline++;
        if (songsPlayedSinceOffline < OFFLINE_DEEP_FILL_TRIGGER) return;
        // Deep-fill op de EDT uitvoeren.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(ID);
                JSONObject snap = rcfg.getOfflineSnapshot();
                if (snap == null) return;
                if (snap.has("fillTriggered") && snap.getBoolean("fillTriggered")) return;
                JaRoomInstance.this.deepOfflineFill(snap);
                snap.put("fillTriggered", true);
                rcfg.setOfflineSnapshot(snap);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        });
    }

    /**
     * Deep-fill: schrijft de sentinel-playlist met de nieuwste offline songs, selecteert die
     * als enige genre en laadt PQ en genreList opnieuw.
     */
    private void deepOfflineFill(JSONObject snap) {
        // With no offline songs, only the visible room shows a timed message. No sentinel is
        // written and the current selection is left alone.
        if (Main.musicData == null) return;
        java.util.ArrayList<java.io.File> newest = Main.musicData.getNewestOfflineSongs(OFFLINE_DEEP_FILL_SIZE);
        if (newest.isEmpty()) {
            if (Main.currentRoomId == ID) {
                com.zalbetor.backsound.components.objects.graphics.JaMessage.showMessageTimed(
                        Main.jaMainForm, 2,
                        com.zalbetor.backsound.language.Translator.TranslateString(com.zalbetor.backsound.language.PhrasesConstants.PHRASES[692]), 5);
            }
            return;
        }
        // Shuffle zodat de volgorde in de sentinel-playlist varieert.
        java.util.Collections.shuffle(newest);
        java.io.File sentinel = new java.io.File(Main.PLAYLISTS_FOLDER + File.separator + OFFLINE_SENTINEL_NAME);
        try {
            // Bestandspad-parent moet bestaan voor PlaylistObject.savePlaylist.
            com.zalbetor.backsound.utils.Tools.tryCreateDir(sentinel.getParentFile().getAbsolutePath(), "deepOfflineFill - sentinel parent", true);
            com.zalbetor.backsound.components.objects.PlaylistObject po = new com.zalbetor.backsound.components.objects.PlaylistObject();
            po.setSource(sentinel);
            po.setTitle(com.zalbetor.backsound.language.Translator.TranslateString(com.zalbetor.backsound.language.PhrasesConstants.PHRASES[613]));
            po.setPrivacy(false);
            for (java.io.File f : newest) {
                // Each song becomes a file-backed source with no URL, matching how offline songs
                // are stored.
                com.zalbetor.backsound.components.objects.SoundSource ss = new com.zalbetor.backsound.components.objects.SoundSource(f, null);
                po.getSongs().add(ss);
            }
            // A failure while saving is only logged. The steps below still select the sentinel
            // path even if no file was written.
            po.savePlaylist();
            // Genre-index bijwerken voor de sentinel.
            if (Main.musicData != null) Main.musicData.refreshGenreOfSong(new java.io.File(sentinel.getAbsolutePath() + File.separator + "test"));
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "deepOfflineFill sentinel: " + e.toString(), ID);
        }
        // Huidige genres deselecteren en de sentinel selecteren in de parser van deze room.
        com.zalbetor.backsound.components.objects.configs.RoomConfig rcfg = Main.appConfig.getRooms().get(ID);
        // Loops over a copy of the selected genres, so any change that deselectGenre makes to the
        // room's list does not affect the loop.
        java.util.ArrayList<String> currentSel = new java.util.ArrayList<String>(rcfg.getSelectedGenres());
        for (String g : currentSel) {
            java.io.File fl = new java.io.File(g);
            // Only selections whose files still exist are deselected. The rest remain in the
            // parser selection.
            if (fl.exists()) Main.musicData.deselectGenre(ID, fl, "deepOfflineFill-deselect");
        }
        Main.musicData.selectGenre(ID, sentinel, false, "deepOfflineFill-select");
        // PQ en genreList opnieuw synchroniseren met de sentinel.
        if (playList != null) {
            com.zalbetor.backsound.components.lists.JaSongList plSongs = playList.getJaSongListComponent();
            if (plSongs != null) {
                plSongs.Clear();
                plSongs.internallyLoadPlaylistQueue("deepOfflineFill-sync");
                plSongs.reIndexItems();
                plSongs.repaint();
            }
            playList.refreshViewport();
        }
        if (genreList != null) {
            // The genre list is reduced to the single selected sentinel item, so the UI shows only
            // the offline playlist.
            genreList.Clear();
            com.zalbetor.backsound.components.lists.JaSongItem sentinelItem =
                    new com.zalbetor.backsound.components.lists.JaSongItem(sentinel, 1);
            sentinelItem.setSelected(true);
            genreList.addItem(sentinelItem, true);
            genreList.reIndexItems();
            genreList.repaint();
        }
        Main.Logger(Main.MESSAGE_TYPE.INFO, "deepOfflineFill: room " + ID + " gevuld met " + newest.size() +
                " offline songs, sentinel " + OFFLINE_SENTINEL_NAME + " geselecteerd", ID);

        // Boot-offline kickstart: als deze sessie nog nooit online is geweest en deze room
        // nog niet speelt, start het eerste PQ-item via waitAndPlaySoundSource().
        if (!Main.hasEverBeenOnlineThisSession
                && !isPlayingOrPaused()
                && !isBacksoundStreaming()
                && !autoplayKickstartInFlight
                && playList != null
                && playList.getItems() != null
                && !playList.getItems().isEmpty()) {
            Main.Logger(Main.MESSAGE_TYPE.INFO,
                    "deepOfflineFill: boot-offline kickstart via waitAndPlaySoundSource voor room " + ID, ID);
            try {
                this.autoplayKickstartInFlight = true;
                Main.waitAndPlaySoundSource(playList.getItems().get(0));
            } catch (Exception e) {
                // If the start call throws, the flag is cleared here; otherwise no later kickstart
                // could run.
                this.autoplayKickstartInFlight = false;
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "deepOfflineFill kickstart failed: " + e.toString(), ID);
            }
        }
    }

    /**
     * Vult de PQ aan tot targetSize met de nieuwste offline songs; songs die al in de PQ staan worden overgeslagen.
     */
    private void fillPQWithNewestOffline(int targetSize) {
        if (playList == null || playList.getItems() == null) return;
        int currentSize = playList.getItems().size();
        if (currentSize >= targetSize) return;
        int needed = targetSize - currentSize;
        if (Main.musicData == null) return;
        // Haal meer op dan nodig zodat er na het overslaan van dubbele songs genoeg overblijft.
        java.util.ArrayList<java.io.File> newest = Main.musicData.getNewestOfflineSongs(needed * 3);
        java.util.Collections.shuffle(newest);
        java.util.HashSet<java.io.File> alreadyInPQ = new java.util.HashSet<java.io.File>();
        for (com.zalbetor.backsound.components.lists.JaSongItem jsi : playList.getItems()) {
            // Only offline items' files are recorded, so a streamed entry never blocks a file from
            // being added.
            if (jsi != null && jsi.getSoundSource() != null && jsi.getSoundSource().isSoundSourceOffline()) {
                alreadyInPQ.add(jsi.getSoundSource().getFile());
            }
        }
        int added = 0;
        for (java.io.File f : newest) {
            if (added >= needed) break;
            if (alreadyInPQ.contains(f)) continue;
            com.zalbetor.backsound.components.lists.JaSongItem jsi = Main.musicData.getSongItem(ID, f);
            // A song that getSongItem cannot resolve is skipped and does not count toward added,
            // so fewer than needed may be added.
            if (jsi != null) { playList.addItem(jsi, true); added++; }
        }
    }

    /** Hermaakt een JaSongItem van een JSON-entry uit de snapshot. */
    private com.zalbetor.backsound.components.lists.JaSongItem recreateSongItemFromEntry(JSONObject entry) {
        if (entry == null) return null;
        if (entry.has("file")) {
            String path = entry.getString("file");
            if (path != null && !path.isEmpty()) {
                java.io.File f = new java.io.File(path);
                if (f.exists() && Main.musicData != null) {
                    return Main.musicData.getSongItem(ID, f);
                }
            }
        }
        if (entry.has("url")) {
            String url = entry.getString("url");
            if (url != null && !url.isEmpty()) {
                try {
                    com.zalbetor.backsound.components.objects.SoundSource ss = new com.zalbetor.backsound.components.objects.SoundSource(null, new java.net.URL(url));
                    // Uses item kind 3, the same kind refillPlaylist uses when it creates queue
                    // items.
                    return new com.zalbetor.backsound.components.lists.JaSongItem(ss, 3);
                } catch (Exception e) {
                    Main.Logger(Main.MESSAGE_TYPE.ERROR, "recreateSongItemFromEntry URL parse: " + e.toString(), ID);
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers see later additions and trims.
     */
    public ArrayList<SoundSource> getHistory() {
        return history;
    }

    /**
     * Only room 0 is switched to streaming by default. Each setter saves the config file
     * separately.
     */
    public void setRoomToStreamingAsDefault() {
        if (getID() == 0) {
            setBacksoundStreaming(true);
            setBacksoundStreamingChannelId("2");
            setBacksoundStreamingChannel("UK Top 40");
        }
    }

    /**
     * Entries come out oldest first, in the order they were added to the list.
     */
    public JSONArray historyToJSON() {
        JSONArray jsa = new JSONArray();
        for (SoundSource ss : history)
            jsa.put(ss.toJSON());
        return jsa;
    }

    public String getRoomName() {
        return Main.appConfig.getRooms().get(ID).getRoomName();
    }

    @Override
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    @Override
    public Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * Compares the stored mode with translated phrases, so the saved value must match the current
     * translation. PHRASES[26] makes both this method and isGenreShowingGenres return true.
     */
    public boolean isGenreShowingPlaylists() {
        String currentGenreMode = Main.appConfig.getRooms().get(ID).getGenrePanelShow();
        return currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[25])) || currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
    }

    public boolean isLibraryShowingOnlyRated() {
        return Main.appConfig.getRooms().get(ID).isNewRatingsOn();
    }

    public boolean isGenreShowingGenres() {
        String currentGenreMode = Main.appConfig.getRooms().get(ID).getGenrePanelShow();
        return currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[24])) || currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
    }

    /**
     * Cycles 26 to 25, 25 to 24, and 24 back to 26. Any value that is not recognised resets to 26,
     * and the result is saved at once.
     */
    public void alternateGenreFilter() {
        String currentGenreMode = Main.appConfig.getRooms().get(ID).getGenrePanelShow();
        if (currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[26])))
            Main.appConfig.getRooms().get(ID).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[25]));
        else if (currentGenreMode.equals(Translator.TranslateString(PhrasesConstants.PHRASES[25])))
            Main.appConfig.getRooms().get(ID).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[24]));
        else
            Main.appConfig.getRooms().get(ID).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public boolean isGenreSearched() {
        return issearched;
    }

    public void setPlaylistLooping(boolean st) {
        Main.appConfig.getRooms().get(ID).setPlaylistLoopOn(st);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public boolean isPlaylistMustStopAfterPlay() {
        return Main.appConfig.getRooms().get(ID).isStopPlayOn();
    }

    public boolean isPlaylistAutoplay() {
        return Main.appConfig.getRooms().get(ID).isPlaylistAutoplayOn();
    }

    /**
     * While a schedule runs for this room, looping is reported off whatever the room setting says.
     */
    public boolean isPlaylistLooped() {
        if (Main.schedulesManager != null) {
            JaScheduleObject s = Main.schedulesManager.getCurrentRunningSchedule(ID);
            if (s != null)
                return false;
        }
        return Main.appConfig.getRooms().get(ID).isPlaylistLoopOn();
    }

    /**
     * While a schedule runs for this room, autofill is reported on whatever the room setting says.
     */
    public boolean isPlaylistAutofill() {
        if (Main.schedulesManager != null) {
            JaScheduleObject s = Main.schedulesManager.getCurrentRunningSchedule(ID);
            if (s != null)
                return true;
        }
        return Main.appConfig.getRooms().get(ID).isPlaylistAutofillOn();
    }

    @Override
    public int getCrossFadingTimer() {
        int cf = Main.appConfig.getRooms().get(ID).getCrossValue();
        // Settings from 0 to 19 become 0, while negative values pass through. For example, 15
        // gives 0, 20 gives 20, and -5 gives -5.
        if (cf < MIN_CROSSFADE_INTERVAL && cf >= 0)
            cf = 0;
        return cf;
    }

    /**
     * Saves the value, then updates the seek trace to show the crossfade as a percentage of the
     * song. For example, a setting of 50 (5 s) with a 200000 ms song gives 50*10000/200000 = 2
     * after integer truncation.
     */
    public void setCrossFadingTime(int val) {
        Main.appConfig.getRooms().get(ID).setCrossValue(val);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        if (songLength == null || songLength.length <= 1)
            return;
        if (songLength[currentPlayer] > 0)
            setSeekTraced((int) (getCrossFadingTimer() * 10000 / songLength[currentPlayer]));
    }

    /**
     * True only for settings of 20 or more, because smaller non-negative values were already
     * turned into 0.
     */
    public boolean isCrossFadeActive() {
        return getCrossFadingTimer() >= MIN_CROSSFADE_INTERVAL;
    }

    @Override
    public int getPanning() {
        return Main.appConfig.getRooms().get(ID).getPanValue();
    }

    @Override
    public int getVolumeLevel() {
        return Main.appConfig.getRooms().get(ID).getVolumeLevel();
    }

    /**
     * Target size is 10 in normal mode and 1 in DJ mode, minus the current queue size. The result
     * can be zero or negative; refillPlaylist treats that as nothing to do.
     */
    private int getSongCountToRefill() {
        if (!(Main.appConfig.getRooms().get(ID).isDjMode()))
            return 10 - playList.getItems().size();
        else
            return 1 - playList.getItems().size();
    }

    /**
     * Does nothing for a count of zero or less, or while offline checking is on. Otherwise it
     * moves library items into the queue until the target is met, then mirrors the queue.
     */
    private void refillPlaylist(int number_of_songs) {
        if (number_of_songs <= 0)
            return;
        if (Main.noNetCheck) return;
        System.out.println("REFILLING!!!");
        int tofill = number_of_songs;
        if (Main.appConfig.getRooms().get(ID).isDjMode())
            tofill = 1;
        int libIdx = 0;
        boolean recycleLoad = false;

        // Starts the search at the library position of the queue head, so the refill continues
        // after the current song. If the head is not in the library, the search starts at 0.
        if (playList.getItems().size() > 0) {
            libIdx = libraryList.getItems().indexOf(playList.getItems().get(0));
            recycleLoad = true;
            if (libIdx < 0) { //did not find song in library, search from 0 instead
                libIdx = 0;
                recycleLoad = false;
            }
        }
        //libIdx should keep recycling
        while (tofill > 0 && libraryList.getItems().size() > 0 && libIdx < libraryList.getItems().size()) {
            // An item already in the queue is passed over. A new one is copied as a kind-3 queue
            // item with its rating and then removed from the library.
            if (!playList.getItems().contains(libraryList.getItems().get(libIdx))) {
                JaSongItem jsi = new JaSongItem(libraryList.getItems().get(libIdx).getSoundSource(), 3);
                jsi.setIndex(playList.getItems().size());
                jsi.setRated(libraryList.getItems().get(libIdx).isRated(), "JaRoomInstance - refillPlaylist");
                playList.addItem(jsi, true);
                playList.getItems().trimToSize();
                libraryList.getItems().remove(libIdx);
                // The count is recomputed from the queue size and the index goes back to 0. Only
                // the first pick starts from the head's library position.
                tofill = getSongCountToRefill();
                libIdx = 0;
            } else {
                libIdx++;
            }
            // When the recycled search runs past the end, it wraps to 0 once and then scans
            // normally.
            if (recycleLoad && libIdx >= libraryList.getItems().size()) {
                recycleLoad = false;
                libIdx = 0; //start search from beginning
            }
        }
        Main.musicData.playlistMirroring(this);
    }

    private SoundSource getNextSongSource() {
        return playList.getNextSongSource();
    }

    /**
     * Returns milliseconds, or -1 if the properties are null or no length can be derived.
     * "duration" is read as microseconds and divided by 1000. Otherwise frames divided by fps is
     * used, for example 9000 frames at 38.28 fps gives 235109 ms.
     */
    public static long calculateSongLength(Map properties) {
        long milliseconds = -1;
        if (properties == null)
            return milliseconds;
        if (properties.containsKey("duration")) {
            milliseconds = ((Long) properties.get("duration")) / 1000;
            return milliseconds;
        }
        float frames = -1.0f;
        // The mp3 frame count is preferred over the generic one. A value that cannot be parsed
        // becomes 0, which stops the calculation below.
        if (properties.containsKey("mp3.length.frames")) {
            try {
                frames = Float.parseFloat(properties.get("mp3.length.frames").toString());
            } catch (Exception e) {
                frames = 0.0f;
            }
        } else if (properties.containsKey("audio.length.frames")) {
            try {
                frames = Float.parseFloat(properties.get("audio.length.frames").toString());
            } catch (Exception e) {
                frames = 0.0f;
            }
        }
        float fps = -1.0f;
        // Unlike the frame count, the generic fps value is preferred over the mp3 one. Either
        // parse failure gives 0.
        if (properties.containsKey("audio.framerate.fps")) {
            try {
                fps = Float.parseFloat(properties.get("audio.framerate.fps").toString());
            } catch (Exception e) {
                fps = 0.0f;
            }
        } else if (properties.containsKey("mp3.framerate.fps")) {
            try {
                fps = Float.parseFloat(properties.get("mp3.framerate.fps").toString());
            } catch (Exception e) {
                fps = 0.0f;
            }
        }
        long computedmilis = milliseconds;
        // Both values must be positive. Otherwise the -1 set at the start is returned.
        if (fps > 0 && frames > 0)
            computedmilis = (long) ((frames / fps) * 1000);
        milliseconds = computedmilis;
        return milliseconds;
    }

    public boolean isPlayerSkipping() {
        return internalPlayerStatus == IS_PLAYER_SKIPPING;
    }

    public boolean isPlayerCrossing() {
        return internalPlayerStatus == IS_PLAYER_CROSSING;
    }

    /**
     * Reports whether the foreground player is playing a stream.
     */
    public boolean isPlayerStreamed() {
        return players[currentPlayer].isPlayingStream();
    }

    /**
     * Statuses 2 and 5 both count as playing, matching the PLAYING mapping in fillUpStatusData.
     */
    public boolean isPlaying() {
        if (players == null || players.length < 2)
            return false;
        if (players[currentPlayer].getStatus() == 2)
            return true;
        if (players[currentPlayer].getStatus() == 5)
            return true;
        else
            return false;
    }

    /**
     * Status 4 is the PAUSED state in fillUpStatusData.
     */
    public boolean isPaused() {
        return (players[currentPlayer].getStatus() == 4);
    }

    /**
     * Playing (2 or 5) or paused (4). Every other status, including opening and stopped, counts as
     * idle.
     */
    public boolean isPlayingOrPaused() {
        if (players == null || players.length < 2)
            return false;
        switch (players[currentPlayer].getStatus()) {
            case 2:
                return true;
            case 5:
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void controlTheErrorFile(URL fl, String sender) {
        Main.Logger(MESSAGE_TYPE.FATAL, "Called controlTheErrorFile by " + sender, 0);
        this.autoplayKickstartInFlight = false;
        internallyFullStop("controlTheErrorFile - URL");
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            streamPanel.skipSong();
        } else {
            if (playList.getItems().size() <= 1 && !isPlaylistAutofill() && isPlaying()) //normal operation

                return;
            if (isPaused())
                return;
            if (errorThreadAlive)
                return;
            if (errorThread != null) {
                try {
                    errorThread.interrupt();
                } catch (Exception e) {
                }
                errorThread = null;
            }
            // If currently on a schedule, pause the schedule manager during error handling to avoid over-skipping
            if (Main.schedulesManager != null && Main.appConfig.isSchedulerOn())
                Main.schedulesManager.paused(true);
            errorThread = new Thread() {
                @Override
                public void run() {
                    errorThreadAlive = true;
                    Tools.Sleep(1000);
                    netTriesCounter++;
                    // If the internet check fails, it is reported to Main before deciding how to
                    // skip.
                    if (!Main.hasInternetBest("controlTheErrorFile - URL check"))
                        Main.netNotOk();
                    if (!isPlaylistMustStopAfterPlay()) {
                        // On the second URL error, the queue's no-internet handling decides. If it
                        // returns false, nextTime moves 10,000,000 ms ahead, so SkipFromButton
                        // refuses further skips unless the crossfade setting is below 5.
                        if (netTriesCounter >= 2) {
                            if (playList.handleNoInternetAI() == false) { //should stop the skipping sequence
                                nextTime = System.currentTimeMillis() + 10000000;
                            } else {
                                Tools.Sleep(1000);
                            }
                            // Status and skipper are reset before skipping. Otherwise skipSongsAs
                            // would block on a leftover status, and threadedInternallySkip would
                            // return because a skipper still exists.
                            internalPlayerStatus = 0;
                            stopThreadedInternallySkipper();
                            skipSongsAs(IS_PLAYER_SKIPPING, "ControlTheError");
                            netTriesCounter = 0;
                        } else {
                            nextTime = System.currentTimeMillis() + 10000000;
                            internalPlayerStatus = 0;
                            stopThreadedInternallySkipper();
                            skipSongsAs(IS_PLAYER_SKIPPING, "ControlTheError");
                        }
                    }
                    // Resume schedule management after the error handling
                    if (Main.schedulesManager != null && Main.appConfig.isSchedulerOn())
                        Main.schedulesManager.paused(false);
                    errorThreadAlive = false;
                }

            };
            errorThread.start();
        }
    }

    @Override
    public void controlTheErrorFile(File fl, String sender) {
        Main.Logger(MESSAGE_TYPE.FATAL, "Called controlTheError by " + sender, 0);
        this.autoplayKickstartInFlight = false;
        internallyFullStop("controlTheErrorFile - FILE");
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            streamPanel.skipSong();
        } else {
            if (playList.getItems().size() <= 1 && !isPlaylistAutofill() && isPlaying()) //normal operation
                return;
            if (isPaused())
                return;
            if (errorThreadAlive)
                return;
            if (errorThread != null) {
                try {
                    errorThread.interrupt();
                } catch (Exception e) {
                }
                errorThread = null;
            }
            errorThread = new Thread() {
                @Override
                public void run() {
                    errorThreadAlive = true;
                    Tools.Sleep(1000);
                    if (fl != null) {
                        int idx = -1;
                        // The failing file is matched with SoundSource.equals against a new
                        // file-only source. Only the first match is removed.
                        SoundSource ss = new SoundSource(fl, null);
                        for (JaSongItem jsi : playList.getItems()) {
                            if (jsi.getSoundSource() != null && jsi.getSoundSource().equals(ss)) {
                                idx = playList.getSongList().getItems().indexOf(jsi);
                                if (idx >= 0 && idx < playList.getItems().size())
                                    playList.removeItem(jsi);
                                break;
                            }
                        }
                        if (Main.musicData != null) {
                            if (!ss.isSourceStreamed()) {
                                Main.musicData.deleteSoundSource(ss);
                                Requester.repairSong(ss.getFile());
                            } else {
                                noNetWarn();
                            }
                            // Every item from the removed position to the end is selected,
                            // moveSelectedItemsUp is applied, and the selection is cleared. An
                            // out-of-range index just reindexes.
                            if (idx >= 0 && idx < playList.getSongList().getItems().size()) {
                                for (int i = idx; i < playList.getSongList().getItems().size(); i++) {
                                    playList.getSongList().setSelectionFor(i, true);
                                }
                                playList.getSongList().moveSelectedItemsUp();
                                playList.getSongList().clearSelection();
                            } else {
                                playList.reIndexItems();
                            }
                            Main.musicData.playlistMirroring(JaRoomInstance.this);
                        }
                    }
                    // Checked again after the removal. If a single item is still playing without
                    // autofill, no skip is needed.
                    if (playList.getItems().size() <= 1 && !isPlaylistAutofill() && isPlaying()) //normal operation
                    {
                        errorThreadAlive = false;
                        return;
                    }
                    if (!isPlaylistMustStopAfterPlay()) {
                        // Pushes nextTime about 100 billion ms ahead, so button skips are
                        // throttled until the next song opens and sets it again.
                        nextTime = System.currentTimeMillis() + 100000000000L;
                        internalPlayerStatus = 0;
                        stopThreadedInternallySkipper();
                        skipSongsAs(JaRoomInstance.IS_PLAYER_SKIPPING, "ControlTheErrorFile");
                    }
                    errorThreadAlive = false;
                }
            };
            errorThread.start();
        }
    }

    @Override
    public void controlTheError() {
        this.autoplayKickstartInFlight = false;
        internallyFullStop("controlTheError");
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            streamPanel.skipSong();
        } else {
            if (errorThreadAlive)
                return;
            if (errorThread != null) {
                try {
                    errorThread.interrupt();
                } catch (Exception e) {
                }
                errorThread = null;
            }
            errorThread = new Thread() {
                @Override
                public void run() {
                    errorThreadAlive = true;
                    Tools.Sleep(1000);
                    if (playList.getItems().size() <= 1 && !isPlaylistAutofill() && isPlaying()) //normal operation
                    {
                        errorThreadAlive = false;
                        return;
                    }
                    if (isPaused())
                    {
                        errorThreadAlive = false;
                        return;
                    }
                    if (!isPlaylistMustStopAfterPlay()) {
                        nextTime = System.currentTimeMillis() + 100000000000L;
                        internalPlayerStatus = 0;
                        stopThreadedInternallySkipper();
                        // For a streamed now-playing item with no internet, a timed warning is
                        // shown once. The shared warnForNoInternet flag is cleared when a later
                        // check finds the internet again.
                        if (playList != null && playList.getNowPlayingItem() != null) {
                            if (playList.getNowPlayingItem().getSoundSource() != null && playList.getNowPlayingItem().getSoundSource().isSourceStreamed() == true) {
                                if (!Main.hasInternetBest("JaRoomInstance - controlTheError")) {
                                    if (Main.jaMainForm != null && Main.warnForNoInternet == false) {
                                        Main.warnForNoInternet = true;
                                        JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[502]), 5);
                                    }
                                } else {
                                    if (Main.warnForNoInternet == true)
                                        Main.warnForNoInternet = false;
                                }
                            }
                        }
                        skipSongsAs(IS_PLAYER_SKIPPING, "ControlTheError");
                    }
                    errorThreadAlive = false;
                }
            };
            errorThread.start();
        }
    }

    /**
     * User-level skip. When streaming, the stream panel skips. Otherwise the skip is refused for a
     * lone playing item without autofill, and throttled by the time elapsed since nextTime.
     */
    public void SkipFromButton(String who) {
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            streamPanel.skipSong();
        } else {
            if (playList.getItems().size() <= 1 && !isPlaylistAutofill() && isPlaying()) //normal operation
                return;
            // Whole seconds since nextTime. For example, if a song opened at t=0 (nextTime =
            // 1000), t=3500 gives 2 and is refused, while t=4000 gives 3 and is accepted. A
            // crossfade setting below 5 skips the throttle.
            long lng = (System.currentTimeMillis() - nextTime) / 1000;
            if (Main.currentRoomId >= 0) {
                if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem() != null) {
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource() != null) {
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().isSourceStreamed() == true) {
                        }
                    }
                }
            }
            if (lng > 2 || getCrossFadingTimer() < 5) {
                // nextTime and skipTime restart here, so the skip fade in processBackgroundPlayer
                // is measured from this moment.
                nextTime = System.currentTimeMillis() + 1000;
                skipTime = System.currentTimeMillis();
                skipSongsAs(IS_PLAYER_SKIPPING, "skipfrombutton by " + who);
            }
        }
    }

    /**
     * Sets the status, then starts the skip thread. A call made while a skip or crossfade is
     * already running is only logged.
     */
    public void skipSongsAs(int status, String reason) {
        Main.Logger(MESSAGE_TYPE.INFO, "Skipping by: " + reason + " with status:" + Integer.toString(status), 0);
        if (!this.isPlayerSkipping() && !this.isPlayerCrossing()) {
            internalPlayerStatus = status;
            this.threadedInternallySkip(this);
        } else
            Main.Logger(MESSAGE_TYPE.INFO, "Skip BLOCKED - internalPlayerStatus:" + Integer.toString(internalPlayerStatus) + " reason:" + reason, 0);
    }

    @Override
    public int getPitch() {
        return Main.appConfig.getRooms().get(ID).getPitch();
    }

    public void setPitch(int pt) {
        Main.appConfig.getRooms().get(ID).setPitch(pt);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Opens the source on the current player without switching players. The status is set to
     * skipping, so opened() starts playback unless stop-after-play is on. A streamed source needs
     * a URL and a working internet check, or the error handler runs instead.
     */
    public void loadSoundSourceToPlay(SoundSource fl) {
        if (fl != null) {
            System.out.println("Room " + Integer.toString(ID) + " is loading sound: " + fl.toString());
            if (fl.isSourceStreamed()) {
                if (fl.getUrl() != null) {
                    if (Main.hasInternetBest("JaRoomInstance - loadSoundSourceToPlay")) {
                        this.internalPlayerStatus = IS_PLAYER_SKIPPING;
                        try {
                            players[currentPlayer].open(fl.getUrl());
                        } catch (Exception ex) {
                            Tools.sendError(ex, ID);
                            this.controlTheError();
                        }
                    } else {
                        this.controlTheError();
                    }
                } else
                    internallyFullStop("loadSoundSourceToPlay 1");
            } else {
                if (fl.getFile() != null) {
                    this.internalPlayerStatus = IS_PLAYER_SKIPPING;
                    try {
                        players[currentPlayer].open(fl.getFile());
                    } catch (Exception ex) {
                        Tools.sendError(ex, ID);
                        this.controlTheError();
                    }
                } else
                    internallyFullStop("loadSoundSourceToPlay 2");
            }
        } else
            internallyFullStop("loadSoundSourceToPlay 3");
    }

    /**
     * Like loadSoundSourceToPlay, but for a bare URL. A failure to open is only reported and does
     * not start error recovery.
     */
    private void loadURLToPlay(URL fl) {
        if (fl != null) {
            if (Main.hasInternetBest("JaRoomInstance - loadSoundSourceToPlay")) {
                this.internalPlayerStatus = IS_PLAYER_SKIPPING;
                try {
                    players[currentPlayer].open(fl);
                } catch (Exception ex) {
                    Tools.sendError(ex, ID);
                }
            } else {
                this.controlTheError();
            }
        } else
            internallyFullStop("loadURLToPlay");
    }

    /**
     * Fades the outgoing player itt, driven by the current player's progress events. For a skip,
     * volume 80 drops linearly from 80 to 0 over 2 s, giving 40 one second in. For a crossfade of
     * 50 (5 s), volume 80 gives (5-2)*80/5 = 48 after 2 s.
     */
    private void processBackgroundPlayer(int itt) {
        if (this.isPlayerSkipping()) {
            if (players[itt].getStatus() == 2 || players[itt].getStatus() == 5) {
                try {
                    double decrement_step = SKIP_FADEOUT_SECONDS;
                    double currentFadingVolume = (decrement_step - (System.currentTimeMillis() - nextTime + 1000) / 1000.0) * getVolumeLevel() / decrement_step;
                    // Once the fade reaches zero, or the crossfade setting is below 5, the
                    // outgoing player is stopped outright instead of set to a negative gain.
                    if (currentFadingVolume <= 0 || getCrossFadingTimer() < 5) //safety
                    {
                        players[itt].stop(true);
                    } else
                        players[itt].setGainByPercent(currentFadingVolume);
                } catch (JaPlayerException je) {
                    Tools.sendError(je, ID);
                }
            }
        } else if (this.isPlayerCrossing()) {
            try {
                double crossTimeSeconds = getCrossFadingTimer() / 10.0;
                double currentFadingVolume = (crossTimeSeconds - (System.currentTimeMillis() - skipTime) / 1000.0) * getVolumeLevel() / (crossTimeSeconds * 1.0);
                players[itt].setGainByPercent(currentFadingVolume);
            } catch (JaPlayerException je) {
                Tools.sendError(je, ID);
            }
        }
    }

    @Override
    public void opened(Object sursa, Map tags) {
        this.autoplayKickstartInFlight = false; //file already open -> healthy
        historySongSent = false;
        nextTime = System.currentTimeMillis() + 1000;
        SoundSource currentSS = null;
        ArrayList<JaSongItem> currentItems = playList.getItems();
        // Reads the queue head while holding the list's lock, because other threads change the
        // queue.
        synchronized (currentItems) {
            if (currentItems.size() > 0 && currentItems.get(0) != null && currentItems.get(0).getSoundSource() != null)
            {
                currentSS = currentItems.get(0).getSoundSource();
            }
        }
        if (currentSS != null) {
            historyFilename = currentSS.getFileName();
            if (Main.currentRoomId == ID) {
                // For the visible room, this blocks until the main form exists, so the info panel
                // update does not happen before the UI is built.
                while (Main.jaMainForm == null) {
                    Tools.Sleep(500);
                }
                Main.updateSongInfoPanel(currentSS);
            }
            addSongToHistory(currentSS);
        } else {
            historyFilename = "";
        }

        songLength[currentPlayer] = calculateSongLength((Map) tags);
        // When no transition is running (a direct load), streaming mode stops the player.
        // Stop-after-play plays for 50 ms and pauses, leaving the song loaded but paused. Autoplay
        // plays.
        if (!this.isPlayerSkipping() && !this.isPlayerCrossing()) {
            if (isBacksoundStreaming()) {
                internallyFullStop("opened");
            } else if (isPlaylistMustStopAfterPlay()) {
                didAutoPlayed = true;
                try {
                    players[currentPlayer].play();
                } catch (JaPlayerException je) {
                    Tools.sendError(je, ID);
                }
                Tools.Sleep(50);
                try {
                    players[currentPlayer].pause();
                } catch (JaPlayerException je) {
                    Tools.sendError(je, ID);
                }
                if (Main.currentRoomId == getID()) {
                    genreList.refreshSelectedGenreListHeight();
                }
            } else if (isPlaylistAutoplay()) {
                didAutoPlayed = true;
                try {
                    players[currentPlayer].play();
                } catch (JaPlayerException je) {
                    Tools.sendError(je, ID);
                }
                if (Main.currentRoomId == getID()) {
                    genreList.refreshSelectedGenreListHeight();
                }
            }
        } else if (!isPlaylistMustStopAfterPlay()) {
            didAutoPlayed = true;
            try {
                players[currentPlayer].play();
            } catch (JaPlayerException je) {
                Tools.sendError(je, ID);
            }
        }

        // Set by recoverStreamingFromNoInternet: after reopening a stream, this jumps back to the
        // last byte position that progress reported.
        if (this.toRecover) {
            this.toRecover = false;
            try {
                players[currentPlayer].seekBytes(positionByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void progress(String playerName, int encodedBytes, long microsecondPosition, byte[] byteArray, Map properties) {
        oldProps = properties;
        if (!historySongSent && players[currentPlayer].getName().equals(playerName)) {
            if (properties.containsKey("mp3.position.microseconds")) {
                long ptime = (Long) properties.get("mp3.position.microseconds");
                ptime /= 1000;
                if (ptime > getCrossFadingTimer() * 100 && ptime > 15000 && historyFilename != null && !historyFilename.isEmpty()) {
                    this.sendSongForHistoryRecord(this);
                }
            }
        }
        // The visual parser is fed only for the room on screen, and only from the current player's
        // events.
        if (Main.currentRoomId == this.ID && players[currentPlayer].getName().equals(playerName)) {
            if (tvpp == null)
                tvpp = new ThreadedVisualPlayerParser();
            tvpp.setData(players[currentPlayer].tags, properties, players[currentPlayer].getStatus(), players[currentPlayer].getBufferFillStatusPercent());
            if (!tvpp.isAlive()) {
                tvpp.start();
            }
        }
        if (players[currentPlayer].getName().equals(playerName)) {
            if (properties.containsKey("mp3.equalizer"))
                getEqualizer().setBands((float[]) properties.get("mp3.equalizer"));
            positionTime = 0;
            if (properties.containsKey("mp3.position.microseconds"))
                positionTime = (Long) properties.get("mp3.position.microseconds");
            // A crossfade starts when the time left is within the window, given in tenths of a
            // second times 100000 µs. For example, a setting of 50 starts it with 5,000,000 µs (5
            // s) left, provided the song is longer than the window.
            left = songLength[currentPlayer] * 1000 - positionTime;
            if (isCrossFadeActive() && left <= getCrossFadingTimer() * 100000 && songLength[currentPlayer] > (getCrossFadingTimer() * 100) && getCrossFadingTimer() > 10 && !isPlayerCrossing()) {
                //Has to skip !
                //Has to have a genre selected
                if (genreList.getSelectedItems().size() > 0) {
                    skipSongsAs(IS_PLAYER_CROSSING, "by progress fade diff");
                    skipTime = System.currentTimeMillis();
                } else {
                    this.customFullStop(true, "JaRoomInstance - progress - no genres selected.");
                }
            }
            // Saved so recoverStreamingFromNoInternet can seek back to it. It is 0 when the player
            // reports no byte position.
            positionByte = properties.get("mp3.position.byte") != null ? (Long) properties.get("mp3.position.byte") : 0;
            if (Main.isRemoteOn()) {
                Main.remote.sendState(this, false);
            }
        }
        // During a skip or crossfade, events from the current player fade the other player. The
        // skip indicator blinks only while crossfading is enabled.
        if (isPlayerSkipping() || this.isPlayerCrossing()) {
            if (isCrossFadeActive()) {
                if (ID == Main.currentRoomId && Main.jaMainForm != null)
                    Main.jaMainForm.setSkipBlinking(true);
                int itt = 0;
                if (currentPlayer == 0) {
                    itt = 1;
                    if (playerName.equals((String) players[0].getName())) {
                        processBackgroundPlayer(itt);
                    }
                } else if (currentPlayer == 1) {
                    itt = 0;
                    if (playerName.equals((String) players[1].getName())) {
                        processBackgroundPlayer(itt);
                    }
                }
            } else {
                if (ID == Main.currentRoomId && Main.jaMainForm != null)
                    Main.jaMainForm.setSkipBlinking(false);
            }
        } else {
            if (ID == Main.currentRoomId && Main.jaMainForm != null)
                Main.jaMainForm.setSkipBlinking(false);
        }
    }

    public void forceLastPropertiesForPlayingPanel() {
        tvpp = new ThreadedVisualPlayerParser(players[currentPlayer].tags, players[currentPlayer].lastProps, players[currentPlayer].getStatus(), players[currentPlayer].getBufferFillStatusPercent());
        tvpp.start();
    }

    @Override
    public void stateUpdated(JaPlayerEvent basicplayerevent) {
        int bgPlayer;
        if (basicplayerevent.getCode() == 12) {
            if (basicplayerevent.getSource() != null && (basicplayerevent.getSource() instanceof JaPlayer || (basicplayerevent.getSource() instanceof JaStreamPlayer))) {
                JaPlayer jpl = (JaPlayer) basicplayerevent.getSource();
                if (jpl.dataSource instanceof File) {
                    File fl = (File) jpl.dataSource;
                    if (fl != null) {
                        Main.Logger(MESSAGE_TYPE.ERROR, "SOUND ERROR FOUND: " + fl.getAbsolutePath() + " (precisely!) | error message: " + basicplayerevent.getDescription().toString(), ID);
                        this.controlTheErrorFile(fl, "stateUpdated2");
                    }
                } else {
                    Main.Logger(MESSAGE_TYPE.ERROR, "SOUND ERROR (recovering): " + basicplayerevent.getDescription().toString(), ID);
                    this.controlTheError();
                }
            } else {
                Main.Logger(MESSAGE_TYPE.ERROR, "SOUND ERROR (no source - ignored): " + basicplayerevent.getDescription().toString(), ID);
            }

            return;
        }
        // For the visible room, play and resume events (codes 2 and 5) from the current player
        // refresh the visual parser.
        if (players != null && players.length > currentPlayer && players[currentPlayer].getName() != null && Main.currentRoomId >= 0) {
            if (basicplayerevent.getSource() != null && Main.currentRoomId == ID) {
                if (players[currentPlayer].getName().equals(((JaPlayer) basicplayerevent.getSource()).getName())) {
                    if (basicplayerevent.getCode() == 2 || basicplayerevent.getCode() == 5) {
                        tvpp = new ThreadedVisualPlayerParser(players[currentPlayer].tags, players[currentPlayer].lastProps, players[currentPlayer].getStatus(), players[currentPlayer].getBufferFillStatusPercent());
                        tvpp.start();
                    }
                }
            }
        }
        if (players[currentPlayer].getName().equals(((JaPlayer) basicplayerevent.getSource()).getName())) {
            // On open (code 1), the saved volume and pan are applied to the new foreground player,
            // because the fade may have left that player at a different gain.
            if (basicplayerevent.getCode() == 1) {
                setVolumeInternally(currentPlayer, getVolumeLevel());
                setPanInternally(currentPlayer, getPanning());
            }
            // Once the other player is no longer playing, the transition is over. Resetting the
            // status here lets skipSongsAs accept the next skip.
            if (currentPlayer == 0) {
                if (players[1].getStatus() != 2 && players[1].getStatus() != 5) {
                    internalPlayerStatus = 0; //Player is ready !
                }
            } else if (currentPlayer == 1) {
                if (players[0].getStatus() != 2 && players[0].getStatus() != 5) {
                    internalPlayerStatus = 0; //Player is ready !
                }
            }
            if (basicplayerevent.getCode() == 3 || basicplayerevent.getCode() == 8) {
                // Guard: if the background player is still playing/resumed, this EOM/STOPPED
                // came from a crossfade and must not trigger another skip.
                bgPlayer = (currentPlayer == 0) ? 1 : 0;
                boolean bgAlreadyPlaying = (players[bgPlayer].getStatus() == 2 || players[bgPlayer].getStatus() == 5);
                if (bgAlreadyPlaying) {
                    Main.Logger(MESSAGE_TYPE.INFO, "Foreground EOM/STOP while background already playing — crossfade active, skipping EOM handling", ID);
                } else {
                    // An EOM whose value lies strictly between 0 and 0.99 is handled as a failed
                    // source, and the description decides whether the file or URL handler runs.
                    if (basicplayerevent.getCode() == 8 && basicplayerevent.getValue() > 0 && basicplayerevent.getValue() < 0.99) {
                        if (basicplayerevent.getDescription() instanceof File)
                            controlTheErrorFile((File) basicplayerevent.getDescription(), "StateUpdated EOM");
                        else if (basicplayerevent.getDescription() instanceof URL)
                            controlTheErrorFile((URL) basicplayerevent.getDescription(), "StateUpdated EOM");
                    }
                    // With autofill or looping on and no transition running, the queue moves on
                    // through SkipFromButton, so its throttle applies.
                    if ((isPlaylistAutofill() || isPlaylistLooped()) && (!this.isPlayerCrossing() && !this.isPlayerSkipping())) {
                        SkipFromButton("JaRoomInstance - stateUpdated");
                    }
                }
            }
        } else {
            // Background (non-current) player finished — only act if the current player is also idle.
            if (basicplayerevent.getCode() == 3 || basicplayerevent.getCode() == 8) {
                internalPlayerStatus = 0;
                boolean currentAlreadyPlaying = (players[currentPlayer].getStatus() == 2 || players[currentPlayer].getStatus() == 5);
                if (!currentAlreadyPlaying) {
                    // Current player is idle while background player also finished — crossfade ended without successor.
                    // Force skip to recover playback.
                    Main.Logger(MESSAGE_TYPE.ERROR, "Background player stopped/EOM but current player is also idle - forcing recovery skip.", ID);
                    if ((isPlaylistAutofill() || isPlaylistLooped()) && (!this.isPlayerCrossing() && !this.isPlayerSkipping())) {
                        SkipFromButton("JaRoomInstance - stateUpdated (background idle recovery)");
                    }
                }
            }
        }
    }

    @Override
    public void setController(JaPlayerController basiccontroller) {

    }

    /**
     * Saves the crossfade setting without updating the seek trace as setCrossFadingTime does.
     */
    public void setCross(int cr) {
        Main.appConfig.getRooms().get(ID).setCrossValue(cr);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Saves the value and applies it to both players, so the next song starts with the same pan.
     */
    @Override
    public void setPan(int val) {
        Main.appConfig.getRooms().get(ID).setPanValue(val);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        if (players == null || players.length <= 1)
            return;
        setPanInternally(0, val);
        setPanInternally(1, val);
    }

    /**
     * Maps 0 to 100 onto -1.0 to 1.0, so 25 gives -0.5 and 50 gives centre. The status read before
     * the change is written back afterwards, keeping the state that isPlaying and the skip logic
     * see.
     */
    private void setPanInternally(int player, int val) {
        int prevstate = players[player].getStatus();
        double level = -1.0 + 2. * ((double) val / 100.0);
        try {
            players[player].setPan(level);
        } catch (Exception e) {
        }
        players[player].setStatus(prevstate);
    }

    /**
     * Saves the level. In streaming mode it goes to the stream player; otherwise only the current
     * player is set, leaving a fading background player alone.
     */
    public void setVolume(int lvl) {
        Main.appConfig.getRooms().get(ID).setVolumeLevel(lvl);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            if (streamPanel != null && streamPanel.getStreamPlayer() != null) {
                try {
                    streamPanel.getStreamPlayer().setGainByPercent(lvl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            setVolumeInternally(currentPlayer, lvl);
    }

    /**
     * With save false, the level changes in the in-memory config only, and no file is written. An
     * unchanged level returns without touching any player.
     */
    public void setVolume(int lvl, boolean save) {
        int currentLevel = Main.appConfig.getRooms().get(ID).getVolumeLevel();
        if (save) {
            setVolume(lvl);
            return;
        } else {
            if (lvl == currentLevel) {
                return;
            }
            Main.appConfig.getRooms().get(ID).setVolumeLevel(lvl);
            if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
                if (streamPanel != null && streamPanel.getStreamPlayer() != null) {
                    try {
                        streamPanel.getStreamPlayer().setGainByPercent(lvl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else
                setVolumeInternally(currentPlayer, lvl);
        }
    }

    /**
     * Same status save-and-restore as setPanInternally. Gain errors are ignored.
     */
    private void setVolumeInternally(int player, int level) {
        int prevstate = players[player].getStatus();
        try {
            players[player].setGainByPercent(level);
        } catch (Exception e) {
        }
        players[player].setStatus(prevstate);
    }

    /**
     * Ignored in streaming mode. Seek failures are swallowed.
     */
    public void seekCurrentSongByPercent(int perc) {
        if (!(Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn())) {
            try {
                players[currentPlayer].seekByPercent(perc);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pauses only if playing, and rebuilds the visual parser from the last properties so the
     * paused state is shown at once.
     */
    public void pauseCurrentPlayer() {
        if (isPlaying()) {
            try {
                players[currentPlayer].pause();
                tvpp = new ThreadedVisualPlayerParser(players[currentPlayer].tags, oldProps, players[currentPlayer].getStatus(), players[currentPlayer].getBufferFillStatusPercent());
                tvpp.start();
            } catch (Exception e) {
                Main.Logger(MESSAGE_TYPE.ERROR, "JaRoomInstance - pauseCurrentPlayer() " + e.toString(), this.ID);
            }
        }
    }

    /**
     * Play/pause from the UI. In streaming mode it drives the stream panel. Otherwise it toggles
     * the current player, refreshes visuals, sends the state to the remote if on, and refreshes
     * the now-playing row.
     */
    public void PlayPauseFromButton() {
        Main.Logger(MESSAGE_TYPE.INFO, "Play/Pause button clicked by user.", 0);
        if (Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn()) {
            if (streamPanel != null) {
                streamPanel.playPauseBacksoundStreaming();
                if (streamPanel.getStreamPlayer() != null) {
                    tvpp = new ThreadedVisualPlayerParser(streamPanel.getStreamPlayer().tags, streamPanel.getOldProps(), streamPanel.getStreamPlayer().getStatus(), players[currentPlayer].getBufferFillStatusPercent());
                    tvpp.start();
                }
            }
        } else {
            players[currentPlayer].setPlayOrPause();
            tvpp = new ThreadedVisualPlayerParser(players[currentPlayer].tags, oldProps, players[currentPlayer].getStatus(), players[currentPlayer].getBufferFillStatusPercent());
            tvpp.start();
            if (Main.isRemoteOn()) {
                Main.remote.sendState(this, true);
            }
            playList.refreshNowPlaying();
        }
    }

    /**
     * force stop the players and, if requested, the skipper thread
     */
    public void customFullStop(boolean withSkipper, String reason) {
        internallyFullStop(reason);
        if (withSkipper) {
            stopThreadedInternallySkipper();
        }
    }

    /**
     * Interrupts and forgets the skip thread, then clears the status, so skipSongsAs will take the
     * next request.
     */
    private void stopThreadedInternallySkipper() {
        if (skipper != null) {
            try {
                skipper.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            skipper = null;
        }
        internalPlayerStatus = 0;

    }

    /**
     * skip / doesn't check parameters - method used by other methods and
     * forceSkip()
     */
    public void staticSkip() {
        SoundSource fl = getNextSongSource();
        if (currentPlayer == 0)
            currentPlayer = 1;
        else if (currentPlayer == 1)
            currentPlayer = 0;
        if (fl != null) {
            if (!this.isCrossFadeActive()) {
                internallyFullStop("threadedInternallySkip 1");
            } else {
                if (ID == Main.currentRoomId && Main.jaMainForm != null)
                    Main.jaMainForm.setSkipBlinking(true);
            }
            // A streamed source needs a URL and a working internet check, or error recovery runs.
            // A failed open also starts error recovery.
            if (fl.isSourceStreamed()) {
                if (fl.getUrl() != null) {
                    if (!Main.hasInternetBest("JaRoomInstance - threadedInternallySkip")) {
                        this.controlTheError();
                        return;
                    }
                    try {
                        players[currentPlayer].open(fl.getUrl());
                    } catch (JaPlayerException je) {
                        Tools.sendError(je, ID);
                        this.controlTheError();
                    }
                } else
                    internallyFullStop("threadedInternallySkip 2");
            } else {
                if (fl.getFile() != null) {
                    try {
                        players[currentPlayer].open(fl.getFile());
                    } catch (JaPlayerException je) {
                        Tools.sendError(je, ID);
                        this.controlTheError();
                    }
                } else
                    internallyFullStop("threadedInternallySkip 3");
            }
        } else
            internallyFullStop("threadedInternallySkip 4");
        if (Main.jaMainForm != null)
            Main.jaMainForm.TryRefreshPlaylistEditorPlayPause(this);
        // The skipper and status are cleared at the end, so a later threaded skip is not blocked.
        stopThreadedInternallySkipper();
    }

    /**
     * general method to manually skip a song; forces by executing the stop
     * before the skip is attempted
     */
    public void forceSkip() {
        stopThreadedInternallySkipper();
        staticSkip();
    }

    /**
     * Runs the skip on a new thread. The next song comes from the queue, currentPlayer is toggled,
     * and the song opens on that player. A second call returns while one is running, and the
     * thread clears skipper on exit.
     */
    private void threadedInternallySkip(JaRoomInstance caller) {
        if (skipper != null)
            return;
        System.err.println("CALLER: " + caller.toString());
        skipper = new Thread() {
            @Override
            public void run() {
                SoundSource fl = getNextSongSource();
                if (currentPlayer == 0)
                    currentPlayer = 1;
                else if (currentPlayer == 1)
                    currentPlayer = 0;
                if (fl != null) {
                    if (!isCrossFadeActive()) {
                        internallyFullStop("threadedInternallySkip 1");
                    } else {
                        if (ID == Main.currentRoomId && Main.jaMainForm != null)
                            Main.jaMainForm.setSkipBlinking(true);
                    }
                    if (fl.isSourceStreamed()) {
                        if (fl.getUrl() != null) {
                            // Without internet, error recovery starts and the skipper and status
                            // are cleared before returning. Otherwise later skips would stay
                            // blocked.
                            if (!Main.hasInternetBest("JaRoomInstance - threadedInternallySkip")) {
                                controlTheError();
                                skipper = null;
                                internalPlayerStatus = 0;
                                return;
                            }
                            try {
                                players[currentPlayer].open(fl.getUrl());
                            } catch (JaPlayerException je) {
                                Tools.sendError(je, ID);
                                controlTheError();
                            }
                        } else
                            internallyFullStop("threadedInternallySkip 2");
                    } else {
                        if (fl.getFile() != null) {
                            // A missing local file goes to error recovery instead of open, which
                            // logs the missing path.
                            if (!fl.getFile().exists()) {
                                Main.Logger(MESSAGE_TYPE.ERROR, "threadedInternallySkip: local file missing: " + fl.getFile().getAbsolutePath(), JaRoomInstance.this.ID);
                                controlTheError();
                            } else {
                                try {
                                    players[currentPlayer].open(fl.getFile());
                                } catch (JaPlayerException je) {
                                    Tools.sendError(je, ID);
                                    controlTheError();
                                }
                            }
                        } else
                            internallyFullStop("threadedInternallySkip 3");
                    }
                } else {
                    // An empty queue shows a timed message on the EDT, stops both players, and
                    // clears the status and kickstart flag so a later autoplay can run.
                    Main.Logger(MESSAGE_TYPE.ERROR, "threadedInternallySkip: queue empty, no next song.", JaRoomInstance.this.ID);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[41]), 5);
                        }
                    });
                    internallyFullStop("threadedInternallySkip 4");
                    internalPlayerStatus = 0;
                    autoplayKickstartInFlight = false;
                }
                if (!Main.isGCRunning) {
                    Main.isGCRunning = true;
                    Main.isGCRunning = false;
                }
                if (Main.jaMainForm != null)
                    Main.jaMainForm.TryRefreshPlaylistEditorPlayPause(caller);
                skipper = null;
            }
        };
        skipper.start();

    }

    @Override
    public CompressorLimiterPanel getCompressorLimiterPanel() {
        return compressorLimiterPanel;
    }

    /**
     * Starts the room only if it is idle and not streaming. It first refills the queue toward 10
     * items, which refillPlaylist limits to 1 in DJ mode. The visible room plays through
     * Main.waitAndPlaySoundSource, other rooms load directly.
     */
    public void doAutoPlay() {
        if (!isPlayingOrPaused() && !isBacksoundStreaming()) {
            refillPlaylist(10 - playList.getItems().size());
            if (playList.getItems().size() > 0) {
                if (Main.currentRoomId == this.getID())
                {
                    Main.waitAndPlaySoundSource((JaSongItem) playList.getItems().get(0));
                } else {
                    loadSoundSourceToPlay(playList.getItems().get(0).getSoundSource());
                }
                didAutoPlayed = true;
            }
        }
    }

    /**
     * Returns 1 to sort, 0 to shuffle, or -1 for neither; -1 is possible only in DJ mode. Outside
     * DJ mode, a running schedule's shuffle flag takes precedence over the room setting.
     */
    public int mustShuffleOrSort() {
        if (Main.appConfig.getRooms().get(ID).isDjMode()) {
            if (Main.appConfig.getRooms().get(ID).isPlaylistABCOn() == true)
                return 1;
            else if (Main.appConfig.getRooms().get(ID).isPlaylistShuffleOn() == true)
                return 0;
            else
                return -1;
        } else {
            if (Main.schedulesManager != null && Main.isScheduleOn()) {
                JaScheduleObject s = Main.schedulesManager.getCurrentRunningSchedule(ID);
                if (s != null) {
                    if (s.isShuffled())
                        return 0;
                    else
                        return 1;
                }
            }

            if (Main.appConfig.getRooms().get(ID).isPlaylistShuffleOn() == true)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Outside DJ mode this sorts the room's songs and reloads the library with shuffle forced. In
     * DJ mode it shuffles the queue only when Main.toShuffle allows.
     */
    public void checkForShuffle() {
        if (!(Main.appConfig.getRooms().get(ID).isDjMode()))
        {
            Main.musicData.sortSongsInRoom(ID, true);
            this.toShuffleForced = true;
            libraryList.startProcessing("PlaylistQueuePanel.toggleShuffleButton");
        } else {
            if (Main.toShuffle(ID)) {
                playList.shuffle();
            }
        }
    }

    /**
     * Remote toggle of the genre at index. It returns false for an index out of range or a null
     * item. It selects or deselects in the parser, clears the queue when nothing stays selected
     * outside DJ mode, and reloads the genre list.
     */
    public boolean remoteClickGenre(int index) {
        if (index < 0 || index >= genreList.getItems().size())
            return false;
        JaSongItem jsi = genreList.getItems().get(index);
        if (jsi != null) {
            jsi.setSelected(!jsi.isSelected());
            if (Main.jaMainForm != null && this.ID == Main.currentRoomId)
                Main.jaMainForm.resetDownloadedIndex();
            if (jsi.isItemPlaylist()) {
                if (jsi.isSelected()) {
                    Main.musicData.selectGenre(this.ID, jsi.getSoundSource().asFile(), false, "remoteClickGenre1");
                    Main.musicData.setSortPQ(ID, true);
                    checkForShuffle();
                } else {
                    genreRemoved = jsi.getSoundSource().asFile();
                    Main.musicData.deselectGenre(this.ID, jsi.getSoundSource().asFile(), "remoteClickGenre2");
                    Main.musicData.setSortPQ(ID, false);
                }
            } else {
                if (jsi.isSelected()) {
                    Main.musicData.setSortPQ(ID, true);
                    Main.musicData.selectGenre(this.ID, jsi.getSoundSource().asFile(), false, "remoteClickGenre3");
                    checkForShuffle();
                } else {
                    genreRemoved = jsi.getSoundSource().asFile();
                    Main.musicData.deselectGenre(this.ID, jsi.getSoundSource().asFile(), "remoteClickGenre4");
                    Main.musicData.setSortPQ(ID, false);
                }
            }
            if (genreList.getSelectedItems().size() < 1 && !(Main.appConfig.getRooms().get(ID).isDjMode())) {
                playList.clear();
            }
            genreList.startProcessing("Remote!");
            this.didAutoPlayed = false;
            return true;
        }
        return false;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null || evt.getPropertyName() == null)
            return;
        if (genreList != null && evt.getPropertyName().equals(genreList.getName())) {
            if (evt.getOldValue() instanceof JaSongItem) {
                JaSongItem jsi = (JaSongItem) evt.getOldValue();
                if (jsi != null) {
                    if (Main.jaMainForm != null && this.ID == Main.currentRoomId)
                        Main.jaMainForm.resetDownloadedIndex();
                    // The queue is mirrored before the selection changes and again later when the
                    // library reloads.
                    Main.musicData.playlistMirroring(this);
                    if (jsi.isItemPlaylist()) {
                        if (jsi.isSelected()) {
                            Main.musicData.selectGenre(this.ID, jsi.getSoundSource().asFile(), false, "jri propertyChange 1");
                        } else {
                            genreRemoved = jsi.getSoundSource().asFile();
                            Main.musicData.deselectGenre(this.ID, jsi.getSoundSource().asFile(), "jri propertyChange 2");
                        }
                    } else {
                        if (jsi.isSelected()) {
                            Main.musicData.selectGenre(this.ID, jsi.getSoundSource().asFile(), false, "jri propertyChange 3");
                        } else {
                            genreRemoved = jsi.getSoundSource().asFile();
                            Main.musicData.deselectGenre(this.ID, jsi.getSoundSource().asFile(), "jri propertyChange 4");
                        }
                    }
                    libraryList.startProcessing("PropertyChange 1");
                    if (genreList.getSelectedItems().size() < 1 && !(Main.appConfig.getRooms().get(ID).isDjMode())) {
                        playList.clear();
                    }
                    this.didAutoPlayed = false;
                }
                // Copies the parser selection into the config and saves it, so a restart restores
                // what the user chose.
                saveRoom();
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            } else {
                if (evt.getOldValue() instanceof String) {
                    // A genre load that ends with 0 triggers the library load, the second link of
                    // the chain started in Initialize.
                    if (evt.getOldValue().toString().equals("GENRE_LOADING")) {
                        if (((Integer) evt.getNewValue()) == 0)
                            libraryList.startProcessing("PropertyChange 2");
                    }
                }
            }
        } else if (evt.getPropertyName().equals(libraryList.getName())) {
            if (evt.getOldValue() instanceof JaSongItem) {
                JaSongItem jsi = new JaSongItem(((JaSongItem) evt.getOldValue()).getSoundSource(), 3);
                jsi.setIndex(playList.getItems().size());
                jsi.setRated(((JaSongItem) evt.getOldValue()).isRated(), "JaRoomInstance - propertyChange");
                // Checked before the item is added, so only the first song put into an empty queue
                // starts loading right away.
                boolean toLoadSong = playList.getItems().isEmpty();
                ((JaSongItem) evt.getOldValue()).setSelected(false);
                libraryList.removeItem((JaSongItem) evt.getOldValue());
                if (toLoadSong) {
                    if (Main.currentRoomId == this.getID()) {
                        // The visible room in normal mode hands the song to the main form. In DJ
                        // mode the song is added straight to the queue and skipped to. Other rooms
                        // open it directly.
                        if (!(Main.appConfig.getRooms().get(ID).isDjMode())) {
                            Main.jaMainForm.TryLoadSong(jsi);
                        } else {
                            playList.addItemDirectlyToPQ(jsi, false);
                            SkipFromButton("JaRoomInstance - propertyChange (library section)");
                        }
                    } else {
                        loadSoundSourceToPlay(jsi.getSoundSource());
                    }
                } else {
                    playList.addItem(jsi, true);
                }
                Main.musicData.playlistMirroring(this);

            } else {
                if (evt.getOldValue() instanceof String) {
                    if (evt.getOldValue().toString().equals("PLAYLIST_LOADING")) {
                        System.err.println("PQ REFRESHED");
                    } else if (evt.getOldValue().toString().equals("LIBRARY_LOADING")) {
                        // A library load that ends with 0 triggers the queue load, the last link
                        // of the chain.
                        if (((Integer) evt.getNewValue()) == 0)
                            playList.startProcessing("JaRoomInstance | propertyChange | LIBRARY_LOADING");
                    }
                }
            }
        } else if (evt.getPropertyName().equals(playList.getSongList().getName())) {
            if (evt.getOldValue().toString().equals("PLAYLIST_LOADING") && ((Integer) evt.getNewValue()) == 0) {
                // Do NOT auto-play if a schedule is running for this room.
                boolean schedulerRunning = Main.schedulesManager != null
                        && Main.appConfig.isSchedulerOn()
                        && Main.schedulesManager.isAnyScheduleRunning(ID);
                // Mark autoplayKickstartInFlight so multiple rapid PLAYLIST_LOADING
                // events don't each trigger a kickstart.
                if (!isPlayingOrPaused() && !isBacksoundStreaming() && !schedulerRunning && !this.autoplayKickstartInFlight) {
                    if (playList != null && playList.getItems() != null && playList.getItems().size() > 0) {
                        if (Main.currentRoomId == ID) {
                            this.autoplayKickstartInFlight = true;
                            Main.waitAndPlaySoundSource(playList.getItems().get(0));
                        } else {
                            Tools.Sleep(500);
                            SkipFromButton("Autoplay");
                        }
                    }
                }
                // When a schedule is running, this retries after 500 ms whether or not the
                // scheduler setting is on, so a scheduled room that ended up idle starts again.
                if ((Main.schedulesManager != null) && (Main.schedulesManager.isAnyScheduleRunning(ID))) {
                    Tools.Sleep(500);
                    if (isPlaying() == false)
                        SkipFromButton("Autoplay");
                }
            }
        }
    }


    /**
     * Only the room on screen updates the seek trace.
     */
    private void setSeekTraced(int stt) {
        if ((this.getID() == Main.currentRoomId) && Main.jaMainForm != null) {
            Main.jaMainForm.setSeekTraced(stt);
        }

    }

    /**
     * Stops both players and makes player 0 the foreground one. It does not reset
     * internalPlayerStatus or the skipper; customFullStop does that when asked.
     */
    public void internallyFullStop(String reason) {
        Main.Logger(MESSAGE_TYPE.INFO, reason, ID);
        try {
            players[0].stop(false);
            players[1].stop(false);
        } catch (Exception e) {
            Tools.sendError(e, ID);
        }
        currentPlayer = 0;
        if (ID == Main.currentRoomId && Main.jaMainForm != null) {
            Main.jaMainForm.resetPlayPanelButtons();
        }
    }

    //MODE 0 - move
    //MODE 1 - move and delete
    public void removePlayingSongFromPlaylist(int mode, String why, boolean asking) {
        internallyFullStop("removePlayingSongFromPlaylist");
        if (playList != null && playList.getItems().size() > 0) {
            if (mode == 0) {
                playList.getItems().remove(0);
                playList.reIndexItems();
                if (playList.getItems().size() >= 1) {
                    loadSoundSourceToPlay(playList.getItems().get(0).getSoundSource());
                } else {
                    if (getID() == Main.currentRoomId) {
                        Main.jaMainForm.TryLoadSong(null);
                    } else {
                        loadSoundSourceToPlay(null);
                    }
                }
            } else if (mode == 1) //delete then skip
            {
                SoundSource songToDelete = playList.getItems().get(0).getSoundSource();
                playList.getItems().remove(0);
                playList.reIndexItems();
                if (playList.getItems().size() >= 1) {
                    loadSoundSourceToPlay(playList.getItems().get(0).getSoundSource());
                } else {
                    if (getID() == Main.currentRoomId) {
                        Main.jaMainForm.TryLoadSong(null);
                    } else {
                        loadSoundSourceToPlay(null);
                    }
                }
                Main.deleteSoundSource(songToDelete, asking, "removePlayingSongFromPlaylist - " + why);
            }
        }
    }

    /**
     * True only when the queue head equals f and the current player is playing. Any null along the
     * way gives false.
     */
    public boolean isPlayingSong(SoundSource f) {
        if (playList == null)
            return false;
        if (f == null)
            return false;
        if (playList.getItems() == null || playList.getItems().size() <= 0)
            return false;
        if (playList.getItems().get(0) == null)
            return false;
        if (playList.getItems().get(0).getSoundSource() == null)
            return false;
        return (this.isPlaying() && f.equals(playList.getItems().get(0).getSoundSource()));
    }

    public void freeze() {
        internallyFullStop("freeze");
    }

    /**
     * Ignored for an index out of range or a queue of one item. It adds the head item at idx and
     * then skips, so the next item starts.
     */
    @Override
    public void movePlayingSongTo(int idx) {
        if (idx < 0 || idx >= playList.getItems().size())
            return;
        if (playList.getItems().size() <= 1)
            return; //cannot move normally

        {
            JaSongItem jsi = playList.getItems().get(0);
            playList.add(idx, jsi);
            this.SkipFromButton("JaRoomInstance - movePlayingSongTo");
        }
    }

    /**
     * Both duration and position are in microseconds: songLength is in ms and is multiplied by
     * 1000. With nothing loaded, the object is returned without filling any field.
     */
    public PlayerStateObject fillUpStatusData() {
        PlayerStateObject status = new PlayerStateObject();
        if (getCurrentPlayingSource() != null) {
            status.setDuration(songLength[currentPlayer] * 1000);
            status.setPosition(positionTime);
            // Any rating above 0 counts as rated.
            status.setRated(Main.getFileRating(getCurrentPlayingSource().asFile()) > 0);
            String fln = null;
            if (getCurrentPlayingSource().asFile() != null)
                fln = getCurrentPlayingSource().asFile().getName().replace("%20", " ");
            status.setFilename(fln);
            status.setSkippable((!isPlayerCrossing() && !isPlayerSkipping()));
            switch (players[currentPlayer].getStatus()) {
                case -1:
                    status.setState(PlayerStateObject.PLAYING_STATE.NULL);
                    break;
                case 0:
                    status.setState(PlayerStateObject.PLAYING_STATE.OPENING);
                    break;
                case 1:
                    status.setState(PlayerStateObject.PLAYING_STATE.OPENED);
                    break;
                case 2:
                    status.setState(PlayerStateObject.PLAYING_STATE.PLAYING);
                    break;
                case 3:
                    status.setState(PlayerStateObject.PLAYING_STATE.STOPPED);
                    break;
                case 4:
                    status.setState(PlayerStateObject.PLAYING_STATE.PAUSED);
                    break;
                case 5:
                    status.setState(PlayerStateObject.PLAYING_STATE.PLAYING);
                    break;
                case 6:
                    status.setState(PlayerStateObject.PLAYING_STATE.SEEKING);
                    break;
                case 7:
                    status.setState(PlayerStateObject.PLAYING_STATE.SEEKED);
                    break;
                case 8:
                    status.setState(PlayerStateObject.PLAYING_STATE.EOM);
                    break;
                case 9:
                    status.setState(PlayerStateObject.PLAYING_STATE.PAN);
                    break;
                case 10:
                    status.setState(PlayerStateObject.PLAYING_STATE.GAIN);
                    break;
                case 11:
                    status.setState(PlayerStateObject.PLAYING_STATE.IDLE);
                    break;
                case 12:
                    status.setState(PlayerStateObject.PLAYING_STATE.ERROR);
                    break;
                default:
                    status.setState(PlayerStateObject.PLAYING_STATE.NULL);
                    break;
            }
        }
        return status;
    }

    /**
     * Builds a new SoundSource from whatever the current player opened, either a File or a URL.
     * Any other data source gives null.
     */
    public SoundSource getCurrentPlayingSource() {
        if (players == null)
            return null;
        if (players[currentPlayer] == null)
            return null;
        if (players[currentPlayer].dataSource == null)
            return null;
        if (players[currentPlayer].dataSource instanceof File)
            return new SoundSource((File) players[currentPlayer].dataSource, null);
        else if (players[currentPlayer].dataSource instanceof URL)
            return new SoundSource(null, (URL) players[currentPlayer].dataSource);
        else
            return null;
    }

    /**
     * Replaces the config's selected genres and playlists with the parsers' current lists. It does
     * not write the file; propertyChange saves right after calling it.
     */
    public void saveRoom() {
        Main.appConfig.getRooms().get(ID).getSelectedGenres().clear();
        Main.appConfig.getRooms().get(ID).getSelectedGenres().addAll(Main.musicData.createGenreParserArray(ID));
        Main.appConfig.getRooms().get(ID).getSelectedPlaylists().clear();
        Main.appConfig.getRooms().get(ID).getSelectedPlaylists().addAll(Main.musicData.createPlaylistParserArray(ID));
    }

    public boolean canUserDelete() {
        return (!Main.appConfig.isDeleteDisabled());
    }

    public void setBacksoundStreaming(boolean isRoomBacksoundStreaming) {
        Main.appConfig.getRooms().get(ID).setBacksoundStreamingOn(isRoomBacksoundStreaming);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public String getBacksoundStreamingChannel() {
        return Main.appConfig.getRooms().get(ID).getBacksoundStreamingChannel();
    }

    public void setBacksoundStreamingChannel(String backsoundStreamingChannel) {
        Main.appConfig.getRooms().get(ID).setBacksoundStreamingChannel(backsoundStreamingChannel);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public String getBacksoundStreamingChannelId() {
        return Main.appConfig.getRooms().get(ID).getBacksoundStreamingChannelId();
    }

    public void setBacksoundStreamingChannelId(String backsoundStreamingChannelId) {
        Main.appConfig.getRooms().get(ID).setBacksoundStreamingChannelId(backsoundStreamingChannelId);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public boolean isBacksoundStreaming() {
        return Main.appConfig.getRooms().get(ID).isBacksoundStreamingOn();
    }

    public JaStreamingPanel getStreamPanel() {
        return streamPanel;
    }

    public void populateStreamPanel() {
        if (streamPanel != null)
            Main.askForStreamChannels(streamPanel);
    }

    public void stopStreamPlay(boolean withDisabling) {
        if (streamPanel != null)
            streamPanel.stopBacksoundStreaming(withDisabling);
    }

    public void playPauseStreaming() {
        if (streamPanel != null)
            streamPanel.playPauseBacksoundStreaming();
    }

    public File getStreamPlayingSong() {
        if (streamPanel != null)
            return streamPanel.getPlayingSong();
        return null;
    }

    public SoundSource getStreamPlayingSoundSource() {
        if (streamPanel != null)
            return streamPanel.getPlayingSoundSource();
        return null;
    }


    public boolean isShowGenreImages() {
        if (Main.appConfig.getRooms().get(ID).isGenreImagesOn())
            return true;
        else
            return false;
    }

    public boolean isAutoHomeAfterSearchedDownload() {
        return Main.appConfig.isOptionAutoHome();
    }

    public boolean isDownloadedMovedToNext() {
        return Main.appConfig.isOptionDownloadToNext();
    }

    public boolean isSingleDownload() {
        return singleDownload;
    }

    public void setSingleDownload(boolean st) {
        singleDownload = st;
    }


    /**
     * Tries the genre list, then the library, then the play queue; the first that accepts the
     * point wins.
     */
    public void checkForDropTarget(Point p) {
        if (!(genreList.checkDropTarget(p))) {
            if (!(libraryList.checkDropTarget(p)))
                playList.checkDropTarget(p);
        }
    }

    /**
     * Goes through SkipFromButton, so its throttle and single-item checks apply to the skip that
     * follows.
     */
    @Override
    public void soundCardChanged() {
        SkipFromButton("JaRoomInstance - soundCardChanged");
    }

    /**
     * When no genre stays selected, the room is flagged as emptied and autoplay is re-armed for
     * the next selection.
     */
    public void checkAutoplayAfterGenreChange() {
        if (genreList != null) {
            if (genreList.getSelectedItems().size() < 1) {
                genreHasBeenEmptied = true;
                didAutoPlayed = false;
            } else if (genreList.getSelectedItems().size() >= 1) {
            }
        }
    }

    /**
     * Four flags of "1" or "0": new ratings, genre images, DJ mode, shuffle. For example, "1010"
     * means ratings on, images off, DJ on, shuffle off.
     */
    public String getRoomButtonsStatusForRemote() {
        String rez = "";
        rez += Main.appConfig.getRooms().get(ID).isNewRatingsOn() ? "1" : "0";
        rez += Main.appConfig.getRooms().get(ID).isGenreImagesOn() ? "1" : "0";
        if (Main.appConfig.getRooms().get(ID).isDjMode() == false) {
            rez += "0";
        } else {
            rez += "1";
        }
        rez += Main.appConfig.getRooms().get(ID).isPlaylistShuffleOn() ? "1" : "0";
        return rez;
    }

    /**
     * Reopens a streamed queue head that is not playing, and sets toRecover so opened() seeks back
     * to the saved byte position.
     */
    public void recoverStreamingFromNoInternet() {
        if (playList != null && playList.getItems().size() > 0) {
            if (playList.getItems().get(0) != null && playList.getItems().get(0).getSoundSource() != null && playList.getItems().get(0).getSoundSource().isSourceStreamed()) {
                if (players[currentPlayer].getStatus() != 2 && players[currentPlayer].getStatus() != 5) {
                    toRecover = true;
                    loadSoundSourceToPlay(playList.getItems().get(0).getSoundSource());
                }
            }
        }
    }

    /**
     * Stops the room only when its queue head is a stream. Local files keep playing without
     * internet.
     */
    public void checkRoomStatusForNoInternet() {

        if (playList != null && playList.getItems().size() > 0) {
            if (playList.getItems().get(0) != null && playList.getItems().get(0).getSoundSource() != null && playList.getItems().get(0).getSoundSource().isSourceStreamed()) {
                internallyFullStop("JMain - noInternetForStreaming");
            }
        }
    }

    public void reactivatePlayersSkipVar() {
        players[0].reactivateSkipVar();
        players[1].reactivateSkipVar();
    }


    public void clearFromScheduleNoStop() {
        Main.musicData.deselectAllGenres(ID);
        genreList.clearSelection();
        playList.clear();
        Main.musicData.playlistMirroring(this);
    }

    /**
     * False while either player is in status -1 (NULL) or 0 (OPENING).
     */
    public boolean isPlayerInitialized() {
        if (players[0].getStatus() == -1) {
            return false;
        } else if (players[1].getStatus() == -1) {
            return false;
        } else if (players[0].getStatus() == 0) {
            return false;
        } else if (players[1].getStatus() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Optionally stops everything, then waits up to 50 × 100 ms = 5 s while either player is still
     * opening. After that it clears the selection, queue and now-playing item.
     */
    public void stopAndClearFromSchedule(boolean withForcedStop) {
        if (withForcedStop) {
            internallyFullStop("stopAndClearFromSchedule");
            stopThreadedInternallySkipper();
        }

        //wait to set up
        for (int waitCount = 0; waitCount < 50 && (players[0].getStatus() == 0 || players[1].getStatus() == 0); waitCount++) {
            Tools.Sleep(100);
        }

        Main.musicData.deselectAllGenres(ID);
        genreList.clearSelection();
        playList.clear();
        playList.getNowPlayingItem().setNormalSoundSource(null);
        playList.refreshNowPlaying();
        Main.musicData.playlistMirroring(this);
    }

    /**
     * Runs a schedule. Empty playlists are pruned, falling back to the schedule's fallback
     * playlist when none has songs. It then selects the playlists, waits for the lists to load,
     * picks a random first song, and skips to it if the room is idle.
     */
    public void runSchedule(JaScheduleObject s) {
        if (s == null) {
            return;
        }

        // The fallback is used only if its name is longer than 4 characters; "a.bpl", at 5,
        // qualifies.
        if (s.getFallbackPlaylist() != null && s.getFallbackPlaylist().length() > 4) {
            boolean changesMade = false;

            if (s.getPlaylists().size() >= 1) {
                //check if the data is not deleted!
                int sngs = 0;
                for (int i = 0; i < s.getPlaylists().size(); i++) {
                    PlaylistObject po = new PlaylistObject(new File(Main.PLAYLISTS_FOLDER + File.separator + s.getPlaylists().get(i)));
                    if (po.getSongs() != null && po.getSongs().size() > 0) {
                        sngs += po.getSongs().size();
                    } else {
                        // An empty or missing playlist is removed and i is stepped back, so the
                        // next entry is not skipped. The scan stops at the first playlist that has
                        // songs.
                        s.getPlaylists().remove(i);
                        i--;
                        s.getPlaylists().trimToSize();
                        changesMade = true;
                    }

                    if (sngs > 0) {
                        break;
                    }
                }
                if (sngs == 0) {
                    ArrayList<String> plls = new ArrayList<String>();
                    plls.add(s.getFallbackPlaylist());
                    s.setPlaylists(plls);
                    changesMade = true;
                }
            } else {
                ArrayList<String> plls = new ArrayList<String>();
                plls.add(s.getFallbackPlaylist());
                s.setPlaylists(plls);
                changesMade = true;
            }

            if (changesMade) {
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        }

        if (s.getPlaylists() == null || s.getPlaylists().size() < 1) {
            return;
            //BROKEN PLAYLIST
        }
        stopAndClearFromSchedule(true);
        //play this playlist
        Main.musicData.deselectAllGenres(ID);
        for (String genre : s.getPlaylists()) {
            if (genre == null || genre.isEmpty()) {
                continue;
            }
            String genreName;
            // Names ending in .bpl, in any case, are read from the playlists folder. Other names
            // get ".BPL" added and are read from the music folder.
            if (genre.toUpperCase().endsWith(".bpl".toUpperCase())) {
                genreName = Main.PLAYLISTS_FOLDER + File.separator + genre;
            } else {
                genreName = Main.MUSIC_FOLDER + File.separator + genre + ".bpl".toUpperCase();
            }
            File genreFile = new File(genreName);
            Main.musicData.selectGenre(this.ID, genreFile, false, "runSchedule");
        }


        Main.Logger(MESSAGE_TYPE.INFO, "Starting schedule from scheduleManager for room id " + Integer.toString(ID), 0);
        Tools.Sleep(100);
        genreList.startProcessing("runSchedule");
        // Rooms not on screen wait 5 s and the visible room 1 s, giving the genre load chain time
        // to fill the queue.
        if (ID != Main.currentRoomId)
            Tools.Sleep(5000);
        else
            Tools.Sleep(1000);

        // Pick a random song from the queue as the first one to play.
        if (playList.getSongList().getItems().size() > 1) {
            // rnd lies between 0 and size - 1. For example, 8 items give an index from 0 to 7.
            // That song becomes the now-playing item and is removed from the list.
            int rnd = (int) (Math.random() * playList.getSongList().getItems().size());
            JaSongItem randomFirst = playList.getSongList().getItems().get(rnd);
            playList.getNowPlayingItem().setNormalSoundSource(randomFirst.getSoundSource());
            playList.getSongList().getItems().remove(rnd);
            playList.getSongList().reIndexItems();
        } else if (playList.getSongList().getItems().size() == 0 && playList.getNowPlayingItem().getSoundSource() != null) {

        }
        playList.refreshNowPlaying();
        if (Main.jaMainForm != null && ID == Main.currentRoomId) {
            if (playList.getNowPlayingItem().getSoundSource() != null)
                Main.updateSongInfoPanel(playList.getNowPlayingItem().getSoundSource());
            Main.jaMainForm.playerPanel.setVolumeValue(s.getVolume());
        }
        // Skips only if the current player is not already playing (status 2 or 5).
        if (players[currentPlayer].getStatus() != 2 && players[currentPlayer].getStatus() != 5) {
            skipSongsAs(IS_PLAYER_SKIPPING, "skipfrombutton by runSchedule");
        }
    }

    /**
     * Variant for a plain genre list. It does not force a stop, does not add ".bpl" to
     * music-folder names, and only rooms with ID above 0 get the delayed skip.
     */
    public void runSchedule(ArrayList<String> gnrs) {
        if (gnrs == null || gnrs.size() <= 0) {
            return;
        }
        stopAndClearFromSchedule(false);
        //play this playlist
        for (String genre : gnrs) {
            if (genre == null || genre.isEmpty()) {
                continue;
            }
            String genreName;
            if (genre.toUpperCase().endsWith(".bpl".toUpperCase())) {
                genreName = Main.PLAYLISTS_FOLDER + File.separator + genre;
            } else {
                genreName = Main.MUSIC_FOLDER + File.separator + genre;
            }
            File genreFile = new File(genreName);
            Main.musicData.selectGenre(this.ID, genreFile, false, "runSchedule");
        }


        Main.Logger(MESSAGE_TYPE.INFO, "Starting schedule from scheduleManager for room id " + Integer.toString(ID), 0);
        Tools.Sleep(500);
        genreList.startProcessing("runSchedule");
        if (ID > 0) {
            Tools.Sleep(5000);
            if (players[currentPlayer].getStatus() != 2 && players[currentPlayer].getStatus() != 5)
                skipSongsAs(IS_PLAYER_SKIPPING, "skipfrombutton by runSchedule");
        }
    }

    /**
     * rank is the queue index, and any val above 0 marks the song rated. At rank 0 on the visible
     * room, the info panel's rated flag is updated too.
     */
    public void rateSongRanked(final int rank, final int val) {
        if (this.playList != null) {
            if (rank >= 0 && this.playList.getItems().size() > rank) {
                this.playList.setRatedStatusForIndex(rank, (val > 0));
                Main.setFileRating(this.playList.getItems().get(rank).getSoundSource().asFile(), val, this.playList.getItems().get(rank).getSoundSource().isSourceStreamed());
                if (rank == 0 && ID == Main.currentRoomId && Main.jaMainForm != null)
                    Main.jaMainForm.songInfo.updateRated((val > 0));
            }
        }
    }

    /**
     * Rank 0 is the playing song and cannot move. For -1 the target index is rank - 2, so rank 3
     * moves to 1. For -2 and -3 the item goes to index 0, and -3 also skips to it. For 1 the
     * target is rank + 1, when that is in range.
     */
    public boolean moveSongByRankAndDirection(int rank, int val) { //val -1 move backwards 1 place, -2 move to beginning, -3 move to beginning and play it, 1 move next
        if (rank == 0)
            return false; //cannot move this song
        if (this.playList != null) {
            if (rank > 0 && rank < this.playList.getItems().size()) { //cannot move first song
                JaSongItem jsi = this.playList.getItems().get(rank);
                if (jsi != null)
                    switch (val) {
                        case (-1):
                            if (rank > 1) {
                                this.playList.moveItemTo(rank - 2, jsi);
                                return true;
                            }
                            break;
                        case (-2):
                            if (rank > 1) {
                                this.playList.moveItemTo(0, jsi);
                                return true;
                            }
                            break;
                        case (-3):
                            if (rank > 1) {
                                this.playList.moveItemTo(0, jsi);
                                this.SkipFromButton("Remote IO");
                                return true;
                            }
                            break;
                        case (1):
                            if (rank + 1 < this.playList.getItems().size()) {
                                this.playList.moveItemTo(rank + 1, jsi);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
            }
        }
        return false;
    }

    /**
     * Sets the sent flag even when the filename is empty, so progress stops trying for this song.
     */
    private void sendSongForHistoryRecord(NetQueueListener raiser) {
        if (historyFilename != null && !historyFilename.isEmpty())
            Main.setSongPlayingHistory(historyFilename, raiser);
        this.historySongSent = true;
    }

    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(JSONObject result) {
        // A JSON result is only printed.
        System.out.println(result.toString());
    }
}
