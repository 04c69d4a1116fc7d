package bza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bza.licensing.Convertor;
import bza.licensing.License;
import bza.licensing.Proton;
import bza.utils.Tools;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wizard's jobs, each from bza.Main, against the sign-up stand-in (run under Xvfb). */
class WizardTest {

    @BeforeAll
    static void setUp() throws Exception {
        Wizard.setUp();
    }

    @BeforeEach
    void freshConfig() {
        // Removing the saved config makes each test start with no account, so the checks on
        // account.user, App.ID and the genres read only what this test wrote.
        new File(Wizard.home, "Application Data" + File.separator + "Bizmusic" + File.separator + "BZPlayer.ini").delete();
    }

    @AfterEach
    void tearDown() throws Exception {
        // Disposing the frame lets the next test's start() build a new wizard; start also clears
        // Main.mainer first, so its wait cannot see an old one.
        Wizard.stop();
    }

    private static Properties config() {
        return Tools.LoadProperties(Main.ROOT + File.separator + Main.CONFIG_FILE);
    }

    @Test
    void subscribeRefusesAnEmptyFieldAndTheServerRefusesABadEmail() throws Exception {
        Wizard.start();
        Wizard.fill("ACME Music", "Jan Jansen", "");
        Wizard.next();
        // An empty required field is refused by the wizard itself with a message dialog, before
        // any server call, and the step stays at 1.
        assertEquals("Vul a.u.b. in: E-mail:", Wizard.answer(JOptionPane.OK_OPTION, null));
        assertEquals(1, Main.mainer.getStep());

        Wizard.fill("ACME Music", "Jan Jansen", "jan.example");
        Wizard.next();
        Wizard.await(() -> "A valid e-mail address is required.".equals(Main.mainer.pan2.jLabel2.getText()), "the refusal");
        assertFalse(Main.mainer.jButton2.isEnabled());
    }

    @Test
    void activationShowsTheAccountAndWritesASevenDayTrial() throws Exception {
        Wizard.start();
        String[] account = Wizard.subscribe("anna@shop.example");
        assertTrue(account[0].startsWith("anna"));
        assertTrue(Main.mainer.pan2.jLabel2.getText().contains(account[1]));

        Properties config = config();
        assertEquals(account[0], config.getProperty("account.user"));
        // Only the MD5 of the password is stored, and player.ID holds the HH-encoded time the
        // account was written, so it must lie within a minute of now.
        assertEquals(Tools.MD5(account[1]), config.getProperty("account.password"));
        assertTrue(Math.abs(Convertor.HH2Date(config.getProperty("player.ID")).getTime() - System.currentTimeMillis()) < 60000);
        License lic = new License();
        // App.ID is a serial that License can parse, with a seven-day trial for the issued user
        // that was bought today.
        assertTrue(lic.parseSerial(config.getProperty("App.ID")));
        assertEquals(7, lic.getNr_zile());
        assertEquals(account[0], lic.getUsername());
        assertEquals(new Date().getDate(), lic.getData_achizitionare().getDate());
        assertEquals("netherlands", config.getProperty("language.selected")); // the rest comes from the template
    }

    @Test
    void industrySelectionRefusesNoneAndGoesBackWhenTheServerRefuses() throws Exception {
        Wizard.start();
        Wizard.subscribe("bob@bar.example");
        Wizard.next();
        Wizard.await(() -> Main.mainer.getStep() == 3, "step 3");
        assertEquals(6, Wizard.industries().getModel().getSize()); // stubs/data/signup/industries.properties

        Wizard.next();
        // Next with no industry selected shows a refusal dialog and the wizard stays on step 3.
        assertEquals("Kies a.u.b. een geldige branche.", Wizard.answer(JOptionPane.OK_OPTION, null));
        assertEquals(3, Main.mainer.getStep());

        Properties stale = new Properties();
        stale.setProperty("99", "Closed industry");
        Main.mainer.pan4.FillList(stale);
        Wizard.industries().setSelectedIndex(0);
        // invokeAndWait finishes the click before the wait starts; otherwise the wait could see
        // the current step 3 and pass before the wizard moved on and came back.
        SwingUtilities.invokeAndWait(() -> Main.mainer.jButton2.doClick()); // goes on to step 4
        Wizard.await(() -> Main.mainer.getStep() == 3, "going back on the refusal");
    }

