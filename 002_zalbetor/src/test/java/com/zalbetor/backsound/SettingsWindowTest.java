/*
 * Runs four ordered scenarios against one running player and its main form, started once: a phrase
 * looked up in the language file and a missing one asked for, the idle lock opened with its PIN,
 * notifications shown and written to the log, and the window moved, resized and closed. Setup
 * writes the config with the lock active after 3 idle seconds and PIN 4321, then reloads it before
 * start. Order matters: test 2 turns the lock off for the tests after it, and test 4 closes the
 * app while a SecurityManager traps System.exit.
 */
package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaNumericPanel;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import stubs.StandIns;
import static com.zalbetor.backsound.Ui.field;

/** Language, idle lock, notifications, window and exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsWindowTest {

    /**
     * Shared by every test; set once in start() after the config is in place.
     */
    static JaMainForm form;

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        // Two songs in separate genre folders, so the player has music to load.
        BehindTheLicence.song("POP", "ARTIST ONE - SONG A", 440, 20);
        BehindTheLicence.song("JAZZ", "ARTIST TWO - SONG B", 550, 20);
        // The config is saved, edited as JSON and read back, because the lock settings are written
        // straight into the file.
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        JSONObject cfg = new JSONObject(Files.readString(new File(Main.NEW_PROPERTY_FILE).toPath()));
        cfg.put("lockActive", true).put("lockIdleSeconds", 3).put("lockPinCode", 4321);
        Files.writeString(new File(Main.NEW_PROPERTY_FILE).toPath(), cfg.toString());
        // Reloading through the app's own loader makes the lock values take effect the way they
        // would at a normal start.
        Main.appConfig = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        Main.appConfig.setAccountUser("user-" + System.nanoTime()); // a user the stand-in has no feedback of: it is due
        // The player starts only after appConfig holds the lock settings and the user, so both
        // apply from the first second.
        form = BehindTheLicence.start();
    }

    @Test
    @Order(1)
    void phrasesComeFromTheLanguageFileAndAMissingOneIsAskedOnce() throws Exception {
        Properties file = new Properties();
        // A copy of the loaded phrases, so the phrase added below never reaches the real table.
        file.putAll(BehindTheLicence.language());
        Properties before = Main.language;
        Main.language = file; // a plain language file: a phrase it lacks is asked for
        try {
            // Keys read "<language>.<phrase>" and are split at the first dot: "ab.HELLO" gives
            // language "ab" and phrase "HELLO", passed phrase first.
            Map.Entry<Object, Object> known = file.entrySet().iterator().next();
            String key = (String) known.getKey();
            assertEquals(known.getValue(), Translator.TranslateToLanguage(key.substring(key.indexOf('.') + 1), key.substring(0, key.indexOf('.'))));

            // Queued before the call, because TranslateString waits on the dialog it opens for the
            // missing phrase.
            Ui.answerNextDialog(true, "EEN NIEUWE ZIN");
            assertEquals("EEN NIEUWE ZIN", Translator.TranslateString("A PHRASE WITH NO TRANSLATION"));
            assertTrue(Main.savelanguage);
            // The answer is stored under the language in use plus the phrase, so the next lookup
            // finds it.
            assertEquals("EEN NIEUWE ZIN", file.getProperty(Main.appConfig.getLanguageUsed() + ".A PHRASE WITH NO TRANSLATION"));
            // asked once: the second time it comes from the file, no dialog
            assertEquals("EEN NIEUWE ZIN", CompletableFuture.supplyAsync(() -> Translator.TranslateString("A PHRASE WITH NO TRANSLATION"))
                    .get(5, TimeUnit.SECONDS));
        } finally {
            // Restored in finally so later tests see the original phrases even when an assertion
            // fails.
            Main.language = before;
            Main.savelanguage = false; // the test leaves the player's Languages.ini as it is
        }
    }

    @Test
    @Order(2)
    void idleLockOpensWithThePin() throws Exception {
        // The lock shows after 3 idle seconds (set in start); 30 s allows for the player's
        // start-up.
        assertTrue(Ui.until(() -> Main.lockWindow != null && Main.lockWindow.isVisible(), 30000));
        JaNumericPanel pad = (JaNumericPanel) field(Main.lockWindow, "pinPad");
        for (int digit : new int[]{1, 2, 3, 3}) { // a wrong pin keeps it locked
            // Digit d sits at btns[d - 1], so 1, 2, 3, 3 press btns[0], btns[1], btns[2], btns[2].
            Ui.edt(pad.btns[digit - 1]::doClick);
        }
        // btns[11] submits the digits typed so far.
        Ui.edt(pad.btns[11]::doClick);
        assertTrue(Main.lockWindow.isVisible());
        for (int digit : new int[]{4, 3, 2, 1}) {
            Ui.edt(pad.btns[digit - 1]::doClick);
        }
        Ui.edt(pad.btns[11]::doClick);
        // 4, 3, 2, 1 matches lockPinCode 4321, so the window hides.
        assertFalse(Main.lockWindow.isVisible());
        Main.appConfig.setLockActive(false); // no more locks over the next tests
    }

    @Test
    @Order(3)
    void notificationsShowAndAreLogged() throws Exception {
        // One app notification and one plain message, so both paths reach the notification center
        // and the log.
        Main.addAppNotification(40, "LOADING SOMETHING", true);
        Main.addNotification("A MESSAGE FOR THE LOG");
        assertTrue(Ui.until(() -> form.headerPanel.notifCenter.isVisible(), 30000));
        // The log file is written later than the call returns, so it is polled until the message
        // appears.
        assertTrue(Ui.until(() -> new File(Main.NOTIFICATION_FILE).isFile()
                && Files.readString(new File(Main.NOTIFICATION_FILE).toPath()).contains("A MESSAGE FOR THE LOG"), 30000));
    }

    @Test
    @Order(4)
    void windowMovesResizesAndClosingAsksTheFeedbackAndSaves() throws Exception {
        // edt waits for the move to finish, so getX can be checked at once.
        Ui.edt(() -> form.setNewLocation(40, 30));
        assertEquals(40, form.getX());
        // Saved first, so the check below works whether the window starts maximized or not.
        boolean maximized = form.isWindowMaximized();
        Ui.edt(((JButton) field(form.headerPanel, "jButton5"))::doClick); // maximize / restore
        assertTrue(Ui.until(() -> form.isWindowMaximized() != maximized, 30000));
        int width = form.getWidth();
        Ui.edt(() -> form.resizeMainWindowLive(-50, -40)); // an edge dragged 50 px out
        // A delta of -50 widens the window by 50: 1000 px becomes 1050.
        assertEquals(width + 50, form.getWidth());

        File config = new File(Main.NEW_PROPERTY_FILE);
        // Deleted so that its return after the close (checked last) shows that closing saved it.
        config.delete();
        int[] exit = {-1};
        // checkExit records the status and throws, so System.exit does not end the JVM before the
        // assertions run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit trapped by the test");
            }

            // Left empty so that no other permission check fails; only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // invokeLater, so the test thread is not held while the close and the feedback dialog
            // it opens run on the EDT.
            SwingUtilities.invokeLater(((JButton) field(form.headerPanel, "jButton1"))::doClick); // close
            assertTrue(Ui.until(() -> Main.appConfig.getLastFeedbackPromptMillis() == 0 && feedbackShowing() != null, 30000));
            Ui.click(feedbackShowing(), 5, 5); // a smiley sends it
            File reports = new File(StandIns.WORK, "music/reports.jsonl");
            // The service appends each report it gets to reports.jsonl; the feedback section shows
            // the smiley click was sent.
            assertTrue(Ui.until(() -> reports.isFile() && Files.readString(reports.toPath()).contains("reports/feedback\""), 30000));
            assertTrue(Ui.until(() -> exit[0] == 0, 30000));
        } finally {
            // Cleared in finally so the trap does not outlive this test.
            System.setSecurityManager(null);
        }
        assertTrue(config.isFile());
    }

    /**
     * Finds a showing FeedbackDialog and returns its smileyHappy component, or null when none
     * shows; serves both as a wait condition and as the click target.
     */
    static Component feedbackShowing() throws Exception {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof com.zalbetor.backsound.panels.FeedbackDialog && w.isShowing()) {
                return (Component) field(w, "smileyHappy");
            }
        }
        return null;
    }
}
