package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * This class is responsible for Panel's UI paint method.
 */
public class JaPanelUI extends BasicPanelUI {

    /**
     * Paints a themed fill and then an outline over whatever BasicPanelUI painted. JaTheme's
     * gradient and rounding flags decide how both are drawn.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        try {
            if ((g == null) || (c == null)) {
                return;
            }

            Point orig = new Point(0, 0);
            // Work on a copy so the hints, paint and colour set here stay off the caller's
            // Graphics. The copy is released at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Paint background
            GradientPaint gp = new GradientPaint(orig,
                    JaUtils.brighter(c.getBackground()),
                    new Point(orig.x, orig.y + c.getSize().height),
                    c.getBackground());
            // The gradient runs top to bottom, from a brighter shade of the background to the
            // background itself. With the flag off, the plain background colour is used and the
            // gradient built above goes unused.
            if (JaTheme.panelIsGradient) {
                g2.setPaint(gp);
            } else {
                g2.setColor(c.getBackground());
            }
            if (JaTheme.panelIsRounded) {
                g2.fill(new RoundRectangle2D.Double(0, 0,
                        (c.getWidth() - 0),
                        (c.getHeight() - 0),
                        JaTheme.panelRounding, JaTheme.panelRounding));
            } else {
                g2.fill(new Rectangle2D.Double(0, 0,
                        (c.getWidth()),
                        (c.getHeight())));
            }

            // Paint border
            gp = new GradientPaint(orig,
                    JaTheme.panelForegroundColor,
                    new Point(orig.x + c.getSize().width,
                    orig.y + c.getSize().height),
                    JaUtils.darker(JaTheme.panelForegroundColor));
            // The outline gradient runs diagonally, from the theme foreground at the top-left to a
            // darker shade at the bottom-right.
            if (JaTheme.panelIsGradient) {
                g2.setPaint(gp);
            } else {
                g2.setColor(JaTheme.panelForegroundColor);
            }
            // The outline is drawn only when the component has a border set.
            if (c.getBorder() != null) {
                if (JaTheme.panelIsRounded) {
                    g2.drawRoundRect(0, 0,
                            c.getWidth() - 0,
                            c.getHeight() - 0,
                            JaTheme.panelRounding, JaTheme.panelRounding);
                } else {
                    g2.drawRect(0, 0,
                            c.getWidth() - 0,
                            c.getHeight() - 0);
                }
            }
            g2.dispose();
        } catch (Exception e) {
        }
    }

    /**
     * Static counterpart of paint for components that don't use this delegate. It paints nothing
     * underneath first. Shapes are one pixel smaller, so the right and bottom edges stay inside
     * the component: a 100x40 panel gets drawRect(0, 0, 99, 39), covering pixels 0..99 by 0..39.
     */
    public static void paintStatic(Graphics g, JComponent c) {
        try {
            if ((g == null) || (c == null)) {
                return;
            }

            Point orig = new Point(0, 0);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // Paint background
            GradientPaint gp = new GradientPaint(orig,
                    JaUtils.brighter(c.getBackground()),
                    new Point(orig.x, orig.y + c.getSize().height),
                    c.getBackground());
            if (JaTheme.panelIsGradient) {
                g2.setPaint(gp);
            } else {
                g2.setColor(c.getBackground());
            }
            if (JaTheme.panelIsRounded) {
                g2.fill(new RoundRectangle2D.Double(0, 0,
                        (c.getWidth() - 1),
                        (c.getHeight() - 1),
                        JaTheme.panelRounding, JaTheme.panelRounding));
            } else {
                g2.fill(new Rectangle2D.Double(0, 0,
                        (c.getWidth()),
                        (c.getHeight())));
            }

            // Paint border
            gp = new GradientPaint(orig,
                    JaTheme.panelForegroundColor,
                    new Point(orig.x + c.getSize().width,
                    orig.y + c.getSize().height),
                    JaUtils.darker(JaTheme.panelForegroundColor));
            if (JaTheme.panelIsGradient) {
                g2.setPaint(gp);
            } else {
                g2.setColor(JaTheme.panelForegroundColor);
            }
            if (c.getBorder() != null) {
                if (JaTheme.panelIsRounded) {
                    g2.drawRoundRect(0, 0,
                            c.getWidth() - 1,
                            c.getHeight() - 1,
                            JaTheme.panelRounding, JaTheme.panelRounding);
                } else {
                    g2.drawRect(0, 0,
                            c.getWidth() - 1,
                            c.getHeight() - 1);
                }
            }
            g2.dispose();
        } catch (Exception e) {
        }
    }
}
