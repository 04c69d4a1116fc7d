/*
 * Drives the schedule and announcement editors through their buttons, lists and time picker, then
 * reads the config file and Main.appConfig to check what each action stored. The helpers find
 * windows and dialogs by polling Window.getWindows, and pick steps the picker's fields with its +
 * buttons. Clicks that open the picker run on another thread or through invokeLater, so the test
 * thread can drive the picker in the meantime. The tests run in @Order on one form: test 1 leaves
 * no schedule, test 2 stores a Monday schedule directly, and test 4 reuses the announcements
 * editor that test 3 opened.
 */
package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.forms.JaAnnouncements;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.scheduler.JaAnnouncementEventObject;
import com.zalbetor.backsound.scheduler.JaAnnouncementObject;
import com.zalbetor.backsound.scheduler.JaScheduleEditorForm;
import com.zalbetor.backsound.scheduler.JaScheduleItem;
import com.zalbetor.backsound.scheduler.JaScheduleList;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The SCHEDULER and Announcements editors, opened from the side panel and used through their own
 * buttons and time picker; the config file holds each change (SchedulesTest runs what they save).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulerEditorsTest {

    /**
     * Built once in start; the side panel and the editors are reached through it.
     */
    private static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        // Two playlists, each holding the one ROCK song, are saved before the form starts so the
        // editor's playlist selector can list them.
        File song = BehindTheLicence.song("ROCK", "Artist Four - Song D", 440, 20);
        for (String name : new String[]{"EVENING.bpl", "MORNING.bpl"}) {
            PlaylistObject po = new PlaylistObject();
            po.setSource(new File(Main.PLAYLISTS_FOLDER + File.separator + name));
            po.getSongs().add(new SoundSource(song, null));
            assertTrue(po.savePlaylist());
        }
        form = BehindTheLicence.start();
    }

    private static String phrase(int i) {
        // Buttons are found by the text they show, so phrases go through the translator.
        return Translator.TranslateString(PhrasesConstants.PHRASES[i]);
    }

    private static JSONObject config() throws Exception {
        // Reads the file afresh on each call, so polls see each save as it happens.
        return new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()));
    }

    /** Opens the side panel as the header's settings button does and clicks the editor's entry. */
    private static void openFromSidePanel(String text) throws Exception {
        // The side panel may appear after the toggle. The poll keeps the button from the last
        // visible JaWindow that has one with this text, and the click goes through the event
        // thread.
        Ui.edt(form::showHideSidePanel);
        // A one-element array lets the lambda store what it finds, since captured locals must stay
        // effectively final.
        AbstractButton[] b = new AbstractButton[1];
        assertTrue(Ui.until(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JaWindow && w.isVisible() && Ui.find(w, AbstractButton.class, text) != null) {
                    b[0] = Ui.find(w, AbstractButton.class, text);
                }
            }
            return b[0] != null;
        }, 5000));
        Ui.edt(b[0]::doClick);
    }

    private static JDialog showingDialog() throws Exception {
        // Polls for up to 10 s; when several dialogs show, the last one Window.getWindows lists is
        // returned.
        JDialog[] d = new JDialog[1];
        assertTrue(Ui.until(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    d[0] = (JDialog) w;
                }
            }
            return d[0] != null;
        }, 10000));
        return d[0];
    }

    /** In the open time picker: toggles the days, steps the times with its + buttons, then accepts. */
    private static void pick(Object owner, String[] days, int... times) throws Exception {
        JDialog d = showingDialog();
        // Field values come from the owner's intervalDialog and buttons from the showing dialog.
        // Each + button is named by the index of the field it steps: 0 start hours, 1 start
        // minutes, 2 end hours, 3 end minutes.
        Object chooser = Ui.field(owner, "intervalDialog");
        String[] fields = {"hoursStartField", "minutesStartField", "hoursEndField", "minutesEndField"};
        List<JButton> buttons = Ui.all(d, JButton.class);
        for (String day : days) {
            Ui.edt(Ui.find(d, AbstractButton.class, day)::doClick);
        }
        for (int i = 0; i < times.length; i++) {
            // Even indexes are hours, which wrap at 24, and odd ones are minutes, which wrap at
            // 60. steps counts forward clicks with wrap; for example, now 22 and target 10 gives
            // (10 - 22 + 24) % 24 = 12.
            int mod = i % 2 == 0 ? 24 : 60;
            int now = Integer.parseInt(((JTextField) Ui.field(chooser, fields[i])).getText());
            String name = Integer.toString(i);
            JButton plus = buttons.stream().filter(b -> "+".equals(b.getText()) && name.equals(b.getName())).findFirst().get();
            int steps = (times[i] - now + mod) % mod;
            // A minutes field already at its target gets 60 clicks, a full turn back to the same
            // value, while an hours field at its target gets none.
            for (int k = 0; k < (steps == 0 && i % 2 == 1 ? mod : steps); k++) { // a full turn drops the seconds
                Ui.edt(() -> plus.doClick(0));
            }
        }
        // The accept button is the first button whose icon is 20 pixels wide; the picker must be
        // gone within 5 s.
        JButton accept = buttons.stream().filter(b -> b.getIcon() != null && b.getIcon().getIconWidth() == 20).findFirst().get();
        Ui.edt(accept::doClick);
        assertTrue(Ui.until(() -> !d.isShowing(), 5000));
    }

    /** The text of the warning the editor shows (it closes itself after 3 s). */
    private static String warning() throws Exception {
        JDialog d = showingDialog();
        // The first text component of the showing dialog holds the message, and the wait of up to
        // 6 s lets the dialog close before the next step.
        String text = Ui.all(d, JTextComponent.class).get(0).getText();
        assertTrue(Ui.until(() -> !d.isShowing(), 6000));
        return text;
    }

    private static void inBackground(Ui.Step click) {
        // Runs the click on a new thread so the test thread can drive the picker it opens; a
        // failure is only printed, so it shows up as pick finding no dialog.
        new Thread(() -> {
            try {
                click.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private static JaScheduleEditorForm scheduleEditor() throws Exception {
        JaScheduleEditorForm[] e = new JaScheduleEditorForm[1];
        // An editor already showing is reused; otherwise it is opened from the side panel and
        // polled for, with the assignment inside the lambda storing the match.
        for (Window w : Window.getWindows()) {
            if (w instanceof JaScheduleEditorForm && w.isShowing()) {
                e[0] = (JaScheduleEditorForm) w;
            }
        }
        if (e[0] == null) {
            openFromSidePanel(phrase(323));
            assertTrue(Ui.until(() -> (e[0] = (JaScheduleEditorForm) List.of(Window.getWindows()).stream()
                    .filter(w -> w instanceof JaScheduleEditorForm && w.isShowing()).findFirst().orElse(null)) != null, 5000));
        }
        return e[0];
    }

    /** CREATE, the days and times in the picker, SELECT PLAYLIST, then Save. */
    private static void createSchedule(JaScheduleEditorForm e, String day, int sh, int eh, String playlist) throws Exception {
        // CREATE is queued with invokeLater so this thread can go on to pick, which waits for the
        // dialog to show.
        SwingUtilities.invokeLater(Ui.find(e, AbstractButton.class, phrase(551))::doClick);
        // Both minute fields are set to 0, so the schedule runs on whole hours.
        pick(e, new String[]{day}, sh, 0, eh, 0);
        Ui.click((JButton) Ui.field(e, "addPllBtn"), 5, 5);
        assertTrue(Ui.until(() -> Ui.field(e, "pllSelector") != null, 5000));
        // The selector's list is searched by title, and the matching row is clicked 20 pixels in
        // from its left edge at half its height.
        JaList list = (JaList) Ui.field(Ui.field(e, "pllSelector"), "lista");
        for (int i = 0; i < list.getItemsSize(); i++) {
            if (playlist.equals(list.getItemAt(i).getTitle())) {
                Rectangle r = list.getCellBounds(i, i);
                Ui.click(list, r.x + 20, r.y + r.height / 2);
            }
        }
        // Save is queued too, so a warning dialog it raises can be read by warning() on this
        // thread.
        SwingUtilities.invokeLater(Ui.find(e, AbstractButton.class, phrase(521))::doClick);
    }

    private static void selectFirstSchedule(JaScheduleEditorForm e) throws Exception {
        // Rows that are labels are skipped and the first real schedule row is clicked; nothing is
        // clicked if there is none.
        JaScheduleList list = (JaScheduleList) Ui.field(e, "schedulesList");
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (!((JaScheduleItem) list.getModel().getElementAt(i)).isIsItemALabel()) {
                Rectangle r = list.getCellBounds(i, i);
                Ui.click(list, r.x + 30, r.y + r.height / 2);
                return;
            }
        }
    }

    @Test
    @Order(1)
    void aScheduleIsCreatedEditedSwitchedOnAndOffAndRemoved() throws Exception {
        JaScheduleEditorForm e = scheduleEditor();
        // The day button is found by its name in Main.WEEKDAYS, indexed by the Calendar constant.
        String sunday = Main.WEEKDAYS[Calendar.SUNDAY];
        createSchedule(e, sunday, 10, 11, "EVENING.bpl");
        assertTrue(Ui.until(() -> config().getJSONArray("schedules").length() == 1, 5000));
        JSONObject s = config().getJSONArray("schedules").getJSONObject(0);
        assertEquals(Calendar.SUNDAY, s.getInt("dow"), "the day whose button was pressed");
        // Times are stored as seconds of the day, so 10:00 is 36000 and 11:00 is 39600; playlist
        // names are joined with a trailing |.
        assertEquals(10 * 3600, s.getInt("start"));
        assertEquals(11 * 3600, s.getInt("end"));
        assertEquals("EVENING.bpl|", s.getString("playlists"));
        assertEquals(0, s.getInt("roomID"));
        assertEquals(s.getLong("id"), Main.appConfig.getSchedules().get(0).getId(), "what SchedulesManager reads");

        selectFirstSchedule(e); // SET TIME on a stored schedule saves it at once
        JButton setTime = (JButton) Ui.field(e, "intervalBtn");
        // SET TIME is clicked in the background. The empty day list leaves the stored days as they
        // are, and 12:30 is saved as 12 * 3600 + 1800 = 45000.
        inBackground(() -> Ui.click(setTime, 5, 5));
        pick(e, new String[0], 10, 0, 12, 30);
        assertTrue(Ui.until(() -> config().getJSONArray("schedules").getJSONObject(0).getInt("end") == 12 * 3600 + 1800, 5000));
        assertEquals(12 * 3600 + 1800, Main.appConfig.getSchedules().get(0).getEndTimeInSeconds());

        selectFirstSchedule(e);
        JTextField title = (JTextField) Ui.field(e, "titleField");
        Ui.edt(() -> title.setText("Sunday lunch"));
        // Save is clicked on the event thread and the file is read at once without polling;
        // selecting the row again must show the stored title.
        Ui.edt(Ui.find(e, AbstractButton.class, phrase(521))::doClick);
        assertEquals("Sunday lunch", config().getJSONArray("schedules").getJSONObject(0).getString("title"));
        selectFirstSchedule(e);
        assertEquals("Sunday lunch", title.getText(), "the title of the schedule opened again");

        JButton onOff = (JButton) Ui.field(e, "enableBtn");
        // The on/off button flips the scheduler flag in both the file and the live config, so
        // clicking it twice leaves it off.
        Ui.click(onOff, 5, 5);
        assertTrue(config().getBoolean("scheduler") && Main.appConfig.isSchedulerOn());
        Ui.click(onOff, 5, 5);
        assertTrue(!config().getBoolean("scheduler") && !Main.appConfig.isSchedulerOn());

        selectFirstSchedule(e);
        // The answer for the next dialog is set before the removal click is queued, and the wait
        // then polls the file until the schedule list is empty.
        Ui.answerNextDialog(true, null);
        SwingUtilities.invokeLater(Ui.find(e, AbstractButton.class, phrase(165))::doClick);
        assertTrue(Ui.until(() -> config().getJSONArray("schedules").length() == 0, 10000));
        assertTrue(Main.appConfig.getSchedules().isEmpty());
    }

    @Test
    @Order(2)
    void aScheduleOverlappingAnotherIsRefused() throws Exception {
        JaScheduleObject stored = new JaScheduleObject(); // as the editor saves one: Monday 10:00-12:00
        stored.setRoomdId(0);
        stored.setStartTimeInSeconds(10 * 3600);
        stored.setEndTimeInSeconds(12 * 3600);
        stored.setDayOfWeek(Calendar.MONDAY);
        stored.getPlaylists().add("EVENING.bpl");
        // The schedule goes into the live config and the file directly, without the editor.
        Main.appConfig.AddOrReplaceSchedule(stored);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        JaScheduleEditorForm e = scheduleEditor();

        // 11:00-13:00 overlaps the stored 10:00-12:00 at one end and 9:00-13:00 encloses it; each
        // must raise the same warning.
        createSchedule(e, Main.WEEKDAYS[Calendar.MONDAY], 11, 13, "MORNING.bpl");
        assertEquals(phrase(517), warning());
        createSchedule(e, Main.WEEKDAYS[Calendar.MONDAY], 9, 13, "MORNING.bpl"); // one that encloses it
        assertEquals(phrase(517), warning());
        // After both refusals the file and the live config still hold only the stored schedule,
        // matched by its id.
        JSONArray saved = config().getJSONArray("schedules");
        assertEquals(1, saved.length());
        assertEquals(stored.getId(), saved.getJSONObject(0).getLong("id"));
        assertEquals(1, Main.appConfig.getSchedules().size());
    }

    @Test
    @Order(3)
    void anAnnouncementIsCreatedEditedSwitchedOnAndOffAndRemoved() throws Exception {
        openFromSidePanel(phrase(518));
        // The editor opened from the side panel is then taken from Main.announcementsEditor; test
        // 4 uses it again without reopening it.
        JaAnnouncements e = Main.announcementsEditor;
        Ui.edt(Ui.find(e.getContainer(), AbstractButton.class, phrase(551))::doClick); // CREATE
        Ui.edt(((JButton) Ui.field(e, "setSSBtn"))::doClick); // SELECT SONGS: a song of the music service
        Object searcher = Ui.field(e, "songSearcher");
        JTextField search = (JTextField) Ui.field(searcher, "searchField");
        Ui.edt(() -> {
            search.setText("PAPER HEARTS");
            // The search runs on the release of Enter, so a KEY_RELEASED event is dispatched after
            // the text is set.
            search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        JaList results = (JaList) Ui.field(searcher, "list");
        assertTrue(Ui.until(() -> results.getItemsSize() == 1, 10000));
        Rectangle r = results.getCellBounds(0, 0);
        // The add button sits at the row's right end: half a row height in from the list's width,
        // centred vertically.
        Ui.click(results, results.getWidth() - r.height / 2, r.y + r.height / 2); // its add button
        assertTrue(Ui.until(() -> config().getJSONArray("announcements").length() == 1, 15000));
        JSONObject a = config().getJSONArray("announcements").getJSONObject(0);
        // The chosen song is stored by its file path, and that file must exist on disk.
        assertTrue(a.getJSONObject("sound").getString("file").endsWith("Lina Tone - Paper Hearts.mpb"));
        assertTrue(new File(a.getJSONObject("sound").getString("file")).isFile());

        Ui.edt(Ui.find(e.getContainer(), AbstractButton.class, phrase(554))::doClick); // SET TIME adds an event, then the picker sets it
        JaList events = (JaList) Ui.field(e, "eventsList");
        // Clicking the first event opens the picker. With two times given, only the start hours
        // and minutes are stepped, giving 9 * 3600 + 15 * 60 = 33300.
        inBackground(() -> Ui.click(events, 40, events.getCellBounds(0, 0).height / 2));
        pick(e, new String[]{Main.WEEKDAYS[Calendar.THURSDAY]}, 9, 15);
        assertTrue(Ui.until(() -> config().getJSONArray("announcements").getJSONObject(0).getJSONArray("events")
                .getJSONObject(0).getInt("triggerTime") == 9 * 3600 + 15 * 60, 5000));
        JSONObject event = config().getJSONArray("announcements").getJSONObject(0).getJSONArray("events").getJSONObject(0);
        assertEquals(Calendar.THURSDAY, event.getInt("triggerDay"));
        JaAnnouncementEventObject run = Main.appConfig.getAnnouncements().get(0).getEvents().get(0); // what SchedulesManager reads
        assertEquals(Calendar.THURSDAY, run.getDayOfWeek());
        assertEquals(9 * 3600 + 15 * 60, run.getStartTimeInSeconds());

        // A second click on the same event edits it, and 17:45 is stored as 63900.
        inBackground(() -> Ui.click(events, 40, events.getCellBounds(0, 0).height / 2)); // edit: a later time
        pick(e, new String[0], 17, 45);
        assertTrue(Ui.until(() -> config().getJSONArray("announcements").getJSONObject(0).getJSONArray("events")
                .getJSONObject(0).getInt("triggerTime") == 17 * 3600 + 45 * 60, 5000));

        JButton onOff = (JButton) Ui.field(e, "activateBtn");
        // The activate button toggles announcementActive in the file and the live config together.
        Ui.edt(onOff::doClick);
        assertTrue(config().getBoolean("announcementActive") && Main.appConfig.isAnnouncementsOn());
        Ui.edt(onOff::doClick);
        assertTrue(!config().getBoolean("announcementActive") && !Main.appConfig.isAnnouncementsOn());

        JaList list = (JaList) Ui.field(e, "annList");
        Rectangle item = list.getCellBounds(0, 0);
        // The remove button sits where the add button did in the search list: at the row's right
        // end. The file is read at once after the click.
        Ui.click(list, list.getWidth() - item.height / 2, item.y + item.height / 2); // the item's remove button
        assertEquals(0, config().getJSONArray("announcements").length());
        assertTrue(Main.appConfig.getAnnouncements().isEmpty());
    }

    @Test
    @Order(4)
    void anAnnouncementAtTheTimeOfAnotherIsWarnedOf() throws Exception {
        // The Friday 08:30 announcement is added to the live config only, not written to the file.
        JaAnnouncementObject stored = new JaAnnouncementObject(); // Friday 08:30 in room 0
        stored.setRoomdId(0);
        stored.getEvents().add(new JaAnnouncementEventObject(8 * 3600 + 30 * 60, Calendar.FRIDAY));
        Main.appConfig.getAnnouncements().add(stored);
        JaAnnouncements e = Main.announcementsEditor;
        Ui.edt(Ui.find(e.getContainer(), AbstractButton.class, phrase(551))::doClick);
        Ui.edt(Ui.find(e.getContainer(), AbstractButton.class, phrase(554))::doClick);
        JaList events = (JaList) Ui.field(e, "eventsList");
        inBackground(() -> Ui.click(events, 40, events.getCellBounds(0, 0).height / 2));
        // The new event is picked at the same Friday 08:30, so the warning must appear and the
        // config must report the editor's selected announcement as interfering.
        pick(e, new String[]{Main.WEEKDAYS[Calendar.FRIDAY]}, 8, 30);
        assertEquals(phrase(547), warning());
        assertTrue(Main.appConfig.announcementInterferesWithOthers(e.selectedAnnouncement));
    }
}
