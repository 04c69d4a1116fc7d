/*
 * An always-on-top, non-focusable window holding a themed progress bar, with an optional cancel
 * button to its right. setValue switches the bar between determinate and busy mode, and
 * setCancelable shows or hides the button. A click on the button calls cancelClicked, which
 * subclasses can override; by default it hides the window.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.uis.JaProgressBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * Small floating progress window; a value of -1 shows an indeterminate bar.
 */
public class JaLoadingBar extends JWindow {

    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JButton cancelBtn = new JButton();

    public JaLoadingBar() {
        setAlwaysOnTop(true);
        setFocusableWindowState(false);
        JPanel panel = new JPanel(new BorderLayout(2, 0));
        JaTheme.setPanelUI(panel);

        bar.setUI(new JaProgressBarUI());
        bar.setBorder(null);
        bar.setOpaque(false);
        bar.setBackground(JaTheme.sliderBackgroundColor);
        bar.setForeground(JaTheme.sliderKnobDraggingColor);

        cancelBtn.setPreferredSize(new Dimension(JaTheme.itemHeight, JaTheme.itemHeight));
        JaTheme.setButtonUI(cancelBtn);
        JaUtils.setCloseIcon(cancelBtn);
        cancelBtn.setVisible(false);
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelClicked();
            }
        });

        panel.add(bar, BorderLayout.CENTER);
        panel.add(cancelBtn, BorderLayout.EAST);
        setContentPane(panel);
        try {
            // A transparent window background needs per-pixel translucency. Where the platform
            // lacks it, setBackground throws UnsupportedOperationException and the theme's panel
            // colour is used instead.
            setBackground(new Color(0, 0, 0, 0));
        } catch (UnsupportedOperationException e) {
            setBackground(JaTheme.panelBackgroundColor);
        }
        setSize(JaTheme.itemHeight * 4, JaTheme.itemHeight);
    }

    /** 0..100, or -1 for an indeterminate (busy) bar. */
    public void setValue(int value) {
        bar.setIndeterminate(value < 0);
        // Values above 100 are capped at 100. A negative value only switches the bar to busy mode
        // and leaves the stored value as it was.
        if (value >= 0) bar.setValue(Math.min(100, value));
    }

    public void setCancelable(boolean st) {
        cancelBtn.setVisible(st);
        // validate lays the window out again, so the bar takes up or gives back the button's
        // width.
        validate();
    }

    /** Called when the cancel button is clicked; hides the bar. */
    protected void cancelClicked() {
        setVisible(false);
    }
}
