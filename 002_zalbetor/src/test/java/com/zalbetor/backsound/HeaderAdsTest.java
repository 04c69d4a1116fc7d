package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.forms.JaMainForm;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.StandIns;

/** The header ads served in turn by the stand-in ad service (stubs/data/ads/ads.json). */
class HeaderAdsTest {

    static JaMainForm form;
    static JSONArray ads;
    static final List<Integer> COLOURS = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        BehindTheLicence.prepareWithStandIns();
        form = BehindTheLicence.start();
        ads = new JSONObject(Files.readString(new File(StandIns.DATA, "ads/ads.json").toPath())).getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            COLOURS.add(Color.decode(ads.getJSONObject(i).getString("background")).getRGB() & 0xffffff);
        }
    }

    /** The background colour of the ad the header shows (each banner is drawn on its ad's colour), or -1. */
    static int shown() throws Exception {
        Field f = form.headerPanel.getClass().getDeclaredField("adObject");
        f.setAccessible(true);
        BufferedImage ad = (BufferedImage) f.get(form.headerPanel);
        return ad == null ? -1 : ad.getRGB(1, 1) & 0xffffff;
    }

    @Test
    void theHeaderShowsTheAdsInTurnAndTheNewUpdatesCount() throws Exception {
        assertTrue(Ui.until(() -> COLOURS.contains(shown()), 30000));
        int first = COLOURS.indexOf(shown());
        long end = System.currentTimeMillis() + 30000; // AWHandler asks for the ad every 20 s
        while (COLOURS.get(first) == shown() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(COLOURS.get((first + 1) % COLOURS.size()), shown());
        int updates = new JSONObject(Files.readString(new File(StandIns.DATA, "music/catalogue.json").toPath()))
                .getJSONArray("updates").length();
        assertEquals(updates, AWHandler.TOTAL_NEW_UPDATES);
    }

    @Test
    void aClickOnTheAdOpensItsLink() throws Exception {
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE), "a browser would open");
        assertTrue(Ui.until(() -> COLOURS.contains(shown()), 30000));
        Field link = AWHandler.class.getDeclaredField("adLink");
        link.setAccessible(true);
        assertEquals(ads.getJSONObject(COLOURS.indexOf(shown())).getString("link"), link.get(Main.awWorker));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Ui.click(form.headerPanel, form.headerPanel.getWidth() / 2, 20);
            // no browser here: Tools.openURL logs the refusal with the path the click took
            assertTrue(Ui.until(() -> log.toString().contains("AWHandler.adwareAreaHitted"), 30000));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("JaMainForm.adHitted"));
        assertTrue(log.toString().contains("Tools.openURL"));
    }
}
