/*
 * Gives a Swing scroll bar the theme's flat look. BasicScrollBarUI still handles layout and input,
 * while these overrides paint the track, the decrease-side highlight and the thumb in JaTheme
 * colors, and supply square arrow buttons drawn by hand. The orientation passed to the
 * constructor, not the one Swing passes to the button factories, decides whether the buttons draw
 * vertical or horizontal arrows, so it has to match the bar the UI is installed on. Paint methods
 * that translate the caller's Graphics translate it back before returning.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class JaScrollBarUI extends BasicScrollBarUI {
    
    /**
     * Orientation fixed at construction and compared with VERTICAL and HORIZONTAL when the arrows
     * are painted; any other value leaves the buttons without an arrow.
     */
    private int UIorientation;
    
    public JaScrollBarUI(int ori) {
        super();
        UIorientation = ori;
    }
    
    @Override
    protected JButton createDecreaseButton(int orientation) {
        // Code 1 marks the decrease button and 2 the increase button; the orientation argument is
        // not used, since arrow direction comes from UIorientation.
        return createScrollButton(1);
    }
    
    @Override
    protected JButton createIncreaseButton(int orientation) {
        return createScrollButton(2);
    }
    
    /**
     * Fills the part of the track between its start and the thumb; paintTrack calls this while the
     * track highlight is on the decrease side. In a right-to-left horizontal bar the decrease side
     * lies after the thumb, so the fill runs from the thumb's right edge to the track's end.
     */
    @Override
    protected void paintDecreaseHighlight(Graphics g) {
        Insets insets = scrollbar.getInsets();
        Rectangle thumbR = getThumbBounds();
        
        g.setColor(JaTheme.buttonBackgroundColor);
        if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
            int x = insets.left;
            int y = trackRect.y;
            int w = scrollbar.getWidth() - (insets.left + insets.right);
            // Height is the gap from track top to thumb top; a track at y 30 and a thumb at y 90
            // give a 60 px band.
            int h = thumbR.y - y;
            g.fillRect(x, y, w, h);
        } else {
            int x, w;
            if (scrollbar.getComponentOrientation().isLeftToRight()) {
                x = trackRect.x;
                w = thumbR.x - x;
            } else {
                x = thumbR.x + thumbR.width;
                w = trackRect.x + trackRect.width - x;
            }
            int y = insets.top;
            int h = scrollbar.getHeight() - (insets.top + insets.bottom);
            g.fillRect(x, y, w, h);
        }
    }
    
    @Override
    protected void paintThumb(Graphics g, final JComponent c, Rectangle thumbBounds) {
        // An empty thumb rectangle or a disabled bar paints no thumb, leaving only the track.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        int w = thumbBounds.width;
        int h = thumbBounds.height;
        
        g.translate(thumbBounds.x, thumbBounds.y);
        g.setColor(JaTheme.buttonTextColor);
        // The 2 px margin is taken on the left and right in both orientations, so a horizontal
        // thumb is shortened along its length, not its thickness.
        g.fillRect(2, 0, w - 4, h);
        
        // g is the caller's Graphics, not a copy, so its origin has to be restored for later
        // painting.
        g.translate(-thumbBounds.x, -thumbBounds.y);
    }
    
    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        g.setColor(JaTheme.buttonForegroundColor);
        if (((JScrollBar)c).getOrientation() == VERTICAL) {
            // The fill reaches half an item height past each end of the track, so the band also
            // runs under the inner edges of the arrow buttons.
            g.fillRect(trackBounds.x, trackBounds.y - JaTheme.itemHeight/2, trackBounds.width, trackBounds.height + JaTheme.itemHeight);
        }
        else if (((JScrollBar)c).getOrientation() == HORIZONTAL) {
            g.fillRect(trackBounds.x - JaTheme.itemHeight/2, trackBounds.y, trackBounds.width + JaTheme.itemHeight, trackBounds.height);
        }
        // Only the decrease side is overridden here; the increase highlight keeps
        // BasicScrollBarUI's painting.
        if (trackHighlight == DECREASE_HIGHLIGHT) {
            paintDecreaseHighlight(g);
        } else if (trackHighlight == INCREASE_HIGHLIGHT) {
            paintIncreaseHighlight(g);
        }
    }
    
    private JButton createScrollButton(final int updown) {
        // Inset in pixels of the arrow's ends from the button edges.
        int EDGE_GAP = 10;
        JButton btn = new JButton() {
            @Override
            public void paint(Graphics grp) {
                Point origin = new Point(0, 0);
                if (isVisible()) {
                    // Works on a copy so the hints and stroke set here do not carry over to the
                    // caller; the copy is disposed at the end.
                    Graphics2D g2 = (Graphics2D) grp.create();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                            RenderingHints.VALUE_RENDER_QUALITY);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    
                    // Paint background
                    if (isEnabled()) {
                        if (!isSelected()) {
                            g2.setColor(JaTheme.buttonForegroundColor);
                        } else {
                            g2.setColor(JaTheme.buttonSelectedColor);
                        }
                        // Pressed wins over rollover, and both replace the plain or selected color
                        // chosen just above.
                        if (getModel().isPressed()) {
                            g2.setColor(JaTheme.buttonPressedColor);
                        } else if (getModel().isRollover()) {
                            g2.setColor(JaTheme.buttonHoverColor);
                        }
                    } else {
                        g2.setColor(JaTheme.buttonDisabledColor);
                    }
                    // Both branches fill the whole button bounds with a plain rectangle.
                    if (JaTheme.buttonIsRounded) {
                        g2.fill(new Rectangle2D.Double(origin.x, origin.y,
                                getSize().width,
                                getSize().height));
                    } else {
                        g2.fill(new Rectangle2D.Double(origin.x, origin.y,
                                getSize().width,
                                getSize().height));
                    }
                    
                    // Paint content
                    // Paint arrow
                    g2.setColor(JaTheme.buttonTextColor);
                    g2.setStroke(new BasicStroke(3));
                    // Each arrow is two 3 px lines meeting at a tip. With an item height of 30,
                    // the vertical decrease tip is at (15,10) with ends at (10,20) and (20,20),
                    // pointing up; the increase arrow mirrors this to point down.
                    if (UIorientation == VERTICAL) {
                        if (updown == 1) { // north?
                            g2.drawLine(JaTheme.itemHeight/2, EDGE_GAP, EDGE_GAP, JaTheme.itemHeight-EDGE_GAP);
                            g2.drawLine(JaTheme.itemHeight/2, EDGE_GAP, JaTheme.itemHeight-EDGE_GAP, JaTheme.itemHeight-EDGE_GAP);
                        }
                        else if (updown == 2) { // south?
                            g2.drawLine(JaTheme.itemHeight/2, JaTheme.itemHeight-EDGE_GAP, EDGE_GAP, EDGE_GAP);
                            g2.drawLine(JaTheme.itemHeight/2, JaTheme.itemHeight-EDGE_GAP, JaTheme.itemHeight-EDGE_GAP, EDGE_GAP);
                        }
                    }
                    else if (UIorientation == HORIZONTAL) {
                        // With the same sizes on the horizontal axis, the decrease tip sits at
                        // (10,15) pointing left and the increase tip at (20,15) pointing right.
                        if (updown == 1) { // west?
                            g2.drawLine(JaTheme.itemHeight-EDGE_GAP, EDGE_GAP, EDGE_GAP, JaTheme.itemHeight/2);
                            g2.drawLine(EDGE_GAP, JaTheme.itemHeight/2, JaTheme.itemHeight-EDGE_GAP, JaTheme.itemHeight-EDGE_GAP);
                        }
                        else if (updown == 2) { // east?
                            g2.drawLine(EDGE_GAP, EDGE_GAP, JaTheme.itemHeight-EDGE_GAP, JaTheme.itemHeight/2);
                            g2.drawLine(JaTheme.itemHeight-EDGE_GAP, JaTheme.itemHeight/2, EDGE_GAP, JaTheme.itemHeight-EDGE_GAP);
                        }
                    }
                    
                    g2.dispose();
                }
            }
        };
        // Setting size, preferred, minimum and maximum to one item-height square keeps the layout
        // from stretching the button, which the fixed arrow coordinates assume.
        btn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        btn.setPreferredSize(btn.getSize());
        btn.setMaximumSize(btn.getSize());
        btn.setMinimumSize(btn.getSize());
        btn.setBorderPainted(false);
        // With border, content fill and focus painting off, the custom paint does all the drawing;
        // the button also never takes focus.
        btn.setContentAreaFilled(false);
        btn.setDefaultCapable(false);
        btn.setFocusPainted(false);
        btn.setFocusable(false);
        btn.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        return btn;
    }
}
