/*
 * Mutable holder for one snapshot of the player display: elapsed and total time as strings, slider
 * position, a status code, a fade percentage and a buffer percentage. The visualizer runnables
 * build one from player data and hand it to the main form.
 */
package com.zalbetor.backsound.components.visuals;

public class PlayerDataObject {
    
    private String timeElapsed, timeTotal;
    /**
     * Filled from Tools.computePercentIn64 of the current frame against the total frames.
     */
    private int sliderPosition;
    private int pStatus;
    /**
     * Set by ThreadedVisualPlayerParser from the cross-fade timer; the cue visualizer always
     * passes 0.
     */
    private int fadePercent;
    private int bufferPercent;

    public PlayerDataObject(String timeElapsed, String timeTotal,
            int sliderPosition, int playerStatus, int fade, int bp) {
        this.timeElapsed = timeElapsed;
        this.timeTotal = timeTotal;
        this.sliderPosition = sliderPosition;
        this.pStatus = playerStatus;
        this.fadePercent = fade;
        this.bufferPercent = bp;
    }
 
    /**
     * Placeholder used when no track data is available, with status -1 and both times "0".
     */
    public static PlayerDataObject NullObject () {
        
        return new PlayerDataObject ("0", "0", 0, -1, 0, 0);
        
    }
    
    public String getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed(String timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public String getTimeTotal() {
        return timeTotal;
    }

    public int getFadePercent() {
        return fadePercent;
    }

    public void setFadePercent(int fadePercent) {
        this.fadePercent = fadePercent;
    }

    public void setTimeTotal(String timeTotal) {
        this.timeTotal = timeTotal;
    }

    public int getSliderPosition() {
        return sliderPosition;
    }

    public void setSliderPosition(int sliderPosition) {
        this.sliderPosition = sliderPosition;
    }

    public int getpStatus() {
        return pStatus;
    }

    public void setpStatus(int pStatus) {
        this.pStatus = pStatus;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    
}
