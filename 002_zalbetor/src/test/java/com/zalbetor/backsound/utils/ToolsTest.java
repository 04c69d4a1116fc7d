/*
 * Checks three Tools helpers: key bytes read from a key image, with an Encoder round trip that
 * uses them; turning microseconds into a duration; and the index that the music-folder scan
 * builds.
 */
package com.zalbetor.backsound.utils;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Encoder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ToolsTest {

    @Test
    void keyFromKeyImageEncodesAndDecodesSongBytes() {
        Main.keyBytes = Tools.createKeyBytes(Tools.class.getResource("/resources/key.png"));
        // The key image must yield exactly 768 bytes.
        assertEquals(16 * 16 * 3, Main.keyBytes.length);
        // The sample includes the byte extremes 127, -128 and -1, so the round trip is tested
        // across the whole signed range.
        byte[] song = {0, 1, 127, -128, -1, 73};
        assertArrayEquals(song, Encoder.decode(Encoder.encode(song)));
    }

    @Test
    void durationIsMinutesAndSecondsOfMicroseconds() {
        // 205000000 µs is 205 s, that is 3 min 25 s, which gives "03:25".
        assertEquals("03:25", Tools.computeDuration("205000000"));
        assertEquals("00:00", Tools.computeDuration(null));
    }

    @Test
    void songsAddedAfterTheScanAreFoundOnlyWhenRescanning(@TempDir Path music) throws Exception {
        // This sets the static Main.MUSIC_FOLDER for the whole JVM to the temporary folder.
        Main.MUSIC_FOLDER = music.toString();
        File pop = music.resolve("POP").toFile();
        pop.mkdir();
        new File(pop, "A - B.MPB").createNewFile();
        new File(pop, "cover.jpg").createNewFile();
        Tools.ScanMusicFolder();
        // The lookup ignores case: "a - b.mpb" finds "A - B.MPB" without a rescan.
        assertEquals(new File(pop, "A - B.MPB"), Tools.findSongByFileNameFast("a - b.mpb", false));
        assertNull(Tools.findSongByFileNameFast("cover.jpg", true));

        new File(pop, "C - D.MPB").createNewFile();
        // A file created after the scan is missing until the second argument is true.
        assertNull(Tools.findSongByFileNameFast("C - D.MPB", false));
        assertEquals(new File(pop, "C - D.MPB"), Tools.findSongByFileNameFast("C - D.MPB", true));
    }
}
