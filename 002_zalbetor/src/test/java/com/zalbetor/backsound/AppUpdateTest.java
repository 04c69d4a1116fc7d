package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/**
 * The application's self-update from the login reply's links: downloaded into UPDATE_FOLDER, the installer (the
 * stand-in stubs/data/music/update/BacksoundSetup.exe) started, the player shut down. It ends its JVM, so the
 * player runs in a child JVM.
 */
class AppUpdateTest {

    @Test
    void updateIsDownloadedAndItsInstallerStarted() throws Exception {
        File home = BehindTheLicence.home();
        StandIns.start();
        String link = "http://node2.music-service.example/update/BacksoundSetup.exe";
        Process player = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=standins",
                "-cp", System.getProperty("java.class.path"), AppUpdateTest.class.getName(), link).inheritIO().start();
        if (!player.waitFor(90, TimeUnit.SECONDS)) {
            player.destroy();
        }
        assertEquals(0, player.exitValue()); // shut down for the update
        File installer = new File(Main.UPDATE_FOLDER, "BacksoundSetup.exe");
        assertArrayEquals(Files.readAllBytes(new File(StandIns.DATA, "music/update/BacksoundSetup.exe").toPath()),
                Files.readAllBytes(installer.toPath()));
        // the installer stand-in notes each start in install.log beside itself
        assertTrue(Files.readString(new File(Main.UPDATE_FOLDER, "install.log").toPath())
                .contains("started: " + installer.getAbsolutePath()));
    }

    /** The child: the player behind the licence, then the update as JaLicensor's launch starts it. */
    public static void main(String[] args) throws Exception {
        BehindTheLicence.start();
        EventQueue.invokeLater(() -> Main.startAppUpdate(new JSONArray().put(args[0])));
    }
}
