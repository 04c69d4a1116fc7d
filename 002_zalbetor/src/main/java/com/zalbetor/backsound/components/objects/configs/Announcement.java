/*
 * Holds one announcement setting: a room index, a sound source and a list of timed events, with a
 * round trip through JSON. toJSON writes id, roomID, sound and an events array built from each
 * event's own toJSON, and fromJSON reads the same keys back, keeping the constructor defaults for
 * any key that is missing. asTitle looks the room up in Main.jaRoomInstances by roomID to build a
 * display label, and mustTrigger polls each event through canTrigger.
 */
package com.zalbetor.backsound.components.objects.configs;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.SoundSource;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Announcement {
    /**
     * Defaults to the creation time in milliseconds; fromJSON overwrites it when the JSON carries
     * an "id".
     */
    private long id = System.currentTimeMillis();
    private int roomID;

    private SoundSource soundSource;

    private ArrayList<AnnouncementEvent> events = new ArrayList<AnnouncementEvent>();


    public Announcement(){
        // Starts at -1 until setRoomID or fromJSON assigns a room.
        roomID = -1;

        soundSource = new SoundSource(null, null);
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public SoundSource getSoundSource() {
        return soundSource;
    }

    public void setSoundSource(SoundSource soundSource) {
        this.soundSource = soundSource;
    }

    public ArrayList<AnnouncementEvent> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<AnnouncementEvent> events) {
        this.events = events;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String asTitle(){
        // For a room named "Hall" and a file "bell.mp3" this gives "Hall | BELL.MP3"; with no file
        // it gives "Hall | ---".
        String dts = Main.jaRoomInstances.get(roomID).getRoomName()+" | ";
        if(soundSource.asFile()!=null)
            dts += soundSource.asFile().getName().toUpperCase();
        else
            dts +="---";
        return dts;
    }
    /* JSON IO-----------------------------------------------------------------------------------------------------*/
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("roomID", roomID);

        // setSoundSource can store null, in which case the "sound" key is left out.
        if(soundSource !=null ){
            json.put("sound", soundSource.toJSON());
        }
        JSONArray jsa = new JSONArray();
        // After setEvents(null) an empty "events" array is still written, so readers always find
        // the key.
        if(events !=null ){
            for(AnnouncementEvent ae : events){
                jsa.put(ae.toJSON());
            }
        }
        json.put("events", jsa);
        return json;
    }

    public static Announcement fromJSON(JSONObject json){
        Announcement a = new Announcement();
        // An exception from a malformed value, such as a non-numeric "roomID", is printed and the
        // partly filled announcement is still returned, keeping whatever was read before the
        // failure; a null json yields a default announcement.
        try {
            if(json !=null){
                if(json.has("id"))
                    a.setId(json.getLong("id"));
                else
                    a.setId(System.currentTimeMillis());

                if(json.has("roomID"))
                    a.setRoomID(json.getInt("roomID"));

                if(json.has("sound"))
                    a.setSoundSource(SoundSource.fromJSON(json.getJSONObject("sound")));

                if(json.has("events")){
                    JSONArray jsa = json.getJSONArray("events");
                    for(int i=0; i < jsa.length(); i++){
                        AnnouncementEvent ae = AnnouncementEvent.fromJSON(jsa.getJSONObject(i));
                        // AnnouncementEvent.fromJSON returns null only for a null entry, which is
                        // skipped here.
                        if(ae!=null)
                            a.getEvents().add(ae);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return a;
    }


    /**
     * Returns true at the first event whose canTrigger is true, and false for an empty list.
     */
    public boolean mustTrigger(){
        for(AnnouncementEvent ae : events){
            if(ae.canTrigger())
                return true;
        }
        return false;
    }
}
