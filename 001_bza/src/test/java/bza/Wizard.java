package bza;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives the wizard in this JVM: starts bza.Main, types, clicks, answers its dialogs. */
public final class Wizard {
    public static File home;

    private Wizard() {
    }

    /** user.home (so ROOT) and the language file go to a temp folder; the stand-ins run in-process. */
    public static synchronized void setUp() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("bza-home").toFile();
            System.setProperty("user.home", home.getPath());
            File lang = new File(home, "Languages.ini");
            Files.copy(new File("001_bza/Languages.ini").toPath(), lang.toPath());
            Main.LANGUAGE_FILE = lang.getPath();
        }
        stubs.StandIns.start(); // again after a test stopped them: a failed test is tried again in the same JVM
    }

    public static void start(String... args) {
        Main.mainer = null;
        Main.main(args);
        await(() -> Main.mainer != null && Main.mainer.getStep() == 1 && !find(Main.mainer, bza.panels.Panel1.class).isEmpty(), "the wizard shows step 1");
        Main.PROGRAM_FILES = new File("001_bza").getAbsolutePath(); // the template BZPlayer.ini
        if (!Main.isLocal) {
            await(() -> Main.mainer.pan4 != null && industries().getModel().getSize() > 0, "the genre and industry lists");
        }
    }

    public static void stop() throws Exception {
        if (Main.mainer != null) {
            SwingUtilities.invokeAndWait(() -> Main.mainer.dispose());
        }
    }

    /** Types the subscribe form's fields in order (company, name, e-mail, ...). */
    static void fill(String... values) throws Exception {
        List<Component> fields = find((Container) find(Main.mainer, bza.panels.Panel1.class).get(0), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) {
                ((JTextField) fields.get(i)).setText(values[i]);
            }
        });
    }

    static void next() {
        SwingUtilities.invokeLater(() -> Main.mainer.jButton2.doClick());
    }

    /** Waits for a JOptionPane, gives it {@code input} (for input dialogs) and presses {@code option}; returns its message. */
    static String answer(int option, String input) {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !find((Container) w, JOptionPane.class).isEmpty()) {
                    pane.set((JOptionPane) find((Container) w, JOptionPane.class).get(0));
                    return true;
                }
            }
            return false;
        }, "a dialog");
        String message = String.valueOf(pane.get().getMessage());
        SwingUtilities.invokeLater(() -> {
            if (input != null) {
                pane.get().setInputValue(input);
            }
            pane.get().setValue(option);
        });
        await(() -> !pane.get().isShowing(), "the dialog closes");
        return message;
    }

    /** Subscribes with a valid form and waits for the issued account; returns {user, password}. */
    public static String[] subscribe(String email) throws Exception {
        fill("ACME Music", "Jan Jansen", email, "020 5550101");
        next();
        await(() -> Main.mainer.getStep() == 2 && Main.mainer.pan2.jLabel2.getText().contains("Gebruikersnaam"), "the account");
        File config = new File(Main.ROOT, Main.CONFIG_FILE); // saved after the account is shown
        await(() -> config.isFile() && Main.USERNAME.equals(bza.utils.Tools.LoadProperties(config.getPath()).getProperty("account.user")), "the saved account");
        return new String[]{Main.USERNAME, Main.PASSWORD};
    }

    /** Chooses the industry at {@code index} in the list and goes on to the genres with their preselection. */
    static void chooseIndustry(int index) {
        industries().setSelectedIndex(index);
        next();
        await(() -> Main.mainer.getStep() == 4 && Main.mainer.pan3.selectedSize() > 0, "the preselected genres");
    }

    static javax.swing.JList<?> industries() {
        return (javax.swing.JList<?>) find(Main.mainer.pan4, javax.swing.JList.class).get(0);
    }

    static List<Component> find(Container root, Class<?> type) {
        List<Component> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                out.add(c);
            }
            if (c instanceof Container) {
                out.addAll(find((Container) c, type));
            }
        }
        return out;
    }

    static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
