/*
 * Drives one shared room through ordered playback checks and reads the results as frame counts and
 * RMS levels that StandInMixerProvider records for named outputs. The @BeforeAll step writes three
 * six-second songs into POP and JAZZ genre folders, starts the app, routes the first room to OUT1
 * with no crossfade and full volume, and selects POP so the room is already playing. Tests run in
 * @Order sequence on the same room, queue and settings, so many begin with nextSongBegins to
 * measure early in a fresh song, and tests that change volume, pan, crossfade, equalizer or the
 * LUFS knob set them back. Positions and durations are in microseconds.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Ui;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.sound.processing.LufsNormalizer;
import com.zalbetor.backsound.components.lists.JaStreamItem;
import com.zalbetor.backsound.components.lists.JaStreamList;
import com.zalbetor.backsound.ioremoting.PlayerStateObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaStreamingPanel;
import com.zalbetor.backsound.panels.PlaylistEditor;
import com.zalbetor.backsound.utils.Tools;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.sound.StandInMixerProvider;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;
import static com.zalbetor.backsound.Ui.field;

/**
 * Begun behind the licence check: a room plays its queue (two genre folders of short songs) on the
 * stand-in device, and its controls act on what comes out of the room's output.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoomPlaybackTest {

    /**
     * OUT1 is given to the first room, OUT2 is expected to be handed to a second room when it is
     * created, and OUT3 is set as the cue player's output.
     */
    private static final String OUT1 = "Stand-in output 1", OUT2 = "Stand-in output 2", OUT3 = "Stand-in output 3";
    private static JaRoomInstance room;
    private static File jazz;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.song("POP", "Artist One - Song A", 300, 6); // all its tones in the LOW band
        BehindTheLicence.song("POP", "Artist Two - Song B", 330, 6);
        // Kept for the cue player and second-room tests, which look for this song's file name.
        jazz = BehindTheLicence.song("JAZZ", "Artist Three - Song C", 550, 6);
        BehindTheLicence.start();
        room = Main.jaRoomInstances.get(0);
        Main.appConfig.getRooms().get(0).setSoundCardUsed(OUT1);
        // No crossfade, so one song ends before the next starts, and full volume, so the volume
        // and normalizer tests compare against an unscaled level.
        room.setCrossFadingTime(0);
        room.setVolume(100);
        showGenreFolders(room);
        // Selecting POP starts the room on a queue of that folder's two songs, and select fails
        // the setup unless playback begins within 10 s.
        select(room, "POP");
    }

    @AfterAll
    static void stop() {
        for (JaRoomInstance r : Main.jaRoomInstances) {
            r.customFullStop(true, "test end");
        }
        stubs.StandIns.stop();
    }

    /** As the "genre dirs" option does: the room's genre list shows the music folder's genres. */
    private static void showGenreFolders(JaRoomInstance r) throws Exception {
        Main.appConfig.getRooms().get(r.getID()).setShowGenreDirs(true);
        r.genreList.startProcessing("GENRE DIRS ON/OFF");
        // Exactly two genres, POP and JAZZ, are expected from the folders written above.
        assertTrue(Ui.until(() -> r.genreList.getItems().size() == 2, 5000));
    }

    /** A click on a genre of the room's genre list. */
    private static void select(JaRoomInstance r, String genre) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (JaSongItem g : r.genreList.getItems()) {
                if (g.getSoundSource().asFile().getName().equals(genre)) {
                    g.setSelected(true);
                    // The event carries the list's own name as property name and the chosen item
                    // as old value, which is how the room is told a genre was clicked.
                    r.propertyChange(new PropertyChangeEvent(r.genreList, r.genreList.getName(), g, 1));
                }
            }
        });
        assertTrue(Ui.until(r::isPlaying, 10000));
    }

    private static String playing(JaRoomInstance r) {
        // Compares songs by file name; null while the room has nothing loaded.
        return r.getCurrentPlayingSource() == null ? null : r.getCurrentPlayingSource().asFile().getName();
    }

    /** The output's levels over a window, begun once a change has reached the line. */
    private static StandInMixerProvider.Levels measure(String out, long settle, long ms) throws InterruptedException {
        // The first sleep lets a change pass through the buffered line; resetting afterwards keeps
        // sound written before the change out of the window of ms milliseconds.
        Thread.sleep(settle);
        StandInMixerProvider.resetLevels(out);
        Thread.sleep(ms);
        return StandInMixerProvider.levels(out);
    }

    /** Waits for the start of the next song, so that a few seconds of one song can be compared. */
    private static void nextSongBegins() throws InterruptedException {
        String now = playing(room);
        // Requires a different song at a position between 0 and 1 s, so a measurement started now
        // has about five seconds of one six-second song ahead.
        assertTrue(Ui.until(() -> playing(room) != null && !playing(room).equals(now) && room.fillUpStatusData().getPosition() > 0
                && room.fillUpStatusData().getPosition() < 1_000_000, 10000));
    }

    @Test
    @Order(1)
    void aRoomPlaysItsQueueInRealTimeAndMarksThePlayedSongs() throws Exception {
        String first = playing(room);
        assertNotNull(first);
        assertEquals(6_000_000, room.fillUpStatusData().getDuration(), 200_000);
        // Without this pause, the burst written when the line opens would count toward the
        // one-second window below.
        Thread.sleep(300); // the line's buffer is filled at once
        long position = room.fillUpStatusData().getPosition();
        StandInMixerProvider.Levels l = measure(OUT1, 0, 1000);
        // At 44100 frames a second, real-time playback writes about 44100 frames in 1000 ms; 4410
        // allows 10%.
        assertEquals(44100, l.framesWritten, 4410, "one second of sound a second");
        assertTrue(l.rmsL > 0.1, "the song is heard: " + l.rmsL);
        // The reported position must also have moved by about one second, 1_000_000 µs within 0.2
        // s.
        assertEquals(1_000_000, room.fillUpStatusData().getPosition() - position, 200_000);
        nextSongBegins(); // the end of the song starts the next one of the queue
        assertNotEquals(first, playing(room));
        // The history holds the finished song and the one now playing, in that order.
        assertEquals(2, room.getHistory().size());
        assertEquals(first, room.getHistory().get(0).asFile().getName());
        assertEquals(playing(room), room.getHistory().get(1).asFile().getName());
    }

    @Test
    @Order(2)
    void pauseSilencesTheRoomAndResumeGoesOnWhereItWas() throws Exception {
        nextSongBegins();
        Ui.edt(room::PlayPauseFromButton);
        assertEquals(PlayerStateObject.PLAYING_STATE.PAUSED, room.fillUpStatusData().getState());
        long position = room.fillUpStatusData().getPosition();
        // 2000 frames is about 45 ms of sound at 44100 Hz, room for what was already in flight
        // when pause was pressed.
        assertTrue(measure(OUT1, 300, 700).framesWritten < 2000, "nothing is written while paused");
        Ui.edt(room::PlayPauseFromButton);
        assertTrue(room.isPlaying());
        // 300 ms of real-time playback is about 13230 frames, so more than 10000 shows the line is
        // fed again.
        assertTrue(measure(OUT1, 300, 300).framesWritten > 10000);
        long resumed = room.fillUpStatusData().getPosition();
        // Resume must go on from the paused position, not restart the song, and must not jump
        // ahead by a second or more.
        assertTrue(resumed > position && resumed - position < 1_000_000, position + " -> " + resumed);
    }

    @Test
    @Order(3)
    void volumeAndPanScaleWhatComesOut() throws Exception {
        nextSongBegins();
        double full = measure(OUT1, 0, 500).rmsL;
        Ui.edt(() -> room.setVolume(25, true)); // the volume slider, released
        assertEquals(25, Main.appConfig.getRooms().get(0).getVolumeLevel());
        // Volume 25 of 100 must scale the amplitude linearly: 0.25 of the full RMS, within 0.05.
        assertEquals(0.25, measure(OUT1, 300, 500).rmsL / full, 0.05);
        Ui.edt(() -> room.setVolume(100, true));
        Ui.edt(() -> room.setPan(0)); // all left
        StandInMixerProvider.Levels left = measure(OUT1, 300, 500);
        // Pan is set back before the asserts, so a failing assert does not leave later tests on a
        // hard-left room.
        Ui.edt(() -> room.setPan(50));
        assertEquals(1.0, left.rmsL / full, 0.1);
        // At pan 0 the right channel must be exactly silent while the left keeps full level.
        assertEquals(0.0, left.rmsR, 1e-6);
    }

    @Test
    @Order(4)
    void seekMovesThePositionOfTheSongAndSkipStartsTheNextOne() throws Exception {
        nextSongBegins();
        // Half of a 6 s song is 3 s, so the position must land between 2.7 s and 3.6 s.
        Ui.edt(() -> room.seekCurrentSongByPercent(50));
        assertTrue(Ui.until(() -> room.fillUpStatusData().getPosition() > 2_700_000, 1000));
        assertTrue(room.fillUpStatusData().getPosition() < 3_600_000);
        // Waiting past 4.2 s puts the room more than 4 s into the song, so the skip is acted on.
        assertTrue(Ui.until(() -> room.fillUpStatusData().getPosition() > 4_200_000, 3000)); // a skip within 4 s of a start is ignored
        String before = playing(room);
        Ui.edt(() -> room.SkipFromButton("Next button"));
        // The skip counts only if a new song starts near its beginning, under 1 s.
        assertTrue(Ui.until(() -> !before.equals(playing(room)) && room.fillUpStatusData().getPosition() < 1_000_000, 3000));
    }

    @Test
    @Order(5)
    void theNextSongCrossfadesInAtTheSetCrossfadeTime() throws Exception {
        nextSongBegins();
        room.setCrossFadingTime(20); // 2 s
        String before = playing(room);
        long[] left = {0};
        assertTrue(Ui.until(() -> {
            PlayerStateObject s = room.fillUpStatusData();
            if (before.equals(playing(room))) {
                // Records the old song's remaining time on each poll; the last value before the
                // switch is where the crossfade began, expected near 2 s.
                left[0] = s.getDuration() - s.getPosition();
            }
            return !before.equals(playing(room));
        }, 8000));
        assertEquals(2_000_000, left[0], 400_000);
        assertEquals(2, measure(OUT1, 100, 300).openLines, "both songs sound while crossing");
        // Once the crossfade is over, the old song's line closes and one line is left.
        assertTrue(Ui.until(() -> StandInMixerProvider.levels(OUT1).openLines == 1, 3000));
        room.setCrossFadingTime(0);
    }

    @Test
    @Order(6)
    void theLowKnobCutsTheBassOfTheRoomAndTheHighKnobLeavesIt() throws Exception {
        nextSongBegins();
        double flat = measure(OUT1, 0, 500).rmsL;
        // -6 dB is about half the amplitude; since these songs sound only in the low band, the
        // whole level drops to about 0.5.
        Ui.edt(() -> room.getEqualizer().setBass(Tools.getPercentFromdB(-6)));
        assertEquals(0.5, measure(OUT1, 700, 500).rmsL / flat, 0.1);
        Ui.edt(() -> room.getEqualizer().setBass(50));
        // A treble cut must leave the level at 1.0, since the songs have nothing in the high band
        // for it to cut.
        Ui.edt(() -> room.getEqualizer().setTreble(Tools.getPercentFromdB(-6)));
        assertEquals(1.0, measure(OUT1, 700, 500).rmsL / flat, 0.1);
        Ui.edt(() -> room.getEqualizer().setTreble(50));
        // Setting the knob to 50 must store the flat setting, 0 dB, in the room's configuration.
        assertEquals(0, Tools.getdBFromPercent(Main.appConfig.getRooms().get(0).getTrebleLevel()));
    }

    @Test
    @Order(7)
    void theActivatedNormalizerPullsTheLevelToItsLufsTarget() throws Exception {
        nextSongBegins();
        double off = measure(OUT1, 0, 400).rmsL;
        // The first click activates the normalizer, checked through the DSP flag; the second
        // click, further down, turns it off.
        JButton activate = (JButton) field(room.getCompressorLimiterPanel(), "jButton1");
        Ui.edt(activate::doClick);
        assertEquals(1, room.getCompressorLimiterPanel().DSP1.flag);
        // Measured at the default -19 LUFS target; 800 ms gives the normalizer time to settle.
        double target19 = measure(OUT1, 800, 400).rmsL;
        knob(-24.0);
        double target24 = measure(OUT1, 800, 400).rmsL;
        Ui.edt(activate::doClick);
        Ui.edt(((JButton) field(room.getCompressorLimiterPanel(), "jButton2"))::doClick); // Default
        assertEquals(-19.0, Main.appConfig.getRooms().get(0).getLufsLimit());
        assertEquals(-19.0, room.getCompressorLimiterPanel().DSP1.lufsLimiter);
        knob(-19.0);
        assertTrue(target19 < off, off + " -> " + target19);
        // -24 against -19 LUFS is 5 dB, about 0.56 of the level, so the level must fall below 0.75
        // of the -19 one.
        assertTrue(target24 < target19 * 0.75, target19 + " -> " + target24);
        // For these steady tones the RMS should match 10^(-24/20), about 0.063, within 0.02.
        assertEquals(Math.pow(10, -24 / 20.0), target24, 0.02);
    }

    /** The LUFS knob turned by the user to a value. */
    private static void knob(double lufs) throws Exception {
        Object knob = field(room.getCompressorLimiterPanel(), "sliderCompressorInputGain");
        // The knob's change handler is reached by reflection and called on the EDT, as a turn of
        // the knob would call it.
        Method turned = knob.getClass().getDeclaredMethod("valueHasChanged", double.class);
        turned.setAccessible(true);
        Ui.edt(() -> {
            try {
                turned.invoke(knob, lufs);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The new target must be written to the first room's configuration.
        assertEquals(lufs, Main.appConfig.getRooms().get(0).getLufsLimit());
    }

    @Test
    @Order(8)
    void theNormalizerStartsAudibleBringsLoudSoundDownAtOnceAndQuietSoundUpSlowly() {
        LufsNormalizer n = new LufsNormalizer(room); // target -19 LUFS, 10 blocks between steps
        // A 0.05 RMS block at a starting gain of 0.6 comes out at 0.03.
        assertEquals(0.6 * 0.05, rms(n, 0.05), 0.002, "the first block is heard at the starting gain");
        // A 0.5 RMS block is brought at once to 10^(-19/20), about 0.112, which leaves a gain of
        // about 0.224.
        assertEquals(Math.pow(10, -19 / 20.0), rms(n, 0.5), 0.005, "a loud block goes to the target");
        double quiet = 0;
        for (int i = 0; i < 12; i++) {
            quiet = rms(n, 0.05);
        }
        // After twelve quiet blocks, more than 0.224 of the input shows the gain has risen from
        // where the loud block left it, and less than 0.4 shows it rose by one step only.
        assertTrue(quiet > 0.05 * 0.224 && quiet < 0.05 * 0.4, "one step up after the attack: " + quiet);
    }

    /** A block of a sine of the given RMS through the normalizer; the RMS that comes out. */
    private static double rms(LufsNormalizer n, double rms) {
        short[] s = new short[4096];
        for (int i = 0; i < s.length; i++) {
            // i/2 gives both samples of a stereo frame the same value; the sine has a 100-frame
            // period, and the sqrt(2) factor makes its RMS equal the value asked for.
            s[i] = (short) (Math.sqrt(2) * rms * 32767 * Math.sin(2 * Math.PI * (i / 2) / 100.0));
        }
        byte[] b = new byte[s.length * 2];
        // The normalizer takes 16-bit little-endian bytes, so samples are packed that way and read
        // back that way.
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(s);
        n.normalizeAudioInLUFS(b);
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        double sum = 0;
        for (short v : s) {
            sum += (double) v * v;
        }
        // Dividing by 32767 reports the RMS as a fraction of full scale.
        return Math.sqrt(sum / s.length) / 32767;
    }

    @Test
    @Order(9)
    void theCuePlayerPreListensOnItsOwnOutputAndPlayNowHandsTheSongToTheRoom() throws Exception {
        nextSongBegins();
        // The cue player sounds on OUT3, away from the room's OUT1, so both outputs can be
        // measured apart.
        Main.appConfig.setCueSoundard(OUT3);
        Ui.edt(() -> Main.jaMainForm.popCuePlayer());
        assertTrue(Main.jaMainForm.isCuePlayerOn());
        Ui.edt(() -> Main.jaMainForm.loadToCue(jazz));
        Object cue = field(Main.jaMainForm, "cuePlayer");
        Ui.edt(((JButton) field(cue, "playPauseBtn"))::doClick);
        assertTrue(measure(OUT3, 300, 500).rmsL > 0.1, "the cue output sounds");
        assertTrue(room.isPlaying(), "the room goes on");
        String before = playing(room);
        Ui.edt(((JButton) field(cue, "sendNextBtn"))::doClick); // Set to Next
        // Set to Next puts the song at index 1 of the room's playlist, right after the one
        // playing, and must not interrupt it.
        assertEquals(jazz.getName(), room.playList.getItems().get(1).getSoundSource().asFile().getName());
        assertEquals(before, playing(room));
        // As with Next, PLAY NOW is pressed only after 4.2 s of the current song, so it is not
        // ignored.
        assertTrue(Ui.until(() -> room.fillUpStatusData().getPosition() > 4_200_000, 6000));
        Ui.edt(((JButton) field(cue, "sendPlayBtn"))::doClick); // PLAY NOW
        assertTrue(Ui.until(() -> jazz.getName().equals(playing(room)), 3000));
        // The cue window is closed so that it does not stay open for the tests after this one.
        Ui.edt(() -> ((java.awt.Window) cue).dispose());
    }

    @Test
    @Order(10)
    void aSecondRoomPlaysOnItsOwnOutput() throws Exception {
        JaRoomInstance second = Tools.createNewRoomInstance(); // the rooms window's "add room"
        // The new room is expected to take the second output on its own, with no setting made
        // here.
        assertEquals(OUT2, Main.appConfig.getRooms().get(1).getSoundCardUsed());
        showGenreFolders(second);
        select(second, "JAZZ");
        assertEquals(jazz.getName(), playing(second));
        assertTrue(measure(OUT2, 300, 500).rmsL > 0.05, "the second room's output sounds");
        // The first room's line stays open while the second one plays.
        assertTrue(StandInMixerProvider.levels(OUT1).openLines >= 1, "the first room plays on");
        select(second, "POP"); // queued after its jazz song
        Ui.edt(second::PlayPauseFromButton); // paused: its queue stays as it is
        JaRoomInstance third = Tools.createNewRoomInstance();
        showGenreFolders(third);
        Ui.edt(() -> Main.jaMainForm.switchToRoom(third)); // the header's drop-down
        select(third, "POP"); // the third room starts, not the second one that queues the same songs
        Ui.edt(() -> Main.jaMainForm.switchToRoom(room));
        third.customFullStop(true, "test");
        second.customFullStop(true, "test");
        // With both extra rooms stopped, OUT2 must get no frames at all.
        assertEquals(0, measure(OUT2, 300, 300).framesWritten);
    }
    @Test
    @Order(11)
    void anOwnMp3ImportedInMyMusicIsConvertedByItsTagsAndPlays() throws Exception {
        File mp3 = Files.createTempFile("own", ".mp3").toFile();
        Files.write(mp3.toPath(), taggedMp3("Own Title", "Own Artist"));
        PlaylistEditor myMusic = new PlaylistEditor(new Dimension(800, 600));
        Method importMP3s = PlaylistEditor.class.getDeclaredMethod("importMP3s", File[].class);
        importMP3s.setAccessible(true);
        importMP3s.invoke(myMusic, (Object) new File[]{mp3}); // the import button, after the file chooser
        // The converted file is named from the ID3 tags in upper case, "ARTIST - TITLE.MPB",
        // inside the music folder under the folder named by translated phrase 415.
        File mpb = new File(Main.MUSIC_FOLDER + File.separator + Translator.TranslateString(PhrasesConstants.PHRASES[415]) + File.separator + "OWN ARTIST - OWN TITLE.MPB");
        // Waits until the converted file exists and is at least as large as the MP3 it came from.
        assertTrue(Ui.until(() -> mpb.length() > 0 && mpb.length() >= mp3.length(), 10000));
        assertNotEquals(Files.readAllBytes(mp3.toPath())[100], Files.readAllBytes(mpb.toPath())[100], "shifted by the key");
        room.loadSoundSourceToPlay(new SoundSource(mpb, null)); // as a double click in the library
        assertTrue(Ui.until(() -> mpb.getName().equals(playing(room)) && room.isPlaying(), 3000));
        assertTrue(measure(OUT1, 300, 500).rmsL > 0.1);
    }

    /** Two seconds of a 300 Hz tone as an MP3 with an ID3v1 tag. */
    private static byte[] taggedMp3(String title, String artist) throws Exception {
        // Two seconds of 16-bit stereo at 44100 Hz: 2 × 44100 frames × 4 bytes.
        byte[] pcm = new byte[2 * 44100 * 4];
        for (int i = 0; i < pcm.length / 4; i++) {
            short v = (short) (12000 * Math.sin(2 * Math.PI * 300 * i / 44100.0));
            // Low byte first, the same sample in left and right, matching the little-endian
            // AudioFormat given to the encoder.
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        LameEncoder enc = new LameEncoder(new AudioFormat(44100, 16, 2, true, false), 128,
                LameEncoder.CHANNEL_MODE_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] out = new byte[enc.getMP3BufferSize()];
        // Feeds the encoder in chunks of its PCM buffer size, with the last chunk shorter;
        // encodeFinish then flushes what is still held.
        for (int off = 0; off < pcm.length; off += enc.getPCMBufferSize()) {
            mp3.write(out, 0, enc.encodeBuffer(pcm, off, Math.min(enc.getPCMBufferSize(), pcm.length - off), out));
        }
        mp3.write(out, 0, enc.encodeFinish(out));
        // An ID3v1 tag is 128 bytes at the file's end: "TAG", the title from byte 3 and the artist
        // from byte 33, each up to 30 bytes, and the genre byte at 127 set to 255 for none.
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
        System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
        System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
        tag[127] = (byte) 255;
        mp3.write(tag);
        return mp3.toByteArray();
    }

    @Test
    @Order(12)
    void aStreamingChannelPlaysItsTracksFromTheService() throws Exception {
        JaStreamingPanel panel = room.getStreamPanel();
        Ui.edt(room::populateStreamPanel);
        JaStreamList channels = (JaStreamList) field(panel, "listaChannels");
        assertTrue(Ui.until(() -> channels.getItems().size() > 0, 5000));
        JaStreamItem channel = channels.getItems().get(0);
        // The channel list's property event is built by hand, as a click on the first channel
        // sends it.
        Ui.edt(() -> panel.propertyChange(new PropertyChangeEvent(channels, "STREAMING_LIST", channel, 1))); // a click
        assertTrue(Ui.until(() -> panel.getStreamPlayer() != null && panel.getStreamPlayer().getStatus() == 2, 10000));
        Object first = panel.getStreamPlayer().dataSource;
        assertTrue(first.toString().startsWith("http://"), first.toString());
        // A channel plays instead of the room's own queue, so the room itself reports not playing.
        assertFalse(room.isPlaying(), "the room's own queue waits");
        assertTrue(measure(OUT1, 300, 500).rmsL > 0.05, "the channel is heard");
        Ui.edt(room::PlayPauseFromButton);
        assertTrue(Ui.until(() -> panel.getStreamPlayer().getStatus() == 4, 2000));
        // Play/pause on the room pauses the channel, so almost nothing reaches OUT1.
        assertTrue(measure(OUT1, 300, 500).framesWritten < 2000);
        Ui.edt(() -> room.SkipFromButton("Next button")); // the next track of the channel
        assertTrue(Ui.until(() -> panel.getStreamPlayer() != null && panel.getStreamPlayer().getStatus() == 2
                && !first.equals(panel.getStreamPlayer().dataSource), 10000));
        JaStreamList tracks = (JaStreamList) field(panel, "lista");
        Object[] last = new Object[1];
        // All three skips run in one EDT task, so they come faster than the player loads tracks;
        // last[0] holds the source after the second skip, the channel's last track.
        Ui.edt(() -> { // Next, quickly, to the channel's last track and past it: its list runs dry
            room.SkipFromButton("Next button");
            room.SkipFromButton("Next button");
            last[0] = panel.getStreamPlayer().dataSource;
            room.SkipFromButton("Next button");
        });
        // Running past the end makes the panel fetch again: the list must come back with 8 tracks
        // and play the first new one, not the last old one.
        assertTrue(Ui.until(() -> tracks.getItems().size() == 8 && panel.getStreamPlayer().getStatus() == 2 // both asks answered
                && tracks.getItems().get(0).getURL().equals(panel.getStreamPlayer().dataSource) && !last[0].equals(panel.getStreamPlayer().dataSource), 5000),
                "the service's new tracks play");
        assertTrue(room.isBacksoundStreaming());
        room.stopStreamPlay(true);
    }

    @Test
    @Order(13)
    void aSkipThatFindsTheQueueEmptyLeavesTheRoomToPlayTheGenreChosenNext() throws Exception {
        File empty = new File(Main.PLAYLISTS_FOLDER, "EMPTY.bpl");
        // An empty playlist file is written for MY MUSIC to play.
        new PlaylistObject(empty).savePlaylist();
        Ui.edt(room::PlayPauseFromButton); // the room's own queue again, paused by the channel
        Ui.edt(() -> Main.jaMainForm.addSpecificallyONLYPLL(empty)); // its PLAY in MY MUSIC: the skip finds the queue empty
        // Skipping into an empty queue must stop the room rather than leave it on an old song.
        assertTrue(Ui.until(() -> !room.isPlaying(), 3000));
        // select asserts that playback starts again, so the genre chosen after the empty queue is
        // what plays.
        select(room, "POP");
    }
}
