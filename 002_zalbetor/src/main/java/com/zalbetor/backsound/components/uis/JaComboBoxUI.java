/*
 * Restyles a Swing combo box with the shared JaTheme values. The theme's font and colours are
 * installed over the basic defaults. The arrow button is replaced by a flat rectangle with a drawn
 * triangle. The area behind the selected value is filled with the button colour, as a
 * top-to-bottom gradient when the theme asks for one.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Themed combo box: button-coloured face and a flat arrow button.
 */
public class JaComboBoxUI extends BasicComboBoxUI {

    @Override
    protected void installDefaults() {
        // Runs first so that the theme values below replace the ones the basic delegate installs.
        super.installDefaults();
        comboBox.setFont(JaTheme.itemFont);
        comboBox.setForeground(JaTheme.buttonTextColor);
        comboBox.setBackground(JaTheme.buttonBackgroundColor);
    }

    @Override
    protected JButton createArrowButton() {
        JButton btn = new JButton() {
            @Override
            public void paint(Graphics g) {
                // Paints on a copy of the graphics, so the hint and colours set here do not carry
                // over to later painting; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Uses the hover colour while the mouse is over the button and the button
                // foreground colour otherwise.
                g2.setColor(getModel().isRollover() ? JaTheme.buttonHoverColor : JaTheme.buttonForegroundColor);
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.setColor(JaTheme.buttonTextColor);
                // The triangle's half-width is a fifth of the height, never below 3 px. For a 25
                // px high button s is 5, so the points are (cx-5, cy-2), (cx+5, cy-2) and (cx,
                // cy+2), which makes a downward arrow. For a 10 px button the minimum of 3
                // applies.
                int s = Math.max(3, getHeight() / 5), cx = getWidth() / 2, cy = getHeight() / 2;
                g2.fillPolygon(new int[]{cx - s, cx + s, cx}, new int[]{cy - s / 2, cy - s / 2, cy + s / 2}, 3);
                g2.dispose();
            }
        };
        btn.setBorder(null);
        btn.setFocusable(false);
        btn.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        return btn;
    }

    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (JaTheme.buttonIsGradient) {
            // The gradient is vertical because x stays 0: it runs from the brighter shade at the
            // top edge to the plain background at the bottom. hasFocus is not consulted, so focus
            // does not change the face.
            g2.setPaint(new GradientPaint(0, bounds.y, JaUtils.brighter(JaTheme.buttonBackgroundColor),
                    0, bounds.y + bounds.height, JaTheme.buttonBackgroundColor));
        } else {
            g2.setColor(JaTheme.buttonBackgroundColor);
        }
        g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g2.dispose();
    }
}
