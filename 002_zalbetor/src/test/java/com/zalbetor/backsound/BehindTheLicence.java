package com.zalbetor.backsound;

import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.forms.JaLicensor;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.forms.MainLoader;
import com.zalbetor.backsound.utils.Tools;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;
import org.json.JSONArray;

/**
 * For tests and tries only. Starts the player as Main.main and the loader's steps do, leaves the
 * licence check out (it stays in force in the program) and goes on where a passed check hands on:
 * JaLicensor's launch (the rooms, Tools.ScanMusicFolder(), new JaMainForm()).
 * Each test class runs in its own JVM; call {@link #home()} before anything touches Main.
 */
public final class BehindTheLicence {

    private BehindTheLicence() {
    }

    /** A fresh user.home, so that Main.ROOT and every data file of this run are new. */
    public static File home() throws Exception {
        File home = Files.createTempDirectory("backsound-home").toFile();
        System.setProperty("user.home", home.getPath());
        return home;
    }

    /** A fresh home, then the stand-ins (their song maker loads Main, whose folders follow user.home), then prepare(). */
    public static void prepareWithStandIns() throws Exception {
        home();
        stubs.StandIns.start();
        prepare();
    }

    /** Writes a real song (a tone of {@code seconds}) as MUSIC_FOLDER/genre/name.MPB. */
    public static File song(String genre, String name, double tone, int seconds) throws Exception {
        File f = new File(Main.MUSIC_FOLDER + File.separator + genre + File.separator + name + ".MPB");
        stubs.music.SongMaker.makeSong(f, tone, seconds);
        return f;
    }

    /** The data folders, the language, the config, the theme: as Main.main does. */
    public static void prepare() {
        for (String dir : new String[]{Main.ROOT, Main.PLAYLISTS_FOLDER, Main.IMAGE_FOLDER, Main.TEMPORARY_FOLDER,
            Main.UPDATE_FOLDER, Main.LOG_FOLDER, Main.MUSIC_FOLDER}) {
            new File(dir).mkdirs();
        }
        if (Main.language == null) {
            Main.language = language();
        }
        Main.appConfig = AppConfig.CheckAndLoadAndFixNewPropertyFile();
        Main.s = Executors.newScheduledThreadPool(2);
        Main.keyBytes = Tools.createKeyBytes(MainLoader.class.getResource("/resources/key.png"));
        JaTheme.LoadTheme(Main.ROOT + File.separator + "theme.ini");
    }

    /** The loader's steps and JaLicensor's up to the check, then its launch; returns the main window. */
    public static JaMainForm start() throws Exception {
        if (Main.appConfig == null) {
            prepare();
        }
        Main.mainLoader = new MainLoader(new Dimension(800, 600));
        Main.mainInitializer();
        Main.bpms = Tools.LoadProperties(Main.BPM_FILE, true);
        Main.ratings = Tools.LoadProperties(Main.RATINGS_FILE, true);
        if (Main.appConfig.getMusicPath() == null || Main.appConfig.getMusicPath().isEmpty()) {
            Main.appConfig.setMusicPath(Main.MUSIC_FOLDER);
        }
        Main.MUSIC_FOLDER = Main.appConfig.getMusicPath();
        Main.loadMusicData();
        Main.processRatings();
        Main.licenseForm = new JaLicensor();
        Method launch = JaLicensor.class.getDeclaredMethod("lauchApp", JSONArray.class);
        launch.setAccessible(true);
        launch.invoke(Main.licenseForm, new JSONArray()); // a passed login with no update links
        long end = System.currentTimeMillis() + 60000;
        while ((Main.jaMainForm == null || !Main.jaMainForm.isFinishedLoading()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return Main.jaMainForm;
    }

    /** The player's language file; a phrase it lacks stays as it is instead of asking (a test has no one to ask). */
    public static Properties language() {
        Properties file = Tools.LoadProperties(new File("002_zalbetor/Languages.ini").isFile()
                ? "002_zalbetor/Languages.ini" : "Languages.ini", false);
        Properties p = new Properties() {
            @Override
            public boolean containsKey(Object key) {
                return true;
            }

            @Override
            public String getProperty(String key) {
                Object value = get(key);
                return value != null ? (String) value : key.substring(key.indexOf('.') + 1);
            }
        };
        p.putAll(file);
        return p;
    }

    public static void main(String[] args) throws Exception {
        start();
    }
}
