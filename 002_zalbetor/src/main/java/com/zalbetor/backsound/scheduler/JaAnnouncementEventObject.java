/*
 * Holds one trigger of an announcement as a seconds value plus a day number. It decides whether
 * that trigger fires now, formats it as a title, writes it to JSON and compares it with another
 * trigger. canTrigger checks the seconds, then the day, then the time against JaScheduleObject's
 * current values.
 */
package com.zalbetor.backsound.scheduler;

import org.json.JSONObject;

/**
 * Un eveniment de announcement clasa asta ii defineste data si ora declansarii
 * 
 *
 */
public class JaAnnouncementEventObject
{

    private int startTimeInSeconds;
    private int dayOfWeek;// conform din clasa JaScheduleObject
    /**
     * Tolerance used by canTrigger, in either direction: with a start of 3600, current values
     * 3599, 3600 and 3601 pass, while 3602 does not.
     */
    private static final int MAX_ERROR_TIME_DIFF = 1; //sec

    public JaAnnouncementEventObject()
    {
        startTimeInSeconds = JaScheduleObject.getCurrentTimeInIntSeconds();
        // -1 lies outside the 1..7 range that asTitle checks, so a default event shows "---" as
        // its day, and canTrigger passes only if getCurrentDoW also returns -1.
        dayOfWeek = -1;
    }

    public JaAnnouncementEventObject(int startTimeInSeconds, int dow)
    {
        this.startTimeInSeconds = startTimeInSeconds;
        dayOfWeek = dow;
    }

    public int getStartTimeInSeconds()
    {
        return startTimeInSeconds;
    }

    public void setStartTimeInSeconds(int startTimeInSeconds)
    {
        this.startTimeInSeconds = startTimeInSeconds;
    }

    public int getDayOfWeek()
    {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek)
    {
        this.dayOfWeek = dayOfWeek;
    }

    public boolean canTrigger()
    {
        // A seconds value that fails the validity check never fires, whatever the day.
        if (!JaScheduleObject.isIntSecondsValid(startTimeInSeconds))
        {
            return false;
        }
        if (JaScheduleObject.getCurrentDoW() != getDayOfWeek())
        {
            return false;
        }
        if (Math.abs(JaScheduleObject.getCurrentTimeInIntSeconds() - startTimeInSeconds) > MAX_ERROR_TIME_DIFF)
        {
            return false;
        }
        return true;
    }

    public String asTitle()
    {
        if (!JaScheduleObject.isIntSecondsValid(startTimeInSeconds))
        {
            return "--- --:--:--";
        }
        else if (getDayOfWeek() >= 1 && getDayOfWeek() <= 7)
        {
            return JaScheduleObject.dayName(getDayOfWeek()) + " " + JaScheduleObject.generateTimeFromIntSeconds(startTimeInSeconds);
        }
        // The time is valid but the day is outside 1..7, so the time is kept and "---" stands in
        // for the day name.
        return "--- " + JaScheduleObject.generateTimeFromIntSeconds(startTimeInSeconds);
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        // These keys are the ones JaAnnouncementObject.fromJSON reads back for entries that have
        // no triggerMode.
        json.put("triggerTime", startTimeInSeconds);
        json.put("triggerDay", dayOfWeek);
        return json;
    }

    public boolean isDuplicate(JaAnnouncementEventObject other)
    {
        if (other == null)
        {
            return false;
        }
        if (other.getDayOfWeek() != getDayOfWeek())
        {
            return false;
        }
        // Two events count as equal when both the day and the seconds match, the same pair that
        // JaAnnouncementObject compares elsewhere.
        return getStartTimeInSeconds() == other.getStartTimeInSeconds();
    }
}
