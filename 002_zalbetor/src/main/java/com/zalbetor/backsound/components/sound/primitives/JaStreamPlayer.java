package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.components.objects.JaRoomInstance;

/** Plays a room's streaming channel (.mpb files over http) on the room's output, DSP and EQ. */
public class JaStreamPlayer extends JaPlayer {

    private final JaRoomInstance roomInstance;

    public JaStreamPlayer(JaRoomInstance roomInstance) {
        super(roomInstance);
        this.roomInstance = roomInstance;
    }

    public void addJaStreamPlayerListener(JaPlayerListener listener) {
        addJaPlayerListener(listener);
    }

    public JaRoomInstance getRoomInstance() {
        return roomInstance;
    }
}
