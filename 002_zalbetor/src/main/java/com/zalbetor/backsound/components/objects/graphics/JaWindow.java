/*
 * Builds a borderless AWT window with a fully transparent background that holds one JaTheme-styled
 * JPanel sized to the window. The constructor sets the size before createContent because the panel
 * copies the window's size. An optional daemon timer closes the window after a delay, and closePop
 * cancels that timer before disposing. Two static helpers set either the background colour or the
 * opacity of the whole window, and they only log on platforms that refuse translucency.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

/**
 * Undecorated window holding one themed content panel. Unlike JaThemelessWindow
 * it stays open when it loses the focus.
 */
public class JaWindow extends Window {

    private JPanel contentPane;
    private Timer t;

    public JaWindow(Frame owner, Point location, Dimension size) {
        super(owner);
        // Makes the background transparent first, so only the content panel paints.
        setOpacity(this, false);
        this.setSize(size);
        // With no location given, the window is centred relative to its owner.
        if (location != null) this.setLocation(location);
        else this.setLocationRelativeTo(owner);
        this.createContent();
    }

    private void createContent() {
        contentPane = new JPanel();
        JaTheme.setPanelUI(contentPane);
        // Both the size and the preferred size are set, so pack() keeps the requested size instead
        // of shrinking the window to an empty panel's preferred size.
        contentPane.setSize(this.getSize());
        contentPane.setPreferredSize(this.getSize());
        this.add(contentPane);
        this.pack();
    }

    public void enableAutoClose(int seconds) {
        // A second call cancels the earlier countdown and counts from its own call, so
        // enableAutoClose(5) followed by enableAutoClose(2) closes the window 2 seconds after the
        // second call.
        if (t != null) t.cancel();
        // A daemon timer thread, so a pending close does not keep the JVM running.
        t = new Timer(true);
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not on the AWT event thread.
                closePop();
            }
        }, seconds * 1000L);
    }

    public void closePop() {
        if (t != null) t.cancel();
        this.dispose();
    }

    public JPanel getPanel() {
        return contentPane;
    }

    public void setPanel(JPanel panel) {
        this.contentPane = panel;
    }

    public void setOpaque(boolean st) {
        setOpacity(this, st);
    }

    /**
     * Makes the background of a window opaque (theme panel colour) or fully transparent.
     */
    public static void setOpacity(Window w, boolean opaque) {
        try {
            if (opaque) {
                // Falls back to dark grey when the theme colour is unset; new Color(c.getRGB())
                // ignores alpha, so the background is fully opaque.
                Color c = JaTheme.panelBackgroundColor != null ? JaTheme.panelBackgroundColor : Color.DARK_GRAY;
                w.setBackground(new Color(c.getRGB()));
            } else {
                w.setBackground(new Color(0, 0, 0, 0));
            }
        } catch (UnsupportedOperationException | IllegalComponentStateException e) {
            System.out.println("JaWindow: window transparency not supported: " + e.getMessage());
        }
    }

    /**
     * Sets the opacity of the whole window, 0 (invisible) to 1 (opaque).
     */
    public static void setWindowOpacity(Window w, float opacity) {
        try {
            // Clamped to the 0..1 range that Window.setOpacity accepts; for example, 1.4 becomes 1
            // and -0.2 becomes 0.
            w.setOpacity(Math.max(0f, Math.min(1f, opacity)));
        } catch (UnsupportedOperationException | IllegalComponentStateException e) {
            System.out.println("JaWindow: window opacity not supported: " + e.getMessage());
        }
    }
}
