package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.Main;

import java.io.File;
import java.net.URL;

/** The pre-listening player: no room, so no DSP and no EQ; it plays on the cue sound card at the cue volume. */
public class JaCuePlayer extends JaPlayer {

    public JaCuePlayer() {
        super(null);
    }

    @Override
    protected String soundCard() {
        return Main.getCueSoundCard();
    }

    @Override
    public void open(File file) throws JaPlayerException {
        setGainByPercent(Main.appConfig.getCueVolume());
        super.open(file);
    }

    @Override
    public void open(URL url) throws JaPlayerException {
        setGainByPercent(Main.appConfig.getCueVolume());
        super.open(url);
    }
}
