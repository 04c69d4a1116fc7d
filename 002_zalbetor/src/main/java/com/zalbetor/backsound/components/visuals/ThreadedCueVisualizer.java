/*
 * Builds a single cue-player snapshot on its own thread and pushes it to
 * Main.jaMainForm.updateCuePlayerStatus. It reads the current frame and position from properties
 * and the frame count and duration from tags, and turns them into a PlayerDataObject. Missing or
 * empty maps produce the null snapshot instead.
 */
package com.zalbetor.backsound.components.visuals;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.util.Map;

public class ThreadedCueVisualizer implements Runnable {
    private final Thread runner;
    private final Map properties;
    private final Map tags;
    private final int st;

    /**
     * The thread is created here but not started; start() must be called exactly once, because
     * starting the same Thread twice throws IllegalThreadStateException.
     */
    public ThreadedCueVisualizer(Map tags, Map props, int status) {
        this.runner = new Thread(this);
        this.tags = tags;
        this.properties = props;
        this.st = status;
    }
    
    public void start() {

        this.runner.start();

    }

    @Override
    public void run() {

        int location = 0;

        // Without both maps there is nothing to compute, so the form receives
        // PlayerDataObject.NullObject() and the thread ends.
        if (properties == null || properties.isEmpty() || tags == null || tags.isEmpty()) {

            Main.jaMainForm.updateCuePlayerStatus(PlayerDataObject.NullObject());
            return;
        }

        // The slider position stays 0 unless both the current frame and the total frame count are
        // present.
        if (properties.get("mp3.frame") != null && tags.get("audio.length.frames") != null) {

            location = Tools.computePercentIn64(Integer.parseInt(properties.get("mp3.frame").toString()),
                    Integer.parseInt(tags.get("audio.length.frames").toString()));

        }

        String duration = null, position = null;
        if (tags != null && !tags.isEmpty() && tags.containsKey("duration")) {
            duration = tags.get("duration").toString();
        }

        if (properties != null && !properties.isEmpty() && properties.containsKey("mp3.position.microseconds")) {
            position = properties.get("mp3.position.microseconds").toString();
        }

        // Fade and buffer are fixed at 0 here; only the status passed to the constructor is
        // carried through.
        PlayerDataObject pdo = new PlayerDataObject(Tools.computeDuration(position), Tools.computeDuration(duration), location, st, 0, 0);

        Main.jaMainForm.updateCuePlayerStatus(pdo);
    }
}
