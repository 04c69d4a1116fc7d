/*
 * Holds one playback schedule for a room: its time span, repeat type, weekday list, playlists with
 * an optional fallback, volume and loop and shuffle flags. loadFromJSON and saveToJSON convert it
 * to and from a JSON object in which the playlists are a single "|"-separated string. compareTo
 * orders schedules of the same room by their full start and end timestamps. interferesWith decides
 * whether two schedules of the same room collide, comparing time of day, weekdays or full
 * timestamps depending on the other schedule's type. removePlaylist keeps the playlist list from
 * ending up empty while a fallback playlist is still set.
 */
package com.zalbetor.backsound.components.objects.configs;

import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Schedule implements Comparable<Schedule> {
    /**
     * Identity used by isEqualTo; it defaults to the creation time in milliseconds, so two
     * schedules made in the same millisecond share an id.
     */
    private long _id;
    private int roomID;
    private AppConfig.SCHEDULE_TYPE type;
    private ArrayList<Integer> dow; //days of week [if type=WEEKLY]

    /**
     * Millisecond timestamps. interferesWith uses only their time of day for interval, daily and
     * weekly schedules and the full values otherwise, while compareTo always uses the full values.
     */
    private long startPoint;
    private long endPoint;
    private ArrayList<String> playlists;
    private int volume;
    private boolean looped;
    private boolean shuffled;
    /**
     * Null means no fallback; when set, it becomes the sole entry of playlists whenever that list
     * would otherwise be empty.
     */
    private String fallbackPlaylist;

    /**
     * Defaults: room 0, weekly, full volume, looped, not shuffled, empty lists and no fallback.
     */
    public Schedule() {
        roomID = 0;
        type = AppConfig.SCHEDULE_TYPE.WEEKLY;
        startPoint = 0;
        endPoint = 0;
        volume = 100;
        playlists = new ArrayList<>();
        dow = new ArrayList<>();
        _id = System.currentTimeMillis();
        fallbackPlaylist = null;
        looped = true;
        shuffled = false;
    }

    /**
     * Leaves looped and shuffled false and the fallback null, unlike the no-argument constructor,
     * and stores the given lists as passed.
     */
    public Schedule(long id, int roomID, AppConfig.SCHEDULE_TYPE type, long startPoint, long endPoint, ArrayList<String> playlists, int volume, ArrayList<Integer> dow) {
        this._id = id;
        this.roomID = roomID;
        this.type = type;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.playlists = playlists;
        this.volume = volume;
        this.dow = dow;
    }

    /**
     * Compares only ids, so schedules with different settings but the same id count as equal.
     */
    public boolean isEqualTo(Schedule s) {
        return s.getId() == this.getId();
    }

    public long getId() {
        return _id;
    }

    public void setId(long _id) {
        this._id = _id;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public AppConfig.SCHEDULE_TYPE getType() {
        return type;
    }

    public void setType(AppConfig.SCHEDULE_TYPE type) {
        this.type = type;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }

    public long getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(long endPoint) {
        this.endPoint = endPoint;
    }

    public ArrayList<String> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<String> playlists) {
        this.playlists = playlists;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public ArrayList<Integer> getDow() {
        return dow;
    }

    public void setDow(ArrayList<Integer> dow) {
        this.dow = dow;
    }

    public boolean isLooped() {
        return looped;
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    public void setShuffled(boolean shuffled) {
        this.shuffled = shuffled;
    }

    public String getFallbackPlaylist() {
        return fallbackPlaylist;
    }

    public void setFallbackPlaylist(String fallbackPlaylist) {
        this.fallbackPlaylist = fallbackPlaylist;
    }

    /**
     * Returns true if pll matched the fallback or any entry. A null name or one of four characters
     * or fewer changes nothing and returns false.
     */
    public boolean removePlaylist(String pll) {
        boolean state = false;
        if (pll != null && pll.length() > 4) {
            if (fallbackPlaylist != null) {
                // The match ignores case, and clearing the fallback here means it is not re-added
                // below.
                if (fallbackPlaylist.equalsIgnoreCase(pll)) {
                    fallbackPlaylist = null;
                    state = true;
                }
            }
            if (playlists != null && playlists.size() > 0) {
                for (int i = 0; i < playlists.size(); i++) {
                    if (pll.equalsIgnoreCase(playlists.get(i))) {
                        playlists.remove(i);
                        playlists.trimToSize();
                        // Resetting to -1 makes the loop restart at index 0 after the increment,
                        // so every case-insensitive duplicate is removed.
                        i = -1;
                        state = true;
                    }
                }
            }
            // Example: playlists ["a.bpl"] with fallback "b.bpl"; removing "a.bpl" empties the
            // list, which then becomes ["b.bpl"].
            if (playlists == null || playlists.size() < 1) {
                if (fallbackPlaylist != null) {
                    playlists = new ArrayList<>();
                    playlists.add(fallbackPlaylist);
                }
            }
        }
        return state;
    }

    /**
     * Returns false on null or when a required key (type, roomID, start, end, playlists) is
     * missing or malformed; fields assigned before the failing key stay changed.
     */
    public boolean loadFromJSON(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("id")) {
                    this._id = json.getLong("id");
                } else {
                    this._id = System.currentTimeMillis();
                }
                if (json.has("looped")) {
                    looped = json.getBoolean("looped");
                } else {
                    looped = true;
                }
                if (json.has("shuffled")) {
                    shuffled = json.getBoolean("shuffled");
                } else {
                    shuffled = false;
                }

                if (json.has("fallback")) {
                    fallbackPlaylist = json.get("fallback").toString();
                } else {
                    fallbackPlaylist = null;
                }

                // dow is cleared first, so a missing "dow" key yields an empty list, which matches
                // saveToJSON omitting the key for an empty list.
                dow.clear();
                if (json.has("dow")) {
                    JSONArray dowarr = json.getJSONArray("dow");
                    for (int i = 0; i < dowarr.length(); i++) {
                        dow.add(dowarr.getInt(i));
                    }
                }

                // The stored name must match an enum constant exactly; otherwise valueOf throws
                // and the method returns false.
                type = AppConfig.SCHEDULE_TYPE.valueOf(json.getString("type"));
                roomID = json.getInt("roomID");
                startPoint = json.getLong("start");
                endPoint = json.getLong("end");
                if (json.has("vol")) {
                    volume = json.getInt("vol");
                } else {
                    volume = 100;
                }
                String playlistsString = json.getString("playlists");
                // Split on "|", the separator that saveToJSON appends after each name.
                playlists = Tools.parseString(playlistsString, "|");

                if (fallbackPlaylist != null) {
                    if (playlists == null || playlists.size() < 1) {
                        playlists = new ArrayList<>();
                        playlists.add(fallbackPlaylist);
                    }
                }

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes every field; a null fallback is written as "" and dow is omitted when empty.
     */
    public JSONObject saveToJSON() {
        JSONObject json = new JSONObject();
        json.put("id", this.getId());
        json.put("type", this.getType().name());
        json.put("roomID", this.getRoomID());
        json.put("start", this.getStartPoint());
        json.put("end", this.getEndPoint());
        json.put("vol", this.getVolume());
        json.put("looped", this.isLooped());
        json.put("shuffled", this.isShuffled());
        if (fallbackPlaylist != null) {
            json.put("fallback", fallbackPlaylist);
        } else {
            json.put("fallback", "");
        }

        StringBuilder sb = new StringBuilder();
        // Each name is followed by "|", so ["a","b"] becomes "a|b|".
        for (String s : playlists) {
            sb.append(s);
            sb.append("|");
        }

        json.put("playlists", sb.toString());

        if (dow.size() > 0) {
            JSONArray dowarr = new JSONArray();
            for (int i : dow) {
                dowarr.put(i);
            }
            json.put("dow", dowarr);
        }

        return json;
    }

    @Override
    public int compareTo(Schedule o) {
        int rez = 0;
        if (o != null && o.getRoomID() == this.roomID) {
            if (startPoint > o.getEndPoint()) {
                rez = 1;
            } else if (endPoint < o.getStartPoint()) {
                rez = -1;
            }
        }
        return rez;
    }

    /**
     * Seconds since midnight of the given epoch millis in the calendar from
     * Tools.getCurrentCalendar; 14:30:15 gives 14*3600+30*60+15 = 52215.
     */
    public static long getTimeToLong(long tme) {
        Calendar c = Tools.getCurrentCalendar();
        c.setTime(new Date(tme));
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /**
     * Only the other schedule's type chooses the rule. Schedules of different rooms, or a null
     * argument, never interfere.
     */
    public boolean interferesWith(Schedule s) {
        boolean rez = false;
        if (s != null) {
            if (this.roomID != s.getRoomID()) return false;

            //compare only the time of day, in seconds
            long ots = Schedule.getTimeToLong(this.getStartPoint());
            long ote = Schedule.getTimeToLong(this.getEndPoint());
            long sts = Schedule.getTimeToLong(s.getStartPoint());
            long ste = Schedule.getTimeToLong(s.getEndPoint());

            switch (s.getType()) {
                case INTERVAL:
                    // Spans are half-open, so an end equal to the other's start is not a clash.
                    // Example: 09:00–10:00 against 10:00–11:00 is 32400..36000 against
                    // 36000..39600, which gives false.
                    rez = (ots >= sts && ots < ste) || (ote > sts && ote <= ste) || (ots < sts && ote > ste);
                    break;
                case DAILY:
                    rez = (ots >= sts && ots < ste) || (ote > sts && ote <= ste) || (ots < sts && ote > ste);
                    break;
                case WEEKLY:
                    rez = (ots >= sts && ots < ste) || (ote > sts && ote <= ste) || (ots < sts && ote > ste);
                    if (rez) {
                        rez = false;
                        // Weekly schedules also need at least one weekday in common, so an empty
                        // dow on either side yields false.
                        for (int day : dow) {
                            for (int otherDay : s.dow) {
                                if (day == otherDay) {
                                    rez = true;
                                    break;
                                }
                            }
                            if (rez) break;
                        }
                    }
                    break;
                case MONTHLY:
                    // Monthly and any other types compare the full timestamps, so the date counts
                    // as well as the time.
                    rez = (startPoint >= s.getStartPoint() && startPoint < s.getEndPoint()) || (endPoint > s.getStartPoint() && endPoint <= s.getEndPoint()) || (startPoint < s.getStartPoint() && endPoint > s.getEndPoint());
                    break;
                default:
                    rez = (startPoint >= s.getStartPoint() && startPoint < s.getEndPoint()) || (endPoint > s.getStartPoint() && endPoint <= s.getEndPoint()) || (startPoint < s.getStartPoint() && endPoint > s.getEndPoint());
                    break;
            }
        }
        return rez;
    }
}
