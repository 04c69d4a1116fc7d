/*
 * Callback that receives a batch of restore status lines.
 */
package com.zalbetor.backsound.components.network.playlists_backup;

import java.util.ArrayList;

public interface RestorerStatusListener {
    void GotStatus(ArrayList<String> status);
}
