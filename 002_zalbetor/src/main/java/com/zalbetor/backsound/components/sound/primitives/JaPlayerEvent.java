/*
 * Carries one player state change as an immutable value: a source, an integer code from the
 * constants below, a numeric value and a description. All four are fixed at construction and only
 * read back through the getters.
 */
package com.zalbetor.backsound.components.sound.primitives;

public class JaPlayerEvent {

    /**
     * UNKNOWN is the only negative code; the others run 0 to 8, then 11 and 12, so any new code
     * must avoid all of these.
     */
    public static final int UNKNOWN = -1;
    public static final int OPENING = 0;
    public static final int OPENED = 1;
    public static final int PLAYING = 2;
    public static final int STOPPED = 3;
    public static final int PAUSED = 4;
    public static final int RESUMED = 5;
    public static final int SEEKING = 6;
    public static final int SEEKED = 7;
    public static final int EOM = 8;
    public static final int IDLE = 11;
    public static final int ERROR = 12;

    private final Object source;
    private final int code;
    private final double value;
    private final Object description;

    /**
     * Stores the arguments as given, with no check of the code against the constants; null is
     * accepted for source and description.
     */
    public JaPlayerEvent(Object source, int code, double value, Object description) {
        this.source = source;
        this.code = code;
        this.value = value;
        this.description = description;
    }

    public Object getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

    public Object getDescription() {
        return description;
    }
}
