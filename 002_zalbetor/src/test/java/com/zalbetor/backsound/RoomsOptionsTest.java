package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.objects.JaRoomInstance;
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
import java.util.HashSet;
import java.util.Set;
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
import static com.zalbetor.backsound.UiReach.field;

/** Issue 9, jobs 6 and 8: rooms, each on a sound card of its own, and their wiring options. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoomsOptionsTest {

    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        BehindTheLicence.home();
        BehindTheLicence.prepare();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 20);
        BehindTheLicence.song("POP", "ARTIST TWO - SONG B", 330, 20);
        form = BehindTheLicence.start();
    }

    static <T> T find(java.awt.Container c, Class<T> type, String text) {
        for (java.awt.Component x : c.getComponents()) {
            if (type.isInstance(x) && (text == null || text.equals(x instanceof javax.swing.JLabel ? ((javax.swing.JLabel) x).getText()
                    : x instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) x).getText() : null))) {
                return type.cast(x);
            }
            if (x instanceof java.awt.Container) {
                T t = find((java.awt.Container) x, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    @Order(1)
    void wiringIsSavedPerRoomAndTakesEffect() throws Exception {
        JaRoomInstance room = Main.jaRoomInstances.get(0);
        Ui.edt(() -> { // SHOW GENRES, then a genre chosen: a song plays on the room's card
            Main.appConfig.getRooms().get(0).setShowGenreDirs(true);
            room.genreList.startProcessing("test");
        });
        java.awt.Rectangle cell = room.genreList.getCellBounds(0, 0);
        Ui.click(room.genreList, cell.width / 3, cell.height / 2);
        assertTrue(Ui.waitFor(() -> room.getCurrentPlayingSource() != null));

        Ui.edt(() -> {
            form.roomsWindow = new RoomsWindow();
            form.roomsWindow.setVisible(true);
        });
        WiringTab wiring = find(form.roomsWindow, WiringTab.class, null);
        String card = Tools.getSoundCards()[3];
        JaDropDownButton output = find(wiring, JaDropDownButton.class, Main.appConfig.getRooms().get(0).getSoundCardUsed());
        Ui.click(output, 20, 10);
        StandInMixerProvider.resetLevels(card);
        JMenuItem item = null;
        for (java.awt.Window w : java.awt.Window.getWindows()) { // the drop-down's list
            item = item == null && w.isShowing() ? find(w, JMenuItem.class, card) : item;
        }
        Ui.click(item, 20, 10);
        assertEquals(card, Main.appConfig.getRooms().get(0).getSoundCardUsed());
        assertTrue(Ui.waitFor(() -> StandInMixerProvider.levels(card).framesWritten > 0)); // the music moved to the chosen card
        JaCheckBox stop = find(wiring, JaCheckBox.class, Translator.TranslateString(PhrasesConstants.PHRASES[299]));
        Ui.click(stop, 5, 5);
        assertTrue(Ui.waitFor(room::isPlaylistMustStopAfterPlay));
        assertTrue(new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath())).toString().contains("\"stopPlayOn\":true"));

        Ui.edt(form.roomsWindow::dispose);
    }

    @Test
    @Order(2)
    void roomsNeedAFreeCardSwitchAndGo() throws Exception {
        Ui.edt(() -> { // as the side panel's OPTIONS does
            form.roomsWindow = new RoomsWindow();
            form.roomsWindow.setVisible(true);
        });
        RoomsWindow rooms = form.roomsWindow;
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
        assertEquals(outputs, Main.jaRoomInstances.size());
        Set<String> cards = new HashSet<>();
        for (JaRoomInstance jri : Main.jaRoomInstances) {
            cards.add(Main.appConfig.getRooms().get(jri.getID()).getSoundCardUsed());
        }
        assertEquals(outputs, cards.size());
        assertTrue(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()).contains("DEFAULT1"));

        JaRoomInstance second = Main.jaRoomInstances.get(1);
        Ui.edt(() -> form.switchToRoom(second)); // as the header's drop-down does
        assertEquals(1, Main.currentRoomId);
        assertNotEquals(Main.jaRoomInstances.get(0).playList, second.playList);

        JTabbedPane tabs = (JTabbedPane) field(rooms, "tabs");
        Ui.edt(() -> tabs.setSelectedIndex(outputs - 1));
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
    }
}
