/*
 * Themes split panes. The pane loses its border and opacity, and its divider is a 6 px strip in
 * the panel foreground colour. A 2 px grip bar, as long as a theme item is high, is drawn across
 * the divider's centre, with its direction set by the split orientation.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane with a thin themed divider and no borders.
 */
public class JaSplitPaneUI extends BasicSplitPaneUI {

    private static final int DIVIDER_SIZE = 6;

    /**
     * The constructor edits the pane it is given directly, so that pane is expected to be the one
     * this delegate is installed on.
     */
    public JaSplitPaneUI(JSplitPane sp) {
        super();
        sp.setBorder(null);
        sp.setOpaque(false);
        // With continuous layout on, the panes are laid out during a drag instead of only after it
        // ends.
        sp.setContinuousLayout(true);
    }

    @Override
    protected void installDefaults() {
        // The basic defaults install their own divider size and border, so both are set again
        // after them.
        super.installDefaults();
        splitPane.setDividerSize(DIVIDER_SIZE);
        splitPane.setBorder(null);
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new BasicSplitPaneDivider(this) {
            @Override
            public void paint(Graphics g) {
                g.setColor(JaTheme.panelForegroundColor);
                g.fillRect(0, 0, getWidth(), getHeight());
                // grip in the middle
                g.setColor(JaTheme.itemTextColor);
                int cx = getWidth() / 2, cy = getHeight() / 2;
                // In a horizontal split the panes sit side by side and the divider is a vertical
                // strip, so the grip is a 2 px wide vertical bar. For a 6 px divider, cx is 3 and
                // the bar covers x 2 to 3.
                if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                    g.fillRect(cx - 1, cy - JaTheme.itemHeight / 2, 2, JaTheme.itemHeight);
                } else {
                    // In a vertical split the divider is a horizontal strip, so the grip is a 2 px
                    // high horizontal bar.
                    g.fillRect(cx - JaTheme.itemHeight / 2, cy - 1, JaTheme.itemHeight, 2);
                }
            }
        };
    }
}
