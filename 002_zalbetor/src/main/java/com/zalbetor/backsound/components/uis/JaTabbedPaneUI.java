/*
 * Themes a tabbed pane and can hide its tab strip. While showTab is false, several hooks agree on
 * hiding: the tab area measures 0 in both directions, clicks hit no tab, and neither the strip nor
 * the line under it is painted, so only the selected tab's content shows. Visible tabs are at
 * least one theme item high. They are filled with the selected, hover or normal button colour,
 * separated by a thin line on their right edge, and underlined by a 2 px bar in the selection
 * colour.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Themed tabs; setShowTab(false) hides the tab strip so only the selected content shows.
 */
public class JaTabbedPaneUI extends BasicTabbedPaneUI {

    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    /**
     * Toggled through setShowTab; read by the size, hit-test and paint overrides below.
     */
    private boolean showTab = true;

    public void setShowTab(boolean st) {
        showTab = st;
        // tabPane is null until the delegate is installed. Once it exists, changing the tab area
        // size needs a new layout as well as a repaint.
        if (tabPane != null) {
            tabPane.revalidate();
            tabPane.repaint();
        }
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // The 2 px bottom inset leaves room for the line that paintContentBorder draws under the
        // tabs.
        tabAreaInsets = new Insets(0, 0, 2, 0);
        selectedTabPadInsets = NO_INSETS;
    }

    @Override
    protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
        // A height of 0 removes the strip for tabs placed on top or bottom; the width override
        // below does the same for tabs on the left or right.
        return showTab ? super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight) : 0;
    }

    @Override
    protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount, int maxTabWidth) {
        return showTab ? super.calculateTabAreaWidth(tabPlacement, vertRunCount, maxTabWidth) : 0;
    }

    @Override
    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        // Tabs never get lower than a theme item, even with a small font.
        return Math.max(JaTheme.itemHeight, super.calculateTabHeight(tabPlacement, tabIndex, fontHeight));
    }

    @Override
    protected Insets getContentBorderInsets(int tabPlacement) {
        // There is no content border, so the content fills the pane right up to the tab area.
        return NO_INSETS;
    }

    @Override
    public int tabForCoordinate(JTabbedPane pane, int x, int y) {
        // Returning -1 while hidden means clicks over the spot where the tabs would be do not
        // select them.
        return showTab ? super.tabForCoordinate(pane, x, y) : -1;
    }

    @Override
    protected void paintTabArea(Graphics g, int tabPlacement, int selectedIndex) {
        if (showTab) super.paintTabArea(g, tabPlacement, selectedIndex);
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Uses the selected colour first, then the hover colour for the tab under the mouse, then
        // the normal background.
        Color cl = isSelected ? JaTheme.buttonSelectedColor
                : (tabIndex == getRolloverTab() ? JaTheme.buttonHoverColor : JaTheme.buttonBackgroundColor);
        if (JaTheme.buttonIsGradient) g2.setPaint(new GradientPaint(0, y, JaUtils.brighter(cl), 0, y + h, cl));
        else g2.setColor(cl);
        if (JaTheme.buttonIsRounded) {
            // The height is extended by the rounding amount, so the lower rounded corners fall
            // below the tab's height and only the top corners appear rounded within it. The x is
            // shifted by 1 and the width reduced by 2, which leaves a 1 px gap on each side.
            g2.fillRoundRect(x + 1, y, w - 2, h + JaTheme.buttonRounding, JaTheme.buttonRounding, JaTheme.buttonRounding);
        } else {
            g2.fillRect(x + 1, y, w - 2, h);
        }
        g2.dispose();
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        g.setColor(JaTheme.buttonForegroundColor);
        // Only a vertical separator is drawn at the tab's right edge, inset 2 px from the top and
        // bottom; the other edges get no border.
        g.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 2);
    }

    @Override
    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex,
            String title, Rectangle textRect, boolean isSelected) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(font);
        g2.setColor(tabPane.isEnabledAt(tabIndex) ? JaTheme.buttonTextColor : JaTheme.buttonDisabledColor);
        // textRect.y is the top of the text box, so the ascent is added to reach the baseline.
        g2.drawString(title, textRect.x, textRect.y + metrics.getAscent());
    }

    @Override
    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {
        // Skipped while tabs are hidden or the pane has no tabs, since there is no tab bounds to
        // place the line under.
        if (!showTab || tabPane.getTabCount() == 0) return;
        // a line under the tab strip in the selection colour
        g.setColor(JaTheme.buttonSelectedColor);
        // With no selection (index -1), tab 0's bounds are used, so the line still lies under the
        // first tab row.
        Rectangle r = getTabBounds(tabPane, selectedIndex < 0 ? 0 : selectedIndex);
        // The bar runs across the whole pane width, directly below the tab, inside the 2 px inset
        // reserved in installDefaults.
        g.fillRect(0, r.y + r.height, tabPane.getWidth(), 2);
    }

    @Override
    protected void paintFocusIndicator(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect, boolean isSelected) {
        if (isSelected && tabPane.hasFocus()) {
            g.setColor(JaTheme.buttonTextColor);
            // The rectangle encloses the text with 2 px to spare left and right and 1 px above and
            // below.
            g.drawRect(textRect.x - 2, textRect.y - 1, textRect.width + 4, textRect.height + 2);
        }
    }
}
