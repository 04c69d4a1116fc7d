/*
 * Tests how AppConfig.CheckAndLoadAndFixNewPropertyFile picks its source. It tries the JSON config
 * at Main.NEW_PROPERTY_FILE first, then its backup, then the wizard's ini at Main.PROPERTY_FILE,
 * and builds a fresh config when none of them exists. Each test starts from an emptied Main.ROOT,
 * so the files a test writes decide which branch the loader takes.
 */
package com.zalbetor.backsound.components.objects.configs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalbetor.backsound.BehindTheLicence;
import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.scheduler.JaScheduleObject;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CheckAndLoadAndFixNewPropertyFile: the JSON config, its backup, and the import of the wizard's BZPlayer.ini. */
class AppConfigTest {

    @BeforeAll
    static void home() throws Exception {
        // Runs once for the class, before Main.language is read from BehindTheLicence, so every
        // test sees the same home and language.
        BehindTheLicence.home();
        Main.language = BehindTheLicence.language();
    }

    @BeforeEach
    void emptyRoot() {
        // Creates Main.ROOT if absent, then deletes its direct entries so no config, backup or ini
        // from an earlier test reaches the next one; File.delete leaves non-empty subfolders in
        // place.
        new File(Main.ROOT).mkdirs();
        for (File f : new File(Main.ROOT).listFiles()) {
            f.delete();
        }
    }

    /** The wizard's template with the account lines it adds. */
    static void wizardIni(String user) throws Exception {
        // Builds Main.PROPERTY_FILE from the template 001_bza/BZPlayer.ini plus three account
        // lines; the template path is relative, so the tests run from the folder that holds
        // 001_bza.
        Files.writeString(new File(Main.PROPERTY_FILE).toPath(), Files.readString(new File("001_bza/BZPlayer.ini").toPath())
                + "account.user=" + user + "\naccount.password=21cdc240103db591f7e54a894b59d0be\nApp.ID=Q97Q-QbQqQqQbNb7w-wTGy\n");
    }

    @Test
    void theWizardsIniIsImportedWhenThereIsNoJsonConfig() throws Exception {
        wizardIni("anna1");
        AppConfig c = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        assertEquals("anna1", c.getAccountUser());
        assertEquals("Q97Q-QbQqQqQbNb7w-wTGy", c.getAppId());
        // Only the user, password and App.ID lines are added here, so the log count, both flags
        // and the single room come from the import of the template's own content.
        assertEquals(5, c.getNrLogs());
        assertTrue(c.isLoggingOn() && c.isRemoteOn());
        assertEquals(1, c.getRooms().size());
        // The import leaves a backup of the new JSON config behind, the file the fallback test
        // later overwrites.
        assertTrue(new File(Main.NEW_PROPERTY_FILE_BACKUP).isFile());
    }

    @Test
    void aSavedConfigLoadsBackAndABrokenOrOldOneFallsBackToItsBackupThenToTheIni() throws Exception {
        wizardIni("anna1");
        AppConfig c = new AppConfig();
        c.setAccountUser("bob");
        assertTrue(c.saveToFile(Main.NEW_PROPERTY_FILE));
        // The saved JSON says bob while the ini still says anna1, so bob proves the JSON file
        // wins.
        assertEquals("bob", AppConfig.CheckAndLoadAndFixNewPropertyFile().getAccountUser());

        // A truncated object makes the main file unparsable, so the loader turns to the backup,
        // which now holds carl.
        Files.writeString(new File(Main.NEW_PROPERTY_FILE).toPath(), "{\"musicPath\":"); // broken
        c.setAccountUser("carl");
        c.saveToFile(Main.NEW_PROPERTY_FILE_BACKUP);
        assertEquals("carl", AppConfig.CheckAndLoadAndFixNewPropertyFile().getAccountUser());

        Files.writeString(new File(Main.NEW_PROPERTY_FILE_BACKUP).toPath(), "{\"musicPath\":\"/music\"}"); // old, lacks keys
        // The backup now parses but lacks keys, and the loader drops it too, so the ini's anna1
        // comes back.
        assertEquals("anna1", AppConfig.CheckAndLoadAndFixNewPropertyFile().getAccountUser());
    }

    @Test
    void storedSchedulesLoadBackBeforeTheLaunchMakesTheRooms() { // as Main.main loads the config
        // No ini is written in this test, so the schedule can only come back from the JSON file.
        AppConfig c = new AppConfig();
        JaScheduleObject s = new JaScheduleObject();
        s.setRoomdId(0);
        s.setDayOfWeek(2);
        s.setStartTimeInSeconds(9 * 3600);
        s.setEndTimeInSeconds(10 * 3600);
        s.getPlaylists().add("CLOSING.bpl");
        c.AddOrReplaceSchedule(s);
        assertTrue(c.saveToFile(Main.NEW_PROPERTY_FILE));
        assertEquals(1, AppConfig.CheckAndLoadAndFixNewPropertyFile().getSchedules().size());
    }

    @Test
    void withNoConfigAtAllAFreshOneIsMade() {
        // With Main.ROOT empty, none of the three sources exists: the user is empty, the music
        // path is Main.MUSIC_FOLDER and no room is made.
        AppConfig c = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        assertEquals("", c.getAccountUser());
        assertEquals(Main.MUSIC_FOLDER, c.getMusicPath());
        assertTrue(c.getRooms().isEmpty());
    }
}
