/*
 * Starts a node script as a child process, waits for its /players endpoint to answer, then starts
 * the player with four songs in two genres and shows the genre list in the first room. The tests
 * talk to that server over HTTP only: send posts a command as JSON to /command, while players and
 * sent read back what the player has reported. The first test drives genre selection, skip, rating
 * and two queue moves, checking each change both in the room and in the report; the second turns
 * the REMOTE switch off and on. The tests run in Order order on the shared room, and the server
 * process is destroyed after both.
 */
package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.forms.JaMainForm;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import javax.swing.JButton;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;

/** The remote control (phone/web) through the socket.io stand-in stubs/remote/server.js. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteControlTest {

    static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build(); // no h2c upgrade: socket.io takes upgrades
    /**
     * The child process; it stays null when node could not be started, which stop checks for.
     */
    static Process server;
    static JaMainForm form;
    static JaRoomInstance room;

    @BeforeAll
    static void start() throws Exception {
        // Without the script's installed modules the whole class is skipped, with the command to
        // install them as the message.
        assumeTrue(new File("stubs/remote/node_modules").isDirectory(), "npm ci --prefix stubs/remote");
        StandIns.WORK.mkdirs();
        ProcessBuilder pb = new ProcessBuilder("node", "stubs/remote/server.js")
                .redirectErrorStream(true).redirectOutput(new File(StandIns.WORK, "remote.log"));
        // The work directory's remote.json path is passed to the script as REMOTE_STORE.
        pb.environment().put("REMOTE_STORE", new File(StandIns.WORK, "remote.json").getPath());
        try {
            server = pb.start();
        } catch (IOException e) {
            // A failed start makes the assumption abort, so the class is skipped rather than
            // failed.
            assumeTrue(false, "node is absent");
        }
        // players returns null until the server answers.
        assertTrue(Ui.until(() -> players() != null, 30000));
        BehindTheLicence.prepareWithStandIns();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 60);
        BehindTheLicence.song("POP", "ARTIST TWO - SONG B", 330, 60);
        BehindTheLicence.song("JAZZ", "ARTIST THREE - SONG C", 550, 60);
        BehindTheLicence.song("JAZZ", "ARTIST FOUR - SONG D", 660, 60);
        form = BehindTheLicence.start();
        room = Main.jaRoomInstances.get(0);
        clickSide("op5"); // SHOW GENRES
        // Four songs in POP and JAZZ give two genres; the remote must also be connected before any
        // command is sent.
        assertTrue(Ui.until(() -> room.genreList.getItems().size() == 2 && Main.remote.isConnected(), 30000));
    }

    @AfterAll
    static void stop() {
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Reads the named private button of JaMainForm reflectively, then opens the side panel, clicks
     * the button and closes the panel again, each as its own EDT step.
     */
    static void clickSide(String button) throws Exception {
        Field f = JaMainForm.class.getDeclaredField(button);
        f.setAccessible(true);
        Ui.edt(form::showHideSidePanel);
        Ui.edt(((JButton) f.get(form))::doClick);
        Ui.edt(form::showHideSidePanel);
    }

    /** What the player has sent to the remote stand-in (anonymous: no account in a test), or null. */
    static JSONObject players() {
        // Returns the report's "anonymous" entry, an empty object when there is none, and null on
        // any failure such as the server not answering or a body that is not JSON.
        try {
            HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:3000/players")).build(),
                    HttpResponse.BodyHandlers.ofString());
            return new JSONObject(r.body()).optJSONObject("anonymous", new JSONObject());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the event's payload, or its "0" object when it has one; an event never reported
     * gives an empty object.
     */
    static JSONObject sent(String event) {
        JSONObject p = players().optJSONObject(event);
        return p == null ? new JSONObject() : p.optJSONObject("0", p);
    }

    /** A command from the remote, as a phone sends it. */
    static void send(String command, String key, int value, String key2, int value2) throws Exception {
        // Keys are added only when their name is given, e.g. send("move", "rank", 2, "value", -2)
        // posts {"command":"move","rank":2,"value":-2}.
        JSONObject cmd = new JSONObject().put("command", command);
        if (key != null) {
            cmd.put(key, value);
        }
        if (key2 != null) {
            cmd.put(key2, value2);
        }
        HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:3000/command"))
                .POST(HttpRequest.BodyPublishers.ofString(cmd.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    static String playing() {
        // Name of the file playing in the room, or null while nothing plays.
        return room.getCurrentPlayingSource() == null ? null : room.getCurrentPlayingSource().asFile().getName();
    }

    static String queued(int i) {
        List<JaSongItem> items = room.playList.getItems();
        // Name of the queued song at index i, or null past the end of the queue.
        return i < items.size() ? items.get(i).getSoundSource().asFile().getName() : null;
    }

    @Test
    @Order(1)
    void commandsFromTheRemoteChangeThePlayerAndItsStateReachesTheRemote() throws Exception {
        // Both genres are selected, one command each.
        send("genre", "index", 0, null, 0);
        send("genre", "index", 1, null, 0);
        assertTrue(Ui.until(() -> playing() != null && room.playList.getItems().size() >= 3, 30000));
        // The reported state names the song actually playing.
        assertTrue(Ui.until(() -> sent("state").getJSONObject("state").optString("filename").equals(playing()), 30000));
        // Both genre items of the "gp" report show "1" as selected.
        assertEquals(List.of("1", "1"), List.of(sent("gp").getJSONArray("items").getJSONObject(0).getString("selected"),
                sent("gp").getJSONArray("items").getJSONObject(1).getString("selected")));

        Ui.settle(room); // JaRoomInstance.SkipFromButton
        String first = playing();
        send("skip", null, 0, null, 0);
        assertTrue(Ui.until(() -> playing() != null && !first.equals(playing()), 30000));
        assertTrue(Ui.until(() -> sent("state").getJSONObject("state").optString("filename").equals(playing()), 30000));

        // A rating with rank 0 and value 1; the file's stored rating must become positive and the
        // state must report it rated.
        send("rate", "rank", 0, "value", 1);
        assertTrue(Ui.until(() -> Main.getFileRating(room.getCurrentPlayingSource().asFile()) > 0, 30000));
        assertTrue(Ui.until(() -> sent("state").getJSONObject("state").getBoolean("rated"), 30000));

        String moved = queued(2);
        send("move", "rank", 2, "value", -2); // to the front of the queue, after the song playing
        assertTrue(Ui.until(() -> moved.equals(queued(1)), 30000));
        // The "pq" report lists the moved song second too, compared ignoring case.
        assertTrue(Ui.until(() -> moved.equalsIgnoreCase(sent("pq").getJSONArray("items").getJSONObject(1).getString("file")), 30000));

        // The song before the last, moved by one, should end up last.
        int last = room.playList.getItems().size() - 1;
        String down = queued(last - 1);
        send("move", "rank", last - 1, "value", 1); // the one before the last goes next, to the end
        Ui.until(() -> down.equals(queued(last)), 30000);
        assertEquals(down, queued(last));
    }

    @Test
    @Order(2)
    void theRemoteSwitchOfTheSidePanelTurnsTheRemoteOffAndOn() throws Exception {
        // Lets the room settle before the remote is switched.
        Ui.settle(room);
        clickSide("op3"); // REMOTE
        assertFalse(Main.isRemoteOn());
        // The server must see the remote reported as off.
        assertTrue(Ui.until(() -> !players().getJSONObject("remote").getBoolean("on"), 30000));
        String before = playing();
        send("skip", null, 0, null, 0);
        // A fixed wait, since when the command is ignored there is no change to poll for.
        Thread.sleep(1500);
        assertEquals(before, playing(), "a command while off is ignored");

        clickSide("op3");
        assertTrue(Main.isRemoteOn());
        assertTrue(Ui.until(() -> players().getJSONObject("remote").getBoolean("on"), 30000));
        send("skip", null, 0, null, 0);
        // Once on again, the same skip command changes the song.
        assertTrue(Ui.until(() -> playing() != null && !before.equals(playing()), 30000));
    }
}