    @Test
    void genreSelectionPreselectsTheIndustrysGenresRefusesFewerThanSixAndIsSaved() throws Exception {
        Wizard.start();
        Wizard.subscribe("carla@gym.example");
        Wizard.next();
        Wizard.await(() -> Main.mainer.getStep() == 3, "step 3");
        Wizard.chooseIndustry(2); // Fitness club: 1,2,7,8,10,11
        // selected() sorts the ids as strings, so "10" and "11" come before "2".
        assertEquals(Arrays.asList("1", "10", "11", "2", "7", "8"), selected());

        List<JCheckBox> boxes = new ArrayList<>();
        Wizard.find(Main.mainer.pan3, JCheckBox.class).forEach(c -> boxes.add((JCheckBox) c));
        // Unchecking genre 1 leaves five of the six preselected genres, one short of the minimum,
        // so Next is refused.
        boxes.stream().filter(b -> b.getActionCommand().equals("1")).forEach(b -> b.setSelected(false));
        Wizard.next();
        assertEquals("U moet minstens 6 genres kiezen.", Wizard.answer(JOptionPane.OK_OPTION, null));
        Wizard.await(() -> Main.mainer.getStep() == 4, "staying on the genres"); // the refusal steps back and forth

        // Checking genre 3 brings the count back to six; the pipe-separated selection is kept so
        // it can be compared once it comes back from the server.
        boxes.stream().filter(b -> b.getActionCommand().equals("3")).forEach(b -> b.setSelected(true));
        String chosen = Main.mainer.pan3.getSelections();
        Wizard.next();
        Wizard.await(() -> Main.mainer.getStep() == 5, "step 5");
        Thread.sleep(1000); // a refused 0013 would go back
        assertEquals(5, Main.mainer.getStep());

        boxes.forEach(b -> b.setSelected(false));
        // After every box is cleared, the preselection can only come from the saved choice.
        Main.getSelectedGenres(); // the saved choice comes back as the preselection
        Wizard.await(() -> Main.mainer.pan3.selectedSize() > 0, "the saved genres");
        assertEquals(chosen, Main.mainer.pan3.getSelections());
    }

    @Test
    void finalizeAnsweredNoEndsTheWizardWithoutRestarting() throws Exception {
        Wizard.start();
        Wizard.subscribe("dirk@hotel.example");
        Wizard.next();
        Wizard.await(() -> Main.mainer.getStep() == 3, "step 3");
        Wizard.chooseIndustry(3);
        Wizard.next();
        Wizard.await(() -> Main.mainer.getStep() == 5, "step 5");

        // A one-element array lets the anonymous manager record the exit status.
        int[] exit = {-1};
        // The manager turns System.exit into a recorded status and a SecurityException, refuses
        // any external command, and allows every other permission so the test JVM goes on running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit trapped by the test");
            }

            @Override
            public void checkExec(String cmd) {
                throw new SecurityException("no command may run from this test: " + cmd);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Wizard.next();
            // Answering No to the final question must lead to Main.shutDown with status 0, and no
            // new wizard is started.
            assertTrue(Wizard.answer(JOptionPane.NO_OPTION, null).contains("opnieuw opstarten"));
            Wizard.await(() -> exit[0] == 0, "Main.shutDown");
        } finally {
            // Removing the manager in finally gives the later tests a normal JVM again.
            System.setSecurityManager(null);
        }
        assertNull(Main.mainer);
    }

    @Test
    void localModeRefusesAnEmptyIdAndWritesTheConfigWithoutServer() throws Exception {
        Wizard.start("local");
        Wizard.fill("ACME Music", "Jan Jansen", "jan@acme.example");
        Wizard.next();
        // In local mode the wizard asks for a user id in an input dialog instead of calling the
        // server; an empty id is refused and the step stays at 1.
        Wizard.answer(JOptionPane.OK_OPTION, "");
        assertEquals("U moet een geldige gebruikers-ID invoeren.", Wizard.answer(JOptionPane.OK_OPTION, null));
        assertEquals(1, Main.mainer.getStep());

        Wizard.next();
        assertEquals("Voer uw gebruikers-ID in:", Wizard.answer(JOptionPane.OK_OPTION, "shop42"));
        Wizard.await(() -> Main.mainer.getStep() == 2, "step 2");
        Properties config = config();
        assertEquals("shop42", config.getProperty("account.user"));
        assertEquals(Tools.MD5("shop42"), config.getProperty("account.password"));
        // The entered id becomes both the user name and the password (stored as its MD5), and a
        // seven-day licence is built from player.ID and App.ID.
        assertEquals(7, new Proton(config.getProperty("player.ID"), config.getProperty("App.ID")).getLicense().getNr_zile());
    }

    private static List<String> selected() {
        // split takes a regex, so the pipe is escaped; sort(null) uses the natural String order.
        List<String> out = new ArrayList<>(Arrays.asList(Main.mainer.pan3.getSelections().split("\\|")));
        out.sort(null);
        return out;
    }
}
