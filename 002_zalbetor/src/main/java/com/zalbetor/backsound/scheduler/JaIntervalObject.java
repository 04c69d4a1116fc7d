/*
 * Describes a time range as start and end seconds plus a seven-slot on/off list of days, ordered
 * from the first day of week that JaScheduleObject reports. The two import methods fill it from a
 * schedule or from an announcement event by mapping a day number 1..7 to a slot.
 * generateIntervalString turns the slots back into day names for display, and
 * convertDowsToActualDoWIds turns them back into day numbers.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.Main;

import java.util.ArrayList;

public class JaIntervalObject
{

    private int startTime = 0;
    private int endTime = 0;
    /**
     * Slot i holds 1 for an active day and 0 otherwise; slot 0 is the first day of week, not a
     * fixed weekday.
     */
    private ArrayList<Integer> dows = new ArrayList<Integer>();

    public JaIntervalObject()
    {
        // A new object starts with seven zero slots, so set(v, 1) with v in 0..6 stays in range.
        resetDows();
    }

    public void resetDows()
    {
        dows.clear();
        for (int i = 0; i < 7; i++)
        {
            dows.add(0);
        }
    }

    public int getStartTime()
    {
        return startTime;
    }

    public void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public void setEndTime(int endTime)
    {
        this.endTime = endTime;
    }

    public ArrayList<Integer> getDows()
    {
        return dows;
    }

    public void setDows(ArrayList<Integer> dows)
    {
        this.dows = dows;
    }

    /**
     * Genereaza textul intervalului: zilele active urmate de ora de start si
     * ora de sfarsit
     *
     * @param j intervalul
     * @return textul intervalului
     */
    public static String generateIntervalString(JaIntervalObject j)
    {
        String rez = "";
        for (int i = 0; i < j.getDows().size(); i++)
        {
            if (j.getDows().get(i) > 0)
            {
                // Any positive slot value counts as active, and the slot index is mapped back to a
                // day before indexing WEEKDAYS.
                rez += Main.WEEKDAYS[JaScheduleObject.convertDayOfWeekIterationToDoW(i)] + " ";
            }
        }
        rez += JaScheduleObject.generateTimeFromIntSeconds(j.getStartTime()) + "-" + JaScheduleObject.generateTimeFromIntSeconds(j.getEndTime());

        return rez;
    }

    public void importIntervalFromSchedule(JaScheduleObject j)
    {
        // Clearing first means an import marks exactly one day, or none when the day number is
        // outside 1..7.
        resetDows();
        setStartTime(j.getStartTimeInSeconds());
        setEndTime(j.getEndTimeInSeconds());
        if (j.getDayOfWeek() > 0 && j.getDayOfWeek() <= 7)
        {
            // Slot index from day number: with first day 2 and day 1, v is -1, and adding 7 gives
            // slot 6.
            int v = (j.getDayOfWeek() - JaScheduleObject.getFirstDayOfWeek());
            if (v < 0)
            {
                v += 7;
            }
            getDows().set(v, 1);
        }
    }

    public static JaIntervalObject importIntervalFromAnnouncementEvent(JaAnnouncementEventObject j)
    {
        if (j != null)
        {
            JaIntervalObject jio = new JaIntervalObject();
            jio.setStartTime(j.getStartTimeInSeconds());
            // An event is a single moment, so its end is set to 0.
            jio.setEndTime(0);
            if (j.getDayOfWeek() > 0 && j.getDayOfWeek() <= 7)
            {
                int v = (j.getDayOfWeek() - JaScheduleObject.getFirstDayOfWeek());
                if (v < 0)
                {
                    v += 7;
                }
                jio.getDows().set(v, 1);
            }
            return jio;
        }
        return null;
    }

    public static ArrayList<Integer> convertDowsToActualDoWIds(JaIntervalObject j)
    {
        ArrayList<Integer> rez = new ArrayList<Integer>();
        if (j != null)
        {
            if (j.getDows() != null && j.getDows().size() > 0)
            {
                // Walks the slots in order while counting day numbers up from the first day,
                // wrapping from 7 back to 1: with first day 2 and slots 0 and 6 active, the result
                // is [2, 1].
                int curr = JaScheduleObject.getFirstDayOfWeek();
                for (int i = 0; i < 7; i++)
                {
                    if (j.getDows().get(i) > 0)
                    {
                        rez.add(curr);
                    }
                    //pass to next
                    curr++;
                    if (curr > 7)
                    {
                        curr = 1;
                    }
                }
            }
        }
        return rez;
    }

}
