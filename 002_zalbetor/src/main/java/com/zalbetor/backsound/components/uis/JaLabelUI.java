/*
 * Paints themed labels. It turns on shape and text antialiasing, fills an opaque label's
 * background (rounded when the theme says so), then lets the basic delegate draw the text and icon
 * on the same graphics.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Themed label: antialiased text and, when opaque, a (rounded) background.
 * Shared by all labels, holds no per-label state.
 */
public class JaLabelUI extends BasicLabelUI {

    @Override
    public void update(Graphics g, JComponent c) {
        // The graphics is used as it is, not copied, so the antialiasing hints set here also apply
        // to the text that paint draws afterwards.
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A non-opaque label gets no fill and shows its parent through.
        if (c.isOpaque()) {
            g2.setColor(c.getBackground());
            if (JaTheme.labelIsRounded) {
                // The width and height are reduced by one so the rounded shape stays inside the
                // component's pixel area.
                g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, JaTheme.labelRounding, JaTheme.labelRounding);
            } else {
                g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
        }
        paint(g, c);
    }
}
