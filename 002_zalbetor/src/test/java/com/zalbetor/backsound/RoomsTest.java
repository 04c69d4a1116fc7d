package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.forms.RoomsWindow;
import com.zalbetor.backsound.utils.Tools;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/** Issue 9, job 6: rooms, each on a sound card of its own. */
class RoomsTest {

    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        StandIns.start();
        BehindTheLicence.home();
        BehindTheLicence.prepare();
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 20);
        form = BehindTheLicence.start();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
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
