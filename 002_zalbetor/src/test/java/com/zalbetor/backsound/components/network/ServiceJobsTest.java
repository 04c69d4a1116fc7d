/*
 * Starts the player once against the StandIns service, with one song and a playlist KOFFIE.bpl,
 * and checks the jobs it runs against that service: guest requests, playlist backups and restores,
 * the backup choice and restorer in the OPTIONS window, speed test and internet-quality reports,
 * feedback, and offline mode. Results are read from files the service writes under StandIns.WORK
 * (reports.jsonl and backups.json), counting only records made since BEGUN, so earlier runs do not
 * count. The offline test alone has an @Order, and its Integer.MAX_VALUE puts it after the others,
 * which carry JUnit's lower default, because it stops the service.
 */
package com.zalbetor.backsound.components.network;

import static com.zalbetor.backsound.Ui.call;
import static com.zalbetor.backsound.Ui.edt;
import static com.zalbetor.backsound.Ui.field;
import static com.zalbetor.backsound.Ui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.Ui;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.forms.JaBackupedPlaylistsRestorer;
import com.zalbetor.backsound.forms.JaInternetSpeedtest;
import com.zalbetor.backsound.forms.JaRequests;
import com.zalbetor.backsound.forms.RoomsWindow;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.FeedbackDialog;
import com.zalbetor.backsound.panels.RoomPane;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.util.stream.IntStream;
import javax.swing.JButton;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;

