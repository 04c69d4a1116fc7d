/*
 * Groups a room index, a sound source and a list of weekly trigger events into one announcement,
 * and handles its JSON round trip, its trigger check and comparisons with other announcements.
 * fromJSON builds events in two ways: entries carrying triggerMode are expanded from a timestamp
 * into per-day or per-hour events, while other entries are read as seconds plus a day number and
 * kept only if valid. mustTrigger asks each event in turn. removeDuplicates and the interference
 * checks all compare events by the same day-and-seconds pair.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Un announcement tine minte toate declansarile sale
 * 
 *
 */
public class JaAnnouncementObject
{

    /**
     * Defaults to the creation time in milliseconds, so two announcements created in the same
     * millisecond get the same id.
     */
    private long id;
    /**
     * Index into Main.jaRoomInstances; -1 means no room, and asTitle then shows "---" for it.
     */
    private int roomdId;
    private SoundSource soundSource;
    /**
     * The full constructor and setEvents store the list object that is passed in, and getEvents
     * hands out that same object.
     */
    private ArrayList<JaAnnouncementEventObject> events;

    public JaAnnouncementObject()
    {
        id = System.currentTimeMillis();
        roomdId = -1;
        soundSource = null;
        events = new ArrayList<JaAnnouncementEventObject>();
    }

