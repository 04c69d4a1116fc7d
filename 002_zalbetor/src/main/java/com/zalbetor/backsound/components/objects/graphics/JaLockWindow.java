/*
 * A window that covers the main form after a period with no input and opens again when the right
 * PIN is entered. A global AWT event listener stamps the time of every key and mouse event. A
 * one-second Swing timer compares that stamp with the config's idle seconds while the main form is
 * showing. lock places this window exactly over the main form, with the image from setImage in the
 * centre and a message and pin pad on the right. The pad's button 11 runs checkPin, which hides
 * the window on a match and otherwise shows an error phrase. The locked flag keeps the timer from
 * locking again while the lock is shown.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaNumericPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The idle lock: after the config's lockIdleSeconds without user input it covers
 * the main window with the current artist image and a pin pad; the config's
 * lockPinCode opens it again.
 */
public class JaLockWindow extends JaWindow implements AWTEventListener, ActionListener {

    private final JaNumericPanel pinPad;
    private final JLabel message;
    private final JComponent imageView;
    private BufferedImage image;
    /**
     * The time of the last user input in milliseconds. The event listener writes it and the timer
     * reads it, both on the event dispatch thread.
     */
    private long lastInput;
    private boolean locked;

    public JaLockWindow() {
        // This is only the starting size; lock resizes the window to the main form each time it
        // locks.
        super(null, null, new Dimension(800, 600));
        setAlwaysOnTop(true);
        lastInput = System.currentTimeMillis();

        imageView = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                //==The lock hides the main window completely
                g.setColor(JaTheme.panelBackgroundColor);
                g.fillRect(0, 0, getWidth(), getHeight());
                if (image != null) {
                    double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
                    int w = (int) (image.getWidth() * scale);
                    int h = (int) (image.getHeight() * scale);
                    g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
                }
            }
        };

        message = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[510]));
        JaTheme.setLabelUI(message);
        message.setAlignmentX(0.5f);

        pinPad = new JaNumericPanel(new Dimension(40 + 6 * JaTheme.itemHeight, 60 + 10 * JaTheme.itemHeight), "", true);
        pinPad.setAlignmentX(0.5f);
        for (JButton b : pinPad.btns) {
            b.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Button 11 of the pad serves as the confirm key here; every button also
                    // triggers the masking step below.
                    if (e.getSource() == pinPad.btns[11]) {
                        checkPin();
                    }
                    //==The pad shows the digits after this listener: mask them
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pinPad.setValue(pinPad.getValue());
                        }
                    });
                }
            });
        }

        JPanel side = new JPanel();
        JaTheme.setPanelUI(side);
        side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
        side.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        side.add(message);
        side.add(pinPad);

        getPanel().setLayout(new BorderLayout());
        getPanel().add(imageView, BorderLayout.CENTER);
        getPanel().add(side, BorderLayout.EAST);

        // The listener sees events in every window of the application, including key presses on
        // this lock's own pad.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // The timer fires every second on the Swing thread and calls actionPerformed below.
        new Timer(1000, this).start();
    }

    /**
     * Any user input restarts the idle time.
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        lastInput = System.currentTimeMillis();
    }

    /**
     * The idle watch, once a second.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Nothing is checked while locked, when there is no config, when the lock is turned off,
        // or when the idle time is not positive.
        if (locked || Main.appConfig == null || !Main.appConfig.isLockActive() || Main.appConfig.getLockIdleSeconds() <= 0) {
            return;
        }
        // The 1000L factor keeps the product a long. For example, 300 idle seconds lock the form
        // after 300000 ms without input.
        if (Main.jaMainForm != null && Main.jaMainForm.isShowing()
                && System.currentTimeMillis() - lastInput >= Main.appConfig.getLockIdleSeconds() * 1000L) {
            lock();
        }
    }

    private void lock() {
        locked = true;
        pinPad.setValue("");
        message.setText(Translator.TranslateString(PhrasesConstants.PHRASES[510]));
        // The main form's bounds are read again at each lock, so a form that was moved or resized
        // is still fully covered.
        setBounds(Main.jaMainForm.getX(), Main.jaMainForm.getY(), Main.jaMainForm.getWidth(), Main.jaMainForm.getHeight());
        validate();
        setVisible(true);
        toFront();
    }

    private void checkPin() {
        int pin = Main.appConfig.getLockPinCode();
        boolean right;
        try {
            //==No pin defined (negative): the lock opens without one
            right = pin < 0 || Integer.parseInt(pinPad.getValue()) == pin;
        } catch (NumberFormatException ex) {
            // An empty or non-numeric entry fails to parse and counts as wrong. When no PIN is
            // set, the || skips parsing, so any entry opens the lock.
            right = false;
        }
        // The entry is cleared after every attempt, whether right or wrong.
        pinPad.setValue("");
        if (right) {
            locked = false;
            // Resetting the input time gives a full idle period before the next lock.
            lastInput = System.currentTimeMillis();
            setVisible(false);
        } else {
            message.setText(Translator.TranslateString(PhrasesConstants.PHRASES[267]));
        }
    }

    public void setImage(BufferedImage bi) {
        image = bi;
        imageView.repaint();
    }
}
