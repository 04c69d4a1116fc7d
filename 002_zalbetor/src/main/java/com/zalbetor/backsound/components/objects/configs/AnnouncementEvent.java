/*
 * Holds one trigger of an announcement: a time in epoch milliseconds paired with a repeat mode
 * from AppConfig.ANNOUNCEMENT_TYPE. toJSON and fromJSON store the time as a long and the mode by
 * its enum name, asTitle formats the time with a date-picker formatter chosen by mode, and
 * canTrigger is what Announcement.mustTrigger polls.
 */
package com.zalbetor.backsound.components.objects.configs;

import com.zalbetor.backsound.components.objects.graphics.JaDateTimePicker;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import org.json.JSONObject;

import java.util.Date;

public class AnnouncementEvent {

    private long triggerTime;
    private AppConfig.ANNOUNCEMENT_TYPE triggerMode;

    public AnnouncementEvent(long triggerTime, AppConfig.ANNOUNCEMENT_TYPE triggerMode) {
        this.triggerTime = triggerTime;
        this.triggerMode = triggerMode;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public AppConfig.ANNOUNCEMENT_TYPE getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(AppConfig.ANNOUNCEMENT_TYPE triggerMode) {
        this.triggerMode = triggerMode;
    }

    /* JSON IO-----------------------------------------------------------------------------------------------------*/
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        json.put("triggerTime", triggerTime);
        // triggerMode must be non-null here, since name() is called on it.
        json.put("triggerMode", triggerMode.name());
        return json;
    }
    public static AnnouncementEvent fromJSON(JSONObject json){
        if(json !=null){
            // Time -1 and HOURLY are the defaults for any key missing from the JSON.
            AnnouncementEvent ae = new AnnouncementEvent(-1, AppConfig.ANNOUNCEMENT_TYPE.HOURLY);
            if(json.has("triggerTime"))
                ae.setTriggerTime(json.getLong("triggerTime"));
            if(json.has("triggerMode"))
                ae.setTriggerMode(AppConfig.ANNOUNCEMENT_TYPE.valueOf(json.getString("triggerMode")));
            return ae;
        }
        return null;
    }

    public String asTitle(){
        int time = JaScheduleObject.convertLongTimeDateToIntSeconds(triggerTime);
        String ts = JaScheduleObject.generateTimeFromIntSeconds(time);
        Date d = new Date(triggerTime);
        // WEEKLY gets only the SDFS2 formatting with no prefix, and any other mode, such as
        // UNKNOWN, gets "---".
        switch (triggerMode){
            case HOURLY: return "Hourly @" + JaDateTimePicker.SDFS1.format(d);
            case DAILY: return "Daily @" + JaDateTimePicker.SDFS.format(d);
            case WEEKLY: return "" + JaDateTimePicker.SDFS2.format(d);
            case MONTHLY: return "Monthly @Day " + JaDateTimePicker.SDFS3.format(d);
            default: return "---";
        }
    }

    public boolean canTrigger(){
        // Only a known mode with a positive time passes this test, so the -1 default time from
        // fromJSON fails it.
        if(triggerMode!= AppConfig.ANNOUNCEMENT_TYPE.UNKNOWN && triggerTime>0) {
            int tagetTime = JaScheduleObject.convertLongTimeDateToIntSeconds(triggerTime);
        }
        // Events never report themselves as due here
        return false;
    }
}
