/*
 * Themes plain popup menu items. The two static helpers, installTheme and paintItemBackground, are
 * also called by JaMenuUI, so menu items and sub-menu entries share one look. The background is
 * always painted by the helper, and the armed text colours come from the theme.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Themed popup menu item: item colours, highlighted while armed.
 */
public class JaMenuItemUI extends BasicMenuItemUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Must follow super.installDefaults, which would otherwise set the font, colours and
        // border back to the look-and-feel values.
        installTheme(menuItem);
        // These inherited fields hold the colours the basic delegate uses for an armed item, so
        // armed text and background match the hover colour painted below.
        selectionBackground = JaTheme.itemHoverColor;
        selectionForeground = JaTheme.itemHoverTextColor;
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem mi, Color bgColor) {
        // The suggested bgColor is ignored; the colour is chosen from the item's own model state
        // instead.
        paintItemBackground(g, mi);
    }

    static void installTheme(JMenuItem mi) {
        mi.setFont(JaTheme.itemFont);
        mi.setForeground(JaTheme.itemTextColor);
        mi.setBackground(JaTheme.itemBackgroundColor);
        // Adds 6 px of padding left and right, with none above or below.
        mi.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        mi.setCursor(JaTheme.MOUSE_CURSOR_HAND);
    }

    /** Paints the item face, in the hover colour while armed (or while an open JMenu). */
    static void paintItemBackground(Graphics g, JMenuItem mi) {
        // A JMenu also counts as hot while its model is selected, so the entry stays highlighted
        // while its sub-menu is open.
        boolean hot = mi.getModel().isArmed() || (mi instanceof JMenu && mi.getModel().isSelected());
        Color cl = hot ? JaTheme.itemHoverColor : JaTheme.itemBackgroundColor;
        // Works on a copy so the paint and hint do not remain on the caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (JaTheme.itemIsGradient) {
            // The gradient runs from a brighter shade at y 0 to the plain colour at the item's
            // bottom edge.
            g2.setPaint(new GradientPaint(0, 0, JaUtils.brighter(cl), 0, mi.getHeight(), cl));
        } else {
            g2.setColor(cl);
        }
        if (JaTheme.itemIsRounded) {
            // The width and height are reduced by one so the rounded corners stay inside the
            // item's bounds.
            g2.fillRoundRect(0, 0, mi.getWidth() - 1, mi.getHeight() - 1, JaTheme.itemRounding, JaTheme.itemRounding);
        } else {
            g2.fillRect(0, 0, mi.getWidth(), mi.getHeight());
        }
        g2.dispose();
    }
}
