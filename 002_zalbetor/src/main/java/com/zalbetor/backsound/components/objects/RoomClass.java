/*
 * Defines the contract for one room's audio state: its identifier, pitch, volume, panning,
 * cross-fade timer, compressor-limiter panel and equalizer. It also has hooks for error handling,
 * sound card changes and moving the playing song.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.components.sound.primitives.Equalizer;
import com.zalbetor.backsound.panels.CompressorLimiterPanel;

import java.io.File;
import java.net.URL;

public interface RoomClass {

    int getID();

    int getPitch();

    int getVolumeLevel();

    int getPanning();

    CompressorLimiterPanel getCompressorLimiterPanel();

    Equalizer getEqualizer();

    void controlTheError();

    void controlTheErrorFile(File file, String str);

    void controlTheErrorFile(URL u, String str);

    void setPan(int val);

    void movePlayingSongTo(int idx);

    void soundCardChanged();

    int getCrossFadingTimer();
}
