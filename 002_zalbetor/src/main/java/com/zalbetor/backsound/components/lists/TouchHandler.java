package com.zalbetor.backsound.components.lists;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Touch-drag scrolling of a list: a mostly vertical drag moves the holder's
 * view with the finger; a sideways pull of a JaSongList item starts its drag and drop.
 */
public class TouchHandler extends MouseAdapter {

    private static final int DRAG_THRESHOLD = 5;

    private final JList list;
    private final JScrollPane holder;

    private int startX;
    private int startY;
    private int startViewY;
    private boolean scrolling;
    private boolean pulling;

    public TouchHandler(JList list, JScrollPane holder) {
        this.list = list;
        this.holder = holder;
        list.addMouseListener(this);
        list.addMouseMotionListener(this);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        startX = e.getXOnScreen();
        startY = e.getYOnScreen();
        startViewY = holder.getViewport().getViewPosition().y;
        scrolling = false;
        pulling = false;
        if (list instanceof JaSongList) {
            //==A drag from a selected queue item may still become a drag and drop
            ((JaSongList) list).setDragStartIndex(list.locationToIndex(e.getPoint()));
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        int dx = e.getXOnScreen() - startX;
        int dy = e.getYOnScreen() - startY;
        if (pulling || !scrolling && list instanceof JaSongList && Math.abs(dx) > DRAG_THRESHOLD && Math.abs(dx) >= Math.abs(dy)) {
            //==The item follows the finger until released: no scrolling meanwhile
            pulling = true;
            ((JaSongList) list).startDragFromTouch(e);
            return;
        }
        if (!scrolling) {
            if (Math.abs(dy) <= DRAG_THRESHOLD || Math.abs(dy) <= Math.abs(dx)) {
                return;
            }
            scrolling = true;
            if (list instanceof JaSongList) {
                //==The gesture scrolls: no click, no drag start
                ((JaSongList) list).notifyTouchDragged();
                ((JaSongList) list).setDragStartIndex(-1);
            }
        }
        JViewport vp = holder.getViewport();
        int max = Math.max(0, vp.getViewSize().height - vp.getExtentSize().height);
        int y = Math.max(0, Math.min(max, startViewY - dy));
        vp.setViewPosition(new Point(vp.getViewPosition().x, y));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        scrolling = false;
    }
}
