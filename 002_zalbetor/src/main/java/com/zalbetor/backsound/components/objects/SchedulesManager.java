package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.scheduler.JaAnnouncementObject;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SchedulesManager implements Runnable {
    private volatile Thread runner;

    private final 
    Map<Integer, JaScheduleObject>      situation;
    private final
    Map<Long, JaAnnouncementObject>     runningAnnouncements;
    private boolean                     _alive;
    private boolean                     toPause;
    
    public SchedulesManager() {
        toPause = false;
        situation = new HashMap<>();
        runningAnnouncements = new HashMap<>();
    }
    
    /**
     * The main runner for Schedules Manager. Should check all inputs data and manage
     * the scheduling regimen.
     */
    @Override
    public
    void run() {
        _alive = true;                                                      // Set the engine running condition to TRUE
        while(_alive && runner == Thread.currentThread()) {                 // The running state is TRUE
            try {
            if (!toPause) {                                                 // Is the manager paused?
                if (Main.appConfig.isAnnouncementsOn()) {                   // Is the Announcements services ON?
                    // Iterate all Announcements
                    Iterator<JaAnnouncementObject>
                        announcements_list = Main.appConfig.getAnnouncements().iterator();
                    while(announcements_list.hasNext()) {
                        JaAnnouncementObject aao = announcements_list.next();
                        if (aao.mustTrigger()) {
                            if (!Main.jaRoomInstances.get(aao.getRoomdId()).isPlaying()
                                    || runningAnnouncements.containsKey(aao.getId())) {
                                continue;
                            }
                            Main.Logger(Main.MESSAGE_TYPE.INFO, 
                                    "TRIGGERING ANNOUNCEMENT id:"+Long.toString(aao.getId()), 0);
                            this.triggerTheAnnouncement(aao);
                            break;
                        } else {
                            if (this.runningAnnouncements.containsKey(aao.getId())) {
                                System.err.println("CLEARING ANNOUNCEMENT!");
                                this.runningAnnouncements.remove(aao.getId());
                            }
                        }
                    }
                }
                
                if (Main.appConfig.isSchedulerOn()) {
                    this.checkRunningSchedulesForStop();
                    // Check if any new schedule has to be started.
                    for( JaScheduleObject jso : Main.appConfig.getSchedules()) {
                        if (this.verifySchedule(jso)) {
                            this.startOrLeaveRunning(jso);
                        }
                    }
                } else {
                    situation.clear();
                }
            }
            } catch(Exception e) {
                Main.Logger(Main.MESSAGE_TYPE.INFO,
                        "SchedulesManager - run: "+e.toString(), 0);
                situation.clear();
            }
            Tools.Sleep(1000);                                              // Duty cycle sleep, no rush for 1 sec!
        }
    }

    /**
     * Result will tell you if SchedulesManager is normal operation.
     * @return true if normal operation, false otherwise
     */
    public
    boolean isAlive() {
        return _alive;
    }
    
    /**
     * This method will check if the room ID has any schedule executing at the moment.
     * @param ID    room ID to be against check
     * @return      true if any schedule is being executed for this room
     */
    public
    boolean isAnyScheduleRunning(int ID) {
        if (situation != null && situation.containsKey(ID)) {
            return (situation.get(ID) != null);
        }
        return false;
    }
    
    /**
     * Get a JSO for this room ID in SchedulesManager
     * @param ID    the ID of the room
     * @return      JSO (JaScheduleObject) object if any scheduled for running
     */
    public
    JaScheduleObject getCurrentRunningSchedule(int ID) {
        if (situation != null && situation.containsKey(ID)) {
            return situation.get(ID);
        }
        return null;
    }

    private 
    void triggerTheAnnouncement(JaAnnouncementObject aao) {
        if (aao != null) {
            JaRoomInstance jri = Main.jaRoomInstances.get(aao.getRoomdId());
            if (jri != null) {
                File sound = aao.getSoundSource().asFile();
                if (sound != null) {
                    Main.Logger(Main.MESSAGE_TYPE.INFO, 
                        "Triggering Announcement id:"+Long.toString(aao.getId()), 
                        aao.getRoomdId());
                    this.runningAnnouncements.put(aao.getId(), aao);
                    // Item type 3: announcement
                    JaSongItem jsi = new JaSongItem(aao.getSoundSource(), 3);
                    jsi.setRequested(true);     // Set the item to be played next
                    if (jri.isPaused()) {
                         jri.PlayPauseFromButton();
                    }
                    if (jri.playList.getItems().size()>1) {
                        jri.playList.addItemAt(jsi, 1, false);
                    } else {
                        jri.playList.addItem(jsi, false);
                    }
                    jri.SkipFromButton("Announcement trigger");
                }
            }
        }
    }
    
    private
    void startOrLeaveRunning(JaScheduleObject schedule) {
        // Check first if any playing is happening, then if is this one.
        boolean haveSomething = false;
        JaScheduleObject running = situation.get(schedule.getRoomdId());
        if (running != null) {
            if (!running.isEqualTo(schedule)) {
                situation.put(schedule.getRoomdId(), schedule);
                haveSomething = true;
            } else {
                // Is it still within schedule? If not, it should not be running.
                if (!verifySchedule(schedule)) {
                    return;
                }
                // now verify if it is still running in that room
                Iterator<JaRoomInstance> jrIt = Main.jaRoomInstances.iterator();
                while(jrIt.hasNext()) {
                    JaRoomInstance jri = jrIt.next();
                    if (jri != null && jri.getID() == schedule.getRoomdId()) {
                        // Nothing playing in the room: restart the scheduled play.
                        if (!jri.isPlayingOrPaused()) {
                            if (!jri.isBacksoundStreaming()) {
                                if (jri.getID() != 0){
                                    jri.skipSongsAs(2, 
                                            "skipfrombutton by startOrLeaveRunning");
                                } else {
                                    // Room 0: start the playlist autoplay if enabled,
                                    // otherwise toggle play.
                                    if (Main.appConfig.getRooms().get(schedule.getRoomdId())
                                            .isPlaylistAutoplayOn() && 
                                        (!jri.isPlayingOrPaused() && !jri.isBacksoundStreaming())) {
                                        jri.SkipFromButton("ScheduleManager - startOrLeaveRunning");
                                    } else {
                                        jri.PlayPauseFromButton();
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            situation.put(schedule.getRoomdId(), schedule);
            haveSomething = true;
            System.err.println("STARTING SCHEDULE!");
        }
        // Let's get a JaRoomInstances
        if (haveSomething) {
            Iterator<JaRoomInstance> jriList = Main.jaRoomInstances.iterator();
            while(jriList.hasNext()) {
               JaRoomInstance jri = jriList.next();
               if (jri != null && jri.getID() == schedule.getRoomdId()) {
                   jri.setVolume(schedule.getVolume());
                   jri.runSchedule(schedule);
                   break;
               }
            }
        }
    }

    private 
    void checkRunningSchedulesForStop() {
        for(JaRoomInstance jri : Main.jaRoomInstances) {
            JaScheduleObject jso = situation.get(jri.getID());
            if (jso != null) {
                if(!verifySchedule(jso)) {
                    Main.Logger(Main.MESSAGE_TYPE.INFO, 
                        "Stopping schedule " + jso.toString() 
                                + " for room id " + Integer.toString(jri.getID()) , 0);
                    situation.remove(jri.getID());
                    // Here we have to check if they are any remained schedules set to start
                    // playing this room right after this schedule period.
                    boolean nextScheduleExists = false;
                    for( JaScheduleObject next : Main.appConfig.getSchedules() ) {
                        if (next != null && next.getRoomdId() == jri.getID() && verifySchedule(next) ) {
                            nextScheduleExists = true;
                            break;
                        }
                    }
                    if (nextScheduleExists) {
                        jri.clearFromScheduleNoStop();
                    } else {
                        if (jri.isPlayerInitialized() || jri.isPlaying()) {
                           jri.stopAndClearFromSchedule(true);
                        }
                    }
                    // Allow skip for skip's sake
                    jri.reactivatePlayersSkipVar();
                }
            }
        }
    }
    
    private
    void stopAllInstances() {
        if (isAlive()) {
            for(JaRoomInstance jri : Main.jaRoomInstances) {
                jri.stopAndClearFromSchedule(true);
                // Allow skip for skip's sake
                jri.reactivatePlayersSkipVar();
            }
            situation.clear();
        }
    }

    public
    void paused(boolean stat) {
        toPause = stat;
    }

    public
    void stop() {
        _alive = false;
        if (this.runner != null) {
            try {
                this.runner.interrupt();
            } catch(Exception e) { e.printStackTrace(); }
            this.runner = null; 
        }
    }
    
    public
    void start() {
        stop();
        situation.clear();
        runner = new Thread(this);
        runner.start();
    }
    
    public
    void restart() {
        if (isAlive()) {
            stop();
            Tools.Sleep(500);
        }
        situation.clear();
        runner = new Thread(this);
        runner.start();
    }

    private 
    boolean verifySchedule(JaScheduleObject schedule) {
        if (schedule != null) {
            // Basic verification and rejections
            // So first to verify the object data for internal logic
            if (!JaScheduleObject.isScheduleValid(schedule)) {
                return false;
            }
            // So now no wrong data, then basic object list non-emptyness
            if ( (schedule.getFallbackPlaylist()==null || schedule.getFallbackPlaylist().isEmpty()) &&
                    (schedule.getPlaylists()==null || schedule.getPlaylists().size()<1) ) {
                return false;
            }

            // Retrieve the current time in seconds as integer format
            int nowTime = JaScheduleObject.getCurrentTimeInIntSeconds();

            // Is now within the scheduling time range?
            boolean runningNow = 
                (nowTime >= schedule.getStartTimeInSeconds()) && 
                (nowTime < schedule.getEndTimeInSeconds());
            // Is the schedule about today? Or, in a more technical sense: is it this
            // day of the week?
            boolean runningToday = 
                schedule.getDayOfWeek() == JaScheduleObject.getCurrentDoW();

            // So is it for now?
            return ( runningNow && runningToday) ;
        }
        return false;
    }
}
