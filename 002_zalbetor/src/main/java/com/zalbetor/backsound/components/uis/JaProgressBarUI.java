/*
 * Paints a Swing progress bar in the theme's colours. Each paint draws the full-width track in the
 * bar's background, then the filled part as a vertical gradient from a brighter selection colour
 * down to the selection colour, then the optional centred string. Determinate bars fill from the
 * left; indeterminate bars fill the moving box. Both work on an antialiased copy of the Graphics
 * and dispose it at the end.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Themed progress bar: rounded track in the bar's background, fill in the selection colour,
 * optional centred percentage/string.
 */
public class JaProgressBarUI extends BasicProgressBarUI {

    @Override
    protected void paintDeterminate(Graphics g, JComponent c) {
        int w = c.getWidth(), h = c.getHeight();
        // The filled width in pixels, from the bar's value and insets; at zero no fill is painted.
        int amount = getAmountFull(progressBar.getInsets(), w, h);
        Graphics2D g2 = prepare(g, c);
        fill(g2, 0, w);
        if (amount > 0) fill(g2, 1, amount);
        paintString(g2, c);
        g2.dispose();
    }

    @Override
    protected void paintIndeterminate(Graphics g, JComponent c) {
        Graphics2D g2 = prepare(g, c);
        fill(g2, 0, c.getWidth());
        boxRect = getBox(boxRect);
        if (boxRect != null) {
            // fill always starts at x 0, so shifting by the box's x places it; shifting back keeps
            // the string centred on the whole bar.
            g2.translate(boxRect.x, 0);
            fill(g2, 1, boxRect.width);
            g2.translate(-boxRect.x, 0);
        }
        paintString(g2, c);
        g2.dispose();
    }

    private Graphics2D prepare(Graphics g, JComponent c) {
        // A copy, so the hints and translations never reach the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g2;
    }

    /** kind 0 = track, 1 = filled part; painted from x 0 to width. */
    private void fill(Graphics2D g2, int kind, int width) {
        int h = progressBar.getHeight();
        if (kind == 0) {
            g2.setColor(progressBar.getBackground());
        } else {
            g2.setPaint(new GradientPaint(0, 0, JaUtils.brighter(JaTheme.buttonSelectedColor), 0, h, JaTheme.buttonSelectedColor));
        }
        // An arc of half the height rounds the ends, e.g. 6 for a 12-pixel bar.
        if (JaTheme.sliderIsRounded) g2.fillRoundRect(0, 0, width, h, h / 2, h / 2);
        else g2.fillRect(0, 0, width, h);
    }

    private void paintString(Graphics2D g2, JComponent c) {
        if (!progressBar.isStringPainted()) return;
        String s = progressBar.getString();
        if (s == null || s.isEmpty()) return;
        g2.setFont(progressBar.getFont());
        g2.setColor(JaTheme.labelForegroundColor);
        FontMetrics fm = g2.getFontMetrics();
        Rectangle r = new Rectangle(0, 0, c.getWidth(), c.getHeight());
        // Width 200 and text 40 gives x 80; ascent is added because drawString takes the baseline.
        g2.drawString(s, r.x + (r.width - fm.stringWidth(s)) / 2, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
    }
}
