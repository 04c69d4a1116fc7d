/*
 * Drives JaPlayer end to end on one room's output. song writes an .MPB file, player attaches a
 * listener that starts playback as soon as the file is opened, and measure reads what
 * StandInMixerProvider recorded for OUT. The class setup gives Main one key byte, a fresh
 * AppConfig whose single room is routed to OUT, and one language entry, all shared by every test.
 * The tests check event order, real-time pace and level, then gain and pan, then the equalizer
 * bands passed through the progress map.
 */
package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.language.PhrasesConstants;
import de.sciss.jump3r.lowlevel.LameEncoder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.sound.StandInMixerProvider;

import javax.sound.sampled.AudioFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The player on the stand-in sound device: an .MPB song decoded, played in real time and measured on the output. */
class JaPlayerTest {

    /**
     * The sound card name room 0 uses, and the key under which StandInMixerProvider keeps its
     * levels.
     */
    private static final String OUT = "Stand-in output 3";
    /**
     * getID returns 0, so the player and each Equalizer use room 0 of Main.appConfig; every other
     * method returns null, which for a primitive return type throws NullPointerException.
     */
    private static final RoomClass ROOM = (RoomClass) Proxy.newProxyInstance(RoomClass.class.getClassLoader(),
            new Class[]{RoomClass.class}, (proxy, m, args) -> m.getName().equals("getID") ? 0 : null);
    @TempDir
    static Path dir;

    @BeforeAll
    static void device() {
        // One key byte: song adds it to every MP3 byte, so the player has to undo the same shift
        // to decode.
        Main.keyBytes = new byte[]{37};
        Main.appConfig = new AppConfig();
        // Registers PHRASES[26] under the config's language prefix as its own translation.
        String genrePanelShow = PhrasesConstants.PHRASES[26];
        Main.language = new Properties();
        Main.language.setProperty(Main.appConfig.getLanguageUsed() + "." + genrePanelShow, genrePanelShow);
        Main.appConfig.getRooms().add(new RoomConfig());
        Main.appConfig.getRooms().get(0).setSoundCardUsed(OUT);
    }

