/*
 * Holds a track's six details as plain strings, each set through its own setter with no parsing or
 * check, so duration and id stay in whatever text form they were given.
 */
package com.zalbetor.backsound.components.soundcloud;

/**
 * A track's details as MCQuery reads them from a feed.
 */
public class TrackInfo {

	private String duration;
	private String title;
	private String genre;
	private String artwork;
	private String description;
	private String id;

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}
}
