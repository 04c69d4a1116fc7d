/*
 * Drives the AI Playlist tile of the Streaming section from the main form down to the saved
 * playlist file. A single setup starts the player, switches to Streaming, waits for that switch to
 * finish and selects the fourth tile, then keeps the form and panel in static fields for both
 * tests. Each test clicks the panel's private buttons on the EDT and polls its state with
 * Ui.until. The tests run in Order order because the first needs the prompt still empty, which the
 * second fills before generating, accepting and finding the result on disk and in MY MUSIC's
 * playlist list.
 */
package com.zalbetor.backsound;

import static com.zalbetor.backsound.Ui.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.panels.JaAIPlaylist;
import com.zalbetor.backsound.panels.StreamingPanel;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The "AI Playlist" tile over the stand-in agent (stubs.ai.AgentService). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AIPlaylistTest {

    /**
     * Set once by start and shared by both tests.
     */
    static JaMainForm form;
    static JaAIPlaylist panel;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        form = BehindTheLicence.start();
        Ui.edt(form.sideMenuPanel.links[2]::doClick); // Streaming
        assertTrue(Ui.until(() -> field(form, "streamingPanel") != null && !(Boolean) field(form, "sidePanelLoading"), 30000)); // the switch, on the side menu's thread, is done: it leads to the first tile last
        Ui.edt(() -> ((StreamingPanel) field(form, "streamingPanel")).streamingSelector.leadToSelectedIndex(3)); // AI Playlist
        panel = (JaAIPlaylist) field(form, "jaAIPlaylists");
    }

    /**
     * Reads the playlist file as JSON and returns its "songs" array; any failure, such as a file
     * not yet written or only partly written, gives an empty array so a polling caller keeps
     * waiting instead of throwing.
     */
    static JSONArray songs(File bpl) {
        try {
            return new JSONObject(Files.readString(bpl.toPath())).getJSONArray("songs");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Looks up the named private JButton of the panel and clicks it on the EDT.
     */
    static void press(String button) throws Exception {
        Ui.edt(((JButton) field(panel, button))::doClick);
    }

    @Test
    @Order(1)
    void anEmptyPromptIsRefused() throws Exception {
        press("generateBtn");
        // Only the end of the status text is checked, so whatever precedes the refusal in the
        // label does not matter.
        assertTrue(Ui.until(() -> ((JLabel) field(panel, "statusLabel")).getText().endsWith("Prompt is required"), 30000));
        assertFalse(panel.isGenerating());
        assertFalse(panel.hasResult());
    }

    @Test
    @Order(2)
    void aPromptGivesProposedTracksWhichAcceptedBecomeAPlaylistInMyMusic() throws Exception {
        Ui.edt(() -> ((JTextComponent) field(panel, "promptField")).setText("Relaxed jazz for a lounge evening"));
        press("generateBtn");
        assertTrue(Ui.until(panel::hasResult, 30000));
        Ui.edt(() -> { }); // the proposal is listed on the EDT once hasResult holds
        assertEquals(8, ((ListModel<?>) field(panel, "tracksModel")).getSize()); // the catalogue's Jazz and Lounge songs

        press("acceptBtn");
        // The expected name is "AI " followed by the prompt in upper case, with the .bpl
        // extension.
        File bpl = new File(Main.PLAYLISTS_FOLDER, "AI RELAXED JAZZ FOR A LOUNGE EVENING.bpl");
        assertTrue(Ui.until(() -> songs(bpl).length() == 8, 30000));
        JSONArray songs = songs(bpl);
        for (int i = 0; i < songs.length(); i++) {
            // Each song path must lie in a JAZZ or LOUNGE folder under music and end in .mpb.
            assertTrue(songs.getJSONObject(i).getString("path").matches(".*/music/(JAZZ|LOUNGE)/.*\\.mpb"));
        }

        Ui.edt(form.sideMenuPanel.links[3]::doClick); // MY MUSIC
        assertTrue(Ui.until(() -> field(form, "playlistEditor") != null, 30000));
        JList<?> playlists = (JList<?>) field(field(form, "playlistEditor"), "list2");
        assertTrue(Ui.until(() -> {
            for (int i = 0; i < playlists.getModel().getSize(); i++) {
                // Rows are matched case-insensitively on the end of their component name, a
                // separator plus the file name, so the folder part of the path is ignored.
                if (((Component) playlists.getModel().getElementAt(i)).getName().toUpperCase().endsWith(File.separator + bpl.getName().toUpperCase())) {
                    return true;
                }
            }
            return false;
        }, 30000));
    }
}
