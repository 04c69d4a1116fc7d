/*
 * A rotary control whose value lies between min and max and is changed by dragging up or down. It
 * draws the title above the dial, the formatted value below it, optional tick marks, and a value
 * arc and pointer over a 270-degree sweep. A press records the mouse y position and the current
 * value. Each drag then maps the pixel distance from that press onto the range, so 150 pixels
 * cover the whole span. A user change is clamped, snapped to ticks if that is enabled, and passed
 * to valueHasChanged only when the value really changes. setValue from code also clamps, but does
 * not call the hook.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * Rotary knob: dragging up or down turns it between min and max and calls valueHasChanged.
 * The value format is a number pattern followed by a literal suffix, e.g. "#.#dB" or "#:1".
 */
public class JaKnob extends JComponent {

    /**
     * Angles are in degrees, counter-clockwise from three o'clock as in Java2D. The scale starts
     * at 225 (lower left) and runs 270 degrees clockwise to -45 (lower right).
     */
    private static final double START_ANGLE = 225, SWEEP = 270;
    private static final int DRAG_RANGE = 150; // pixels of vertical drag for the whole range
    private double min = 0, max = 100, value = 0;
    private String title = "";
    private DecimalFormat numberFormat = new DecimalFormat("#");
    private String suffix = "";
    private int ticks = 0;
    private boolean snapOnTicks = false;
    private int pressY;
    private double pressValue;

    public JaKnob() {
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setFont(JaTheme.labelFont);
        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressY = e.getY();
                pressValue = value;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging up raises the value. With min 0 and max 100, dragging 30 pixels up from
                // a press at value 40 gives 40 + 30*100/150 = 60.
                userChange(pressValue + (pressY - e.getY()) * (max - min) / DRAG_RANGE);
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    private void userChange(double v) {
        v = clamp(v);
        if (snapOnTicks && ticks > 0) {
            double step = (max - min) / ticks;
            // Snapping example: min 0, max 100 and 4 ticks give a step of 25. A value of 60 is 2.4
            // steps, which rounds to 2, giving 50.
            v = clamp(min + Math.round((v - min) / step) * step);
        }
        if (v != value) {
            value = v;
            repaint();
            valueHasChanged(value);
        }
    }

    private double clamp(double v) {
        // This works whichever of min and max is the larger, so an inverted range still bounds the
        // value.
        return Math.max(Math.min(min, max), Math.min(Math.max(min, max), v));
    }

    /** Hook for subclasses, called after the user turned the knob. */
    protected void valueHasChanged(double val) {
    }

    public double getValue() {
        return value;
    }

    public void setValue(double v) {
        value = clamp(v);
        repaint();
    }

    /**
     * Changing min or max does not clamp the stored value again; the next setValue or drag does.
     */
    public void setMin(double m) {
        min = m;
        repaint();
    }

    public void setMax(double m) {
        max = m;
        repaint();
    }

    public void setTitle(String t) {
        title = t == null ? "" : t;
        repaint();
    }

    public void setValueFormat(String f) {
        // The number pattern is the leading run of '#', '0', '.' and ','; the rest is a literal
        // suffix. "#.#dB" gives the pattern "#.#" with suffix "dB", and "#:1" gives "#" with ":1".
        // If the string starts with any other character, the pattern is "#" and the whole string
        // becomes the suffix.
        int i = 0;
        while (i < f.length() && "#0.,".indexOf(f.charAt(i)) >= 0) i++;
        numberFormat = new DecimalFormat(i > 0 ? f.substring(0, i) : "#");
        suffix = f.substring(i);
        repaint();
    }

    /** Number of tick divisions between min and max. */
    public void setMajorTicksInterval(int n) {
        ticks = n;
        repaint();
    }

    public void setSnapOnTicks(boolean st) {
        snapOnTicks = st;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(getFont().deriveFont(11f));
        FontMetrics fm = g2.getFontMetrics();
        int th = fm.getHeight();
        // The dial diameter is the smaller of the width and the height left after one text line
        // above and one below, minus an 8-pixel margin, and never less than 10.
        int d = Math.max(10, Math.min(getWidth(), getHeight() - 2 * th) - 8);
        int x = (getWidth() - d) / 2, y = th + (getHeight() - 2 * th - d) / 2;
        // The share of the sweep that is filled, or 0 when min equals max, which avoids dividing
        // by zero. A value of 60 in 0..100 gives 0.6, placing the pointer at 225 - 162 = 63
        // degrees.
        double frac = max == min ? 0 : (value - min) / (max - min);

        // title and value
        g2.setColor(JaTheme.labelForegroundColor);
        String t = JaUtils.computeShownString(title, fm, getWidth());
        g2.drawString(t, (getWidth() - fm.stringWidth(t)) / 2, fm.getAscent());
        String v = numberFormat.format(value) + suffix;
        g2.drawString(v, (getWidth() - fm.stringWidth(v)) / 2, getHeight() - fm.getDescent());

        // ticks
        g2.setColor(JaTheme.itemTextColor);
        // Ticks are drawn only for 1 to 60 divisions, as ticks+1 short radial marks lying 1 to 3
        // pixels outside the dial.
        for (int i = 0; ticks > 0 && ticks <= 60 && i <= ticks; i++) {
            double a = Math.toRadians(START_ANGLE - SWEEP * i / ticks);
            double r1 = d / 2.0 + 1, r2 = d / 2.0 + 3, cx = x + d / 2.0, cy = y + d / 2.0;
            // The sine is subtracted because screen y grows downward while the angle is measured
            // upward.
            g2.drawLine((int) (cx + r1 * Math.cos(a)), (int) (cy - r1 * Math.sin(a)),
                    (int) (cx + r2 * Math.cos(a)), (int) (cy - r2 * Math.sin(a)));
        }

        // body
        g2.setPaint(new GradientPaint(x, y, JaUtils.brighter(JaTheme.buttonBackgroundColor),
                x, y + d, JaTheme.buttonForegroundColor));
        g2.fillOval(x + 3, y + 3, d - 6, d - 6);

        // track and value arc
        g2.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(JaTheme.sliderBackgroundColor);
        g2.draw(new Arc2D.Double(x + 1, y + 1, d - 2, d - 2, START_ANGLE, -SWEEP, Arc2D.OPEN));
        g2.setColor(isEnabled() ? JaTheme.buttonSelectedColor : JaTheme.sliderDisabledColor);
        // The negative extent makes the arc run clockwise from the start angle, the same way the
        // pointer moves as the value rises.
        g2.draw(new Arc2D.Double(x + 1, y + 1, d - 2, d - 2, START_ANGLE, -SWEEP * frac, Arc2D.OPEN));

        // pointer
        double a = Math.toRadians(START_ANGLE - SWEEP * frac);
        double cx = x + d / 2.0, cy = y + d / 2.0, r = d / 2.0 - 6;
        g2.setColor(JaTheme.sliderKnobColor);
        // The pointer runs from 30% of the radius out to the rim, leaving the centre of the dial
        // clear.
        g2.drawLine((int) (cx + r * 0.3 * Math.cos(a)), (int) (cy - r * 0.3 * Math.sin(a)),
                (int) (cx + r * Math.cos(a)), (int) (cy - r * Math.sin(a)));
        g2.dispose();
    }
}
