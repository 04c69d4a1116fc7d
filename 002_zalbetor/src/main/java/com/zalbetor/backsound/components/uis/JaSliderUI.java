/*
 * Paints sliders in theme colors. The constructor styles the slider itself, the thumb is half an
 * item height square, and paintTrack draws the track. A horizontal slider gets a gradient track
 * and a filled part from the start up to the thumb. When the slider is a JaSeekSlider with a
 * positive traced percent, it also gets a second band anchored at the track's right end. A
 * vertical slider gets only a thin line. Positions come from BasicSliderUI's trackRect and
 * thumbRect, which must already be laid out when paintTrack runs.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaSeekSlider;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class JaSliderUI extends BasicSliderUI {
    
    public JaSliderUI(JSlider b) {
        super(b);

        // Non-opaque so the parent's background shows around the rounded track; the slider never
        // takes keyboard focus.
        b.setOpaque(false);
        b.setFocusable(false);
        b.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        b.setFont(JaTheme.labelFont);
        b.setForeground(JaTheme.labelForegroundColor);
    }

    @Override
    protected Dimension getThumbSize() {
        return new Dimension(JaTheme.itemHeight / 2, JaTheme.itemHeight / 2);
    }

    @Override
    public void paintTrack(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        Rectangle trackBounds = trackRect;
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            // The gradient runs 300 px down from the track top, so a shorter track shows only the
            // first part of the blend from background to foreground color.
            GradientPaint gp = new GradientPaint(trackRect.x, trackRect.y, JaTheme.sliderBackgroundColor,
                    trackRect.x, trackRect.y + 300, JaTheme.sliderForegroundColor);
            g2.setPaint(gp);
            if (JaTheme.sliderIsRounded) {
                g2.fill(new RoundRectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height,
                        JaTheme.sliderRounding, JaTheme.sliderRounding));
            } else {
                g2.fill(new Rectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height));
            }
            // The filled part is drawn only once the thumb sits more than 4 px past the track
            // start.
            if (thumbRect.x - 2 > trackRect.x + 2) {
                gp = new GradientPaint(trackRect.x, trackRect.y,
                        JaUtils.brighter(JaTheme.sliderKnobDraggingColor),
                        trackRect.x, trackRect.y + trackRect.height,
                        JaTheme.sliderKnobDraggingColor);
                g2.setPaint(gp);
                if (JaTheme.sliderIsRounded) {
                    // Starts at trackRect.x + 2 with width thumbRect.x - 2 + thumbRect.width / 3;
                    // a track at x 10 and a thumb at x 60, 12 wide, give width 62, so the fill
                    // spans x 12 to 74.
                    g2.fill(new RoundRectangle2D.Double(trackRect.x + 2, trackRect.y + 2,
                            (thumbRect.x - 2 + thumbRect.width / 3), trackRect.height - 4,
                            JaTheme.sliderRounding, JaTheme.sliderRounding));
                } else {
                    g2.fill(new Rectangle2D.Double(trackRect.x + 2, trackRect.y + 2,
                            (thumbRect.x - 2 + thumbRect.width / 3), trackRect.height - 4));
                }
            }

            if (slider instanceof JaSeekSlider) {
                if (((JaSeekSlider)slider).getTracedPercent() > 0) {
                    gp = new GradientPaint(trackRect.x, trackRect.y,
                            JaUtils.brighter(JaTheme.itemPressedColor),
                            trackRect.x, trackRect.y + trackRect.height,
                            JaTheme.itemPressedColor);
                    g2.setPaint(gp);
                    // Band length is the percent share of the track width, less 4 px for a 2 px
                    // inset at each end; 25 percent of a 200 px track gives 46 px.
                    int xx = ((JaSeekSlider)slider).getTracedPercent() * trackRect.width / 100;
                    xx -= 4;
                    if (JaTheme.sliderIsRounded) {
                        // Placed flush with the right end: with the numbers above it starts at
                        // trackRect.x + 152 and ends at trackRect.x + 198.
                        g2.fill(new RoundRectangle2D.Double(trackRect.width - xx + trackRect.x - 2,
                                trackRect.y + 2,
                                xx,
                                trackRect.height - 4,
                                JaTheme.sliderRounding, JaTheme.sliderRounding));
                                // A plain rectangle over the band's left half squares off its left
                                // corners, so only the right end stays rounded.
                                g2.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2,
                                trackRect.y + 2,
                                xx / 2,
                                trackRect.height - 4));
                    } else {
                        g2.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2,
                                trackRect.y + 2,
                                xx,
                                trackRect.height - 4));
                    }
                }
            }
        } else if (slider.getOrientation() == JSlider.VERTICAL) {
            // A 3 px wide line of the background color down the track, placed 2 px left of its
            // middle.
            int cx = trackBounds.width / 2 - 2;
            int ch = trackBounds.height;
            
            // Draws on the caller's g rather than the copy, so the translation is undone right
            // after.
            g.translate(trackBounds.x + cx, trackBounds.y);
            
            g.setColor(JaTheme.sliderBackgroundColor);
            g.fillRect(0, 0, 3, ch);
            
            g.translate(-(trackBounds.x + cx), -trackBounds.y);
        }
        g2.dispose();
    }
}
