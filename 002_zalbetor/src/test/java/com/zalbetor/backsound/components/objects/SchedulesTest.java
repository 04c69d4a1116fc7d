/*
 * Starts the application with two 20-second ROCK songs and one POP song, then drives the schedules
 * manager and announcements through the config the editors write. Results are checked by the
 * room's current file, the history file, the played-song reports and the RMS on OUT1. The ordered
 * tests share one static room: test 1 leaves the EVENING playlist playing, tests 2 to 5 rely on
 * it, and test 5 reuses the announcement file encoded in test 4.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Ui;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Codec;
import com.zalbetor.backsound.scheduler.JaAnnouncementEventObject;
import com.zalbetor.backsound.scheduler.JaAnnouncementObject;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import com.zalbetor.backsound.utils.Tools;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.sound.StandInMixerProvider;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Begun behind the licence check: a schedule saved as the scheduler editor saves it starts its playlist
 * in the room at its time, the played song is marked, and an announcement is inserted at its time, also when
 * one for a room that is not playing comes before it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulesTest {

    private static final String OUT1 = "Stand-in output 1";
    private static JaRoomInstance room;
    /**
     * The two ROCK songs that make up the EVENING playlist; inPlaylist checks a name against them.
     */
    private static File[] songs;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        // At 20 s, a song outlasts the 15 s after which a play is marked, with time to spare for
        // the checks.
        songs = new File[]{BehindTheLicence.song("ROCK", "Artist Four - Song D", 440, 20),
            BehindTheLicence.song("ROCK", "Artist Five - Song E", 495, 20)};
        BehindTheLicence.song("POP", "Artist Six - Song F", 330, 20); // the genre played before the schedule
        BehindTheLicence.start();
        room = Main.jaRoomInstances.get(0);
        Main.appConfig.getRooms().get(0).setSoundCardUsed(OUT1);
        room.setCrossFadingTime(0);
    }

    @AfterAll
    static void stop() {
        Main.schedulesManager.stop();
        room.customFullStop(true, "test end");
        stubs.StandIns.stop();
    }

    private static String playing() {
        return room.getCurrentPlayingSource() == null ? null : room.getCurrentPlayingSource().asFile().getName();
    }

    private static double heard() throws InterruptedException {
        // The 300 ms settle lets buffered audio drain before the counters are zeroed; the RMS then
        // covers the next 700 ms.
        Thread.sleep(300);
        StandInMixerProvider.resetLevels(OUT1);
        Thread.sleep(700);
        return StandInMixerProvider.levels(OUT1).rmsL;
    }

    @Test
    @Order(1)
    void aScheduleStartsItsPlaylistAtItsTime() throws Exception {
        Ui.chooseFirstGenre(room); // POP plays before the schedule
        assertTrue(Ui.until(room::isPlaying, 15000));
        File pll = new File(Main.PLAYLISTS_FOLDER + File.separator + "EVENING.bpl");
        PlaylistObject po = new PlaylistObject(); // as the playlist editor saves a playlist
        po.setSource(pll);
        for (File song : songs) {
            po.getSongs().add(new SoundSource(song, null));
        }
        assertTrue(po.savePlaylist());
        // The playlist is saved to disk and also registered with musicData before the schedule
        // names it.
        Main.musicData.addPlaylist(pll);
        int now = JaScheduleObject.getCurrentTimeInIntSeconds();
        JaScheduleObject s = new JaScheduleObject(); // as the scheduler editor saves a new one
        s.setRoomdId(0);
        // The start is 3 s ahead and the end 120 s ahead, so the test sees the room before and
        // after the start.
        s.setStartTimeInSeconds(now + 3);
        s.setEndTimeInSeconds(now + 120);
        s.setDayOfWeek(JaScheduleObject.getCurrentDoW());
        s.getPlaylists().add("EVENING.bpl");
        s.setFallbackPlaylist("MORNING.bpl"); // played only if the schedule's playlists have no songs
        Main.appConfig.AddOrReplaceSchedule(JaScheduleObject.duplicateSchedule(s));
        // The config is saved with the scheduler on before the manager restarts.
        Main.appConfig.setSchedulerOn(true);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        Main.schedulesManager.restart();
        // 1.5 s in, still before the 3 s start, the POP song must still be playing.
        Thread.sleep(1500);
        assertFalse(inPlaylist(playing()), "not before its time");
        assertTrue(Ui.until(() -> inPlaylist(playing()), 15000));
        // For 3 s, until must never find a queued item outside the playlist; if any poll finds a
        // POP song, until returns true and the assertion fails.
        assertFalse(Ui.until(() -> room.playList.getItems().stream().anyMatch(i -> !inPlaylist(i.getSoundSource().asFile().getName())), 3000),
                "the genre played before is not queued");
        assertTrue(JaScheduleObject.getCurrentTimeInIntSeconds() >= now + 3);
        assertTrue(heard() > 0.1, "the playlist's song is heard on the room's output");
    }

    @Test
    @Order(2)
    void aSongPlayedFifteenSecondsIsMarked() throws Exception {
        long since = System.currentTimeMillis();
        String song = playing();
        File history = new File(Main.HISTORY_FILE);
        File reports = new File(stubs.StandIns.WORK, "music/reports.jsonl");
        // The history line must contain a tab, 0, a tab and then the song's name.
        assertTrue(Ui.until(() -> read(history).contains("\t0\t" + song), 20000));
        assertEquals(song, playing());
        // The regex keeps only the digits after "time", so a report written before since does not
        // count.
        assertTrue(Ui.until(() -> read(reports).lines().anyMatch(l -> l.contains("reports/played_song") && l.contains(song)
                && Long.parseLong(l.replaceAll("^\\{.*\"time\":(\\d+).*$", "$1")) >= since), 5000));
        // The song is still playing and is past 15 s.
        assertTrue(room.fillUpStatusData().getPosition() > 15_000_000, "marked after 15 s of play");
    }

    @Test
    @Order(3)
    void aSongSkippedBeforeFifteenSecondsIsNotMarked() throws Exception {
        // With the shortest crossfade, the skipped song still plays while the next one starts.
        room.setCrossFadingTime(JaRoomInstance.MIN_CROSSFADE_INTERVAL); // the song left plays on while the next begins
        // The wait is up to 25 s because the current song may have just begun.
        assertTrue(Ui.until(() -> room.fillUpStatusData().getPosition() > 16_000_000, 25000)); // marked, 2 s before the cross
        String next = room.playList.getItems().get(1).getSoundSource().asFile().getName();
        long marks = marks(next);
        Ui.edt(() -> room.SkipFromButton("Next button"));
        assertTrue(Ui.until(() -> room.fillUpStatusData().getPosition() < 5_000_000, 5000)); // the next song plays
        // The next song started under 5 s ago, so after 5 s more it is still under about 10 s,
        // short of the 15 s mark.
        Thread.sleep(5000); // its first seconds, while the song left fades out
        room.setCrossFadingTime(0);
        // Neither history nor reports may gain a line for it.
        assertEquals(marks, marks(next), "not marked in its first seconds");
    }

    @Test
    @Order(4)
    void anAnnouncementIsInsertedAtItsTime() throws Exception {
        assertTrue(room.isPlaying()); // announcements are inserted into a playing room
        float rate = 44100;
        // 3 s of 16-bit mono: 44,100 × 2 × 3 = 264,600 bytes, that is 132,300 frames, the length
        // passed to the AudioInputStream.
        byte[] pcm = new byte[(int) rate * 2 * 3];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (Math.sin(2 * Math.PI * 880 * i / rate) * 0.5 * Short.MAX_VALUE);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        File wav = File.createTempFile("announcement", ".wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(rate, 16, 1, true, false),
                pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
        File mpb = new File(Main.MUSIC_FOLDER + File.separator + "Announcements" + File.separator + "ANNOUNCEMENT - OPENING.MPB");
        mpb.getParentFile().mkdirs();
        // The WAV is encoded into the MPB form the room plays, in the Announcements folder created
        // just above.
        Codec.EncodeBuffed(wav, mpb.getPath());
        JaAnnouncementObject a = new JaAnnouncementObject(); // as the announcements window makes one
        a.setRoomdId(0);
        a.setSoundSource(new SoundSource(mpb, null));
        int at = JaScheduleObject.getCurrentTimeInIntSeconds() + 3;
        // The event time is 3 s ahead on today's day, in the seconds used by JaScheduleObject.
        a.getEvents().add(new JaAnnouncementEventObject(at, JaScheduleObject.getCurrentDoW()));
        Main.appConfig.getAnnouncements().add(a);
        Main.appConfig.setAnnouncementsOn(true);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        Thread.sleep(1000);
        assertTrue(inPlaylist(playing()), "not before its time");
        assertTrue(Ui.until(() -> mpb.getName().equals(playing()), 10000));
        // The announcement must start within 2 s of its set time.
        assertTrue(Math.abs(JaScheduleObject.getCurrentTimeInIntSeconds() - at) <= 2);
        assertTrue(heard() > 0.1, "the announcement is heard on the room's output");
    }

    @Test
    @Order(5)
    void anAnnouncementListedAfterOneForARoomNotPlayingIsInserted() throws Exception {
        JaRoomInstance second = Tools.createNewRoomInstance(); // the rooms window's "add room": it does not play
        // The room must first return to a playlist song, which also shows that test 4's 3 s
        // announcement has ended.
        assertTrue(Ui.until(() -> inPlaylist(playing()), 10000));
        File mpb = new File(Main.MUSIC_FOLDER + File.separator + "Announcements" + File.separator + "ANNOUNCEMENT - OPENING.MPB");
        int at = JaScheduleObject.getCurrentTimeInIntSeconds() + 3;
        // The second room's announcement is added first, so the playing room's comes after it at
        // the same time; announcements are still on from test 4, and this change stays in memory.
        for (JaRoomInstance r : new JaRoomInstance[]{second, room}) {
            JaAnnouncementObject a = new JaAnnouncementObject();
            a.setRoomdId(r.getID());
            a.setSoundSource(new SoundSource(mpb, null));
            a.getEvents().add(new JaAnnouncementEventObject(at, JaScheduleObject.getCurrentDoW()));
            Main.appConfig.getAnnouncements().add(a);
        }
        assertFalse(second.isPlaying());
        assertTrue(Ui.until(() -> mpb.getName().equals(playing()), 10000), "the playing room's announcement is inserted");
    }

    private static boolean inPlaylist(String name) {
        // A null name matches neither song and gives false.
        return songs[0].getName().equals(name) || songs[1].getName().equals(name);
    }

    /**
     * Counts every line in either file that contains the name, so a new history line or a new
     * report line raises it.
     */
    private static long marks(String song) { // its lines in the history and in the played-song reports
        return (read(new File(Main.HISTORY_FILE)) + read(new File(stubs.StandIns.WORK, "music/reports.jsonl"))).lines()
                .filter(l -> l.contains(song)).count();
    }

    private static String read(File f) {
        try {
            // A missing or unreadable file gives "", so polling loops keep waiting instead of
            // failing.
            return f.isFile() ? Files.readString(f.toPath()) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
