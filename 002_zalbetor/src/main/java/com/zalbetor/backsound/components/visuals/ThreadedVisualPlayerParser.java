/*
 * Reusable runnable that turns player property and tag maps into a PlayerDataObject for the main
 * player panel. Callers pass data through the constructor or setData, then call start, which runs
 * the work on a new thread each time. Besides elapsed time, total time and slider position, it
 * adds a cross-fade percentage from the current room and the buffer fill percentage. While run is
 * executing, _alive is true, and isAlive reports it.
 */
package com.zalbetor.backsound.components.visuals;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.util.Map;

public class ThreadedVisualPlayerParser implements Runnable {

    private Thread runner;
    private Map properties;
    private Map tags;
    private int st;
    private int buffPerc;
    private PlayerDataObject pdo;
    /**
     * Set to true on entry to run and back to false at its end.
     */
    private boolean _alive;

    public ThreadedVisualPlayerParser() {
        this.stop();
        this.tags = null;
        this.properties = null;
        this.st = 0;
        _alive = false;

    }

    public ThreadedVisualPlayerParser(Map tags, Map props, int status, int bufferFillPercent) {
        this.stop();
        this.tags = tags;
        this.properties = props;
        this.st = status;
        _alive = false;
        this.buffPerc = bufferFillPercent;
    }

    public void setData(Map tgs, Map props, int status, int bufferFillPercent) {

        this.tags = tgs;
        this.properties = props;
        this.st = status;
        this.buffPerc = bufferFillPercent;
    }

    /**
     * Only drops the reference to the thread; a thread that is already running still runs to the
     * end.
     */
    private void stop() {
        if (runner != null) {
            runner = null;
        }

    }

    /**
     * A fresh Thread is made on every call, so the same parser can be started repeatedly after
     * setData.
     */
    public void start() {
        this.stop();
        runner = new Thread(this);
        runner.start();

    }

    @Override
    public void run() {

        this._alive = true;
        int location = 0;

        if (properties == null || properties.isEmpty() || tags == null || tags.isEmpty()) {

            // Main.jaMainForm is checked because the form may not exist yet; in that case the
            // snapshot is discarded.
            if (Main.jaMainForm != null) {
                Main.jaMainForm.updatePlayerPanelStatus(PlayerDataObject.NullObject());
            }
        } else {

            if (properties.get("mp3.frame") != null && tags.get("audio.length.frames") != null) {

                location = Tools.computePercentIn64(Integer.parseInt(properties.get("mp3.frame").toString()),
                        Integer.parseInt(tags.get("audio.length.frames").toString()));

            }

            String duration = null, position = null;
            if (tags != null && !tags.isEmpty() && tags.containsKey("duration")) {
                duration = new String(tags.get("duration").toString().getBytes());
            }

            if (properties != null && !properties.isEmpty() && properties.containsKey("mp3.position.microseconds")) {
                position = new String(properties.get("mp3.position.microseconds").toString().getBytes());
            }

            int perc = 0;

            // An empty or "0" duration is skipped so the division below never divides by zero.
            if (duration != null && !duration.isEmpty() &&  !duration.equals("0")) {

                long dur = Long.parseLong(duration);

                // The cross-fade timer of the current room is scaled by 1000*10000 and divided by
                // the duration: a timer of 5 with a duration of 10000000 gives 50000000/10000000 =
                // 5.
                perc = (int) ( (Main.jaRoomInstances.get(Main.currentRoomId).getCrossFadingTimer()*1000*10000)/ dur) ;
                
            }

            pdo = new PlayerDataObject(Tools.computeDuration(position), Tools.computeDuration(duration), location, st, perc , buffPerc);
            if (Main.jaMainForm != null) {
                Main.jaMainForm.updatePlayerPanelStatus(pdo);
            }
        }

        // The runner reference is cleared before _alive drops, so isAlive stays true until all
        // work is done.
        this.stop();

        this._alive = false;

    }

    public boolean isAlive() {
        return this._alive;
    }

}
