/*
 * Callbacks from playlist backup work: progress, completion, the stored playlists list and one
 * playlist's data, each with an error.
 */
package com.zalbetor.backsound.components.network.playlists_backup;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PlaylistStorerListener {
    void storingStatus(int percent, String status, String error);
    
    void storingDone(String error);
    
    void playlistsList(JSONArray playlists, String error);

    void playlistData(JSONObject playlist, String error);
}
