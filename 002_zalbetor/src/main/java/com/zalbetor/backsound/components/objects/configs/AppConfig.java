/*
 * Holds the application's settings in memory, starts them with defaults, and moves them to and
 * from a JSON file and older .ini property files. The static CheckAndLoadAndFixNewPropertyFile is
 * the entry point. It picks the JSON file, its backup, or an import from .ini files. JSON is read
 * through loadFromFile and loadFromJSON, and .ini files through importFromOldProperties plus
 * RoomConfig. saveToFile serializes through saveToJSON and swaps files using .tmp and .old names.
 * Rooms, schedules, announcements and defined buttons are held in lists that the helper methods
 * search, sort, prune and edit in place.
 */
package com.zalbetor.backsound.components.objects.configs;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.scheduler.JaAnnouncementEventObject;
import com.zalbetor.backsound.scheduler.JaAnnouncementObject;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Point;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

public class AppConfig {

    public enum SCHEDULE_TYPE {
        INTERVAL,
        MONTHLY,
        WEEKLY,
        DAILY
    };

    private String musicPath;
    private String languageUsed;
    private String playerId;
    private String AppId;
    private String accountPassword;
    private String accountUser;
    private String defaults;

    private int nrLogs;

    /**
     * A millisecond timestamp: the constructor and the .ini import both default it to
     * System.currentTimeMillis().
     */
    private long backupSchedule;
    /**
     * Defaults to 3 in the constructor but to 2 when the "autobackup" key is absent from an
     * imported .ini file.
     */
    private long backupInterval;
    private int cueVolume;

    /**
     * Defaults to 32 both here and when loadFromJSON finds no "streamingBuffer" key; it is read
     * back through getStreamingBufferPlain.
     */
    private int streamingBuffer;
    private int lockIdleSeconds;
    /**
     * -1 is the value used when no PIN is stored, set by the constructor and by loadFromJSON when
     * the key is absent.
     */
    private int lockPinCode;

    /**
     * Filled from "cue.soundcard" on .ini import, falling back to "cue.sound" when that gives an
     * empty string.
     */
    private String cueSoundard;
    private boolean lockActive;
    private boolean optionAutoHome;
    private boolean remoteOn;
    private boolean optionDownloadToNext;
    private boolean loggingOn;
    private boolean shortcutsMade;
    private boolean deleteDisabled;
    private boolean showNormalizerKnobs;
    private boolean requesterOn;

    private boolean autoReportOn;
    private boolean backupStoreSongsOn;
    private boolean verifyLanguages;

    private boolean keyboardZoomedOn;
    private boolean appUpdateNowOn;
    private boolean spectralAnalyzerOn;

    private boolean schedulerOn;
    private boolean announcementsOn;

    private boolean restoreFavorites;
    private boolean quickSearch;

    private boolean autoAcceptRequests;

    /**
     * Set to 0 when absent from JSON, and always reset to 0 by the .ini import.
     */
    private long lastFeedbackPromptMillis;
    private boolean feedbackDisabled;

    /**
     * Persisted as two separate int keys, "keyboardMouse.x" and "keyboardMouse.y", not as one
     * object.
     */
    private Point keyboardMouse;

    private ArrayList<RoomConfig> rooms;
    private ArrayList<JaScheduleObject> schedules;
    private ArrayList<JaAnnouncementObject> announcements;

    /**
     * Persisted as one string with "|" after every entry, so ["a","b"] is saved as "a|b|" and
     * split again with Tools.parseString on load.
     */
    private ArrayList<String> usedUpdates = new ArrayList<String>();
    /**
     * Uses the same "|"-terminated string encoding as usedUpdates under the key "dynamicKeys".
     */
    private ArrayList<String> dynamicKeys = new ArrayList<String>();

    /**
     * loadFromJSON keeps only buttons whose mode is a non-empty string.
     */
    private ArrayList<DefinedButton> definedButtons;

    public enum ANNOUNCEMENT_TYPE {
        UNKNOWN,
        HOURLY,
        DAILY,
        WEEKLY,
        MONTHLY
    }

    /**
     * Constants are in declaration order, so their ordinals run from SUNDAY = 0 to SATURDAY = 6.
     */
    public enum ANNOUNCEMENT_WEEK_DAYS {
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY
    }

    /**
     * All four lists start empty rather than null, so loading and the list helpers can add to them
     * at once. These defaults are what remain for any field that a later load does not reach.
     */
    public AppConfig() {
        rooms = new ArrayList<RoomConfig>();
        schedules = new ArrayList<JaScheduleObject>();
        announcements = new ArrayList<JaAnnouncementObject>();
        definedButtons = new ArrayList<DefinedButton>();

        // The .ini import uses (0, 0) when its mouse keys are absent, so the two paths give
        // different positions.
        keyboardMouse = new Point(10, 10);
        ////////////////////////// set default values
        musicPath = Main.MUSIC_FOLDER;
        // Uses the first entry of Main.POSSIBLE_LANGUAGES as the default language.
        languageUsed = Main.POSSIBLE_LANGUAGES[0];
        playerId = "";
        AppId = "";
        accountPassword = "";
        defaults = "";
        accountUser = "";
        nrLogs = 5;
        cueVolume = 100;
        streamingBuffer = 32;
        cueSoundard = "";
        backupSchedule = System.currentTimeMillis();

        backupInterval = 3;
        optionAutoHome = true;

        remoteOn = true;
        optionDownloadToNext = true;
        loggingOn = true;
        shortcutsMade = false;
        deleteDisabled = false;
        showNormalizerKnobs = false;

        requesterOn = false;
        autoReportOn = false;
        backupStoreSongsOn = false;
        verifyLanguages = false;

        appUpdateNowOn = false;
        spectralAnalyzerOn = false;
        restoreFavorites = false;
        quickSearch = false;
        autoAcceptRequests = false;

        lastFeedbackPromptMillis = 0;
        feedbackDisabled = false;

        lockActive = false;
        schedulerOn = false;
        announcementsOn = false;
        lockIdleSeconds = 0;
        lockPinCode = -1;
    }

