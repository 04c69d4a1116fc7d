package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bza.Wizard;
import com.zalbetor.licensing.License;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The real start (Main.main in a JVM of its own) on the config the wizard wrote: refused online, offline without a server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartUpTest {

    static String user;
    static File offlineHome;

    /** The wizard signs up with the stand-in and writes ROOT/BZPlayer.ini into its user.home. */
    @BeforeAll
    static void signUp() throws Exception {
        Wizard.setUp();
        Wizard.start();
        user = Wizard.subscribe("carla@deli.example")[0];
        File ini = new File(bza.Main.ROOT, "BZPlayer.ini");
        // Polls up to 15 s for the ini to hold "App.ID=" before the wizard is stopped.
        for (long end = System.currentTimeMillis() + 15000; !(ini.isFile() && Files.readString(ini.toPath()).contains("App.ID=")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100); // the wizard writes it just after showing the account
        }
        Wizard.stop();
        // A second home gets an untouched copy of the ini, because the refused run in test 1
        // rewrites the first home's config.
        offlineHome = Files.createTempDirectory("offline-home").toFile();
        File config = new File(offlineHome, "Application Data/Bizmusic");
        config.mkdirs();
        Files.copy(ini.toPath(), new File(config, "BZPlayer.ini").toPath());
    }

    static Process player(File home, File out) throws Exception {
        // A separate JVM with the same class path; jdk.net.hosts.file makes it resolve host names
        // from that file, and output and errors both go to one file.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath(),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=standins",
                "-cp", System.getProperty("java.class.path"), "com.zalbetor.backsound.Main")
                .directory(new File("002_zalbetor")).redirectErrorStream(true).redirectOutput(out).start();
    }

    static JSONObject config(File home) throws Exception {
        return new JSONObject(Files.readString(new File(home, "Application Data/Bizmusic/BZPlayer.json").toPath()));
    }

    @Test
    @Order(1)
    void theLicenceCheckAsksTheStandInAndThePlayerEndsOnItsRefusal() throws Exception {
        File out = File.createTempFile("player", ".txt");
        Process p = player(Wizard.home, out);
        // The refused start must end on its own within 90 s, with status 0.
        assertTrue(p.waitFor(90, TimeUnit.SECONDS), "the player ends");
        String log = Files.readString(out.toPath());
        assertEquals(0, p.exitValue());
        assertTrue(log.contains("Backsound starting, data folder: " + bza.Main.ROOT + "\n"), "the wizard's folder");
        assertTrue(log.contains("64% Checking account...") && log.contains("/user/login?json=") && log.contains("%22" + user + "%22"), log);
        assertTrue(log.contains("Login refused") && log.contains("Cold shut down."), log);
        assertFalse(log.contains("NullPointerException") || log.contains("Exception in thread"), log);
        assertEquals("", config(Wizard.home).getString("accountUser")); // the code wipes the refused account
    }

    @Test
    @Order(2)
    void withNoServerTheWizardsLicenceStartsOffline() throws Exception {
        // With the servers stopped, every request the player makes fails.
        stubs.StandIns.stop();
        File out = File.createTempFile("player", ".txt");
        Process p = player(offlineHome, out);
        long end = System.currentTimeMillis() + 90000;
        // Reads the log until room start appears, the player ends, or 90 s pass; the process is
        // then destroyed, since it would otherwise keep running.
        while (!Files.readString(out.toPath()).contains("72% Starting room(s)...") && p.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        p.destroy();
        String log = Files.readString(out.toPath());
        assertTrue(log.contains("{\"--0000--\":[\"NO_INTERNET\"]}") && log.contains("72% Starting room(s)..."), log);
        assertFalse(log.contains("NullPointerException"), log);
        License stored = new License(); // a first offline start has no defaults yet: the code's fixLicense gives 90 days
        assertTrue(stored.parseSerial(config(offlineHome).getString("AppId")));
        assertEquals(90, stored.getNr_zile());
    }
}