/** What the player sends to and keeps at the stand-in service, begun behind the licence check; offline last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceJobsTest {

    /**
     * Set when the class loads; the reports and backups helpers keep only records at or after it.
     */
    private static final long BEGUN = System.currentTimeMillis();
    /**
     * Kept so the offline test can load this song if nothing is playing.
     */
    private static File song;

    @BeforeAll
    static void player() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        song = BehindTheLicence.song("POP", "Artist One - Song A", 440, 20);
        PlaylistObject po = new PlaylistObject(); // a playlist for the backup made at start
        po.setTitle("KOFFIE");
        po.getSongs().add(new SoundSource(song, null));
        // Saved as KOFFIE.bpl in the playlists folder before start, so the backup due at start
        // includes it.
        po.setSource(new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl"));
        po.savePlaylist();
        Main.appConfig.setBackupSchedule(BEGUN - 24L * 60 * 60 * 1000); // the last daily backup a day ago: one is due at start
        BehindTheLicence.start();
    }

    /** The service's records of one section since this class began. */
    private static JSONArray reports(String section) throws Exception {
        // A missing reports file gives an empty array; each line is one JSON record, kept when its
        // section matches and its time is at or after BEGUN.
        JSONArray out = new JSONArray();
        File f = new File(StandIns.WORK, "music/reports.jsonl");
        for (String line : f.isFile() ? Files.readAllLines(f.toPath()) : java.util.List.<String>of()) {
            JSONObject r = new JSONObject(line);
            if (r.getString("section").equals(section) && r.getLong("time") >= BEGUN) {
                out.put(r);
            }
        }
        return out;
    }

    /** How many backups of the playlist file the service stored since this class began. */
    private static long backups(String file) throws Exception {
        // Counts entries for the file whose in_dts, an ISO-8601 instant, is at or after BEGUN; the
        // name must match exactly as the service stores it.
        JSONArray all = new JSONArray(Files.readString(new File(StandIns.WORK, "music/backups.json").toPath()));
        return IntStream.range(0, all.length()).mapToObj(all::getJSONObject).filter(b -> b.getString("playlist_file").equals(file)
                && Instant.parse(b.getString("in_dts")).toEpochMilli() >= BEGUN).count();
    }

    /** The OPTIONS window's first room tab, opened as its side-panel button does. */
    private static RoomPane options() throws Exception {
        edt(() -> {
            // Kept in jaMainForm.roomsWindow so later steps can dispose it; created on the EDT as
            // a button click would.
            Main.jaMainForm.roomsWindow = new RoomsWindow();
            Main.jaMainForm.roomsWindow.setVisible(true);
        });
        // A null text matches the first RoomPane at any depth.
        return Ui.find(Main.jaMainForm.roomsWindow, RoomPane.class, null);
    }

    private static String service(String path) throws Exception {
        // Plain HTTP GET of a service path, used to add guest requests and to read the request
        // list.
        return new String(new URL("http://node2.music-service.example" + path).openStream().readAllBytes());
    }

    private static boolean inMusic(String genre, String name) {
        // True when the song file sits at MUSIC_FOLDER/<genre>/<name>.mpb.
        return new File(Main.MUSIC_FOLDER, genre + File.separator + name + ".mpb").isFile();
    }

    @Test
    void guestRequestsAcceptedRejectedAndAutoAccepted() throws Exception {
        Main.appConfig.setRequesterOn(true);
        // Two guest requests for room 0, made as a guest would through the service.
        service("/requests/add?song=Voltage%20-%20Highway%20Run&room_id=0");
        service("/requests/add?song=Nova%20Hertz%20-%20Summer%20Fields&room_id=0");
        Requester.TO_SEND_PQ_STATUS_REQUEST = true; // as a change of the queue does
        // Both requests must reach the player before the window lists them.
        assertTrue(until(() -> Main.requester.collectRequests().size() == 2, 5000));
        // The list is read by reflection and its first two items taken.
        edt(() -> Main.jaRequester = new JaRequests());
        Object list = field(Main.jaRequester, "list");
        Object accept = call(list, "getItemAt", 0);
        Object reject = call(list, "getItemAt", 1);
        edt(() -> {
            // New value -4 on the first item and -3 on the second: the checks below show the first
            // song downloaded and the second one refused.
            Main.jaRequester.propertyChange(new PropertyChangeEvent(list, "REQUESTER_LIST", accept, -4));
            Main.jaRequester.propertyChange(new PropertyChangeEvent(list, "REQUESTER_LIST", reject, -3));
        });
        assertTrue(until(() -> inMusic("ROCK", "Voltage - Highway Run"), 10000));
        // The refused request, id 2, gets status "2" at the service.
        assertTrue(until(() -> service("/requests/list").contains("\"id\":\"2\",\"status\":\"2\""), 5000));
        // The refused song is never downloaded.
        assertFalse(inMusic("POP", "Nova Hertz - Summer Fields"));

        Main.appConfig.setAutoAcceptRequests(true);
        // With auto-accept on, the third request needs no window step.
        service("/requests/add?song=Lina%20Tone%20-%20Paper%20Hearts&room_id=0");
        Requester.TO_SEND_PQ_STATUS_REQUEST = true;
        assertTrue(until(() -> inMusic("POP", "Lina Tone - Paper Hearts"), 10000));
        // Requests 0 and 2, both accepted, report status "1".
        assertTrue(until(() -> {
            JSONArray all = new JSONObject(service("/requests/list")).getJSONArray("requests");
            return all.getJSONObject(0).getString("status").equals("1") && all.getJSONObject(2).getString("status").equals("1");
        }, 5000)); // the accepted ones are reported once their song has landed
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        // The auto-accepted song is queued in room 0 or already playing.
        assertTrue(until(() -> room.playList.getItems().stream().anyMatch(i -> i.getSoundSource().toString().contains("Paper Hearts"))
                || room.playList.getNowPlayingItem().getSoundSource().toString().contains("Paper Hearts"), 5000));
    }

    @Test
    void playlistsBackedUpAtStartAndRestoredOneAndAll() throws Exception {
        File mine = new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl");
        // Read before any restore, to compare with what comes back.
        String content = Files.readString(mine.toPath());
        assertTrue(until(() -> backups("KOFFIE.BPL") > 0, 10000)); // the one due at start, not one of an earlier run
        JSONArray stored = new JSONArray(Files.readString(new File(StandIns.WORK, "music/backups.json").toPath()));
        // The last stored entry is taken as KOFFIE's backup; its content must equal the file's.
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals(content, last.getString("playlist_content"));

        mine.delete();
        // Restores one backup by its id.
        Main.autoBackup.restorePlaylist(Long.toString(last.getLong("id")));
        assertTrue(until(() -> new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl").isFile(), 5000));
        // The restored file matches the original byte for byte as text.
        assertEquals(content, Files.readString(new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl").toPath()));

        new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl").delete();
        // Restoring all backups brings the deleted file back as well.
        Main.autoBackup.restoreAllOnlinePlaylists();
        assertTrue(until(() -> new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl").isFile(), 5000));
    }

    @Test
    void backupFollowsTheChoiceInTheOptionsWindow() throws Exception {
        assertTrue(until(() -> backups("KOFFIE.BPL") == 1, 10000)); // the one due at start
        // Found by the label it shows now, the daily entry at index 1.
        JaDropDownButton choice = Ui.find(options(), JaDropDownButton.class, RoomsWindow.backupOptions.get(1));
        Ui.choose(choice, RoomsWindow.backupOptions.get(0)); // off
        Main.appConfig.setBackupSchedule(0); // a day and more since
        Thread.sleep(3000);
        // After 3 s with the choice off, still one backup although one is due.
        assertEquals(1, backups("KOFFIE.BPL"));
        Ui.choose(choice, RoomsWindow.backupOptions.get(1)); // daily: the one due now, and no more the same day
        // Choosing daily again makes the due backup run.
        assertTrue(until(() -> backups("KOFFIE.BPL") == 2, 10000));
        Thread.sleep(3000);
        // No third backup within 3 s of the second.
        assertEquals(2, backups("KOFFIE.BPL"));
        // The choice is written to the config file as backupInterval 1.
        assertEquals(1, new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath())).getLong("backupInterval"));
        edt(Main.jaMainForm.roomsWindow::dispose);
    }

    @Test
    void restorePlaylistsOpenedBesideTheBackupChoiceRestoresAll() throws Exception {
        // Waits for a backup so the restorer has an entry to list.
        assertTrue(until(() -> backups("KOFFIE.BPL") > 0, 10000));
        File mine = new File(Main.PLAYLISTS_FOLDER, "KOFFIE.bpl");
        mine.delete();
        // The button beside the backup choice, found by its translated label.
        edt(Ui.find(options(), JButton.class, Translator.TranslateString(PhrasesConstants.PHRASES[78]))::doClick);
        // The click sets this static field to the restorer window it opens.
        JaBackupedPlaylistsRestorer restorer = JaBackupedPlaylistsRestorer.bPlaylists;
        assertTrue(until(() -> ((JaList) field(restorer, "jList1")).getModel().getSize() > 0, 10000)); // the backups listed
        edt(Ui.find(restorer, JButton.class, Translator.TranslateString(PhrasesConstants.PHRASES[217]))::doClick); // all
        // Restoring all brings the deleted KOFFIE.bpl back.
        assertTrue(until(mine::isFile, 10000));
        edt(() -> {
            ((java.awt.Window) field(restorer, "statusForm")).dispose();
            restorer.dispose();
            Main.jaMainForm.roomsWindow.dispose();
        });
    }

    @Test
    void speedTestAndInternetQualityReported() throws Exception {
        edt(() -> {
            JaInternetSpeedtest test = new JaInternetSpeedtest();
            test.setVisible(true);
            // startTest runs on the EDT as a click on START TEST would.
            call(test, "startTest"); // START TEST
        });
        // Up to 40 s for the whole test to finish and report once.
        assertTrue(until(() -> reports("reports/speedtest").length() == 1, 40000));
        JSONObject data = reports("reports/speedtest").getJSONObject(0).getJSONObject("data");
        // Values arrive as strings: 5 samples, 0 fails and a positive download rate.
        assertEquals("5", data.getString("samples"));
        assertEquals("0", data.getString("fails"));
        assertTrue(Double.parseDouble(data.getString("download_mbps")) > 0);

        // Called directly instead of waiting a day for its schedule.
        Main.reportInternetDaily();
        assertTrue(until(() -> reports("reports/internet").length() == 1, 5000));
        assertEquals("GOED", reports("reports/internet").getJSONObject(0).getJSONObject("data").getString("quality"));
    }

    @Test
    void feedbackSent() throws Exception {
        edt(() -> {
            // An empty callback; the rating, comment and submit go through the dialog's own
            // members.
            FeedbackDialog dialog = new FeedbackDialog(() -> { });
            dialog.setVisible(true);
            call(dialog, "selectRating", 3);
            ((javax.swing.text.JTextComponent) field(dialog, "commentField")).setText("Fijne muziek");
            call(dialog, "submit");
        });
        assertTrue(until(() -> reports("reports/feedback").length() == 1, 5000));
        JSONObject data = reports("reports/feedback").getJSONObject(0).getJSONObject("data");
        // The score and text arrive at the service as strings.
        assertEquals("3", data.getString("score"));
        assertEquals("Fijne muziek", data.getString("text"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void offlineModeWithoutTheServiceAndBackWithIt() throws Exception {
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        // Something must be playing so the test can show that playback continues offline.
        if (!room.isPlaying()) {
            SoundSource ss = new SoundSource(song, null);
            edt(() -> {
                room.playList.getNowPlayingItem().setNormalSoundSource(ss);
                // The now-playing item and the room get the same source, on the EDT.
                room.loadSoundSourceToPlay(ss);
            });
        }
        assertTrue(until(room::isPlaying, 5000));
        // The service is stopped, so the next request fails.
        StandIns.stop();
        try {
            // A genre-list request finds the service gone and sets the offline flag.
            Main.requestGenresList(null);
            assertTrue(until(() -> Main.noNetCheck, 15000));
            assertTrue(until(() -> Main.appConfig.getRooms().get(0).getOfflineSnapshot() != null, 5000)); // goOffline takes its snapshot on the EDT
            assertTrue(until(() -> new File(Main.PLAYLISTS_FOLDER, "__OFFLINE_SONGS__.bpl").isFile(), 5000)); // the offline list
            // Playback goes on while offline.
            assertTrue(room.isPlaying());
        } finally {
            // Restarted in finally so the service is back even when an assertion fails.
            StandIns.start();
        }
        // A new request finds the service again, clears the flag and drops the room's offline
        // snapshot.
        Main.requestGenresList(null);
        assertTrue(until(() -> !Main.noNetCheck, 15000));
        assertTrue(until(() -> Main.appConfig.getRooms().get(0).getOfflineSnapshot() == null, 5000));
    }
}
