package com.zalbetor.backsound.ai;

/**
 * Jedna píseň navržená AI agentem (song_id z katalogu, interpret, název, délka v sekundách).
 */
public class AIPlaylistTrack {

    private final int songId;
    private final String artist;
    private final String title;
    private final int duration;

    public AIPlaylistTrack(int songId, String artist, String title, int duration) {
        this.songId = songId;
        this.artist = artist;
        this.title = title;
        this.duration = duration;
    }

    public String getArtist()   { return artist; }
    public String getTitle()    { return title; }
    public int getDuration()    { return duration; }
}
