/*
 * A self-drawn slider component that needs no look-and-feel delegate. computeSizes derives a track
 * rectangle inset by half the 50-pixel thumb at each end, getThumbOrigin maps the integer value
 * onto that track, and paint draws the track, the filled part up to the thumb, an optional
 * buffered region after it, an optional traced region at the right end, and finally the thumb
 * icon. Mouse presses, drags and releases turn the pointer position back into a value, store it
 * through setValue and report it as a property change named after the component.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class JaSlider extends JComponent implements MouseMotionListener, MouseListener {

    public static final int TRACK_HEIGHT = 18;
    public static final int THUMB_SIZE = 50;
    /**
     * The value is mapped onto the track as value * track length / (maximum - minimum), so maximum
     * must differ from minimum; initialize sets them to 0 and 100.
     */
    private int orientation, minimum, maximum, value;
    /**
     * mousePressed gates drag handling, mouseDragging marks events raised mid-drag, and
     * updateWhileDragging (true from the constructor) decides whether those mid-drag events fire.
     */
    private boolean mousePressed, mouseDragging, updateWhileDragging;
    /**
     * Both rectangles are allocated lazily by computeSizes and recomputed on each paint and
     * setSize; computeThumbPosition rewrites thumbRect's position.
     */
    protected Rectangle trackRect = null;
    protected Rectangle thumbRect = null;
    private ImageIcon thumbIcon;
    /**
     * Both are percentages of the track; zero or negative values, including the initial -1, hide
     * their overlay.
     */
    private int tracePercent = -1, bufferPercent = -1;

    public JaSlider(int orientation, ImageIcon thumb) {
        updateWhileDragging = true;
        initialize(orientation, thumb);
    }

    private void initialize(int orientation, ImageIcon thumb) {
        // Orientation must be set before setValue, because setValue positions the thumb on the
        // orientation-dependent track.
        this.setOrientation(orientation);
        setThumbIcon(thumb);
        setMinimum(0);
        setMaximum(100);
        // This runs before the component has a size, so getThumbOrigin lazily calls computeSizes,
        // which also allocates the thumbRect that computeThumbPosition writes into.
        setValue(0);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.setOpaque(false);
        this.setFocusable(false);
        this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Sizes are recomputed on every paint so the track follows the current width and height
        // however the component was resized.
        computeSizes();
        // paint track
        paintTrack(g2);
        // paint thumb
        computeThumbPosition();
        paintThumb(g2);
        g2.dispose();
    }

    private void paintThumb(Graphics2D g2d) {
        if (thumbIcon != null && thumbRect != null) {
            // The scaled copy replaces thumbIcon, so later paints reuse it rather than scaling the
            // original again.
            if (thumbIcon.getIconHeight() != thumbRect.height && thumbIcon.getIconWidth() != thumbRect.width) {
                thumbIcon = new ImageIcon(thumbIcon.getImage().getScaledInstance(thumbRect.width, thumbRect.height, java.awt.Image.SCALE_SMOOTH));
            }
            thumbIcon.paintIcon(this, g2d, thumbRect.x, thumbRect.y);           
        }
    }

    private void paintTrack(Graphics2D g2d) {
        // The gradient runs from the track top to 300 pixels below it, so on the 18-pixel track
        // only the start of the blend shows; a disabled slider uses the disabled button colour at
        // both ends.
        GradientPaint gp = new GradientPaint(trackRect.x, trackRect.y, this.isEnabled() ? JaTheme.sliderBackgroundColor : JaTheme.buttonDisabledColor, trackRect.x, trackRect.y + 300, this.isEnabled() ? JaTheme.sliderForegroundColor : JaTheme.buttonDisabledColor);
        g2d.setPaint(gp);
        if (JaTheme.sliderIsRounded) {
            g2d.fill(new RoundRectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height, JaTheme.sliderRounding, JaTheme.sliderRounding));
        } else {
            g2d.fill(new Rectangle2D.Double(trackRect.x, trackRect.y, trackRect.width, trackRect.height));
        }
        Point p = getThumbOrigin();
        if (this.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {            
            // dist is the distance from the track start to the thumb centre; the fill is inset 2
            // pixels at the top, bottom and left.
            int dist = p.x - trackRect.x;
            if (dist > 0) {
                gp = new GradientPaint(trackRect.x, trackRect.y, JaUtils.brighter(JaTheme.sliderKnobDraggingColor), trackRect.x, trackRect.y + trackRect.height, JaTheme.sliderKnobDraggingColor);
                g2d.setPaint(gp);
                if (JaTheme.sliderIsRounded) {
                    g2d.fill(new RoundRectangle2D.Double(trackRect.x + 2, trackRect.y + 2, dist - 2, trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                } else {
                    g2d.fill(new Rectangle2D.Double(trackRect.x + 2, trackRect.y + 2, dist - 2, trackRect.height - 4));
                }
            }
            // showing how much we've buffered a media from actual Media Position; we'll show it only at right of the knob...
            if (this.getBufferPercent() > 0) {
                // Values above 100 are clamped and written back, so later calls to
                // getBufferPercent return 100.
                if (this.getBufferPercent() > 100) {
                   this.setBufferPercent(100);
                }
                // The buffered area starts at the thumb's right edge and is at most 100 pixels
                // wide. With track x 25, width 200 and value 50, p.x is 125, posx 150, wdt 50, and
                // a buffer of 40 percent fills proc = 20 pixels.
                int posx = p.x + (thumbRect.width / 2);
                int wdt = trackRect.width - posx;
                if (wdt > 100) {
                    wdt = 100;
                }
                int proc = (wdt * getBufferPercent()) / 100;
                gp = new GradientPaint(trackRect.x, trackRect.y, JaUtils.brighter(Color.DARK_GRAY), trackRect.x, trackRect.y + trackRect.height, Color.DARK_GRAY);
                g2d.setPaint(gp);                
                // setColor also replaces the paint, so the outline and fill below are drawn in
                // plain gray.
                g2d.setColor(Color.GRAY);                    
                if (JaTheme.sliderIsRounded) {
                    g2d.draw(new RoundRectangle2D.Double(posx, trackRect.y + 2, wdt, trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                    g2d.fill(new RoundRectangle2D.Double(posx, trackRect.y + 2, proc, trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                    // This rectangle squares off the rounded ends of the filled part; it starts
                    // one rounding radius in and is two radii shorter than proc.
                    g2d.fill(new Rectangle2D.Double(posx + JaTheme.sliderRounding, trackRect.y + 2, proc - JaTheme.sliderRounding * 2, trackRect.height - 4));
                } else {
                    g2d.draw(new Rectangle2D.Double(posx, trackRect.y + 2, wdt, trackRect.height - 4));
                    g2d.fill(new Rectangle2D.Double(posx, trackRect.y + 2, proc, trackRect.height - 4));                
                }
            }
            if (this.getTracedPercent() > 0) {
                gp = new GradientPaint(trackRect.x, trackRect.y, JaUtils.brighter(JaTheme.itemPressedColor), trackRect.x, trackRect.y + trackRect.height, JaTheme.itemPressedColor);
                g2d.setPaint(gp);
                // The traced region is right-aligned: its width is the percentage of the track
                // minus 4, and it ends 2 pixels before the track's right end. With track x 25,
                // width 200 and 10 percent, xx is 16 and the region spans x 207 to 223.
                int xx = getTracedPercent() * trackRect.width / 100;
                xx -= 4;
                if (JaTheme.sliderIsRounded) {
                    g2d.fill(new RoundRectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx, trackRect.height - 4, JaTheme.sliderRounding, JaTheme.sliderRounding));
                    // The half-width rectangle squares off the left corners of the rounded traced
                    // region.
                    g2d.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx / 2, trackRect.height - 4));        
                } else {
                    g2d.fill(new Rectangle2D.Double(trackRect.width - xx + trackRect.x - 2, trackRect.y + 2, xx, trackRect.height - 4));        
                }
            }
        } else if (this.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
            int dist = p.y - trackRect.y;
            // TODO
        }
    }

    /**
     * Returns a point on the track's centre line, offset from the track start by value * length /
     * (maximum - minimum); for example value 50 on a 200-pixel track starting at x 25 gives x 125.
     */
    private Point getThumbOrigin() {
        Point origin = new Point();
        if (trackRect == null) {
            computeSizes();
        }
        if (this.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
            origin.y = (int)trackRect.getCenterY();
            origin.x = trackRect.x + (value * trackRect.width / (maximum - minimum));
        } else if (this.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
            origin.x = (int)trackRect.getCenterX();
            origin.y = trackRect.y + (value * trackRect.height / (maximum - minimum));
        }
        return origin;
    }

    /**
     * Centres thumbRect on the value's point. thumbRect must already exist, and getThumbOrigin
     * makes sure of that by calling computeSizes while trackRect is still null.
     */
    private void computeThumbPosition() {
        Point origin = getThumbOrigin();
        thumbRect.x = origin.x - (thumbRect.width / 2);
        thumbRect.y = origin.y - (thumbRect.height / 2);
    }

    /**
     * For horizontal orientation the track starts half a thumb in, is one thumb shorter than the
     * component and is centred vertically at 18 pixels high; for example width 250 and height 60
     * give x 25, width 200 and y 21. Vertical orientation mirrors this on the other axis.
     */
    private void computeSizes() {
        if (trackRect == null) {
            trackRect = new Rectangle();
        }
        if (thumbRect == null) {
            thumbRect = new Rectangle();
        }        
        thumbRect.width = THUMB_SIZE;
        thumbRect.height = THUMB_SIZE;
        if (this.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
            trackRect.x = 0 + (thumbRect.width / 2);
            trackRect.width = this.getWidth() - thumbRect.width;
            trackRect.height = TRACK_HEIGHT;
            trackRect.y = (this.getHeight() - trackRect.height) / 2;
        } else if (this.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
            trackRect.width = TRACK_HEIGHT;
            trackRect.x = (this.getWidth() - trackRect.width) / 2;
            trackRect.height = this.getHeight() - thumbRect.width;
            trackRect.y = 0 + (thumbRect.width / 2);
        }

    }

    /**
     * @return the orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * @param orientation the orientation to set
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * @return the minimum
     */
    public int getMinimum() {
        return minimum;
    }

    /**
     * @param minimum the minimum to set
     */
    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    /**
     * @return the maximum
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * @param maximum the maximum to set
     */
    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(int value) {
        // The value is stored without clamping; mouse input reaches here only after its own range
        // check.
        this.value = value;
        computeThumbPosition();
        repaint();
    }

    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Only records the press; the value changes on drag and on release.
     */
    public void mousePressed(MouseEvent e) {
        mousePressed = true;
    }

    /**
     * The release applies the final pointer position even for a plain click, and because
     * mouseDragging is cleared first, it always fires the event whatever updateWhileDragging is
     * set to.
     */
    public void mouseReleased(MouseEvent e) {
        mousePressed = false;
        mouseDragging = false;
        mouseWasClickedAt(e.getPoint(), true);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * The value follows the pointer only after a press on this component; with updateWhileDragging
     * false, the thumb still moves but no event fires until release.
     */
    public void mouseDragged(MouseEvent e) {
        mouseDragging = true;
        if (mousePressed) {
            mouseWasClickedAt(e.getPoint(), true);
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        computeSizes();
        computeThumbPosition();
    }

    /**
     * @return the thumbIcon
     */
    public ImageIcon getThumbIcon() {
        return thumbIcon;
    }

    /**
     * @param thumbIcon the thumbIcon to set
     */
    public void setThumbIcon(ImageIcon thumbIcon) {
        // A null icon is ignored and the previous one is kept.
        if (thumbIcon != null) {
            this.thumbIcon = thumbIcon;
        }
    }

    /**
     * Converts a pointer position into a value, stores it and optionally fires the change. It does
     * nothing while the slider is disabled or before any geometry has been computed.
     */
    private void mouseWasClickedAt(Point p, boolean toRaiseEvent) {
        if (!this.isEnabled()) {
            return;
        }
        if (thumbRect == null || trackRect == null) {
            return;
        }
        // outside the track and thumb: clamp the point to the track bounds first
        if (!trackRect.contains(p) && !thumbRect.contains(p)) {
            int val = Integer.MIN_VALUE;
            if (this.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
                if (p.x < trackRect.x) {
                    // Clamping edits the event's Point in place; that same object is then passed
                    // as the old value of the property change.
                    p.x = trackRect.x;
                } else if (p.x > trackRect.x + trackRect.width) {
                    p.x = trackRect.x + trackRect.width;
                }
                int xx = p.x - trackRect.x;
                // For example, with track x 25, width 200 and range 0 to 100, a pointer at x 300
                // clamps to 225, giving xx 200 and val 100.
                val = xx * (maximum - minimum) / trackRect.width;
            } else if (this.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
                if (p.y < trackRect.y) {
                    p.y = trackRect.y;
                } else if (p.y > trackRect.y + trackRect.height) {
                    p.y = trackRect.y + trackRect.height;
                }
                int yy = p.y - trackRect.y;
                val = yy * (maximum - minimum) / trackRect.height;
            }
            // Results of 0 and 1 both snap to minimum; for example x 26 gives xx 1 and val 0,
            // which becomes minimum.
            if (val <= 1) {
                val = minimum;
            }
            // Values outside the range are dropped, leaving the slider where it was.
            if (val >= minimum && val <= maximum) {
                setValue(val);
                if (toRaiseEvent) {
                    if (mouseDragging) {
                        if (updateWhileDragging) {
                            // The property name is the component's name, the old value is the
                            // pointer position and the new value is the stored value.
                            firePropertyChange(getName(), p, value);
                        }
                    } else {
                        firePropertyChange(getName(), p, value);
                    }
                }

            }
        } else {
            // just jump to position
            int val = Integer.MIN_VALUE;
            if (this.getOrientation() == javax.swing.SwingConstants.HORIZONTAL) {
                int xx = p.x - trackRect.x;
                val = xx * (maximum - minimum) / trackRect.width;
            } else if (this.getOrientation() == javax.swing.SwingConstants.VERTICAL) {
                int yy = p.y - trackRect.y;
                val = yy * (maximum - minimum) / trackRect.height;
            }
            if (val <= 1) {
                val = minimum;
            }
            // A point on the thumb where it overhangs the track end can give a value above
            // maximum; for example x 240 on a 200-pixel track at x 25 gives 107, which is ignored.
            if (val >= minimum && val <= maximum) {
                setValue(val);
                if (toRaiseEvent) {
                    if (mouseDragging) {
                        if (updateWhileDragging) {
                            firePropertyChange(getName(), p, value);
                        }
                    } else {
                        firePropertyChange(getName(), p, value);
                    }
                }

            }
        }
        
    }

    /**
     * @return the tracePercent
     */
    public int getTracedPercent() {
        return tracePercent;
    }

    /**
     * @param tp the trace Percent to set
     */
    public void setTracedPercent(int tp) {
        // Stored without a repaint; the new value appears at the next paint.
        this.tracePercent = tp;
    }

    /**
     * @return the mouseDragging
     */
    public boolean isMouseDragging() {
        return mouseDragging;
    }

    /**
     * @return the updateWhileDragging
     */
    public boolean isUpdateWhileDragging() {
        return updateWhileDragging;
    }

    /**
     * @param updateWhileDragging the updateWhileDragging to set
     */
    public void setUpdateWhileDragging(boolean updateWhileDragging) {
        this.updateWhileDragging = updateWhileDragging;
    }

    /**
     * @return the bufferPercent
     */
    public int getBufferPercent() {
        return bufferPercent;
    }

    /**
     * @param bufferPercent the bufferPercent to set
     */
    public void setBufferPercent(int bufferPercent) {
        // Stored without a repaint or clamping; paintTrack clamps values above 100 when it draws.
        this.bufferPercent = bufferPercent;
    }
}
