/*
 * A BasicSliderUI delegate that restyles a JSlider. The constructor makes the slider transparent
 * and non-focusable, with a hand cursor and the theme's font and colours. The overridden geometry
 * and paint methods give a fixed 60-pixel thumb and a thin horizontal track, with a gradient fill
 * up to the thumb and, for a JaSeekSlider, a traced region at the right end. BasicSliderUI works
 * out contentRect, trackBuffer and thumbRect and calls these overrides during its own layout and
 * paint cycle.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class JaSuperSliderUI extends BasicSliderUI {

    /**
     * The setters ignore null, so passing a null icon keeps the previous one, which starts out
     * null.
     */
    protected ImageIcon hThumbIcon = null;
    protected ImageIcon vThumbIcon = null;
    public static final int KNOB_SIZE = 60;
    private static final int TRACK_HEIGHT = 2;

    public JaSuperSliderUI(JSlider slider, ImageIcon verticalIcon, ImageIcon horizontalIcon) {
        super(slider);
        slider.setOpaque(false);
        slider.setFocusable(false);
        slider.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        slider.setFont(JaTheme.labelFont);
        slider.setForeground(JaTheme.labelForegroundColor);
        setHorizontalThumbIcon(horizontalIcon);
        setVerticalThumbIcon(verticalIcon);
    }

    public void setHorizontalThumbIcon(ImageIcon hThumbIcon) {
        if (hThumbIcon != null) {
            this.hThumbIcon = hThumbIcon;
        }
    }

    public void setVerticalThumbIcon(ImageIcon vThumbIcon) {
        if (vThumbIcon != null) {
            this.vThumbIcon = vThumbIcon;
        }
    }

    public void paintThumb(Graphics g) {
        Rectangle knobBounds = thumbRect;
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Translates to the thumb's corner so that the icons are drawn in thumb-relative
        // coordinates.
        g2.translate(knobBounds.x, knobBounds.y);
        if (slider.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
            // The horizontal thumb paints the theme's knob image, shifted right by half its width
            // plus 4 pixels and up 12 pixels from the thumb corner.
            JaTheme.KNOB_IMAGE.paintIcon(slider, g2, 4 + JaTheme.KNOB_IMAGE.getIconWidth() / 2, -12);
        } else {
            // vertical thumb painting...
            if (vThumbIcon != null) {                
                vThumbIcon.paintIcon(slider, g2, 0, 0);
            }
        }
        g2.translate(-knobBounds.x, -knobBounds.y);
        g2.dispose();
    }

    /**
     * A fixed 60 by 60 thumb whatever the orientation or icons; BasicSliderUI uses it to size
     * thumbRect.
     */
    protected Dimension getThumbSize() {
        Dimension size = new Dimension(KNOB_SIZE, KNOB_SIZE);
        return size;
    }

    protected void calculateTrackRect() {
        int centerSpacing = 0; // used to center the vertical track
        if (slider.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
            trackRect.x = contentRect.x + trackBuffer;
            // The horizontal track is 2 pixels tall and centred in the content area; for example
            // content y 0 and height 61 give y 29.
            trackRect.y = contentRect.y + (((contentRect.height - (TRACK_HEIGHT)) - 1) / 2);
            trackRect.width = contentRect.width - (trackBuffer * 2);
            trackRect.height = TRACK_HEIGHT;
        } else {
            // The vertical track is as wide as the thumb and centred horizontally in the content
            // area.
            centerSpacing = thumbRect.width;
            trackRect.x = contentRect.x + ((contentRect.width - centerSpacing - 1) / 2);
            trackRect.y = contentRect.y + trackBuffer;
            trackRect.width = thumbRect.width;
            trackRect.height = contentRect.height - (trackBuffer * 2);
        }
    }

    public void paintTrack(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle trackBounds = trackRect;
        if (slider.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
            // The gradient ends 300 pixels below the track top, so on this 2-pixel track almost
            // only the background colour shows.
            GradientPaint gp = new GradientPaint(trackRect.x, trackRect.y, JaTheme.sliderBackgroundColor, trackRect.x, trackRect.y + 300, JaTheme.sliderForegroundColor);
            g2.setPaint(gp);
            if (JaTheme.sliderIsRounded) {
                g2.fill(new RoundRectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height, JaTheme.sliderRounding, JaTheme.sliderRounding));
            } else {
                g2.fill(new Rectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height));
            }
            // The fill is drawn only once the thumb's left edge is more than 4 pixels past the
            // track start. It starts at trackRect.x + 2 and its width is the thumb's x minus 2
            // plus a third of the thumb width.
            if (thumbRect.x - 2 > trackRect.x + 2) {
                gp = new GradientPaint(trackRect.x, trackRect.y, JaUtils.brighter(JaTheme.sliderKnobDraggingColor), trackRect.x, trackRect.y + trackRect.height, JaTheme.sliderKnobDraggingColor);
                g2.setPaint(gp);
                if (JaTheme.sliderIsRounded) {
                    g2.fill(new RoundRectangle2D.Double(trackRect.x + 2, trackRect.y + 2, thumbRect.x - 2 + (thumbRect.width / 3), trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                } else {
                    g2.fill(new Rectangle2D.Double(trackRect.x + 2, trackRect.y + 2, thumbRect.x - 2 + (thumbRect.width / 3), trackRect.height - 4));                
                }
            }
            // for JaSeekSlider, show only the traced playback time...
            if (slider instanceof JaSeekSlider && ((JaSeekSlider)slider).getTracedPercent() > 0) {
                gp = new GradientPaint(trackRect.x, trackRect.y, JaUtils.brighter(JaTheme.itemPressedColor), trackRect.x, trackRect.y + trackRect.height, JaTheme.itemPressedColor);
                g2.setPaint(gp);
                // Same layout as in JaSlider: right-aligned, width equal to the percentage of the
                // track minus 4; for example 20 percent of 300 pixels gives 56.
                int xx = ((JaSeekSlider)slider).getTracedPercent() * trackRect.width / 100;
                xx -= 4;
                if (JaTheme.sliderIsRounded) {
                    g2.fill(new RoundRectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx, trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                    g2.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx / 2, trackRect.height - 4));        
                } else {
                    g2.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx, trackRect.height - 4));        
                }
            } 
        } else if (slider.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
            int cx = trackBounds.width / 2 - 2;
            int ch = trackBounds.height;
            // The vertical track is a 3-pixel line near the centre, drawn on the caller's Graphics
            // and translated back afterwards, since that object is shared with the rest of the
            // paint.
            g.translate(trackBounds.x + cx, trackBounds.y);
            g.setColor(JaTheme.sliderBackgroundColor);
            g.fillRect(0, 0, 3, ch);
            g.translate(-(trackBounds.x + cx), -trackBounds.y);
        }
        g2.dispose();
    }
}
