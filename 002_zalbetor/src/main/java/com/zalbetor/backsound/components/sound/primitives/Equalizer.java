package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.utils.Tools;

/**
 * A room's LOW / MIDDLE / HIGH equalizer, kept in the room's config as percents (50 = 0 dB).
 * It drives mp3spi's 32-subband equalizer (about 689 Hz a subband at 44.1 kHz), where a band
 * value of 1 is +6.02 dB and -1 is -6.02 dB: LOW is subband 0, MIDDLE 1..6, HIGH the rest.
 */
public class Equalizer {

    private static final int MIDDLE_FROM = 1, HIGH_FROM = 7;

    private final RoomClass room;
    private volatile float bass, middle, treble;

    public Equalizer(RoomClass room) {
        this.room = room;
        RoomConfig rc = config();
        bass = toBand(rc.getBassLevel());
        middle = toBand(rc.getMidLevel());
        treble = toBand(rc.getTrebleLevel());
    }

    public void setBass(double percent) {
        config().setBassLevel((int) Math.round(percent));
        bass = toBand(config().getBassLevel());
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public void setMiddle(double percent) {
        config().setMidLevel((int) Math.round(percent));
        middle = toBand(config().getMidLevel());
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    public void setTreble(double percent) {
        config().setTrebleLevel((int) Math.round(percent));
        treble = toBand(config().getTrebleLevel());
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /** Writes the levels into the decoder's live band array ("mp3.equalizer"). */
    public void setBands(float[] bands) {
        if (bands == null) {
            return;
        }
        for (int i = 0; i < bands.length; i++) {
            bands[i] = i < MIDDLE_FROM ? bass : i < HIGH_FROM ? middle : treble;
        }
    }

    private RoomConfig config() {
        return Main.appConfig.getRooms().get(room.getID());
    }

    private static float toBand(int percent) {
        return (float) Math.max(-1.0, Math.min(1.0, Tools.getdBFromPercent(percent) / 6.02));
    }
}
