/*
 * Models one weekly playback slot for a room: a day of week (Calendar numbering 1 to 7), a start
 * and an end in seconds since midnight, a list of playlist names with a fallback, and volume,
 * shuffle and loop flags. Static helpers turn Calendar times and epoch milliseconds into seconds
 * of day, then split or format them. loadFromJSON reads the integer-day format that toJSON writes,
 * and also older records that carry a day array or a "type" key; it expands an older record into
 * one object per enabled day. Each loaded object must pass isScheduleValid, which can also change
 * it. schedulesAreOverlapped decides conflicts within a room and day.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JaScheduleObject implements Comparable<JaScheduleObject> {

    /**
     * Identity key: isEqualTo and the same-id exclusion in schedulesAreOverlapped compare only
     * this value.
     */
    private long id;
    /**
     * Index into Main.jaRoomInstances; -1 marks an unassigned room, which isScheduleValid rejects.
     */
    private int roomdId;
    private String title;
    /**
     * Both must lie from 0 to ZERO_HOUR - 1 to be valid; nothing requires the end to be later than
     * the start.
     */
    private int startTimeInSeconds, endTimeInSeconds;
    private int dayOfWeek; //CAL: 1 = Sunday, 2 = Monday, ..., 7 = Saturday
    /**
     * Copied into playlists when that list is or becomes empty and this name is longer than four
     * characters.
     */
    private String fallbackPlaylist;
    /**
     * Shared by reference with constructor callers and getter users; isScheduleValid and
     * removePlaylist change it in place.
     */
    private ArrayList<String> playlists;
    /**
     * Defaults to 100 when built empty or when "vol" is missing from JSON.
     */
    private int volume;
    private boolean shuffled;
    private boolean looped;
    //
    public final static int ZERO_HOUR = 24 * 60 * 60;

    /**
     * Creates a new instance of JaScheduleObject
     */
    public JaScheduleObject(long id, int roomid, String title, int st, int fn, int dow, String fallbacklist, ArrayList<String> pls, int vol, boolean shuffle, boolean l) {
        // Stores pls itself rather than a copy, so the caller's list and this object stay linked.
        this.id = id;
        this.roomdId = roomid;
        this.title = title;
        this.startTimeInSeconds = st;
        this.endTimeInSeconds = fn;
        this.dayOfWeek = dow;
        this.fallbackPlaylist = fallbacklist;
        this.playlists = pls;
        this.volume = vol;
        this.shuffled = shuffle;
        this.looped = l;
    }

    /**
     * Creates a new instance of JaScheduleObject
     */
    public JaScheduleObject() {
        // Millisecond clock as id: two objects made in the same millisecond get equal ids, and
        // isEqualTo and schedulesAreOverlapped then treat them as one schedule.
        this.id = System.currentTimeMillis();
        this.roomdId = -1;
        // The "ID: " prefix is what isScheduleValid looks for before it replaces the title with
        // the first playlist's name.
        this.title = "ID: " + Long.toString(this.id);
        this.startTimeInSeconds = 0;
        this.endTimeInSeconds = 0;
        // Zero lies outside 1 to 7, so the object fails isScheduleValid until a real day is set.
        this.dayOfWeek = 0; //fallback
        this.fallbackPlaylist = null;
        this.playlists = new ArrayList();
        this.volume = 100;
        this.shuffled = false;
        this.looped = false;
    }

    /**
     * Creates a new instance of JaScheduleObject
     */
    public JaScheduleObject(String tit) {
        this.id = System.currentTimeMillis();
        this.roomdId = -1;
        // The given title keeps its value during validation unless it happens to begin with "ID:
        // ".
        this.title = tit;
        this.startTimeInSeconds = 0;
        this.endTimeInSeconds = 0;
        this.dayOfWeek = 0; //fallback
        this.fallbackPlaylist = null;
        this.playlists = new ArrayList();
        this.volume = 100;
        this.shuffled = false;
        this.looped = false;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the roomdId
     */
    public int getRoomdId() {
        return roomdId;
    }

    /**
     * @param roomdId the roomdId to set
     */
    public void setRoomdId(int roomdId) {
        this.roomdId = roomdId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the startTimeInSeconds
     */
    public int getStartTimeInSeconds() {
        return startTimeInSeconds;
    }

    /**
     * @param startTimeInSeconds the startTimeInSeconds to set
     */
    public void setStartTimeInSeconds(int startTimeInSeconds) {
        this.startTimeInSeconds = startTimeInSeconds;
    }

    /**
     * @return the endTimeInSeconds
     */
    public int getEndTimeInSeconds() {
        return endTimeInSeconds;
    }

    /**
     * @param endTimeInSeconds the endTimeInSeconds to set
     */
    public void setEndTimeInSeconds(int endTimeInSeconds) {
        this.endTimeInSeconds = endTimeInSeconds;
    }

    /**
     * @return the dayOfWeek
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    /**
     * @param dayOfWeek the dayOfWeek to set
     */
    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * @return the fallbackPlaylist
     */
    public String getFallbackPlaylist() {
        return fallbackPlaylist;
    }

    /**
     * @param fallbackPlaylist the fallbackPlaylist to set
     */
    public void setFallbackPlaylist(String fallbackPlaylist) {
        this.fallbackPlaylist = fallbackPlaylist;
    }

    /**
     * @return the playlists
     */
    public ArrayList<String> getPlaylists() {
        // Returns the live list; changes made through it change this schedule.
        return playlists;
    }

    /**
     * @param playlists the playlists to set
     */
    public void setPlaylists(ArrayList<String> playlists) {
        this.playlists = playlists;
    }

    /**
     * @return the volume
     */
    public int getVolume() {
        return volume;
    }

    /**
     * @param volume the volume to set
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * @return the shuffled
     */
    public boolean isShuffled() {
        return shuffled;
    }

    /**
     * @param shuffled the shuffled to set
     */
    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    /**
     * @return the looped
     */
    public boolean isLooped() {
        return looped;
    }

    /**
     * @param looped the looped to set
     */
    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    public static int getCurrentDoW() {
        // Calendar built with Main.APPLOCALE and the default time zone, so the day follows the
        // machine's local clock.
        Calendar now = Calendar.getInstance(Main.APPLOCALE);
        // Calendar numbering: Sunday gives 1, Saturday gives 7.
        return now.get(Calendar.DAY_OF_WEEK);
    }

    public static int getCurrentTimeInIntSeconds() {
        Calendar now = Calendar.getInstance(Main.APPLOCALE);
        // E.g. 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
        return ((now.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (now.get(Calendar.MINUTE) * 60) + (now.get(Calendar.SECOND)));
    }

    public static int convertLongTimeDateToDow(long tm) {
        Calendar c = Calendar.getInstance(Main.APPLOCALE);
        c.setTimeInMillis(tm);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static int convertOldLongTimeDateToIntSeconds(long tm) {
        // Uses the default locale rather than Main.APPLOCALE; the Monday first-day setting affects
        // only week fields, so the result depends only on tm's local time of day.
        GregorianCalendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(new Date(tm));
        return (c.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (c.get(Calendar.MINUTE) * 60) + (c.get(Calendar.SECOND));
    }

    public static int convertLongTimeDateToIntSeconds(long tm) {
        // Drops the date part of an epoch millisecond value and keeps the local time of day in
        // seconds.
        Calendar c = Calendar.getInstance(Main.APPLOCALE);
        c.setTimeInMillis(tm);
        return (c.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (c.get(Calendar.MINUTE) * 60) + (c.get(Calendar.SECOND));
    }

    public static int convertDateToIntSeconds(Date d) {
        if (d != null) {
            Calendar c = Calendar.getInstance(Main.APPLOCALE);
            c.setTime(d);
            return (c.get(Calendar.HOUR_OF_DAY) * 60 * 60) + (c.get(Calendar.MINUTE) * 60) + (c.get(Calendar.SECOND));
        }
        // -1 is outside the valid range, so isIntSecondsValid rejects it.
        return -1;
    }

    public static int getSecondsFromIntSeconds(int scds) {
        // E.g. 3725: hours 1, remainder 125, minutes 2, returns 5; for non-negative input this
        // equals scds % 60.
        int tscds = scds;
        int hours = scds / (60 * 60);
        tscds -= (hours * 60 * 60);
        int minutes = tscds / 60;
        tscds -= (minutes * 60);
        return tscds;
    }

    public static int getMinutesFromIntSeconds(int scds) {
        int tscds = scds;
        int hours = scds / (60 * 60);
        tscds -= (hours * 60 * 60);
        // E.g. 3725 gives 2, the remainder under one hour divided by 60.
        return tscds / 60;
    }

    public static int getHoursFromIntSeconds(int scds) {
        // No wrap at midnight: 90000 gives 25.
        return scds / (60 * 60);
    }

    public static boolean isIntSecondsValid(int scds) {
        // ZERO_HOUR is 86400, so the latest valid value is 86399 and a slot cannot end exactly at
        // 24:00.
        return (scds >= 0 && scds < ZERO_HOUR); //00:00 - 23:59:59
    }

    public static String generateTimeFromIntSeconds(int scds) {
        if (isIntSecondsValid(scds)) {
            int tscds = scds;
            int hours = scds / (60 * 60);
            tscds -= (hours * 60 * 60);
            int minutes = tscds / 60;
            // Seconds are dropped: 50730 yields hours 14 and minutes 5, each passed through
            // Tools.leadingZero and then joined with a colon.
            return Tools.leadingZero(Integer.toString(hours)) + ":" + Tools.leadingZero(Integer.toString(minutes));
        } else {
            // Negative values and values of a full day or more show this placeholder.
            return "--:--";
        }
    }

    /**
     * Validates and also normalises: a schedule with no playlists may gain its fallback, and a
     * default "ID: " title may be replaced, even when a later check then returns false.
     */
    public static boolean isScheduleValid(JaScheduleObject jso) {
        //First check
        if (jso == null) {
            return false;
        }

        //Second check
        if (jso.getRoomdId() < 0) {
            return false;
        } else {
            // When the room list is not loaded, any non-negative room id passes.
            if (Main.jaRoomInstances != null && jso.getRoomdId() >= Main.jaRoomInstances.size()) {
                return false;
            }
        }

        //Third check
        if (jso.getPlaylists().size() < 1 && jso.getFallbackPlaylist() != null && jso.getFallbackPlaylist().length() > 4) {
            jso.getPlaylists().add(jso.getFallbackPlaylist());
        }
        if (jso.getTitle().indexOf("ID: ") == 0 && jso.getPlaylists().size() > 0) {
            // The title becomes the first playlist name without its last four characters,
            // upper-cased: "chill_mix" gives "CHILL".
            jso.setTitle(jso.getPlaylists().get(0).substring(0, jso.getPlaylists().get(0).length() - 4).toUpperCase());
        }
        // Start and end are tested separately; their order is not checked.
        if (!isIntSecondsValid(jso.getStartTimeInSeconds())) {
            return false;
        }
        if (!isIntSecondsValid(jso.getEndTimeInSeconds())) {
            return false;
        }

        //Fourth check
        if (jso.getDayOfWeek() < 1 || jso.getDayOfWeek() > 7) {
            // Accepts only Calendar day numbers, so the 0 set by the short constructors and the -1
            // from convertDayOfWeekIterationToDoW both fail.
            return false;
        }

        //Fifth check
        if (jso.getPlaylists().size() < 1) {
            // An empty playlist list is allowed only when a non-empty fallback name exists.
            if (jso.getFallbackPlaylist() == null || jso.getFallbackPlaylist().length() < 1) {
                return false;
            }
        }

        //All checks passed
        return true;
    }

    public static int getFirstDayOfWeek() {
        Calendar now = Calendar.getInstance(Main.APPLOCALE);
        int firstDayOfWeek = now.getFirstDayOfWeek();
        // Printed on every call, including each call made by convertDayOfWeekIterationToDoW.
        System.out.println("First day of week: " + JaScheduleObject.dayName(firstDayOfWeek));
        return firstDayOfWeek;
    }

    /**
     * Any value outside the seven Calendar day constants, including 0 and -1, yields "---".
     */
    public static String dayName(int dayConstant) {
        switch (dayConstant) {
            case Calendar.MONDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[327]); //Monday
            case Calendar.TUESDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[328]); //Tuesday
            case Calendar.WEDNESDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[329]); //Wednesday
            case Calendar.THURSDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[330]); //Thursday
            case Calendar.FRIDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[331]); //Friday
            case Calendar.SATURDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[332]); //Saturday
            case Calendar.SUNDAY:
                return Translator.TranslateString(PhrasesConstants.PHRASES[333]); //Sunday
            default:
                return "---";
        }
    }

    /**
     * Maps a position in a week that starts on the locale's first day to a Calendar day: with
     * Monday (2) first, 0 gives 2, 5 gives 7 and 6 wraps to 1 (Sunday).
     */
    public static int convertDayOfWeekIterationToDoW(int itt) {
        if (itt >= 0 && itt < 7) {
            int curr = getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                if (itt == i) {
                    return curr;
                } else {
                    curr += 1;
                    if (curr > 7) {
                        curr = 1;
                    }
                }
            }
            return -1;
        } else {
            // Out-of-range positions give -1, which isScheduleValid rejects as a day.
            return -1;
        }
    }

    public static String generateIntervalString(JaScheduleObject j) {
        // isScheduleValid runs for its verdict but may also change j's title and playlists; a
        // valid slot prints as the day name followed by, e.g., "08:00 - 12:30".
        if (j != null && isScheduleValid(j)) {
            return dayName(j.getDayOfWeek()) + " " + generateTimeFromIntSeconds(j.getStartTimeInSeconds()) + " - " + generateTimeFromIntSeconds(j.getEndTimeInSeconds());
        } else {
            // Null or invalid schedules get translated phrase 537 instead of an interval.
            return Translator.TranslateString(PhrasesConstants.PHRASES[537]);
        }
    }

    /**
     * Returns zero to seven validated objects for one JSON record; an empty list means the record
     * was not a schedule, was invalid, or failed to parse.
     */
    public static ArrayList<JaScheduleObject> loadFromJSON(JSONObject json) {
        ArrayList<JaScheduleObject> rez = new ArrayList();

        if (json != null) {
            // One template object gathers the fields; the older path copies it once per day, and
            // the newer path returns it as is.
            JaScheduleObject jso = new JaScheduleObject();
            boolean isOldSchedule = false;

            try {
                //Set isOldSchedule
                if (json.has("dow")) {
                    // An array under "dow" marks the older per-day format; an integer marks the
                    // format written by toJSON.
                    isOldSchedule = json.get("dow") instanceof JSONArray; //New schedule saved as Integer (dow=1...7)
                } else if (json.has("type")) {
                    isOldSchedule = true;
                    // Mutates the caller's JSON object: a record with only "type" gets a
                    // seven-element all-ones "dow" array, so the older path enables every day.
                    JSONArray arr = new JSONArray();
                    for (int dw = 0; dw < 7; dw++) {
                        arr.put(1);
                    }
                    json.put("dow", arr); //old schedule type: enable every day
                } else {
                    return rez; //neither "dow" nor "type": not a schedule
                }

                //Id
                if (json.has("id")) {
                    jso.setId(json.getLong("id"));
                } else {
                    jso.setId(System.currentTimeMillis());
                }

                //Room ID
                if (json.has("roomID")) {
                    jso.setRoomdId(json.getInt("roomID"));
                } else {
                    jso.setRoomdId(-1);
                }

                //Title
                if (json.has("title")) {
                    // Without a "title" key the default "ID: ..." title remains and may be
                    // replaced during validation.
                    jso.setTitle(json.get("title").toString());
                }

                //Start
                if (json.has("start")) {
                    // A Long value is treated as an epoch millisecond timestamp and reduced to its
                    // local time of day.
                    if (json.get("start") instanceof Long) {
                        jso.setStartTimeInSeconds(convertLongTimeDateToIntSeconds(json.getLong("start")));
                    } else if (json.get("start") instanceof Integer) {
                        // In the newer format an Integer is already seconds since midnight; in the
                        // older format it is treated as milliseconds and converted with the
                        // default-locale calendar.
                        if (!isOldSchedule) {
                            jso.setStartTimeInSeconds(json.getInt("start"));
                        } else {
                            jso.setStartTimeInSeconds(convertOldLongTimeDateToIntSeconds(json.getLong("start")));
                        }
                    } else {
                        // Any other value type, such as a string or a decimal, falls back to
                        // midnight (0).
                        jso.setStartTimeInSeconds(0);
                    }
                } else {
                    jso.setStartTimeInSeconds(0);
                }

                //End
                if (json.has("end")) {
                    // Decoded the same way as "start".
                    if (json.get("end") instanceof Long) {
                        jso.setEndTimeInSeconds(convertLongTimeDateToIntSeconds(json.getLong("end")));
                    } else if (json.get("end") instanceof Integer) {
                        if (!isOldSchedule) {
                            jso.setEndTimeInSeconds(json.getInt("end"));
                        } else {
                            jso.setEndTimeInSeconds(convertOldLongTimeDateToIntSeconds(json.getLong("end")));
                        }
                    } else {
                        jso.setEndTimeInSeconds(0);
                    }
                } else {
                    jso.setEndTimeInSeconds(0);
                }

                //Fallback
                if (json.has("fallback")) {
                    jso.setFallbackPlaylist((json.get("fallback") != null ? json.get("fallback").toString() : null));
                } else {
                    jso.setFallbackPlaylist(null);
                }

                //Playlists
                if (json.has("playlists")) {
                    // Expects names joined by "|", as toJSON writes them; without the key the list
                    // stays the empty one from the constructor.
                    jso.setPlaylists(Tools.parseString(json.get("playlists").toString(), "|"));
                }

                //Volume
                if (json.has("vol")) {
                    // getInt throws JSONException for a non-numeric value, which aborts the whole
                    // record at the catch below.
                    jso.setVolume(json.getInt("vol"));
                } else {
                    jso.setVolume(100);
                }

                //Shuffle
                if (json.has("shuffled")) {
                    jso.setShuffled(json.getBoolean("shuffled"));
                } else {
                    jso.setShuffled(false);
                }

                //Loop
                if (json.has("looped")) {
                    jso.setLooped(json.getBoolean("looped"));
                } else {
                    jso.setLooped(false);
                }

                //Day of Week
                if (isOldSchedule) {
                    // Each positive array entry yields its own copy. Its id is the current
                    // millisecond plus the index, so copies from one call differ. Its playlist
                    // list is fresh, so validating one copy cannot change another. The index
                    // becomes a day through convertDayOfWeekIterationToDoW, e.g. [1,0,0,0,0,1,1]
                    // with Monday first gives Monday, Saturday and Sunday.
                    JSONArray dowarr = json.getJSONArray("dow");
                    for (int i = 0; i < dowarr.length(); i++) {
                        if (dowarr.getInt(i) > 0) {
                            rez.add(new JaScheduleObject(System.currentTimeMillis() + i,
                                    jso.getRoomdId(),
                                    jso.getTitle(),
                                    jso.getStartTimeInSeconds(),
                                    jso.getEndTimeInSeconds(),
                                    convertDayOfWeekIterationToDoW(i),
                                    jso.getFallbackPlaylist(),
                                    new ArrayList<String>(jso.getPlaylists()),
                                    jso.getVolume(),
                                    jso.isShuffled(),
                                    jso.isLooped())
                            );
                            //Ensure validation of schedule
                            if (!isScheduleValid(rez.get(rez.size() - 1))) {
                                // Entries past index 6 get day -1 and are dropped here, along with
                                // any other invalid copy.
                                rez.remove(rez.size() - 1);
                                rez.trimToSize();
                            }
                        }
                    }
                } else {
                    // A newer record keeps the template, with the id read from the JSON, unlike
                    // the older path.
                    if (json.get("dow") instanceof Integer) {
                        jso.setDayOfWeek(json.getInt("dow"));
                        //Ensure validation of schedule
                        if (isScheduleValid(jso)) {
                            rez.add(jso);
                        }
                    } else {
                        // A "dow" that is neither an array nor an integer gives day 0, which
                        // validation always rejects, so nothing is added.
                        jso.setDayOfWeek(0);
                        //Ensure validation of schedule
                        if (isScheduleValid(jso)) {
                            rez.add(jso);
                        }
                    }
                }
            } catch (JSONException e) {
                // Parsing stops at the first type error; in the older path, copies added before
                // the error are still returned.
                e.printStackTrace();
            }
        }

        return rez;
    }

    /**
     * Writes the newer format: start and end as seconds and dow as a single integer, so
     * loadFromJSON reads the result back without the older conversions.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        //ID
        json.put("id", this.getId());
        json.put("title", this.getTitle());
        json.put("roomID", this.getRoomdId());
        json.put("start", this.getStartTimeInSeconds());
        json.put("end", this.getEndTimeInSeconds());
        json.put("vol", this.getVolume());
        json.put("looped", this.isLooped());
        json.put("shuffled", this.isShuffled());
        if (this.fallbackPlaylist != null) {
            json.put("fallback", this.fallbackPlaylist);
        } else {
            // A null fallback is stored as an empty string and is read back as "" rather than
            // null; isScheduleValid treats both alike.
            json.put("fallback", "");
        }
        StringBuilder sb = new StringBuilder();
        // Each name is followed by "|", so ["a","b"] becomes "a|b|" and an empty list becomes "".
        for (String s : this.playlists) {
            sb.append(s);
            sb.append("|");
        }
        json.put("playlists", sb.toString());
        json.put("dow", this.getDayOfWeek());
        return json;
    }

    public boolean interferesWith(JaScheduleObject s) {
        return schedulesAreOverlapped(this, s);
    }

    /**
     * Two schedules conflict only in the same room, on the same day, with different ids and with
     * overlapping half-open intervals.
     */
    public static boolean schedulesAreOverlapped(JaScheduleObject a, JaScheduleObject b) {
        if (a != null && b != null) {
            if (a.getRoomdId() != b.getRoomdId()) {
                return false;
            }
            if (a.getDayOfWeek() != b.getDayOfWeek()) {
                return false;
            }
            // Equal ids count as the same schedule, so an object never conflicts with itself or
            // with a copy from duplicateSchedule.
            if (a.getId() == b.getId()) {
                return false;
            }

            //Overlap test: each starts before the other ends
            if ( (a.getStartTimeInSeconds() <  b.getEndTimeInSeconds())
            &&   (a.getEndTimeInSeconds() > b.getStartTimeInSeconds())  ) {
                // Touching slots do not conflict: 08:00–10:00 and 10:00–12:00 give 36000 < 36000,
                // which is false.
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Names of four characters or fewer are ignored and return false; otherwise only the first
     * equal entry is removed, and the result reports whether one was.
     */
    public boolean removePlaylist(String pll) {
        boolean state = false;
        if (pll != null && pll.length() > 4) {
            state = playlists.remove(pll);
            playlists.trimToSize();
            // If removal empties the list, a fallback longer than four characters is put back, so
            // in that case the list is not left empty.
            if (playlists.size() < 1 && fallbackPlaylist != null && fallbackPlaylist.length() > 4) {
                playlists.add(fallbackPlaylist);
            }
        }
        return state;
    }

    /**
     * Orders same-room schedules by time only, ignoring the day of week. It returns 1 when this
     * starts after o ends and -1 when it ends before o starts. It returns 0 for overlapping or
     * touching slots, different rooms or a null argument.
     */
    @Override
    public int compareTo(JaScheduleObject o) {
        int rez = 0;
        if (o != null) {
            if (o.getRoomdId() == this.roomdId) {
                // E.g. this 10:00–11:00 against o 08:00–09:00: 36000 > 32400, so 1.
                if (this.startTimeInSeconds > o.getEndTimeInSeconds()) {
                    rez = 1;
                } else if (this.endTimeInSeconds < o.getStartTimeInSeconds()) {
                    rez = -1;
                }
            }
        }
        return rez;
    }

    /**
     * Equality by id alone; other fields may differ.
     */
    public boolean isEqualTo(JaScheduleObject s) {
        if (s == null) {
            return false;
        }
        return s.getId() == this.getId();
    }

    /**
     * Checks the fallback first, then each playlist in order, and returns true at the first one
     * that PlaylistObject reports as having songs.
     */
    public boolean hasSongs() {
        if (this.getFallbackPlaylist() != null && !this.getFallbackPlaylist().isEmpty()
        && PlaylistObject.getPlaylistSongsCount(this.getFallbackPlaylist()) > 0)  {
            return true;
        } else
        if (this.getPlaylists() != null && this.getPlaylists().size() > 0) {
            for (String pll : this.getPlaylists()) {
                if (PlaylistObject.getPlaylistSongsCount(pll) > 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The copy keeps the same id, so isEqualTo and schedulesAreOverlapped treat it as the
     * original; its playlist list is copied, so editing one leaves the other unchanged.
     */
    public static JaScheduleObject duplicateSchedule(JaScheduleObject jso) {
        if (jso != null) {
            ArrayList<String> plls = new ArrayList();
            if (jso.getPlaylists() != null) {
                plls.addAll(jso.getPlaylists());
            }
            return new JaScheduleObject(jso.getId(),jso.getRoomdId(),jso.getTitle(),jso.getStartTimeInSeconds(),jso.getEndTimeInSeconds(),jso.getDayOfWeek(),
                                        jso.getFallbackPlaylist(),plls,jso.getVolume(),jso.isShuffled(),jso.isLooped());
        }

        // Null input gives null.
        return null;
    }

}