    /**
     * Copies settings from a flat .ini Properties object. Each key goes through the
     * safeLoadProperty overload chosen by the type of its default, so a missing key or an
     * unparsable number falls back to that default. Booleans become true only for the exact value
     * "1". Fields without a key here, such as the lock and scheduler settings, keep their current
     * values.
     */
    public void importFromOldProperties(Properties prop) {
        ////////////////////////// set default values. NOTE: some of them are not stored in this version
        musicPath = safeLoadProperty(prop, "music.path", Main.MUSIC_FOLDER);
        languageUsed = safeLoadProperty(prop, "language.selected", Main.POSSIBLE_LANGUAGES[0]); //de facut un for la languages

        playerId = safeLoadProperty(prop, "player.ID", "");
        AppId = safeLoadProperty(prop, "App.ID", "");

        accountPassword = safeLoadProperty(prop, "account.password", "");
        accountUser = safeLoadProperty(prop, "account.user", "");

        nrLogs = safeLoadProperty(prop, "nr_logs", 5);

        // The default is a long, so the long overload parses this key.
        backupSchedule = safeLoadProperty(prop, "backup.schedule", System.currentTimeMillis());
        // The literal 2 is an int, so the int overload parses the value and the result is widened
        // to long on assignment.
        backupInterval = safeLoadProperty(prop, "autobackup", 2);
        // Defaults to false here, while the constructor defaults it to true.
        optionAutoHome = safeLoadProperty(prop, "option.autohome", false);
        remoteOn = safeLoadProperty(prop, "remote", true);
        optionDownloadToNext = safeLoadProperty(prop, "option.downloadtonext", true);
        // Replaces the value read on the previous line, so after an import this option is true
        // whatever the file held.
        optionDownloadToNext = true;
        loggingOn = safeLoadProperty(prop, "logging", true);
        cueVolume = safeLoadProperty(prop, "cue.volume", 100);
        setSpectralAnalyzerOn                           (safeLoadProperty(prop, "spectral.analyzer", false));
        setCueSoundard                                  (safeLoadProperty(prop, "cue.soundcard", ""));
        // An empty result covers both an absent "cue.soundcard" key and a blank value. For
        // example, with only cue.sound=X present, cueSoundard ends as X.
        if(cueSoundard.isEmpty()){
            cueSoundard = safeLoadProperty(prop, "cue.sound", "");
        }   
        shortcutsMade = safeLoadProperty(prop, "shortcuts.made", false);
        deleteDisabled = safeLoadProperty(prop, "delete.disabled", false);

        showNormalizerKnobs = safeLoadProperty(prop, "ShowNormalizerKnobs", false);
        requesterOn = safeLoadProperty(prop, "requester", false);

        autoReportOn = safeLoadProperty(prop, "autoreport", false);
        backupStoreSongsOn = safeLoadProperty(prop, "backup.storeSongs", false);
        setAppUpdateNowOn(safeLoadProperty(prop, "app.update.now", false));

        setKeyboardZoomedOn(safeLoadProperty(prop, "keyboard.zoomed", false));
        int mouseX = safeLoadProperty(prop, "keyboard.mouse.x", 0);
        int mouseY = safeLoadProperty(prop, "keyboard.mouse.y", 0);
        keyboardMouse = new Point(mouseX, mouseY);
        // Clearing empties the old list object, which any caller still holding it through
        // getUsedUpdates also sees, before the field is pointed at a freshly parsed list.
        usedUpdates.clear();
        String usedUpdatesString = safeLoadProperty(prop, "used.updates", "");
        usedUpdates = Tools.parseString(usedUpdatesString, "|");
        lastFeedbackPromptMillis = 0;
        feedbackDisabled = false;
    }

