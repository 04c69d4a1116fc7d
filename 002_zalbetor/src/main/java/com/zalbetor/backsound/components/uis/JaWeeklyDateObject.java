/*
 * Holds one weekly schedule entry: seven day-of-week flags plus a time of day, kept both as epoch
 * milliseconds in time and in a Calendar. Each setter and step method changes one calendar field,
 * keeps it inside its own range, copies the calendar back into time and returns the field
 * formatted by Tools.leadingZero. When distinctDayOfWeek is set, toggleDay keeps a single day
 * selected and moves the calendar to that weekday. setTime updates the calendar too, but setDows
 * does not touch it.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JaWeeklyDateObject
{
	/**
	 * One entry per Calendar.DAY_OF_WEEK value, stored at index day-1 (Sunday is 1, so index 0),
	 * and a value above 0 means the day is selected.
	 */
	private ArrayList<Integer> dows;
	/**
	 * Mirrors calendar in milliseconds; every method that changes the calendar writes the result
	 * back here.
	 */
	private long time;
	private final Calendar calendar = new GregorianCalendar();
	private boolean distinctDayOfWeek;
	
	public JaWeeklyDateObject()
	{
		dows = new ArrayList<Integer>();
		distinctDayOfWeek = false;
		// The no-argument form starts at the current moment with no day selected.
		time = calendar.getTime().getTime();
		for (int i = 0; i < 7; i++) 
			dows.add(0);
	}
	
	public JaWeeklyDateObject(ArrayList<Integer> d, long t, boolean distinctDay)
	{
		dows = d;
		time = t;
                distinctDayOfWeek = distinctDay;
		
		calendar.setTime(new Date(time));
		// With no flags supplied, only the weekday of t is selected: a Tuesday gives dow 3, so the
		// list becomes [0,0,1,0,0,0,0].
		if (dows == null || dows.size() < 1) {
			int dow = getDayOfWeek(new Date(time)); if (dow >=0) {
				dows = new ArrayList<Integer>();
				for (int i = 0; i < 7; i++) {
					int val = (i+1 == dow) ? 1 : 0;
					dows.add(val);
				}
			}
		}
	}
	
	public String getDateHour()
	{
		return Tools.leadingZero(Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
	}
	public String getDateMinute()
	{
		return Tools.leadingZero(Integer.toString(calendar.get(Calendar.MINUTE)));
	}
	public String getDateSecond()
	{
		return Tools.leadingZero(Integer.toString(calendar.get(Calendar.SECOND)));
	}
        public String setHour(int v) {
            // Out-of-range values leave the calendar and time unchanged, but the current hour is
            // still returned.
            if (v >= 0 && v <= 23) {
                calendar.set(Calendar.HOUR_OF_DAY, v);
                time = calendar.getTime().getTime();
            }
            return getDateHour();
        }
        public String setMinute(int v) {
            if (v >= 0 && v <= 59) {
                calendar.set(Calendar.MINUTE, v);
                time = calendar.getTime().getTime();
            }
            return getDateMinute();
        }
        public String setSecond(int v) {
            if (v >= 0 && v <= 59) {
                calendar.set(Calendar.SECOND, v);
                time = calendar.getTime().getTime();
            }
            return getDateSecond();
        }
	public String increaseHour()
	{
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// At 23 the hour is set to 0 instead of added to, because add would carry into the next
		// day and change the date.
		if (hour < 23) {
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		} else
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		time = calendar.getTime().getTime();
		return getDateHour();
	}
	public String decreaseHour()
	{
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The same wrap in reverse: 0 becomes 23 on the same date instead of moving back one day.
		if (hour > 0) {
			calendar.add(Calendar.HOUR_OF_DAY, -1);
		} else
			calendar.set(Calendar.HOUR_OF_DAY, 23);
		time = calendar.getTime().getTime();
		return getDateHour();
	}
	public String increaseMinute()
	{
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 59) {
			calendar.add(Calendar.MINUTE, 1);
		}  else
			calendar.set(Calendar.MINUTE, 0);
		time = calendar.getTime().getTime();
		return getDateMinute();
	}
	public String decreaseMinute()
	{
		int minute = calendar.get(Calendar.MINUTE);
		if (minute > 0) {
			calendar.add(Calendar.MINUTE, -1);
		} else
			calendar.set(Calendar.MINUTE, 59);
		time = calendar.getTime().getTime();
	return getDateMinute();
	}
	public String increaseSecond()
	{
		int second = calendar.get(Calendar.SECOND);
		if (second < 59) {
			calendar.add(Calendar.SECOND, 1);
		} else 
			calendar.set(Calendar.SECOND, 0);
		time = calendar.getTime().getTime();
		return getDateSecond();
	}
	public String decreaseSecond()
	{
		int second = calendar.get(Calendar.SECOND);
		if (second > 0) {
			calendar.add(Calendar.SECOND, -1);
		} else 
			calendar.set(Calendar.SECOND, 59);
		time = calendar.getTime().getTime();
		return getDateSecond();
	}
	public boolean isDaySelected(int day)
	{
		// day is 1-based like Calendar.DAY_OF_WEEK, and a day past the end of the list reads as
		// unselected.
		if (dows != null && dows.size() > day - 1) {
			return dows.get(day-1) > 0;
		}
		return false;
	}

	public ArrayList<Integer> getDows() {
		return dows;
	}

	public void setDows(ArrayList<Integer> dows) {
		this.dows = dows;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
		calendar.setTime(new Date(time));
	}
	
	/**
	 * A separate calendar is used so the instance's calendar is not moved, and a null date gives
	 * -1.
	 */
	public static int getDayOfWeek(Date dt) {
		
		if (dt != null) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(dt);
			return calendar.get(Calendar.DAY_OF_WEEK);
		}
		return -1;
	}
	
	public int toggleDay(int day) {
		
		if (dows != null && dows.size() > day - 1) {
			// In free mode the flag flips and the new value (0 or 1) is returned.
			if (!isDistinctDayOfWeek()) {
				int v = (dows.get(day-1) > 0) ? 0 : 1;
				dows.set(day - 1, v);
				return v;
			} else {
				int v = dows.get(day-1);
				// In single-day mode only an unselected day changes anything; choosing the day
				// that is already selected leaves it set and returns 0.
				if (v == 0) {
					for (int i = 0; i < 7; i++) {
						if (i == day-1)
							dows.set(i, 1);
						else
							dows.set(i, 0);
					}
					// Moves the calendar to the chosen weekday within its current week, so the
					// stored time follows the selection.
					calendar.set(Calendar.DAY_OF_WEEK, day);
					time = calendar.getTime().getTime();
					return 1;
				}
			}
		}
		return 0;
	}

	public boolean isDistinctDayOfWeek() {
		return distinctDayOfWeek;
	}

	public void setDistinctDayOfWeek(boolean distinctDayOfWeek) {
		this.distinctDayOfWeek = distinctDayOfWeek;
	}
	
	
}
