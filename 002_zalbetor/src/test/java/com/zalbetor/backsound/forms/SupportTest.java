/*
 * Runs the player in a child JVM and checks the support id it reports against the one written to
 * that child's registry file. The parent starts StandIns, copies quicksupport.sh into a fresh
 * temporary folder as BACKSOUND_QUICKSUPPORT.exe, and launches main below in that folder with HOME
 * and PATH pointing there. The child opens the side panel and presses the support button. The
 * parent then polls music/reports.jsonl under StandIns.WORK for a support_id report made since the
 * launch and compares its id with the hex value in the registry file.
 */
package com.zalbetor.backsound.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/**
 * Side panel SUPPORT: starts BACKSOUND_QUICKSUPPORT.exe from the player's folder (here the stand-in
 * stubs/support/quicksupport.sh) and reports the support id it keeps in the registry (read with reg, here the
 * stand-in stubs/support/reg). The player runs in a child JVM: its folder, HOME and PATH are its own.
 */
class SupportTest {

    @Test
    void supportStartsTheToolAndReportsItsId() throws Exception {
        StandIns.start();
        File dir = Files.createTempDirectory("backsound-player").toFile();
        // COPY_ATTRIBUTES carries the script's file attributes, such as permissions where the file
        // system keeps them, to the copy.
        Files.copy(new File("stubs/support/quicksupport.sh").toPath(), new File(dir, "BACKSOUND_QUICKSUPPORT.exe").toPath(),
                StandardCopyOption.COPY_ATTRIBUTES);
        File reports = new File(StandIns.WORK, "music/reports.jsonl");
        // Reports timed before this moment are ignored, so lines left by earlier runs do not
        // count.
        long since = System.currentTimeMillis();
        // The child gets this JVM's classpath, hosts file and trust store and runs
        // SupportTest.main in dir; inheritIO sends its output here.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=standins",
                "-cp", System.getProperty("java.class.path"), SupportTest.class.getName()).directory(dir).inheritIO();
        pb.environment().put("HOME", dir.getPath());
        // dir comes first on PATH, then stubs/support, so commands found there are used before the
        // system's.
        pb.environment().put("PATH", dir + ":" + new File("stubs/support").getAbsolutePath() + ":" + System.getenv("PATH"));
        Process player = pb.start();
        try {
            JSONObject report = null;
            long end = since + 90000;
            // Polls every 200 ms for up to 90 s from the launch; the file is read whole each
            // round, and the last matching line of that round wins.
            while (report == null && System.currentTimeMillis() < end) {
                Thread.sleep(200);
                for (String line : reports.isFile() ? Files.readAllLines(reports.toPath()) : java.util.List.<String>of()) {
                    JSONObject r = new JSONObject(line);
                    if (r.getLong("time") >= since && r.getString("section").equals("reports/support_id")) {
                        report = r.getJSONObject("data");
                    }
                }
            }
            assertNotNull(report, "no support id reported");
            // the id the tool keeps in the registry, as reg.exe shows it: ClientID REG_DWORD 0x<hex>
            Matcher m = Pattern.compile("ClientID REG_DWORD 0x(\\p{XDigit}+)")
                    .matcher(Files.readString(new File(dir, ".standin-registry/HKCU/Software/TeamViewer").toPath()));
            assertTrue(m.find());
            // The registry holds the id in hex and the report in decimal: 0x1F, for example, must
            // be reported as 31.
            assertEquals(Long.toString(Long.parseLong(m.group(1), 16)), report.getString("support_id"));
        } finally {
            // The child is destroyed whether the assertions pass or fail.
            player.destroy();
        }
    }

    /** The child: the player behind the licence, its side panel opened, SUPPORT pressed. */
    public static void main(String[] args) throws Exception {
        BehindTheLicence.home();
        BehindTheLicence.start();
        // invokeAndWait makes sure the side panel is open before the button search starts.
        EventQueue.invokeAndWait(() -> Main.jaMainForm.showHideSidePanel());
        EventQueue.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                // Searches every window for the translated PHRASES[526] and clicks each showing
                // match.
                press(w, Translator.TranslateString(PhrasesConstants.PHRASES[526]));
            }
        });
    }

    private static void press(Container c, String text) {
        // Recursive: a matching JButton is clicked and not searched further, while every other
        // container, non-matching buttons included, is searched in turn.
        for (Component k : c.getComponents()) {
            if (k instanceof JButton && k.isShowing() && text.equals(((JButton) k).getText())) {
                ((JButton) k).doClick();
            } else if (k instanceof Container) {
                press((Container) k, text);
            }
        }
    }
}
