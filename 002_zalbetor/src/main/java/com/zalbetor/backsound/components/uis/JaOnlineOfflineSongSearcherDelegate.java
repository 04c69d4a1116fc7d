package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.SoundSource;

/**
 * Receives the song picked in a JaOnlineOfflineSongSearcher (a local file or an online track).
 */
public interface JaOnlineOfflineSongSearcherDelegate {

    void OnlineOfflineResultFound(SoundSource ss);
}
