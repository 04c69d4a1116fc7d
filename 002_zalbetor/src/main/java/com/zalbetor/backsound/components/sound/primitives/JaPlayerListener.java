/*
 * Callbacks a player listener implements: stream opened with properties, progress with PCM data,
 * state changes as JaPlayerEvent, and receiving a controller.
 */
package com.zalbetor.backsound.components.sound.primitives;

import java.util.Map;

public interface JaPlayerListener {

    public void opened(Object stream, Map properties);

    public void progress(String playerName, int bytesread, long microseconds, byte[] pcmdata, Map properties);

    public void stateUpdated(JaPlayerEvent event);

    public void setController(JaPlayerController controller);
}
