package com.zalbetor.backsound;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * For tests only: clicks as a user does, reaches the members a window's buttons use (on the EDT), answers the dialog
 * a job opens, and waits for results with a deadline.
 */
public final class Ui {

    public interface Step {
        void run() throws Exception;
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    private Ui() {
    }

    /** Runs the step on the EDT, as a click does, and rethrows what it throws. */
    public static void edt(Step step) throws Exception {
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** A field's value, inherited ones too; unchecked, so lambdas of any kind can read it. */
    public static Object field(Object o, String name) {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    public static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** True as soon as the condition holds, false after ms milliseconds. */
    public static boolean until(Check condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** A left click at (x, y) of the component, handed to it on the EDT whatever window lies above it on screen. */
    public static void click(Component c, int x, int y) throws Exception {
        edt(() -> {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Clicks the drop-down, then the item of its list that reads value. */
    public static void choose(Component dropDown, String value) throws Exception {
        click(dropDown, 20, 10);
        JMenuItem item = null;
        for (Window w : Window.getWindows()) { // the drop-down's list
            item = item == null && w.isShowing() ? find(w, JMenuItem.class, value) : item;
        }
        click(item, 20, 10);
    }

    /** SHOW GENRES, then a click on the room's first genre. */
    public static void chooseFirstGenre(com.zalbetor.backsound.components.objects.JaRoomInstance room) throws Exception {
        edt(() -> {
            Main.appConfig.getRooms().get(room.getID()).setShowGenreDirs(true);
            room.genreList.startProcessing("test");
        });
        java.awt.Rectangle cell = room.genreList.getCellBounds(0, 0);
        click(room.genreList, cell.width / 3, cell.height / 2);
    }

    /** Waits until the same song has been playing for 4 s: the player takes no skip just after a song change. */
    public static void settle(com.zalbetor.backsound.components.objects.JaRoomInstance room) throws Exception {
        java.util.function.Supplier<String> playing = () -> room.getCurrentPlayingSource() == null ? null
                : room.getCurrentPlayingSource().asFile().getName();
        String song = playing.get();
        long since = System.currentTimeMillis();
        long end = since + 20000;
        while (System.currentTimeMillis() - since < 4000 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            if (!String.valueOf(song).equals(String.valueOf(playing.get()))) {
                song = playing.get();
                since = System.currentTimeMillis();
            }
        }
    }

    /** Answers the next modal dialog from another thread: types the text (if any) and presses OK or cancel. The thread ends once it has answered. */
    public static Thread answerNextDialog(final boolean ok, final String text) {
        final List<Window> old = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                old.add(w); // one still closing is not the next
            }
        }
        Thread answer = new Thread(() -> {
            try {
                long end = System.currentTimeMillis() + 15000;
                while (System.currentTimeMillis() < end) {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof Dialog && w.isShowing() && !old.contains(w) && press((Container) w, ok, text)) {
                            return;
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "AnswerDialog");
        answer.start();
        return answer;
    }

    private static boolean press(Container dialog, boolean ok, String text) throws Exception {
        List<AbstractButton> buttons = new ArrayList<>();
        for (Component c : all(dialog, Component.class)) {
            if (c instanceof JTextComponent && text != null && c.isShowing() && ((JTextComponent) c).isEditable()) {
                edt(() -> ((JTextComponent) c).setText(text));
            }
            if (c instanceof JButton && c.isShowing() && !(c.getParent() instanceof javax.swing.JScrollBar)) { // the dialog's own: its text's scroll bar, with arrow buttons, may show until the text is laid out
                buttons.add((AbstractButton) c);
            }
        }
        if (buttons.isEmpty()) {
            return false;
        }
        buttons.sort((a, b) -> a.getLocationOnScreen().x - b.getLocationOnScreen().x);
        AbstractButton b = ok ? buttons.get(0) : buttons.get(buttons.size() - 1); // OK left, cancel right
        SwingUtilities.invokeLater(b::doClick);
        return true;
    }

    /** The components of the given type inside c, at any depth, in the order they are laid out. */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    /** The first component of the given type inside c whose label or button text is text (any text if null). */
    public static <T> T find(Container c, Class<T> type, String text) {
        return all(c, type).stream().filter(x -> text == null || text.equals(x instanceof JLabel ? ((JLabel) x).getText()
                : x instanceof AbstractButton ? ((AbstractButton) x).getText() : null)).findFirst().orElse(null);
    }
}
