package com.zalbetor.backsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bza.licensing.Convertor;
import bza.licensing.Proton;
import com.zalbetor.backsound.forms.JaLicensor;
import com.zalbetor.backsound.forms.MainLoader;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import com.zalbetor.licensing.License;
import java.awt.Dimension;
import java.lang.reflect.Field;
import java.util.Date;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JaLicensor's rules on a reply: NO_INTERNET goes offline (never to a login), the offline day count of a wizard serial. */
class LicenceCheckTest {

    /**
     * append, not put: the key maps to a one-element JSONArray holding "NO_INTERNET", and put
     * would store a bare string instead.
     */
    static final JSONObject NO_INTERNET = new JSONObject().append("--0000--", "NO_INTERNET"); // as NetQueue raises it

    /**
     * Runs once for the whole class, so the tests share Main's static state and each one sets the
     * appId it needs before acting.
     */
    @BeforeAll
    static void loaderSteps() throws Exception { // Main.main's and the loader's steps up to the check
        BehindTheLicence.home();
        BehindTheLicence.prepare();
        Main.mainLoader = new MainLoader(new Dimension(800, 600));
        Main.mainInitializer();
        Main.bpms = Tools.LoadProperties(Main.BPM_FILE, true);
        Main.ratings = Tools.LoadProperties(Main.RATINGS_FILE, true);
        Main.loadMusicData();
        Main.appConfig.setAccountUser("anna1");
        Main.appConfig.setAccountPassword(Tools.MD5("secret"));
    }

    /**
     * Sets the private dataType by reflection: 1 for the login reply and 3 for the offline check
     * in these tests. A renamed field fails here at run time, not at compile time.
     */
    static JaLicensor licensor(int dataType) throws Exception {
        JaLicensor l = new JaLicensor();
        Field f = JaLicensor.class.getDeclaredField("dataType");
        f.setAccessible(true);
        f.setInt(l, dataType);
        return l;
    }

    /** A serial as the wizard (bza.Main) writes it, bought {@code daysAgo} days ago on this machine. */
    static String wizardSerial(int days, int daysAgo) {
        bza.licensing.License lic = new bza.licensing.License();
        // The L keeps the product in long. With an int, 25 days would give 25 * 86,400,000 =
        // 2,160,000,000, which is past Integer.MAX_VALUE.
        lic.setData_achizitionare(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        lic.setData_calculator(lic.getData_achizitionare());
        lic.setNr_zile(days);
        lic.setSeria_mb(Proton.generateActivationNumber());
        lic.setUsername("anna1");
        return lic.toSerial();
    }

    @Test
    void aWizardSerialParsesWithItsAccountDaysAndDate() {
        License lic = new License();
        assertTrue(lic.parseSerial(wizardSerial(7, 2)));
        assertEquals("anna1", lic.getUsername());
        assertEquals(7, lic.getNr_zile());
        // Only the day of month is compared, because the parsed time is not the time written. Just
        // before midnight the two days can differ.
        assertEquals(new Date(System.currentTimeMillis() - 2 * 86400000L).getDate(), lic.getData_achizitionare().getDate());
        // A malformed serial is refused, not parsed to defaults.
        assertFalse(new License().parseSerial("0000"));
    }

    @Test
    void noInternetAtALoginWithNoSerialGoesOfflineToTheRenewFormNotToALogin() throws Exception {
        // An empty appId means no serial is stored.
        Main.appConfig.setAppId("");
        JaLicensor l = licensor(1);
        l.gotResult(NO_INTERNET); // was: the marker missed, doLogin on a form never built (NPE)
        assertTrue(l.isShowing());
        assertEquals(Translator.TranslateString(PhrasesConstants.PHRASES[55]), l.getTitle());
        l.dispose();
    }

    @Test
    void offlineTheDaysLeftAreTheSerialsDaysLessTheDaysSincePurchaseAndThePlayerStarts() throws Exception {
        Main.appConfig.setAppId(wizardSerial(7, 3));
        // the machine date the player stored (an hour on: the serial keeps the day, its time is the time of parsing)
        Main.appConfig.setPlayerId(Convertor.Date2HH(new Date(System.currentTimeMillis() + 3600000L)));
        Main.appConfig.setDefaults("bound"); // not the first offline start (that one resets to 90 days)
        JaLicensor l = licensor(3);
        Main.license = new License();
        assertTrue(Main.license.parseSerial(Main.appConfig.getAppId())); // as checkLicense does
        Ui.answerNextDialog(false, null); // 4 days < 10: the code warns; "go on" (not renew) goes to its offline launch
        l.gotResult(NO_INTERNET);
        // A 7-day serial bought 3 days ago leaves 4 days. Both the live licence and the serial
        // written back to appId must hold 4.
        assertEquals(4, Main.license.getNr_zile());
        License stored = new License();
        assertTrue(stored.parseSerial(Main.appConfig.getAppId()));
        assertEquals(4, stored.getNr_zile());
        // Polls for up to 60 s. A timeout is not failed here but by the assertions below.
        long end = System.currentTimeMillis() + 60000;
        while ((Main.jaMainForm == null || !Main.jaMainForm.isFinishedLoading()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(1, Main.jaRoomInstances.size());
        assertTrue(Main.jaMainForm.isShowing());
    }
}
