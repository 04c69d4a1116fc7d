/*
 * Declares the playback operations a player backend provides: opening from a stream, file or URL;
 * seeking; playing; stopping with optional disposal; pausing and resuming; and setting and reading
 * pan and gain, with most of them able to throw JaPlayerException.
 */
package com.zalbetor.backsound.components.sound.primitives;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public interface JaPlayerController {
    public void open(InputStream is) throws JaPlayerException;
    public void open(File fl) throws JaPlayerException;
    public void open(URL url) throws JaPlayerException;
    public long seek(long value) throws JaPlayerException;
    public void play() throws JaPlayerException;
    public void stop(boolean dispose) throws JaPlayerException;
    public void pause() throws JaPlayerException;
    public void resume() throws JaPlayerException;
    
    public void setPan(double value) throws JaPlayerException;
    public void setGain(double value) throws JaPlayerException;
    public double getGain();
    public double getPan();    
}