    /** An .MPB: a 100 Hz sine at half scale, MP3-encoded, every byte shifted by the key. */
    private static File song(double seconds) throws Exception {
        // 44.1 kHz, 16-bit, stereo, signed little-endian PCM, so one frame is 4 bytes.
        AudioFormat fmt = new AudioFormat(44100, 16, 2, true, false);
        // For 1.0 s this is 44100 frames times 4, which is 176400 bytes.
        byte[] pcm = new byte[(int) (seconds * 44100) * 4];
        for (int i = 0; i < pcm.length / 4; i++) {
            // 16384 is half of full 16-bit scale; a sine of that amplitude has RMS 0.5/√2, about
            // 0.35, the level the first test expects.
            short v = (short) (16384 * Math.sin(2 * Math.PI * 100 * i / 44100.0));
            // Low byte first, then high byte, written identically to the left and right channels.
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        LameEncoder enc = new LameEncoder(fmt, 128, LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[enc.getMP3BufferSize()];
        // Feeds the encoder at most one PCM buffer per call; the last chunk may be shorter, and
        // encodeFinish flushes the frames it still holds.
        for (int off = 0; off < pcm.length; off += enc.getPCMBufferSize()) {
            mp3.write(out, 0, enc.encodeBuffer(pcm, off, Math.min(enc.getPCMBufferSize(), pcm.length - off), out));
        }
        mp3.write(out, 0, enc.encodeFinish(out));
        byte[] mpb = mp3.toByteArray();
        // Byte addition wraps modulo 256.
        for (int i = 0; i < mpb.length; i++) {
            mpb[i] += Main.keyBytes[0];
        }
        // The length goes into the name, so songs of different length get separate files in the
        // shared temp folder.
        File f = dir.resolve("ARTIST - TITLE " + seconds + ".MPB").toFile();
        Files.write(f.toPath(), mpb);
        return f;
    }

    /** A room-like listener: plays on opened, records the event codes, hands each progress map on. */
    private static JaPlayer player(List<Integer> codes, List<Double> values, Consumer<Map> progress) {
        JaPlayer p = new JaPlayer(ROOM);
        p.addJaPlayerListener(new JaPlayerListener() {
            public void opened(Object source, Map tags) {
                try {
                    // Playback starts inside the opened callback, so open alone is enough to make
                    // the player play.
                    p.play();
                } catch (JaPlayerException e) {
                    fail(e);
                }
            }

            public void progress(String name, int bytes, long micros, byte[] pcm, Map props) {
                // Only the properties map is forwarded; the name, byte count, position and PCM
                // buffer are ignored.
                progress.accept(props);
            }

            public void stateUpdated(JaPlayerEvent e) {
                codes.add(e.getCode());
                values.add(e.getValue());
            }

            public void setController(JaPlayerController c) {
            }
        });
        return p;
    }

    /** The output's levels over a window, begun once a change has reached the line (mp3spi decodes ahead). */
    private static StandInMixerProvider.Levels measure(long settle, long ms) throws InterruptedException {
        // The first sleep lets audio decoded before the last change drain to the line; only then
        // are levels reset and collected for ms.
        Thread.sleep(settle);
        StandInMixerProvider.resetLevels(OUT);
        Thread.sleep(ms);
        return StandInMixerProvider.levels(OUT);
    }

    @Test
    void anMpbPlaysInRealTimeOnTheRoomsOutputFromOpeningToEndOfMedia() throws Exception {
        // Copy-on-write lists, because the listener appends from the player's threads while the
        // test reads them.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Double> values = new CopyOnWriteArrayList<>();
        JaPlayer p = player(codes, values, props -> { });
        File f = song(1.0);
        StandInMixerProvider.resetLevels(OUT);
        long start = System.currentTimeMillis();
        p.open(f);
        long duration = (Long) p.tags.get("duration");
        assertEquals(1_000_000, duration, 100_000);
        // Polls every 10 ms until end of media, giving up after 5 s.
        while (p.getStatus() != JaPlayerEvent.EOM && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(10);
        }
        assertTrue(System.currentTimeMillis() - start >= 900, "played at real-time pace");
        // The exact sequence of event codes; values.get(3) is the value carried by the fourth, the
        // last in the list.
        assertEquals(List.of(0, 2, 1, 8), codes);
        assertTrue(values.get(3) >= 0.99, "end of media after the whole file: " + values.get(3));
        assertEquals(f, p.dataSource);
        StandInMixerProvider.Levels l = StandInMixerProvider.levels(OUT);
        // Frames written should match the duration, e.g. 1,000,000 µs gives 44100 frames, within
        // two MP3 frames of 1152 samples.
        assertEquals(duration * 44100 / 1e6, l.framesWritten, 2 * 1152);
        assertEquals(0.35, l.rmsL, 0.05);
    }

    @Test
    void gainIsClampedToZeroToHundredPercentAndPanMovesTheSoundBetweenChannels() throws Exception {
        JaPlayer p = player(new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>(), props -> { });
        p.open(song(3.0));
        p.setGainByPercent(150);
        // Gain 150 is measured as the full level, so anything above 100 counts as 100.
        double full = measure(150, 300).rmsL;
        p.setGainByPercent(50);
        // At 50 percent the RMS halves, so gain is linear in amplitude.
        assertEquals(full / 2, measure(150, 300).rmsL, full * 0.05);
        p.setGainByPercent(100);
        p.setPan(1.0);
        StandInMixerProvider.Levels right = measure(150, 300);
        // Pan 1.0 leaves the left channel silent and the right one at full level.
        assertEquals(0.0, right.rmsL, 1e-6);
        assertEquals(full, right.rmsR, full * 0.05);
        p.setPan(0);
        // A negative gain counts as zero, so even the right channel's peak is silent.
        p.setGainByPercent(-20);
        assertEquals(0.0, measure(150, 300).peakR, 1e-6);
        p.stop(false);
    }

    @Test
    void theLowKnobCutsABassToneBySixDecibelsAndTheHighKnobLeavesIt() throws Exception {
        // Each Equalizer takes room 0's bass and treble levels when it is built, so the three are
        // made with the settings changed between them, and each knob is set back to 50 afterwards.
        RoomConfig rc = Main.appConfig.getRooms().get(0);
        Equalizer flat = new Equalizer(ROOM);
        rc.setBassLevel(0);
        Equalizer lowCut = new Equalizer(ROOM);
        rc.setBassLevel(50);
        rc.setTrebleLevel(0);
        Equalizer highCut = new Equalizer(ROOM);
        rc.setTrebleLevel(50);
        Equalizer[] eq = {flat};
        // The one-element array lets the callback see each swap of eq[0]; every progress map's
        // mp3.equalizer array is filled from the current equalizer without reopening the song.
        JaPlayer p = player(new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>(),
                props -> eq[0].setBands((float[]) props.get("mp3.equalizer")));
        p.open(song(3.5));
        double level = measure(150, 300).rmsL;
        eq[0] = lowCut;
        // A 6 dB cut leaves about half the amplitude, a ratio near 0.5; the longer 700 ms settle
        // lets audio decoded ahead of the swap drain first.
        assertEquals(0.5, measure(700, 300).rmsL / level, 0.05);
        eq[0] = highCut;
        assertEquals(1.0, measure(700, 300).rmsL / level, 0.05);
        p.stop(false);
    }
}