    /**
     * Parses the whole file as one JSON object and hands it to loadFromJSON, returning that
     * result. A missing file or a parse error is logged as FATAL and gives false. The finally
     * block closes the stream even after the early return, and ignores errors from closing.
     */
    public boolean loadFromFile(String filename) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filename);
            JSONObject jso = new JSONObject(new JSONTokener(inputStream));
            return loadFromJSON(jso);
        } catch (FileNotFoundException e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString(), 0);
        } catch (JSONException e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString(), 0);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    /**
     * Serializes first, so a serialization failure returns false before any file is touched. Being
     * synchronized keeps two saves on the same instance from sharing the .tmp file at once.
     * renameTo reports failure through its return value rather than an exception, which is why
     * every rename result is checked.
     */
    public synchronized boolean saveToFile(String filename) {
        // Write to a temp file first, then rename it over the target. The previous
        // file is kept as .old until the rename succeeds and restored if it fails.
        File target = new File(filename);
        File tmp = new File(filename + ".tmp");
        File old = new File(filename + ".old");

        String content;
        try {
            JSONObject jso = saveToJSON();
            // This key is added only to the written output; loadFromJSON does not read it back.
            jso.put("genresShowFirstTime", true);
            content = jso.toString();
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, "AppConfig.saveToFile serialize: " + e.toString(), 0);
            return false;
        }

        FileWriter file = null;
        try {
            // Removes a .tmp left behind by an earlier run that stopped between writing and
            // renaming.
            if (tmp.exists()) tmp.delete();
            tmp.createNewFile();

            file = new FileWriter(tmp);
            file.write(content);
            file.flush();
            file.close();
            // Clearing the reference tells the finally block that the writer is already closed.
            file = null;

            // On a first save, with no target yet, this block is skipped and the .tmp file is
            // simply renamed into place.
            if (target.exists()) {
                if (old.exists()) old.delete();
                // If the current file cannot be moved aside, the method stops with the target
                // untouched and the new content left in .tmp.
                if (!target.renameTo(old)) {
                    Main.Logger(Main.MESSAGE_TYPE.FATAL, "AppConfig.saveToFile: rename target->old failed for " + filename, 0);
                    return false;
                }
            }
            if (!tmp.renameTo(target)) {
                // Puts the previous file back so the target name does not disappear when the final
                // rename fails.
                if (old.exists()) old.renameTo(target);
                Main.Logger(Main.MESSAGE_TYPE.FATAL, "AppConfig.saveToFile: rename tmp->target failed for " + filename, 0);
                return false;
            }
            // The .old copy is deleted only after the new file is in place.
            if (old.exists()) old.delete();
            return true;
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.FATAL, "AppConfig.saveToFile: " + e.toString(), 0);
            return false;
        } finally {
            if (file != null) {
                try { file.close(); } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Reads settings from a parsed JSON object and returns false for null input. Keys read with
     * getString, getInt, getLong or getBoolean are required: a missing one throws JSONException,
     * which is logged and gives false. Any fields set before the failing key keep their new
     * values. Keys checked with has are optional and fall back to fixed defaults, as do
     * "definedButtons", "schedules" and "announcements".
     */
    public boolean loadFromJSON(JSONObject json) {

        if (json != null) {
            try {
                musicPath = json.getString("musicPath");
                languageUsed = json.getString("languageUsed");
                playerId = json.getString("playerId");
                AppId = json.getString("AppId");
                setDefaults                 (json.getString("defaults"));
                accountPassword = json.getString("accountPassword");
                accountUser = json.getString("accountUser");
                nrLogs = json.getInt("nrLogs");
                backupSchedule = json.getLong("backupSchedule");
                backupInterval = json.getLong("backupInterval");
                optionAutoHome = json.getBoolean("optionAutoHome");
                backupStoreSongsOn = json.getBoolean("backupStoreSongsOn");
                remoteOn = json.getBoolean("remoteOn");
                optionDownloadToNext = json.getBoolean("optionDownloadToNext");
                loggingOn = json.getBoolean("loggingOn");
                shortcutsMade = json.getBoolean("shortcutsMade");
                deleteDisabled = json.getBoolean("deleteDisabled");
                showNormalizerKnobs = json.getBoolean("showNormalizerKnobs");
                requesterOn = json.getBoolean("requesterOn");
                autoReportOn                = json.getBoolean("autoReportOn");
                cueVolume                   = json.getInt("cueVolume");
                // quickSearch is written by saveToJSON but always set to false here, whatever the
                // file holds.
                quickSearch = false;
                // Replaces the value read a few lines above, so this option is always true after a
                // JSON load.
                optionDownloadToNext = true;

                // Buttons are appended to the current list; unlike rooms and schedules, the list
                // is not cleared first.
                if (json.has("definedButtons")) {
                    JSONArray dbtns = json.getJSONArray("definedButtons");
                    if (dbtns != null) {

                        for (int i = 0; i < dbtns.length(); i++) {
                            DefinedButton db = new DefinedButton(dbtns.getJSONObject(i));
                            if (db != null && db.getMode() != null && db.getMode().isEmpty() == false) {
                                definedButtons.add(db);
                            }
                        }
                    }
                }
                if (json.has("restoreFavorites") == false) {
                    restoreFavorites = false;
                } else {
                    restoreFavorites = json.getBoolean("restoreFavorites");
                }

                if (json.has("announcementActive") == false) {
                    setAnnouncementsOn(false);
                } else {
                    setAnnouncementsOn(json.getBoolean("announcementActive"));
                }
                if (json.has("scheduler") == false) {
                    setSchedulerOn(false);
                } else {
                    setSchedulerOn(json.getBoolean("scheduler"));
                }
                if (json.has("streamingBuffer") == false) {
                    setStreamingBuffer(32);
                } else {
                    streamingBuffer = json.getInt("streamingBuffer");
                }
                if (json.has("autoAcceptRequests") == false) {
                    setAutoAcceptRequests(false);
                } else {
                    setAutoAcceptRequests(json.getBoolean("autoAcceptRequests"));
                }
                if (json.has("lockActive") == false) {
                    setLockActive(false);
                } else {
                    setLockActive(json.getBoolean("lockActive"));
                }
                if (json.has("lockIdleSeconds") == false) {
                    setLockIdleSeconds(0);
                } else {
                    setLockIdleSeconds(json.getInt("lockIdleSeconds"));
                }
                if (json.has("lockPinCode") == false) {
                    setLockPinCode(-1);
                } else {
                    setLockPinCode(json.getInt("lockPinCode"));
                }

                if (json.has("lastFeedbackPromptMillis")) {
                    lastFeedbackPromptMillis = json.getLong("lastFeedbackPromptMillis");
                } else {
                    lastFeedbackPromptMillis = 0;
                }
                if (json.has("feedbackDisabled")) {
                    feedbackDisabled = json.getBoolean("feedbackDisabled");
                } else {
                    feedbackDisabled = false;
                }

                setSpectralAnalyzerOn       (json.getBoolean("spectralAnalyzerOn"));
                setAppUpdateNowOn          (json.getBoolean("appUpdateNowOn"));

                setCueSoundard              (json.getString("cueSoundard"));

                setKeyboardZoomedOn        (json.getBoolean("keyboardZoomedOn"));           
                // The dotted key matches the one saveToJSON writes; the two must change together.
                setVerifyLanguages(json.getBoolean("verify.languages"));

                int px = json.getInt("keyboardMouse.x");
                int py = json.getInt("keyboardMouse.y");
                keyboardMouse = new Point(px, py);
                // Each entry has brackets and double quotes stripped after splitting on "|". For
                // example, the entry ["abc"] becomes abc.
                usedUpdates.clear();
                String usedUpdatesString = json.getString("usedUpdates");
                usedUpdates = Tools.parseString(usedUpdatesString, "|");
                for(int i = 0; i < usedUpdates.size(); i++){
                    String upd = usedUpdates.get(i);
                    upd = upd.replace("[", "").replace("]", "").replace("\"", "");
                    usedUpdates.set(i, upd);
                }
                // The old list is cleared, then the field is replaced by the newly parsed list.
                this.getDynamicKeys().clear();
                usedUpdatesString = json.getString("dynamicKeys");
                this.setDynamicKeys(Tools.parseString(usedUpdatesString, "|"));

                // "rooms" is required: getJSONArray throws when it is absent, so the whole load
                // returns false. Rooms whose own loadFromJSON returns false are dropped.
                JSONArray roomsArray = json.getJSONArray("rooms");
                rooms.clear();
                if (roomsArray != null && roomsArray.length() > 0) {
                    for (int i = 0; i < roomsArray.length(); i++) {
                        JSONObject jso = roomsArray.getJSONObject(i);
                        if (jso != null) {
                            RoomConfig rc = new RoomConfig();
                            if (rc.loadFromJSON(jso) == true) {
                                rooms.add(rc);
                            }
                        }
                    }
                }

                // Schedules are cleared even when the key is absent. One JSON element may expand
                // into several schedule objects, because JaScheduleObject.loadFromJSON returns a
                // list.
                this.getSchedules().clear();
                if (json.has("schedules")) {
                    JSONArray schedulesArray = json.getJSONArray("schedules");
                    if (schedulesArray != null && schedulesArray.length() > 0) {
                        for (int i = 0; i < schedulesArray.length(); i++) {
                            JSONObject jso = schedulesArray.getJSONObject(i);
                            if (jso != null) {
                                ArrayList<JaScheduleObject> schds = JaScheduleObject.loadFromJSON(jso);
                                if (schds != null && schds.size() > 0) {
                                    this.getSchedules().addAll(schds);
                                }
                            }
                        }
                    }
                    // Overlap pruning runs only when the "schedules" key was present, after all
                    // entries have been added.
                    scanSchedulesForOverlapping();
                }

                // Announcements are appended to the current list, and entries that fromJSON
                // returns as null are skipped.
                if (json.has("announcements")) {
                    JSONArray annArr = json.getJSONArray("announcements");
                    if (annArr != null && annArr.length() > 0) {
                        for (int i = 0; i < annArr.length(); i++) {
                            JSONObject jso = annArr.getJSONObject(i);
                            if (jso != null) {
                                JaAnnouncementObject a = JaAnnouncementObject.fromJSON(jso);
                                if (a != null) {
                                    this.getAnnouncements().add(a);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.FATAL, e.toString(), 0);
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Writes each field under the key that loadFromJSON reads, including "quickSearch", which
     * loading ignores. Lists go out as JSON arrays built from each element's own toJSON or
     * saveToJSON. usedUpdates and dynamicKeys are written as strings with "|" after each entry.
     */
    public JSONObject saveToJSON() {
        JSONObject json = new JSONObject();

        json.put("musicPath", musicPath);
        json.put("defaults", getDefaults());
        json.put("languageUsed", languageUsed);
        json.put("playerId", playerId);
        json.put("AppId", AppId);
        json.put("accountPassword", accountPassword);
        json.put("accountUser", accountUser);
        json.put("nrLogs", nrLogs);
        json.put("backupSchedule", backupSchedule);
        json.put("backupInterval", backupInterval);
        json.put("optionAutoHome", optionAutoHome);
        json.put("remoteOn", remoteOn);
        json.put("quickSearch", quickSearch);
        json.put("backupStoreSongsOn", backupStoreSongsOn);
        json.put("optionDownloadToNext", optionDownloadToNext);
        json.put("loggingOn", loggingOn);
        json.put("shortcutsMade", shortcutsMade);
        json.put("deleteDisabled", deleteDisabled);
        json.put("showNormalizerKnobs", showNormalizerKnobs);
        json.put("requesterOn", requesterOn);
        json.put("autoReportOn", autoReportOn);
        
        json.put("keyboardMouse.x", keyboardMouse.x);
        json.put("keyboardMouse.y", keyboardMouse.y);
        json.put("verify.languages", isVerifyLanguages());
        
        json.put("keyboardZoomedOn", isKeyboardZoomedOn());
        json.put("cueVolume", cueVolume);
        json.put("appUpdateNowOn", isAppUpdateNowOn());
        
        json.put("cueSoundard", getCueSoundard());
        json.put("spectralAnalyzerOn", isSpectralAnalyzerOn());
        json.put("streamingBuffer", streamingBuffer);
        json.put("autoAcceptRequests", isAutoAcceptRequests());
        
        json.put("lockActive", isLockActive());
        json.put("lockIdleSeconds", getLockIdleSeconds());
        json.put("lockPinCode", getLockPinCode());
        json.put("scheduler", isSchedulerOn());
        json.put("announcementActive", isAnnouncementsOn());
        json.put("lastFeedbackPromptMillis", lastFeedbackPromptMillis);
        json.put("feedbackDisabled", feedbackDisabled);
        
        // The same builder serves both joined strings and is replaced after the first one is
        // written.
        StringBuilder sb = new StringBuilder();
        JSONArray defbtns = new JSONArray();
        
        for (DefinedButton db : definedButtons) {
            defbtns.put(db.toJSON());
        }
        json.put("definedButtons", defbtns);

        for (String s : usedUpdates) {
            sb.append(s);
            sb.append("|");
        }
        json.put("usedUpdates", sb.toString());
        sb = new StringBuilder();
        for (String s : this.getDynamicKeys()) {
            sb.append(s);
            sb.append("|");
        }
        json.put("dynamicKeys", sb.toString());

        JSONArray arr = new JSONArray();

        for (RoomConfig rc : rooms) {
            arr.put(rc.saveToJSON());
        }
        json.put("rooms", arr);

        JSONArray sarr = new JSONArray();
        for (JaScheduleObject rc : this.getSchedules()) {
            sarr.put(rc.toJSON());
        }
        json.put("schedules", sarr);

        JSONArray aarr = new JSONArray();
        for (JaAnnouncementObject a : this.getAnnouncements()) {
            aarr.put(a.toJSON());
        }
        json.put("announcements", aarr);

        return json;
    }

    /**
     * Builds a fresh config from the .ini files in Main.ROOT. The file matching
     * Main.PROPERTY_FILE, compared ignoring case, supplies the app-wide settings and a room. Each
     * other matching file contributes one room. Files whose properties load as null or empty are
     * skipped.
     */
    private static AppConfig importFromOldIniFiles() {
        AppConfig appConfig = new AppConfig();

        File INIs[] = new File(Main.ROOT).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // A path passes when its upper-cased form ends in ".INI" (the last ".INI" starts
                // four characters before the end) and its name contains "BZPLAYER". For example,
                // bzplayer2.ini passes and player.ini does not.
                return pathname.getAbsolutePath().toUpperCase().lastIndexOf(".INI") == (pathname.getAbsolutePath().length() - 4) && pathname.getName().toUpperCase().contains("BZPLAYER");
            }
        });

        if (INIs != null && INIs.length > 0) {
            for (File iniFile : INIs) {
                Properties prop = Tools.LoadProperties(iniFile.getAbsolutePath(), false);
                if (prop != null && !prop.isEmpty()) {
                    if (iniFile.getAbsolutePath().equalsIgnoreCase(Main.PROPERTY_FILE)) {
                        appConfig.importFromOldProperties(prop);
                        appConfig.getRooms().clear();
                        RoomConfig room = new RoomConfig();
                        room.importFromOldProperties(prop);
                        appConfig.getRooms().add(room);
                    } else {
                        RoomConfig room = new RoomConfig();
                        room.importFromOldProperties(prop);
                        appConfig.getRooms().add(room);
                    }
                }
            }
        }

        // The result is always written to the backup path, even when no .ini file matched and only
        // defaults were filled. The save result is not checked.
        appConfig.saveToFile(Main.NEW_PROPERTY_FILE_BACKUP);
        return appConfig;
    }

    public static AppConfig CheckAndLoadAndFixNewPropertyFile() {
        AppConfig appconfig = new AppConfig();

        try {
            File currentConfigFile = new File(Main.PROPERTY_FILE);

            if (currentConfigFile.exists() && new File(Main.NEW_PROPERTY_FILE).exists() == false && new File(Main.NEW_PROPERTY_FILE_BACKUP).exists() == false) {
                appconfig = importFromOldIniFiles();
            }
            File newConfigFile = new File(Main.NEW_PROPERTY_FILE);
            File newConfigFileBackup = new File(Main.NEW_PROPERTY_FILE_BACKUP);

            if (newConfigFile.exists()) {
                boolean avab = appconfig.loadFromFile(Main.NEW_PROPERTY_FILE);
                if (avab == false) {

                    if (newConfigFileBackup.exists()) {
                        avab = appconfig.loadFromFile(Main.NEW_PROPERTY_FILE_BACKUP);
                        if (avab == false) {
                            appconfig = importFromOldIniFiles();
                        }
                    } else {
                        appconfig = importFromOldIniFiles();
                    }
                }
            } else {
                if (newConfigFileBackup.exists()) {
                    boolean avab = appconfig.loadFromFile(Main.NEW_PROPERTY_FILE_BACKUP);

                    if (avab == false) {
                        appconfig = importFromOldIniFiles();
                    }
                } else {
                    appconfig = importFromOldIniFiles();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appconfig;
    }

    public String getDefaults() {
        return defaults;
    }

    public void setDefaults(String defaults) {
        this.defaults = defaults;
    }

    /**
     * Returns the live list, so callers' changes show up in the next save.
     */
    public ArrayList<String> getDynamicKeys() {
        return dynamicKeys;
    }

    public void setDynamicKeys(ArrayList<String> dynamicKeys) {
        this.dynamicKeys = dynamicKeys;
    }

    public boolean isSpectralAnalyzerOn() {
        return spectralAnalyzerOn;
    }

    public void setSpectralAnalyzerOn(boolean spectralAnalyzerOn) {
        this.spectralAnalyzerOn = spectralAnalyzerOn;
    }

    public boolean isAppUpdateNowOn() {
        return appUpdateNowOn;
    }

    public void setAppUpdateNowOn(boolean appUpdateNowOn) {
        this.appUpdateNowOn = appUpdateNowOn;
    }

    public String getCueSoundard() {
        return cueSoundard;
    }

    public void setCueSoundard(String cueSoundard) {
        this.cueSoundard = cueSoundard;
    }

    public int getCueVolume() {
        return cueVolume;
    }

    public void setCueVolume(int cueVolume) {
        this.cueVolume = cueVolume;
    }

    public boolean isKeyboardZoomedOn() {
        return keyboardZoomedOn;
    }

    public void setKeyboardZoomedOn(boolean keyboardZoomedOn) {
        this.keyboardZoomedOn = keyboardZoomedOn;
    }

    public boolean isVerifyLanguages() {
        return verifyLanguages;
    }

    public void setVerifyLanguages(boolean verifyLanguages) {
        this.verifyLanguages = verifyLanguages;
    }

    public boolean isBackupStoreSongsOn() {
        return backupStoreSongsOn;
    }

    public void setBackupStoreSongsOn(boolean backupStoreSongsOn) {
        this.backupStoreSongsOn = backupStoreSongsOn;
    }

    public ArrayList<String> getUsedUpdates() {
        return usedUpdates;
    }

    public void setUsedUpdates(ArrayList<String> usedUpdates) {
        this.usedUpdates = usedUpdates;
    }

    public boolean isAutoReportOn() {
        return autoReportOn;
    }

    public void setAutoReportOn(boolean autoReportOn) {
        this.autoReportOn = autoReportOn;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getLanguageUsed() {
        return languageUsed;
    }

    public void setLanguageUsed(String languageUsed) {
        this.languageUsed = languageUsed;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String AppId) {
        this.AppId = AppId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public String getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(String accountUser) {
        this.accountUser = accountUser;
    }

    public int getNrLogs() {
        return nrLogs;
    }

    public void setNrLogs(int nrLogs) {
        this.nrLogs = nrLogs;
    }

    public long getBackupSchedule() {
        return backupSchedule;
    }

    public void setBackupSchedule(long backupSchedule) {
        this.backupSchedule = backupSchedule;
    }

    public long getBackupInterval() {
        return backupInterval;
    }

    public void setBackupInterval(long backupInterval) {
        this.backupInterval = backupInterval;
    }

    public boolean isOptionAutoHome() {
        return optionAutoHome;
    }

    public void setOptionAutoHome(boolean optionAutoHome) {
        this.optionAutoHome = optionAutoHome;
    }

    public boolean isRemoteOn() {
        return remoteOn;
    }

    public void setRemoteOn(boolean remoteOn) {
        this.remoteOn = remoteOn;
    }

    public boolean isOptionDownloadToNext() {
        return optionDownloadToNext;
    }

    public void setOptionDownloadToNext(boolean optionDownloadToNext) {
        this.optionDownloadToNext = optionDownloadToNext;
    }

    public boolean isLoggingOn() {
        return loggingOn;
    }

    public void setLoggingOn(boolean loggingOn) {
        this.loggingOn = loggingOn;
    }

    public boolean isShortcutsMade() {
        return shortcutsMade;
    }

    public void setShortcutsMade(boolean shortcutsMade) {
        this.shortcutsMade = shortcutsMade;
    }

    public boolean isDeleteDisabled() {
        return deleteDisabled;
    }

    public void setDeleteDisabled(boolean deleteDisabled) {
        this.deleteDisabled = deleteDisabled;
    }

    public boolean isShowNormalizerKnobs() {
        return showNormalizerKnobs;
    }

    public void setShowNormalizerKnobs(boolean showNormalizerKnobs) {
        this.showNormalizerKnobs = showNormalizerKnobs;
    }

    public boolean isRequesterOn() {
        return requesterOn;
    }

    public void setRequesterOn(boolean requesterOn) {
        this.requesterOn = requesterOn;
    }

    public Point getKeyboardMouse() {
        return keyboardMouse;
    }

    public void setKeyboardMouse(Point keyboardMouse) {
        this.keyboardMouse = keyboardMouse;
    }

    /**
     * Returns the live list; importFromOldIniFiles clears it and adds to it directly.
     */
    public ArrayList<RoomConfig> getRooms() {
        return rooms;
    }

    public void setRooms(ArrayList<RoomConfig> rooms) {
        this.rooms = rooms;
    }

    public ArrayList<JaScheduleObject> getSchedules() {
        return schedules;
    }

    /**
     * Linear search that skips null entries and returns the first schedule with a matching id, or
     * null when none matches.
     */
    public JaScheduleObject getScheduleById(long id) {
        for (JaScheduleObject s : schedules) {
            if (s != null && s.getId() == id) {
                return s;
            }
        }
        return null;
    }

    public void setSchedules(ArrayList<JaScheduleObject> schedules) {
        this.schedules = schedules;
    }

    /**
     * Returns the stored value unchanged, with no adjustment.
     */
    public int getStreamingBufferPlain() {
        return streamingBuffer;
    }

    public void setStreamingBuffer(int streamingBuffer) {
        this.streamingBuffer = streamingBuffer;
    }

    public boolean isAutoAcceptRequests() {
        return autoAcceptRequests;
    }

    public void setAutoAcceptRequests(boolean autoAcceptRequests) {
        this.autoAcceptRequests = autoAcceptRequests;
    }

    public long getLastFeedbackPromptMillis() {
        return lastFeedbackPromptMillis;
    }

    public void setLastFeedbackPromptMillis(long lastFeedbackPromptMillis) {
        this.lastFeedbackPromptMillis = lastFeedbackPromptMillis;
    }

    public boolean isFeedbackDisabled() {
        return feedbackDisabled;
    }

    public void setFeedbackDisabled(boolean feedbackDisabled) {
        this.feedbackDisabled = feedbackDisabled;
    }

    public int getLockIdleSeconds() {
        return lockIdleSeconds;
    }

    public void setLockIdleSeconds(int lockIdleSeconds) {
        this.lockIdleSeconds = lockIdleSeconds;
    }

    public int getLockPinCode() {
        return lockPinCode;
    }

    public void setLockPinCode(int lockPinCode) {
        this.lockPinCode = lockPinCode;
    }

    public boolean isLockActive() {
        return lockActive;
    }

    public void setLockActive(boolean lockActive) {
        this.lockActive = lockActive;
    }

    public boolean isSchedulerOn() {
        return schedulerOn;
    }

    public void setSchedulerOn(boolean schedulerOn) {
        this.schedulerOn = schedulerOn;
    }

    public ArrayList<JaAnnouncementObject> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(ArrayList<JaAnnouncementObject> announcements) {
        this.announcements = announcements;
    }

    public boolean isAnnouncementsOn() {
        return announcementsOn;
    }

    public void setAnnouncementsOn(boolean announcementsOn) {
        this.announcementsOn = announcementsOn;
    }

    public boolean isRestoreFavorites() {
        return restoreFavorites;
    }

    public void setRestoreFavorites(boolean restoreFavorites) {
        this.restoreFavorites = restoreFavorites;
    }

    public boolean isQuickSearch() {
        return quickSearch;
    }

    public void setQuickSearch(boolean quickSearch) {
        this.quickSearch = quickSearch;
    }

    /**
     * Returns the stored string whenever the key exists, even if it is empty. The default is used
     * only when the key is absent or prop is null.
     */
    public static String safeLoadProperty(Properties prop, String propertyName, String defaultValue) {
        if (prop != null && prop.containsKey(propertyName)) {
            return prop.getProperty(propertyName);
        }
        return defaultValue;
    }

    /**
     * Only the exact value "1" gives true. Any other present value, such as "true" or "yes", gives
     * false rather than the default.
     */
    public static boolean safeLoadProperty(Properties prop, String propertyName, boolean defaultValue) {
        if (prop != null && prop.containsKey(propertyName)) {
            String val = prop.getProperty(propertyName);
            try {
                return val.equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * A value that fails Double.parseDouble prints a stack trace and falls through to the default.
     */
    public static double safeLoadProperty(Properties prop, String propertyName, double defaultValue) {
        if (prop != null && prop.containsKey(propertyName)) {
            String val = prop.getProperty(propertyName);
            try {
                return Double.parseDouble(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * For example, "abc" fails Long.parseLong, so the default is returned.
     */
    public static long safeLoadProperty(Properties prop, String propertyName, long defaultValue) {
        if (prop != null && prop.containsKey(propertyName)) {
            String val = prop.getProperty(propertyName);
            try {
                return Long.parseLong(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * For example, "3.5" fails Integer.parseInt, so the default is returned rather than a
     * truncated 3.
     */
    public static int safeLoadProperty(Properties prop, String propertyName, int defaultValue) {
        if (prop != null && prop.containsKey(propertyName)) {
            String val = prop.getProperty(propertyName);
            try {
                return Integer.parseInt(val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * Names of four characters or fewer return false without scanning; for example, "rock" gives
     * false. Otherwise each schedule's fallback playlist and its playlist entries are compared
     * ignoring case, and the first match returns true.
     */
    public boolean isPlaylistUsedInSchedules(String pll) {

        if (schedules != null && schedules.size() > 0 && pll != null && pll.length() > 4) {
            for (int i = 0; i < schedules.size(); i++) {
                if (pll.equalsIgnoreCase(schedules.get(i).getFallbackPlaylist())) {
                    return true;
                }
                if (schedules.get(i).getPlaylists() != null && schedules.get(i).getPlaylists().size() > 0) {
                    for (int j = 0; j < schedules.get(i).getPlaylists().size(); j++) {
                        if (pll.equalsIgnoreCase((String) schedules.get(i).getPlaylists().get(j))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same guard of more than four characters. removePlaylist runs on every schedule
     * instead of stopping at the first change. When anything changed, the shared Main.appConfig
     * instance is trimmed and saved to Main.NEW_PROPERTY_FILE, which need not be this object.
     */
    public boolean removePlaylistFromSchedules(String pll) {
        if (pll != null && pll.length() > 4) {
            boolean changes = false;
            if (schedules.size() > 0) {
                for (JaScheduleObject s : schedules) {
                    if (s.removePlaylist(pll)) {
                        changes = true;
                    }
                }
                if (changes) {
                    Main.appConfig.getSchedules().trimToSize();
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                }
                return changes;
            }
        }
        return false;
    }

    /**
     * Only neighbours in list order are compared. When one schedule interferes with the next, the
     * later one is marked with day -1. A marked schedule still takes part in the following
     * comparison, because removal happens only in the second pass. That pass removes every
     * schedule whose day lies outside 1 to 7, including ones already out of range, and restarts
     * from index 0 after each removal.
     */
    public void scanSchedulesForOverlapping() {
        if (schedules != null && schedules.size() > 1) {
            for (int i = 0; i < (schedules.size() - 1); i++) {
                if (schedules.get(i).interferesWith(schedules.get(i + 1))) {
                    schedules.get(i + 1).setDayOfWeek(-1); // marks it for removal below
                }
            }
            int cnt = 0;
            while(cnt < schedules.size()){
                if (schedules.get(cnt).getDayOfWeek() <= 0 || schedules.get(cnt).getDayOfWeek() > 7) {
                    schedules.remove(cnt);
                    schedules.trimToSize();
                    cnt = 0;
                }else{
                    cnt++;
                }                
            }

        }
    }

    /**
     * A null argument gives false. Otherwise this returns true at the first stored announcement
     * that j reports interfering with.
     */
    public boolean announcementInterferesWithOthers(JaAnnouncementObject j) {
        if (j == null) {
            return false;
        }
        for (JaAnnouncementObject o : this.getAnnouncements()) {
            if (j.interferesWithAnotherAnnouncement(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new list of schedules for one room and day, so the stored order is left untouched.
     * The list is sorted by ascending start second; for example, starts of 3600 and 1800 come out
     * as 1800 then 3600.
     */
    public ArrayList<JaScheduleObject> getSortedSchedules(int roomId, int day) {
        ArrayList<JaScheduleObject> rez = new ArrayList<JaScheduleObject>();
        for (JaScheduleObject j : schedules) {
            if (j != null && j.getDayOfWeek() == day && j.getRoomdId() == roomId) {
                rez.add(j);
            }
        }
        if (rez.size() > 1) {
            Collections.sort(rez, new Comparator<JaScheduleObject>() {
                @Override
                public int compare(JaScheduleObject o1, JaScheduleObject o2) {
                    return o1.getStartTimeInSeconds() - o2.getStartTimeInSeconds();
                }
            });
        }

        return rez;
    }

    /**
     * Sorts a copy of the events by day, then by start second within a day. For example, (2, 100),
     * (1, 500), (1, 200) become (1, 200), (1, 500), (2, 100). Returns null when j or its event
     * list is null.
     */
    public static ArrayList<JaAnnouncementEventObject> getSortedAnnouncementEvents(JaAnnouncementObject j) {
        if (j != null && j.getEvents() != null) {
            ArrayList<JaAnnouncementEventObject> rez = new ArrayList<JaAnnouncementEventObject>();
            rez.addAll(j.getEvents());

            Collections.sort(rez, new Comparator<JaAnnouncementEventObject>() {
                @Override
                public int compare(JaAnnouncementEventObject o1, JaAnnouncementEventObject o2) {
                    if (o1.getDayOfWeek() == o2.getDayOfWeek()) {
                        return o1.getStartTimeInSeconds() - o2.getStartTimeInSeconds();
                    } else {
                        return o1.getDayOfWeek() - o2.getDayOfWeek();
                    }
                }
            });

            return rez;
        }
        return null;
    }

    /**
     * Returns true at the first stored schedule that the static
     * JaScheduleObject.schedulesAreOverlapped reports as overlapping j. A null argument gives
     * false.
     */
    public boolean isScheduleOverlapsOthers(JaScheduleObject j) {
        if (j != null) {
            for (JaScheduleObject a : schedules) {
                if (JaScheduleObject.schedulesAreOverlapped(a, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A schedule with a matching id replaces the first such entry in place and keeps its position;
     * otherwise it is appended. The result is true in both cases and false only when the list or
     * the argument is null. Overlap is not checked here.
     */
    public boolean AddOrReplaceSchedule(JaScheduleObject jso) {
        boolean state = false;
        if (schedules == null || jso == null) {
            return state;
        }
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i).getId() == jso.getId()) {
                schedules.set(i, jso);
                schedules.trimToSize();
                state = true;
                break;
            }
        }
        if (state == false) {
            schedules.add(jso);
            state = true;
        }
        return state;
    }

    /**
     * Returns the live list, which saveToJSON serializes as it stands.
     */
    public ArrayList<DefinedButton> getDefinedButtons() {
        return definedButtons;
    }
}
