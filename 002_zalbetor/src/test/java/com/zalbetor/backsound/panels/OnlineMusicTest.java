/*
 * Drives the program's online music features through its own panels after BehindTheLicence
 * prepares and starts it once for the whole class: search and song requests, a genre's "show more"
 * window, hit lists, content updates, curated playlists and a room's streaming channels. Every
 * test shares the one running program, so Main's static state is common to all of them: the rooms,
 * appConfig, the music, playlist and image folders, and the queue of room 0. Private fields and
 * methods are reached by name through Ui.field and Ui.call, and actions on the panels are wrapped
 * in edt. Each outcome is awaited with until, as files on disk, entries in room 0's queue, or list
 * sizes and titles. Only the launch test carries @Order, so JUnit runs it before the others.
 */
package com.zalbetor.backsound.panels;

import static com.zalbetor.backsound.Ui.call;
import static com.zalbetor.backsound.Ui.edt;
import static com.zalbetor.backsound.Ui.field;
import static com.zalbetor.backsound.Ui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.forms.ShowMoreGenre;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;

/** The music of the stand-in service, begun behind the licence check and driven as the buttons do. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OnlineMusicTest {

    @BeforeAll
    static void player() throws Exception {
        // The song and the streaming room are set up after the preparing call and before start(),
        // so they are already there when the program launches. Channel id 902 is the one
        // streamingChannelsOfTheRoom later finds at index 1 of the room's channel list.
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.song("POP", "Artist One - Song A", 440, 20);
        RoomConfig streamed = new RoomConfig(); // room 0 was left on a channel: its config says it streams
        streamed.setBacksoundStreamingOn(true);
        streamed.setBacksoundStreamingChannelId("902");
        Main.appConfig.getRooms().add(streamed);
        BehindTheLicence.start();
    }

    /**
     * Turns a phrase index into its translated text, which is the form dispatchSideMenuEvent is
     * given in these tests.
     */
    private static String menu(int phrase) {
        return Translator.TranslateString(PhrasesConstants.PHRASES[phrase]);
    }

    /**
     * For example, inMusic("POP", "Lina Tone - Paper Hearts") checks for MUSIC_FOLDER/POP/Lina
     * Tone - Paper Hearts.mpb; the genre and title must match exactly.
     */
    private static boolean inMusic(String genre, String song) {
        return new File(Main.MUSIC_FOLDER, genre + File.separator + song + ".mpb").isFile();
    }

    /** What the queue of room 0 holds, file or url, one per line. */
    private static String queue() {
        // The now-playing item comes first and the waiting items follow. The text is rebuilt on
        // every call, so a condition passed to until sees songs added later.
        StringBuilder b = new StringBuilder(Main.jaRoomInstances.get(0).playList.getNowPlayingItem().getSoundSource() + "\n");
        for (JaSongItem it : Main.jaRoomInstances.get(0).playList.getItems()) {
            b.append(it.getSoundSource()).append('\n');
        }
        return b.toString();
    }

    /** The titles of a JaList, one per line. */
    private static String titles(Object list) throws Exception {
        StringBuilder b = new StringBuilder();
        // Each title ends with '\n', so an empty list gives "" and the expected texts in the tests
        // end in a newline.
        for (int i = 0; i < (Integer) call(list, "getItemsSize"); i++) {
            b.append(call(call(list, "getItemAt", i), "getTitle")).append('\n');
        }
        return b.toString();
    }

    @Test
    @Order(1)
    void aRoomWhoseConfigStreamsResumesItsChannelOnTheStreamingPageAtLaunch() throws Exception {
        JaStreamingPanel panel = Main.jaRoomInstances.get(0).getStreamPanel();
        // The first data source must be a JAZZ file, which is what channel 902, set in player(),
        // streams; streamingChannelsOfTheRoom shows the same.
        assertTrue(until(() -> panel.getStreamPlayer() != null && panel.getStreamPlayer().getStatus() == 2, 10000));
        assertTrue(panel.getStreamPlayer().dataSource.toString().contains("/music/JAZZ/"));
        assertTrue(panel.isShowing(), "the Streaming page shows the room's channel panel");
        edt(Main.jaMainForm.sideMenuPanel.links[0]::doClick); // Home, where the other tests begin
    }

    @Test
    void searchWithAutocompleteAndAWordThatMatchesNothing() throws Exception {
        // The search page is opened through the side menu before its private fields are read.
        edt(() -> Main.jaMainForm.dispatchSideMenuEvent(menu(243), false));
        Object search = field(Main.jaMainForm, "jaSearchPanel");
        Object list = field(search, "list");
        edt(() -> ((javax.swing.text.JTextComponent) field(search, "searchField")).setText("square"));
        call(search, "autoComplete"); // what a key typed starts after 200 ms
        assertTrue(until(() -> ((Window) field(search, "autoWords")).isVisible(), 5000));

        // "square city" must give two items, and the one at index 1 is the match, with a path
        // under ../music/POP/.
        edt(() -> call(search, "delegateSearch", "square city", "0"));
        assertTrue(until(() -> !(Boolean) call(search, "loaderStatus") && (Integer) call(list, "getItemsSize") == 2, 5000));
        Object hit = call(list, "getItemAt", 1);
        assertEquals("../music/POP/The Square Waves - City Lights.mpb", call(hit, "getItemPath"));
        // Hands the panel a RESULTS_LIST event from the list for the hit, with new value 3. The
        // test then expects both the .mpb under POP and a queue entry naming City Lights.
        edt(() -> call(search, "propertyChange", new PropertyChangeEvent(list, "RESULTS_LIST", hit, 3)));
        assertTrue(until(() -> inMusic("POP", "The Square Waves - City Lights") && queue().contains("City Lights"), 10000));

        // A query with no match still yields two items.
        edt(() -> call(search, "delegateSearch", "qwxz nothing", "0"));
        assertTrue(until(() -> !(Boolean) call(search, "loaderStatus") && (Integer) call(list, "getItemsSize") == 2, 5000));
        Object request = call(list, "getItemAt", 1);
        assertEquals("Null", call(request, "getItemPath")); // offered as a song request
        edt(() -> call(search, "propertyChange", new PropertyChangeEvent(list, "RESULTS_LIST", request, 3)));
        File reports = new File(StandIns.WORK, "music/reports.jsonl");
        // The request is looked for in reports.jsonl under StandIns.WORK. The text typed in lower
        // case, "qwxz nothing", must come back as the title "Qwxz Nothing".
        assertTrue(until(() -> Files.readString(reports.toPath()).contains("\"title\":\"Qwxz Nothing\""), 5000));
    }

    @Test
    void showMoreOfAGenreDownloadsTheChosenSongs() throws Exception {
        edt(() -> Main.jaMainForm.showMoreOfGenre("Rock"));
        // ShowMoreGenre keeps the window in a static field, so it is read from the class after
        // showMoreOfGenre("Rock").
        Object window = field(ShowMoreGenre.class, "moreGenreWindow");
        Object list = field(window, "jList1");
        assertTrue(until(() -> (Integer) call(list, "getItemsSize") == 4, 5000));
        // The first two titles are read before anything is selected, so they name rows 0 and 1,
        // the rows that are downloaded.
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            chosen.add(call(call(list, "getItemAt", i), "getTitle").toString());
        }
        edt(() -> {
            call(list, "setSelectionFor", 0, true);
            call(list, "setSelectionFor", 1, true);
            call(window, "downloadSelectedFiles");
        });
        for (String song : chosen) {
            // Only the queue is upper-cased before the match, so an entry must contain /ROCK/
            // followed by the title as it was read. The title also serves as the failure message.
            assertTrue(until(() -> queue().toUpperCase().contains("/ROCK/" + song), 10000), song);
        }
    }

    @Test
    void hitListsStreamAndDownload() throws Exception {
        edt(() -> Main.jaMainForm.dispatchSideMenuEvent(menu(485), false));
        TopsPanel tops = Main.jaMainForm.topsPanel;
        Object tiles = field(tops, "topsPanel");
        // The tiles are ready once topTable holds two of them.
        assertTrue(until(() -> ((List<?>) call(field(tiles, "topTable"), "getItems")).size() == 2, 5000));
        edt(() -> call(field(tiles, "topTable"), "itemHasBeenSelected", 0, new Point(1, 1), 1)); // "Hitlijsten"
        Object hitLists = field(tiles, "bottomTable");
        assertEquals("Rock Classics", call(((List<?>) call(hitLists, "getItems")).get(1), "getTitle"));

        edt(() -> call(hitLists, "itemHasBeenSelected", 0, new Point(1, 1), 1)); // "Top 10 Pop"
        Object songs = field(tops, "lista");
        // The "Top 10 Pop" list is ready once it shows five songs.
        assertTrue(until(() -> (Integer) call(songs, "getItemsSize") == 5, 5000));
        // Row 2 is the third song, and button0Pressed must save it as POP/Lina Tone - Paper
        // Hearts.mpb.
        edt(() -> {
            call(songs, "setSelectionFor", 2, true); // 3. Lina Tone - Paper Hearts
            tops.button0Pressed();
        });
        assertTrue(until(() -> inMusic("POP", "Lina Tone - Paper Hearts"), 10000));

        // askForTops loads the tiles again, so the test waits for two once more and selects the
        // first again before Rock Classics sits at index 1 of the bottom table.
        edt(() -> tops.askForTops());
        assertTrue(until(() -> ((List<?>) call(field(tiles, "topTable"), "getItems")).size() == 2, 5000));
        edt(() -> {
            call(field(tiles, "topTable"), "itemHasBeenSelected", 0, new Point(1, 1), 1);
            Object rock = ((List<?>) call(field(tiles, "bottomTable"), "getItems")).get(1);
            // lastSelectedItem is declared on the bottom table's superclass, and getDeclaredField
            // sees only a class's own fields, hence the getSuperclass() call.
            java.lang.reflect.Field last = field(tiles, "bottomTable").getClass().getSuperclass().getDeclaredField("lastSelectedItem");
            last.setAccessible(true);
            last.set(field(tiles, "bottomTable"), rock); // the tile clicked
            Main.jaMainForm.streamSelectedTop(1); // its play button
        });
        // Streaming a hit list also stores it under its upper-cased title: "Rock Classics" gives
        // PLAYLISTS_FOLDER/ROCK CLASSICS.bpl and IMAGE_FOLDER/PLL_ROCK CLASSICS.png.
        assertTrue(until(() -> queue().contains("tops-server.example/music/ROCK/"), 10000));
        assertTrue(until(() -> new File(Main.PLAYLISTS_FOLDER, "ROCK CLASSICS.bpl").isFile(), 5000));
        assertTrue(until(() -> new File(Main.IMAGE_FOLDER, "PLL_ROCK CLASSICS.png").isFile(), 5000)); // the tile's picture, for the playlist
    }

    @Test
    void contentUpdatesDownloadOneDownloadAllRemoveAll() throws Exception {
        assertTrue(until(() -> AWHandler.TOTAL_NEW_UPDATES == 3, 10000)); // the header count, from the service
        edt(() -> Main.jaMainForm.dispatchSideMenuEvent(menu(485), false));
        UpdatesPanel updates = Main.jaMainForm.updatesPanel;
        Object list = field(updates, "lista");
        // The updates panel is made the selected tab before askForUpdates(false, "test") fills it,
        // and the three titles must arrive in this order.
        edt(() -> {
            Main.jaMainForm.subMenuPane.setSelectedComponent(updates);
            updates.askForUpdates(false, "test");
        });
        assertTrue(until(() -> titles(list).equals("Nieuw: Pop voorjaar\nNieuw: Jazz avond\nNieuw: Rock zomer\n"), 5000));
        // Selecting the first update and pressing button0 must save both of its songs under POP.
        edt(() -> {
            call(list, "setSelectionFor", 0, true);
            call(updates, "button0Pressed");
        });
        assertTrue(until(() -> inMusic("POP", "Sunny Sines - Bright Morning") && inMusic("POP", "Nova Hertz - Summer Fields"), 10000));

        // After button2Pressed("back") the first update is gone and the other two remain.
        edt(() -> call(updates, "button2Pressed", "back"));
        assertTrue(until(() -> titles(list).equals("Nieuw: Jazz avond\nNieuw: Rock zomer\n"), 5000));
        // downloadAllPressed must bring the JAZZ and ROCK songs checked here and empty the list.
        // The wait is longer, 15000, because two updates are fetched.
        edt(() -> call(updates, "downloadAllPressed"));
        assertTrue(until(() -> inMusic("JAZZ", "Quartet Nine - Green Room") && inMusic("ROCK", "Red Decibel - Stone Walls")
                && (Integer) call(list, "getItemsSize") == 0, 15000));
        // One id is recorded per handled update, in this order: the single download first, then
        // the two from download all.
        assertEquals(List.of("501", "502", "503"), Main.appConfig.getUsedUpdates());
        for (int poll = 0; poll < 2; poll++) { // the next two polls of user/get_ads, woken now: no update left unused
            // The ad object saved in each turn is compared by identity, so a new object proves
            // that a poll took place. Two turns show that the update count stays at zero.
            Object ad = field(Main.jaMainForm.headerPanel, "adObject");
            ((Thread) field(Main.awWorker, "runner")).interrupt();
            assertTrue(until(() -> field(Main.jaMainForm.headerPanel, "adObject") != ad && AWHandler.TOTAL_NEW_UPDATES == 0, 10000));
        }

        // Clearing the used ids makes all three updates offered again.
        Main.appConfig.getUsedUpdates().clear();
        edt(() -> updates.askForUpdates(false, "test"));
        assertTrue(until(() -> (Integer) call(list, "getItemsSize") == 3, 5000));
        edt(() -> call(updates, "removeAllPressed"));
        // This is checked right after edt returns, with no until. removeAllPressed must empty the
        // list and mark all three updates as used.
        assertEquals(0, (Integer) call(list, "getItemsSize"));
        assertEquals(3, Main.appConfig.getUsedUpdates().size());
    }

    @Test
    void curatedPlaylistsPageOpenStreamDownloadAndAdd() throws Exception {
        // The curated playlists page is opened from the side menu with streaming selector index 0.
        edt(() -> {
            Main.jaMainForm.dispatchSideMenuEvent(menu(379), false);
            Main.jaMainForm.setStreamingSelectorIndex(0);
        });
        JaDBPlaylists db = (JaDBPlaylists) field(Main.jaMainForm, "jaDBplaylists");
        Object list = field(db, "lista");
        assertTrue(until(() -> (Integer) call(list, "getItemsSize") == 6, 5000));
        Object coffee = call(list, "getItemAt", 0);
        // An ALBUM_RESULTS event for the first playlist, with value -5, must replace the list with
        // that playlist's songs. The next wait checks for them by their first two titles.
        edt(() -> db.propertyChange(new PropertyChangeEvent(list, "ALBUM_RESULTS", coffee, -5)));
        assertTrue(until(() -> titles(list).startsWith("Sunny Sines - Bright Morning\nElla Fourier - Soft Rain\n"), 5000));

        Object first = call(list, "getItemAt", 0);
        // Value -9 on the first song must queue a remote URL rather than a file, with the space in
        // "Sunny Sines" encoded as %20.
        edt(() -> db.propertyChange(new PropertyChangeEvent(list, "ALBUM_RESULTS", first, -9)));
        assertTrue(until(() -> queue().contains("songvault.example/music/POP/Sunny%20Sines"), 5000));
        Object fourth = call(list, "getItemAt", 3);
        // Value -6 on the fourth song must save it, here under LOUNGE.
        edt(() -> db.propertyChange(new PropertyChangeEvent(list, "ALBUM_RESULTS", fourth, -6)));
        assertTrue(until(() -> inMusic("LOUNGE", "Lounge Theory - Slow Motion"), 10000));

        // backToSearchMain must bring back the six playlists.
        edt(() -> db.backToSearchMain());
        assertTrue(until(() -> (Integer) call(list, "getItemsSize") == 6, 5000));
        edt(() -> {
            call(list, "setSelectionFor", 2, true); // Restaurant Avond
            call(db, "downloadSelectedPlaylist", false);
        });
        // A downloaded playlist keeps its title's case in the file name, "Restaurant Avond.bpl",
        // unlike the upper-cased name of the hit list. Its songs land in two genre folders, LOUNGE
        // and JAZZ.
        assertTrue(until(() -> new File(Main.PLAYLISTS_FOLDER, "Restaurant Avond.bpl").isFile()
                && inMusic("LOUNGE", "Mellow Pulse - Candle Light") && inMusic("JAZZ", "Miles Harmon - Smoke And Brass"), 15000));
    }

    @Test
    void streamingChannelsOfTheRoom() throws Exception {
        Object panel = Main.jaRoomInstances.get(0).getStreamPanel();
        // The panel itself is passed as the NetQueueListener, and the wait allows listaChannels to
        // still be null.
        Main.askForStreamChannels((NetQueueListener) panel);
        assertTrue(until(() -> field(panel, "listaChannels") != null
                && ((List<?>) call(field(panel, "listaChannels"), "getItems")).size() == 3, 5000)); // not "Lounge Lobby": rooms 1-3
        // Index 1 holds id 902, the channel that room 0's config named in player().
        Object jazz = ((List<?>) call(field(panel, "listaChannels"), "getItems")).get(1);
        assertEquals("902", ((JSONObject) call(jazz, "getJSON")).getString("id"));
        // A STREAMING_LIST event with value 1 for that channel must switch room 0 to streaming and
        // fill lista with four tracks, the first of them a JAZZ URL.
        edt(() -> call(panel, "propertyChange", new PropertyChangeEvent(panel, "STREAMING_LIST", jazz, 1)));
        assertTrue(until(() -> Main.jaRoomInstances.get(0).isBacksoundStreaming()
                && ((List<?>) call(field(panel, "lista"), "getItems")).size() == 4, 5000));
        assertTrue(call(((List<?>) call(field(panel, "lista"), "getItems")).get(0), "getURL").toString().contains("/music/JAZZ/"));
        assertFalse(Main.noNetCheck);
    }
}
