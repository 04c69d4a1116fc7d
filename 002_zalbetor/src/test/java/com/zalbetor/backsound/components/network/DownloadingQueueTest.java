/*
 * Checks the download queue's states and retries against the local service that StandIns runs,
 * with the player started once behind the licence check. A bare song id is looked up and saved in
 * its genre folder, a song the service lacks uses up its tries and leaves no file, and a
 * NO_INTERNET reply puts a waiting item back at state 0 without counting a try. The last test
 * builds its own queue and needs no network.
 */
package com.zalbetor.backsound.components.network;

import static com.zalbetor.backsound.Ui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import java.io.File;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/** The download queue's states and retries against the stand-in service, behind the licence check. */
class DownloadingQueueTest {

    @BeforeAll
    static void player() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.start();
    }

    @Test
    void aSongIdIsLookedUpAndLandsInItsGenreFolder() throws Exception {
        DownloadItem item = new DownloadItem("402", null, false, null); // state 0: no link yet
        // Hands the item to the player's shared queue, Main.DQ.
        Main.DownloadItem(item);
        File song = new File(Main.MUSIC_FOLDER, "LOUNGE" + File.separator + "Aria Drift - Ocean Glass.mpb");
        // Waiting for the file and for the queue to go idle makes the state read next final.
        assertTrue(until(() -> song.isFile() && !Main.DQ.isRunning(), 10000));
        assertEquals(-1, item.getState()); // done and removed
        // Equal length to the service's copy shows the whole file arrived.
        assertEquals(new File(StandIns.WORK, "music/songs/LOUNGE/Aria Drift - Ocean Glass.mpb").length(), song.length());
    }

    @Test
    void aSongTheServerDoesNotHaveIsDroppedWhileOnline() throws Exception {
        File none = new File(Main.MUSIC_FOLDER, "POP" + File.separator + "No Such - Song.mpb");
        // Full URL and target path given, so no lookup happens and the service answers 404.
        DownloadItem item = new DownloadItem("http://www.songvault.example/music/POP/No%20Such%20-%20Song.mpb", none.getPath(), false, null);
        Main.DownloadItem(item);
        assertTrue(until(() -> !Main.DQ.isRunning(), 10000));
        assertTrue(item.getTries() >= DownloadingQueue.MAX_TRIES); // a 404 uses up the tries at once
        // No partial file remains after the failed tries.
        assertFalse(none.exists());
    }

    @Test
    void noInternetPutsTheWaitingItemBackWithoutATry() {
        // A queue of its own, so Main.DQ is left untouched.
        DownloadingQueue queue = new DownloadingQueue();
        DownloadItem item = new DownloadItem("A - B.mpb", null, false, null);
        item.setState(-2); // waiting for the server's path
        queue.addItem(item);
        queue.gotResult(new JSONObject().append("--0000--", "NO_INTERNET"));
        // Back to state 0, the "no link yet" state, so the lookup runs again later.
        assertEquals(0, item.getState());
        assertEquals(0, item.getTries());
    }
}
