/*
 * Gives sub-menu entries the same font, colours, padding, cursor and hover painting as plain
 * items, by calling the static helpers in JaMenuItemUI.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Themed sub-menu entry of a popup menu, painted like JaMenuItemUI.
 */
public class JaMenuUI extends BasicMenuUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Runs after super.installDefaults so the theme values win over the look-and-feel
        // defaults.
        JaMenuItemUI.installTheme(menuItem);
        selectionBackground = JaTheme.itemHoverColor;
        selectionForeground = JaTheme.itemHoverTextColor;
    }

    @Override
    protected void paintBackground(Graphics g, JMenuItem mi, Color bgColor) {
        // bgColor is ignored; the helper also treats an open sub-menu as highlighted.
        JaMenuItemUI.paintItemBackground(g, mi);
    }
}
