/*
 * Holds one snapshot of player status: track duration, position, file name, rated and skippable
 * flags, and a playback state. Each value has a plain getter and setter, and toJSON copies all six
 * into one JSON object. A new instance starts at zero duration and position, a null file name,
 * both flags false and state NULL.
 */
package com.zalbetor.backsound.ioremoting;

import org.json.JSONObject;

public class PlayerStateObject
{
  private long duration = 0;
  private long position = 0;
  private String filename = null;
  private boolean rated;
  private boolean skippable;
  /**
   * Starts as NULL rather than Java null, so getState on a fresh object returns an enum value.
   */
  private PLAYING_STATE state;

  public enum PLAYING_STATE
  {
    NULL, OPENING, OPENED, PLAYING, STOPPED, PAUSED, SEEKING, SEEKED, EOM, PAN, GAIN, IDLE, ERROR
  }

  public PlayerStateObject()
  {
    this.rated = false;
    this.skippable = false;
    state = PLAYING_STATE.NULL;
  }

  public boolean isSkippable()
  {
    return this.skippable;
  }
  public void setSkippable(boolean skippable)
  {
    this.skippable = skippable;
  }

  public boolean isRated()
  {
    return this.rated;
  }

  public void setRated(boolean rated)
  {
    this.rated = rated;
  }

  public long getDuration()
  {
    return this.duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  public long getPosition()
  {
    return this.position;
  }

  public void setPosition(long position)
  {
    this.position = position;
  }

  public String getFilename()
  {
    return this.filename;
  }

  public void setFilename(String fileanme)
  {
    this.filename = fileanme;
  }

  public PLAYING_STATE getState()
  {
    return this.state;
  }

  public void setState(PLAYING_STATE state)
  {
    this.state = state;
  }

  /**
   * Builds a new object on each call, and the state goes under the key "pstate". In org.json,
   * putting a null value removes the key, so "filename" is absent while no file name is set.
   */
  public JSONObject toJSON()
  {
    JSONObject json = new JSONObject();

    json.put("duration", this.duration);
    json.put("position", this.position);
    json.put("filename", this.filename);
    json.put("rated", this.rated);
    json.put("skippable", this.skippable);
    json.put("pstate", this.state);

    return json;
  }
}
