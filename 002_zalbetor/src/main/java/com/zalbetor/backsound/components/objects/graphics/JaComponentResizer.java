/*
 * Lets the user resize a component by dragging its edges or corners. registerComponent makes this
 * the component's mouse and motion listener and stores it as the single target, replacing any
 * earlier one. Moving near an edge sets a resize cursor. Pressing there records the start bounds
 * and screen position and opens a green always-on-top window as a preview. Dragging resizes and
 * moves only that preview. Releasing closes it and applies the previewed bounds to the target.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JWindow;

public class JaComponentResizer extends MouseAdapter {
    /**
     * Default width in pixels of the edge band that starts a resize.
     */
    private static final int BORDER_DRAG_THICKNESS = 6;

    /**
     * Bit flags OR-ed together for corners, so NORTH|WEST is 5 and SOUTH|EAST is 10.
     */
    private static final int NORTH = 1;
    private static final int SOUTH = 2;
    private static final int WEST  = 4;
    private static final int EAST  = 8;

    private static final Color FILL   = new Color(0x90, 0xEE, 0x90);
    private static final Color BORDER = new Color(0x32, 0xA0, 0x32);

    private final int dragInsets;

    /**
     * Dragging never shrinks width or height below 100 pixels.
     */
    private final Dimension minSize = new Dimension(100, 100);    

    private int dragDirection;
    private Point dragStart;
    private Rectangle startBounds;
    private Point startScreenPos;
    private Component target;

    private JWindow overlayWindow;
    private Rectangle pendingBounds;

    public JaComponentResizer(int dragInsets) {
        this.dragInsets = dragInsets;
    }
    public JaComponentResizer() {
        this.dragInsets = BORDER_DRAG_THICKNESS;
    }
    
    public void registerComponent(Component comp) {
        target = comp;
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
    }

    @Override 
    public void mouseMoved(MouseEvent e) {
        int dir = getResizeDirection(e.getPoint(), target.getBounds());
        target.setCursor(getCursor(dir));
    }

    @Override 
    public void mousePressed(MouseEvent e) {
        dragDirection = getResizeDirection(e.getPoint(), target.getBounds());
        // A press away from every edge leaves dragDirection at 0, so the drag and release handlers
        // leave the target unchanged.
        if (dragDirection == 0) return;

        dragStart   = e.getPoint();
        startBounds = target.getBounds();
        pendingBounds = new Rectangle(startBounds);

        try {
            startScreenPos = target.getLocationOnScreen();
        } catch (Exception ex) {
            dragDirection = 0;
            return;
        }

        showOverlay(getCursor(dragDirection));
    }

    @Override 
    public void mouseDragged(MouseEvent e) {
        if (dragDirection == 0) return;

        // The target itself does not move during the drag, so event coordinates stay relative to
        // its starting position and dx and dy are the full offset from the press.
        int dx = e.getX() - dragStart.x;
        int dy = e.getY() - dragStart.y;
        Rectangle nb = new Rectangle(startBounds);

        if ((dragDirection & EAST) != 0) {
            nb.width = Math.max(minSize.width, startBounds.width + dx);
        }
        if ((dragDirection & SOUTH) != 0) {
            nb.height = Math.max(minSize.height, startBounds.height + dy);
        }
        // Starting at x 50 and width 200, a drag with dx 180 gives width max(100, 20) = 100 and x
        // 150, so the right edge stays at 250.
        if ((dragDirection & WEST) != 0) {
            nb.width = Math.max(minSize.width, startBounds.width - dx);
            // keep the east edge in place when the width is clamped
            nb.x = startBounds.x + startBounds.width - nb.width;
        }
        if ((dragDirection & NORTH) != 0) {
            nb.height = Math.max(minSize.height, startBounds.height - dy);
            // keep the south edge in place when the height is clamped
            nb.y = startBounds.y + startBounds.height - nb.height;
        }

        pendingBounds = nb;

        if (overlayWindow != null) {
            // startBounds is in parent coordinates, so the preview is placed at the start screen
            // position plus the shift of the bounds.
            int sx = startScreenPos.x + (nb.x - startBounds.x);
            int sy = startScreenPos.y + (nb.y - startBounds.y);
            overlayWindow.setBounds(sx, sy, nb.width, nb.height);
        }
    }

    @Override 
    public void mouseReleased(MouseEvent e) {
        // The preview is closed on every release, even when no resize was under way.
        hideOverlay();
        if (dragDirection != 0 && pendingBounds != null) {
            target.setBounds(pendingBounds);
            target.validate();
        }
        dragDirection = 0;
        pendingBounds = null;
    }

    private void showOverlay(Cursor resizeCursor) {
        JPanel content = new JPanel() {
            @Override protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(BORDER);
                g2.setStroke(new BasicStroke(2f));
                g2.drawRect(0, 0, getWidth()-1, getHeight()-1);
                g2.dispose();
            }
        };
        content.setBackground(FILL);
        content.setOpaque(true);
        content.setCursor(resizeCursor);

        overlayWindow = new JWindow();
        overlayWindow.setContentPane(content);
        overlayWindow.setBounds(startScreenPos.x, startScreenPos.y,
                                startBounds.width, startBounds.height);
        overlayWindow.setAlwaysOnTop(true);
        // The preview cannot become the focused window.
        overlayWindow.setFocusableWindowState(false);
        overlayWindow.setVisible(true);
    }

    private void hideOverlay() {
        if (overlayWindow != null) {
            overlayWindow.dispose();
            overlayWindow = null;
        }
    }

    /**
     * Top and bottom bands exclude each other, as do left and right. With a 200 by 100 target and
     * a 6-pixel band, the point (198, 3) gives NORTH|EAST = 9. p is in the target's own
     * coordinates, and only the width and height of bounds are used.
     */
    private int getResizeDirection(Point p, Rectangle bounds) {
        int direction = 0;

        if (p.y < dragInsets) {
            direction |= NORTH;
        } else if (p.y > bounds.height - dragInsets) {
            direction |= SOUTH;
        }

        if (p.x < dragInsets) {
            direction |= WEST;
        } else if (p.x > bounds.width - dragInsets) {
            direction |= EAST;
        }

        return direction;
    }

    /**
     * Maps each of the eight edge and corner combinations to its resize cursor, and 0 to the
     * default cursor.
     */
    private Cursor getCursor(int direction) {
        switch (direction) {
            case NORTH: 
                return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            case WEST  | NORTH: 
                return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
            case EAST  | NORTH: 
                return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
            case SOUTH: 
                return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
            case WEST  | SOUTH: 
                return Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
            case EAST  | SOUTH: 
                return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
            case WEST:  
                return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
            case EAST:  
                return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            default: 
                return Cursor.getDefaultCursor();
        }
    }
}
