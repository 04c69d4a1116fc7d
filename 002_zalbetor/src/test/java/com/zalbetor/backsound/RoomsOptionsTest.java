/*
 * Drives one shared main form through the rooms window to check that each room's wiring options
 * change playback and reach the config file: output card, autoplay, stop after each song,
 * autofill, loop, cue card and stream buffer. It then adds, switches and removes rooms.
 * StandInMixerProvider keeps a frame counter per card, so each card choice is checked by resetting
 * that counter and waiting for it to rise. The tests run in @Order and depend on one another. Test
 * 4 reads back from the file the room 0 settings that tests 1–3 left, and the CUE card chosen in
 * test 4 must be kept off the rooms made in test 5.
 */
package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.sound.primitives.JaPlayer;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerEvent;
import com.zalbetor.backsound.components.objects.graphics.JaCheckBox;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.WiringTab;
import com.zalbetor.backsound.forms.RoomsWindow;
import com.zalbetor.backsound.utils.Tools;
import java.io.File;
import java.nio.file.Files;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import org.json.JSONObject;
import stubs.sound.StandInMixerProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;
import static com.zalbetor.backsound.Ui.field;

/** Rooms, each on a sound card of its own, and their wiring options. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoomsOptionsTest {

    /**
     * Set once in start and shared by every test; the rooms window a test opens is kept in the
     * form's roomsWindow field.
     */
    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        // The songs are written before start builds the form, and start returns the form every
        // test uses.
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 10);
        BehindTheLicence.song("POP", "ARTIST TWO - SONG B", 330, 10);
        form = BehindTheLicence.start();
    }

    @Test
    @Order(1)
    void wiringIsSavedPerRoomAndTakesEffect() throws Exception {
        // Room 0 is the room the app starts with; a song must already play on it so the card
        // switch below can be seen moving its output.
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        Ui.chooseFirstGenre(room); // a song plays on the room's card
        assertTrue(Ui.until(() -> room.getCurrentPlayingSource() != null, 30000));

        Ui.edt(() -> {
            form.roomsWindow = new RoomsWindow();
            form.roomsWindow.setVisible(true);
        });
        WiringTab wiring = Ui.find(form.roomsWindow, WiringTab.class, null);
        // The output drop-down is found by its text, which is the card room 0 uses now; the fourth
        // card the tools report is the one chosen.
        String card = Tools.getSoundCards()[3];
        JaDropDownButton output = Ui.find(wiring, JaDropDownButton.class, Main.appConfig.getRooms().get(0).getSoundCardUsed());
        Ui.click(output, 20, 10);
        // The counter is reset before the choice, so frames counted afterwards can only come from
        // the room's new output.
        StandInMixerProvider.resetLevels(card);
        JMenuItem item = null;
        // The drop-down's list opens in a window of its own; the loop keeps the first JMenuItem
        // labelled with the card in any showing window and leaves item as it is after that.
        for (java.awt.Window w : java.awt.Window.getWindows()) { // the drop-down's list
            item = item == null && w.isShowing() ? Ui.find(w, JMenuItem.class, card) : item;
        }
        Ui.click(item, 20, 10);
        assertEquals(card, Main.appConfig.getRooms().get(0).getSoundCardUsed());
        assertTrue(Ui.until(() -> StandInMixerProvider.levels(card).framesWritten > 0, 30000)); // the music moved to the chosen card
        // Once the stop-after-each-song box is ticked, the flag must reach the live room and
        // appear in the saved JSON as stopPlayOn true.
        JaCheckBox stop = Ui.find(wiring, JaCheckBox.class, Translator.TranslateString(PhrasesConstants.PHRASES[299]));
        Ui.click(stop, 5, 5);
        assertTrue(Ui.until(room::isPlaylistMustStopAfterPlay, 30000));
        assertTrue(new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath())).toString().contains("\"stopPlayOn\":true"));
        // Frames are sampled a second apart, so the condition holds only when the room reports no
        // playback and the card's count did not move in that second; this may take until the
        // current song ends.
        assertTrue(Ui.until(() -> { // the room stops at the song's end: nothing more reaches the card
            long frames = StandInMixerProvider.levels(card).framesWritten;
            Thread.sleep(1000);
            return !room.isPlaying() && frames == StandInMixerProvider.levels(card).framesWritten;
        }, 30000));

        Ui.edt(form.roomsWindow::dispose);
    }

    /**
     * Each call opens a fresh RoomsWindow and stores it in form.roomsWindow, so the caller must
     * dispose it. Indexes 0–3 hold the check boxes in the order of the phrase array, and the
     * drop-downs follow in component order: index 4 is the output, 5 the cue card and 6 the stream
     * buffer, as the tests use them.
     */
    static List<Component> wiring() throws Exception { // the OPTIONS window's first room: its check boxes, then its drop-downs
        Ui.edt(() -> {
            form.roomsWindow = new RoomsWindow();
            form.roomsWindow.setVisible(true);
        });
        WiringTab wiring = Ui.find(form.roomsWindow, WiringTab.class, null);
        List<Component> parts = new ArrayList<>();
        for (int phrase : new int[]{144, 299, 147, 146}) { // autoplay, stop after each song, autofill, loop
            parts.add(Ui.find(wiring, JaCheckBox.class, Translator.TranslateString(PhrasesConstants.PHRASES[phrase])));
        }
        for (Component c : wiring.getComponents()) {
            if (c instanceof JaDropDownButton) { // output, cue, stream buffer
                parts.add(c);
            }
        }
        return parts;
    }

    /**
     * Clicks only when the box's state differs from on, so calling it twice with the same value
     * leaves the option as it is; the component must be a JaCheckBox.
     */
    static void set(Component box, boolean on) throws Exception {
        if (((JaCheckBox) box).isSelected() != on) {
            Ui.click(box, 5, 5);
        }
    }

    @Test
    @Order(2)
    void autoplayOnStartDecidesWhetherTheStartedRoomPlays() throws Exception {
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        List<Component> wiring = wiring();
        set(wiring.get(1), false); // stop after each song: off again
        // Test 1 left stop-after-each-song on, and the line above clears it. The loop ends with
        // autoplay on, the value test 4 expects in the file.
        for (boolean autoplay : new boolean[]{false, true}) {
            set(wiring.get(0), autoplay);
            assertEquals(autoplay, Main.appConfig.getRooms().get(0).isPlaylistAutoplayOn());
            Ui.settle(room); // the player takes no skip just after a song change
            // A full stop followed by a queued play of the first queue item mimics the start path,
            // so autoplay alone decides what happens next.
            Ui.edt(() -> room.customFullStop(true, "test"));
            Main.waitAndPlaySoundSource(room.playList.getItems().get(0)); // as the room's loaded queue does at start
            // The room's two players are read through reflection. The first wait passes once
            // either player has opened the song or the room already plays, so the 3 s wait after
            // it tests only whether autoplay starts it.
            JaPlayer[] players = (JaPlayer[]) Ui.field(room, "players");
            assertTrue(Ui.until(() -> room.isPlaying() || players[0].getStatus() == JaPlayerEvent.OPENED
                    || players[1].getStatus() == JaPlayerEvent.OPENED, 20000)); // the next song loaded
            assertEquals(autoplay, Ui.until(room::isPlaying, 3000)); // it plays only with autoplay
        }
        Ui.edt(form.roomsWindow::dispose);
    }

    @Test
    @Order(3)
    void autofillOffLetsTheQueueRunOutAndLoopRepeatsIt() throws Exception {
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        List<Component> wiring = wiring();
        set(wiring.get(2), false); // autofill
        // With autofill now off, the queue size read once playback runs is the baseline the queue
        // must drop below.
        assertTrue(Ui.until(room::isPlaying, 20000));
        int size = room.playList.getItems().size();
        assertTrue(Ui.until(() -> room.playList.getItems().size() < size, 30000)); // a song played is not replaced

        set(wiring.get(3), true); // loop: the song begun goes to the queue's end again
        // The size with loop on is the target: a looped queue must keep this size while its head
        // moves on, and its new head must be the same source as its last item.
        int looped = room.playList.getItems().size();
        SoundSource first = room.playList.getItems().get(0).getSoundSource();
        assertTrue(Ui.until(() -> {
            List<JaSongItem> queue = room.playList.getItems();
            return queue.get(0).getSoundSource() != first && queue.size() == looped
                    && queue.get(0).getSoundSource() == queue.get(queue.size() - 1).getSoundSource();
        }, 30000));

        set(wiring.get(3), false); // loop off again: the queue runs out, its last song is played too
        // The last song is captured while loop is off; the wait passes only when that song is the
        // single item left and is the one playing.
        File last = room.playList.getItems().get(room.playList.getItems().size() - 1).getSoundSource().asFile();
        boolean played = Ui.until(() -> room.playList.getItems().size() == 1 && room.isPlaying()
                && last.equals(room.getCurrentPlayingSource().asFile()), 30000);
        set(wiring.get(3), true);
        // Loop was switched back on before this assertion, so a failed wait still leaves loop on
        // for the saved-state check in test 4.
        assertTrue(played);
        Ui.edt(form.roomsWindow::dispose);
    }

    @Test
    @Order(4)
    void cueCardAndStreamBufferServeTheStreamPlayerAndAllIsSaved() throws Exception {
        List<Component> wiring = wiring();
        String cue = Tools.getSoundCards()[2];
        Ui.choose(wiring.get(5), cue);
        Ui.choose(wiring.get(6), "20"); // seconds: more than the song
        // The URL names the same file on the music server, with spaces escaped as %20, so the cue
        // player streams it instead of reading the file.
        File song = new File(StandIns.WORK, "music/songs/POP").listFiles()[0]; // a song of the music service, streamed
        URL url = new URL("http://www.music-server.example/music/POP/" + song.getName().replace(" ", "%20"));
        StandInMixerProvider.resetLevels(cue);
        // The cue player is popped up before the source is loaded into it, and both steps run on
        // the event thread.
        Ui.edt(() -> {
            form.popCuePlayer();
            form.loadToCue(new SoundSource(null, url));
        });
        Object cuePlayer = Ui.field(form, "cuePlayer");
        Ui.edt(((JButton) Ui.field(cuePlayer, "playPauseBtn"))::doClick);
        JaPlayer player = (JaPlayer) Ui.field(cuePlayer, "player"); // the buffer is filled in part only
        // Passes only while the cue card receives frames and the buffer is neither empty nor full,
        // which the 20 s buffer chosen above allows.
        assertTrue(Ui.until(() -> StandInMixerProvider.levels(cue).framesWritten > 0
                && player.getBufferFillStatusPercent() > 0 && player.getBufferFillStatusPercent() < 100, 20000));
        Ui.choose(wiring.get(6), "0.5");
        // Shrinking the buffer to 0.5 must let the same player report a full buffer.
        assertTrue(Ui.until(() -> player.getBufferFillStatusPercent() == 100, 15000));

        JSONObject saved = new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()));
        JSONObject room = saved.getJSONArray("rooms").getJSONObject(0);
        // The flags read back are those tests 2 and 3 left: autoplay on, stop after each song off,
        // autofill off, loop on.
        assertEquals(List.of(true, false, false, true), List.of(room.getBoolean("playlistAutoplayOn"), room.getBoolean("stopPlayOn"),
                room.getBoolean("playlistAutofillOn"), room.getBoolean("playlistLoopOn")));
        assertEquals(cue, saved.getString("cueSoundard"));
        assertEquals(8, saved.getInt("streamingBuffer"));
        Ui.edt(() -> {
            // The cue player is stopped on the event thread so it does not keep playing into the
            // next test.
            Ui.call(cuePlayer, "stopSound", false);
            form.roomsWindow.dispose();
        });
    }

    @Test
    @Order(5)
    void roomsNeedAFreeCardSwitchAndGo() throws Exception {
        Ui.edt(() -> { // as the side panel's OPTIONS does
            form.roomsWindow = new RoomsWindow();
            form.roomsWindow.setVisible(true);
        });
        RoomsWindow rooms = form.roomsWindow;
        // createNewRoom and removeSelectedRoom are private, so they are reached through reflection
        // and invoked on the event thread; checked exceptions are wrapped in RuntimeException.
        java.lang.reflect.Method add = RoomsWindow.class.getDeclaredMethod("createNewRoom"); // its + button's action
        add.setAccessible(true);
        int outputs = Tools.getSoundCards().length - 1;
        for (int i = 0; i < outputs; i++) { // one more than there are free cards: the last is refused
            Ui.edt(() -> {
                try {
                    add.invoke(rooms);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
        // After outputs attempts there must be exactly outputs rooms, each on a card of its own
        // and none on the CUE card.
        assertEquals(outputs, Main.jaRoomInstances.size());
        Set<String> cards = new HashSet<>();
        for (JaRoomInstance jri : Main.jaRoomInstances) {
            cards.add(Main.appConfig.getRooms().get(jri.getID()).getSoundCardUsed());
        }
        assertEquals(outputs, cards.size());
        assertFalse(cards.contains(Main.getCueSoundCard()), "the CUE player's card (test 4) is not free");
        assertTrue(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()).contains("DEFAULT1"));

        // last is started on its own card, and that card's name is kept so its output can be
        // checked again after the rooms before it shift.
        JaRoomInstance shown = Main.jaRoomInstances.get(1), last = Main.jaRoomInstances.get(outputs - 1); // the room shown is the one removed below
        Ui.edt(() -> form.switchToRoom(last)); // as the header's drop-down does
        Ui.chooseFirstGenre(last);
        assertTrue(Ui.until(last::isPlaying, 30000));
        String card = Main.appConfig.getRooms().get(last.getID()).getSoundCardUsed();
        Ui.edt(() -> form.switchToRoom(shown));
        // Switching back to room 1 must make it current and show a playlist that is not room 0's.
        assertEquals(1, Main.currentRoomId);
        assertNotEquals(Main.jaRoomInstances.get(0).playList, shown.playList);

        JTabbedPane tabs = (JTabbedPane) field(rooms, "tabs");
        // Selecting tab 1 makes removeSelectedRoom remove room 1, the room shown; afterwards the
        // current room falls back to 0.
        Ui.edt(() -> tabs.setSelectedIndex(1));
        java.lang.reflect.Method remove = RoomsWindow.class.getDeclaredMethod("removeSelectedRoom"); // its - button's action
        remove.setAccessible(true);
        Ui.edt(() -> {
            try {
                remove.invoke(rooms);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(outputs - 1, Main.jaRoomInstances.size());
        assertEquals(outputs - 1, Main.appConfig.getRooms().size());
        assertEquals(0, Main.currentRoomId);
        // Choosing last by name in the header's first drop-down selects it. Its index is now
        // outputs - 2, one less than before, since the rooms after the removed one move up.
        Ui.choose(Ui.all(form.headerPanel, JaDropDownButton.class).get(0), last.getRoomName()); // the rooms after it take its place
        assertEquals(outputs - 2, Main.currentRoomId);
        // Resetting the counter shows that last still writes to the card it had before the
        // removal.
        StandInMixerProvider.resetLevels(card);
        assertTrue(Ui.until(() -> StandInMixerProvider.levels(card).framesWritten > 0, 10000)); // on its own output
        assertFalse(Main.musicData.getAllSongsFromSelectedGenres(last).isEmpty()); // its cacher, not the removed room's

        // Ui.edt takes a step that may throw, so this invoke needs no wrapping. The new room lands
        // at index outputs - 1 and must be selectable by its own name.
        Ui.edt(() -> add.invoke(rooms)); // a room added after the removal gets a name of its own
        JaRoomInstance added = Main.jaRoomInstances.get(outputs - 1);
        Ui.choose(Ui.all(form.headerPanel, JaDropDownButton.class).get(0), added.getRoomName());
        assertEquals(outputs - 1, Main.currentRoomId);
    }
}
