package com.zalbetor.backsound.ai;

import java.util.List;

/**
 * Callback pro výsledek AI playlist generování.
 * <p>
 * Callbacky mohou být volány na background vlákně.
 */
public interface AIPlaylistCallback {

    /**
     * Průběžné reportování stavu generování.
     *
     * @param status           Stav jobu, např. pending, acquiring
     * @param iterations       Počet dosud provedených iterací smyčky
     * @param tokensUsed       Spotřebované AI tokeny
     * @param pushBacks        Počet push-backů agenta
     * @param accumulatorSize  Aktuální počet písní v akumulátoru
     * @param minTrackCount    Cílový minimální počet písní
     */
    void onProgress(String status, int iterations, int tokensUsed, int pushBacks,
                    int accumulatorSize, int minTrackCount);

    /**
     * Generování dokončeno - playlist je hotový.
     *
     * @param title      Název playlistu
     * @param description Popis playlistu
     * @param tracks     Seznam vygenerovaných písní
     * @param playlistId ID playlistu
     */
    void onComplete(String title, String description, List<AIPlaylistTrack> tracks, int playlistId);

    /**
     * Návrh připravený k akceptaci uživatelem.
     *
     * @param jobId        Job ID pro accept/cancel
     * @param title        Název navrhovaného playlistu
     * @param description  Popis
     * @param tracks       Seznam navrhovaných písní
     * @param estimatedMs  Odhadovaný čas v ms
     */
    void onProposed(String jobId, String title, String description,
                    List<AIPlaylistTrack> tracks, long estimatedMs);

    /**
     * Chyba při generování playlistu.
     *
     * @param error Popis chyby
     */
    void onError(String error);
}
