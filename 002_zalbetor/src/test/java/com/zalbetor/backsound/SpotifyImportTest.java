/*
 * Drives the app's streaming panel, as a user would, to find a user's playlists on the streaming
 * service by username, open one and import it. State is reached through Ui.field reflection, and
 * each step waits with Ui.until because searches, loading and imports finish off the test thread.
 * The flow ends by reading the written .bpl playlist as JSON and checking that the first room's
 * genre list has it selected.
 */
package com.zalbetor.backsound;

import static com.zalbetor.backsound.Ui.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.lists.JaAlbumItem;
import com.zalbetor.backsound.components.lists.JaAlbumList;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.panels.JaOnlinePlaylists;
import com.zalbetor.backsound.panels.StreamingPanel;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Spotify user's playlist found, opened and imported (IMPORT-SPOTIFY tile, stubs.spotify.SpotifyProxy). */
class SpotifyImportTest {

    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        // The form is created once and shared by the class's single test.
        form = BehindTheLicence.start();
    }

    @Test
    void aUsersPlaylistIsFoundOpenedAndImportedWithTheTracksTheCatalogueHas() throws Exception {
        Ui.edt(form.sideMenuPanel.links[2]::doClick); // Streaming
        assertTrue(Ui.until(() -> field(form, "streamingPanel") != null, 30000));
        // The answering thread starts before the dialog exists; Ui.answerNextDialog records the
        // windows already showing, so only a dialog opened after this call is answered, by its
        // leftmost button.
        Ui.answerNextDialog(true, null); // search by: USERNAME (the left button)
        // Posted with invokeLater rather than Ui.edt, so the test thread is not held on the EDT
        // while the modal dialog waiting to be answered is up.
        SwingUtilities.invokeLater(() -> ((StreamingPanel) field(form, "streamingPanel")).streamingSelector.leadToSelectedIndex(2));
        assertTrue(Ui.until(() -> field(form, "jaOnlinePlaylists") != null, 30000));
        JaOnlinePlaylists panel = (JaOnlinePlaylists) field(form, "jaOnlinePlaylists");
        assertEquals(true, field(panel, "searchByUsername"));

        JTextComponent search = (JTextComponent) field(panel, "searchField");
        Ui.edt(() -> {
            search.setText("cafe_demo");
            // The event goes straight to the field on the EDT, so neither focus nor the window's
            // place on screen matters.
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        JaAlbumList found = (JaAlbumList) field(panel, "lista");
        assertTrue(Ui.until(() -> found.getItemsSize() == 2, 30000));
        JaAlbumItem rock = found.getItemAt(1);
        assertEquals(List.of("Morning Coffee", "Friday Rock"), List.of(found.getItemAt(0).getTitle(), rock.getTitle()));

        Rectangle cell = found.getCellBounds(1, 1);
        // x is the middle of the row's playlist icon span and y the middle of row 1, so the click
        // lands on that icon of "Friday Rock".
        Ui.click(found, (rock.getPlaylistIconStart() + rock.getPlaylistIconEnd()) / 2, cell.y + cell.height / 2); // open
        JList<?> tracks = (JList<?>) field(panel, "content");
        // The opened playlist lists three tracks, while the import below expects only two songs in
        // the file.
        assertTrue(Ui.until(() -> tracks.getModel().getSize() == 3, 30000));

        Ui.edt(((JButton) field(panel, "bckBtn"))::doClick);
        assertTrue(Ui.until(() -> found.isShowing() && found.getItemsSize() == 2, 30000));
        assertEquals(-1, found.getSelectedIndex()); // the opened row's selection went with the old rows
        // Half the home icon's width puts the click inside the icon at the row's left edge, which
        // imports instead of opening.
        Ui.click(found, found.getItemAt(1).getHomeIconWidth() / 2, cell.y + cell.height / 2); // import
        File bpl = new File(Main.PLAYLISTS_FOLDER, "Friday Rock.bpl");
        // songs yields an empty array while the file is missing or only partly written, so the
        // wait keeps polling until both songs are there.
        assertTrue(Ui.until(() -> songs(bpl).length() == 2, 30000));
        JSONArray songs = songs(bpl);
        // Paths are stored URL-encoded, hence %20 for each space of the file name.
        assertTrue(songs.getJSONObject(0).getString("path").endsWith("/music/ROCK/Voltage%20-%20Highway%20Run.mpb"));
        assertTrue(songs.getJSONObject(1).getString("path").endsWith("/music/ROCK/Iron%20Phase%20-%20Thunder%20Road.mpb"));
        assertTrue(Ui.until(() -> Main.jaRoomInstances.get(0).genreList.getSelectedItems().stream()
                .anyMatch(i -> bpl.equals(i.getSoundSource().getFile())), 10000)); // chosen in Home
    }

    /**
     * Any failure, such as a missing file, unfinished JSON or no "songs" key, gives an empty
     * array, so callers see length 0 instead of an exception.
     */
    static JSONArray songs(File bpl) {
        try {
            return new JSONObject(Files.readString(bpl.toPath())).getJSONArray("songs");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