    public JaAnnouncementObject(long id, int roomdId, SoundSource soundSource, ArrayList<JaAnnouncementEventObject> events)
    {
        this.id = id;
        this.roomdId = roomdId;
        this.soundSource = soundSource;
        this.events = events;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getRoomdId()
    {
        return roomdId;
    }

    public void setRoomdId(int roomdId)
    {
        this.roomdId = roomdId;
    }

    public SoundSource getSoundSource()
    {
        return soundSource;
    }

    public void setSoundSource(SoundSource soundSource)
    {
        this.soundSource = soundSource;
    }

    public ArrayList<JaAnnouncementEventObject> getEvents()
    {
        return events;
    }

    public void setEvents(ArrayList<JaAnnouncementEventObject> events)
    {
        this.events = events;
    }

    public String asTitle()
    {
        String dts = "---";

        // The bounds check keeps a -1 or out-of-range room index away from get, so the room part
        // falls back to "---".
        if (Main.jaRoomInstances != null && roomdId >= 0 && roomdId < Main.jaRoomInstances.size())
        {
            dts = Main.jaRoomInstances.get(roomdId).getRoomName();
        }
        dts += " | ";
        // The title is the room name, a separator, then the sound file name in upper case, for
        // example "HALL | BELL.MP3".
        if (soundSource != null && soundSource.asFile() != null)
        {
            dts += soundSource.asFile().getName().toUpperCase();
        }
        else
        {
            dts += "---";
        }
        return dts;
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("roomID", roomdId);
        // When there is no source the sound key is left out entirely, and fromJSON then leaves the
        // sound null.
        if (soundSource != null)
        {
            json.put("sound", soundSource.toJSON());
        }

        JSONArray jsa = new JSONArray();
        if (events != null)
        {
            for (JaAnnouncementEventObject ae : events)
            {
                jsa.put(ae.toJSON());
            }
        }
        // The events key is always written, as an empty array when the list is null or empty.
        json.put("events", jsa);
        return json;
    }

    public static JaAnnouncementObject fromJSON(JSONObject json)
    {
        // Starting from a default object means missing keys keep the defaults: room -1, no sound,
        // an empty event list.
        JaAnnouncementObject announcement = new JaAnnouncementObject();
        // Any exception stops reading and returns whatever was filled in so far, so an
        // announcement may come back with only some of its events.
        try
        {
            if (json != null)
            {
                if (json.has("id"))
                {
                    announcement.setId(json.getLong("id"));
                }
                else
                {
                    announcement.setId(System.currentTimeMillis());
                }
                if (json.has("roomID"))
                {
                    announcement.setRoomdId(json.getInt("roomID"));
                }
                if (json.has("sound"))
                {
                    announcement.setSoundSource(SoundSource.fromJSON(json.getJSONObject("sound")));
                }
                if (json.has("events"))
                {
                    JSONArray jsa = json.getJSONArray("events");
                    for (int i = 0; i < jsa.length(); i++)
                    {
                        JSONObject evt = jsa.getJSONObject(i);
                        if (evt != null)
                        {
                            // Entries of this kind store a full millisecond timestamp and a repeat
                            // mode, and are turned into explicit day-and-seconds events here.
                            if (evt.has("triggerMode"))//backwards compatibility
                            {
                                // valueOf throws for an unknown mode name, which lands in the
                                // catch below and ends the whole parse.
                                AppConfig.ANNOUNCEMENT_TYPE tip = AppConfig.ANNOUNCEMENT_TYPE.valueOf(evt.get("triggerMode").toString());
                                Calendar c = new GregorianCalendar();
                                c.setFirstDayOfWeek(Calendar.MONDAY);
                                // Only the hour, minute and second of the timestamp are used, read
                                // in the calendar's default time zone.
                                c.setTime(new Date(evt.getLong("triggerTime")));
                                int mins = c.get(Calendar.MINUTE);
                                int secs = c.get(Calendar.SECOND);
                                int hours = c.get(Calendar.HOUR_OF_DAY);
                                // Seconds past the hour: 10:15:30 gives root 15*60+30 = 930, and a
                                // daily start of 10*3600+930 = 36930.
                                int root = (mins * 60 + secs);
                                // A mode that has no case below adds no events.
                                switch (tip)
                                {
                                    case HOURLY:
                                        // Hourly expands to 7 days times 24 hours, giving 168
                                        // events, each root seconds past its hour.
                                        for (int zile = 1; zile < 8; zile++)
                                        {
                                            for (int ore = 0; ore < 24; ore++)
                                            {
                                                announcement.events.add(new JaAnnouncementEventObject(ore * 3600 + root, zile));
                                            }
                                        }
                                        break;
                                    case DAILY:
                                        // Daily gives one event for each day number 1 to 7, all at
                                        // the same time.
                                        for (int zile = 1; zile < 8; zile++)
                                        {
                                            announcement.events.add(new JaAnnouncementEventObject(hours * 3600 + root, zile));
                                        }
                                        break;
                                    case WEEKLY:
                                        // Weekly gives a single event, on the day converted from
                                        // the timestamp.
                                        announcement.events.add(new JaAnnouncementEventObject(hours * 3600 + root, JaScheduleObject.convertLongTimeDateToDow(evt.getLong("triggerTime"))));
                                        break;
                                }
                            }
                            else
                            {
                                // Missing keys become -1, which the check below rejects, so
                                // incomplete entries are dropped instead of stored.
                                JaAnnouncementEventObject jaeo = new JaAnnouncementEventObject(evt.has("triggerTime") ? evt.getInt("triggerTime") : -1, evt.has("triggerDay") ? evt.getInt("triggerDay") : -1);
                                if (JaScheduleObject.isIntSecondsValid(jaeo.getStartTimeInSeconds()) && jaeo.getDayOfWeek() > 0 && jaeo.getDayOfWeek() <= 7)
                                {
                                    announcement.events.add(jaeo);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();;
        }
        return announcement;
    }

    /**
     * Verifica daca trebuie declansat acest announcement
     *
     * @return true daca macar un eveniment poate fi declansat acum
     */
    public boolean mustTrigger()
    {
        // Returns on the first event whose canTrigger passes; a null or empty list never triggers.
        if (events != null && events.size() > 0)
        {
            for (JaAnnouncementEventObject ae : events)
            {
                if (ae.canTrigger())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean interferesWithAnotherAnnouncement(JaAnnouncementObject other)
    {
        if (other == null)
        {
            return false;
        }
        //verifica id-ul blocului
        if (getId() == other.getId())
        {
            // An announcement with the same id is treated as itself, so it never interferes with
            // its own copy.
            return false;
        }
        //verifica roomID
        if (other.getRoomdId() != getRoomdId())
        {
            // Announcements in different rooms never interfere, even when their times are
            // identical.
            return false;
        }
        //verifica eventurile
        for (JaAnnouncementEventObject jj : events)
        {
            for (JaAnnouncementEventObject jj2 : other.getEvents())
            {
                // One shared day-and-seconds pair is enough; with n and m events this makes up to
                // n*m comparisons.
                if (jj2.getDayOfWeek() == jj.getDayOfWeek() && jj2.getStartTimeInSeconds() == jj.getStartTimeInSeconds())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsAnnouncementEvent(JaAnnouncementEventObject other)
    {
        if (other == null)
        {
            return false;
        }
        for (JaAnnouncementEventObject jj : events)
        {
            // Null entries in the list are skipped.
            if (jj != null && jj.getDayOfWeek() == other.getDayOfWeek() && jj.getStartTimeInSeconds() == other.getStartTimeInSeconds())
            {
                return true;
            }
        }
        return false;
    }

    public void removeDuplicates()
    {
        for (int i = 0; i < events.size(); i++)
        {
            for (int j = 0; j < events.size(); j++)
            {
                // Of each pair of equal events, the copy at j is the one removed, so one of each
                // survives: [A, B, A] becomes [A, B].
                if (j != i && events.get(i).isDuplicate(events.get(j)))
                {
                    //ste un duplicat ;-(
                    events.remove(j);
                    events.trimToSize();
                    // Removing an element shifts later indices, so the scan restarts from the
                    // beginning; -1 plus the loop increment gives 0.
                    i = -1;
                    break;
                }
            }
        }
    }

}
