package com.zalbetor.backsound.components.network.playlists_backup;

import com.zalbetor.backsound.utils.vjson.JSONArray;
import com.zalbetor.backsound.utils.vjson.JSONObject;

public interface PlaylistStorerListener {
    void storingStatus(int percent, String status, String error);
    
    void storingDone(String error);
    
    void playlistsList(JSONArray playlists, String error);

    void playlistData(JSONObject playlist, String error);
}
