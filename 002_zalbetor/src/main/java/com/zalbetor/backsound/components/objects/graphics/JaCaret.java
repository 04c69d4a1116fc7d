/*
 * Draws the text caret as a solid bar two pixels wide in the theme's text-field selection colour,
 * blinking every half second. damage makes the area Swing repaints match that bar, so the whole
 * bar is erased when it blinks or moves.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Themed text caret: a thick bar in the text field's selection colour.
 */
public class JaCaret extends DefaultCaret {

    private static final int CARET_WIDTH = 2;

    public JaCaret() {
        setBlinkRate(500);
    }

    @Override
    protected synchronized void damage(Rectangle r) {
        if (r == null) return;
        x = r.x;
        y = r.y;
        // The repaint area is one pixel wider than the painted bar, so the bar's full width falls
        // inside the area that is erased.
        width = CARET_WIDTH + 1;
        height = r.height;
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        JTextComponent c = getComponent();
        if (c == null || !isVisible()) return;
        try {
            // The rectangle is the view position of the dot, in fractional coordinates; fillRect
            // below truncates them to whole pixels.
            Rectangle2D r = c.modelToView2D(getDot());
            if (r == null) return;
            g.setColor(JaTheme.textfieldSelectedColor);
            g.fillRect((int) r.getX(), (int) r.getY(), CARET_WIDTH, (int) r.getHeight());
        } catch (BadLocationException e) {
            System.out.println("JaCaret: " + e.getMessage());
        }
    }
}
