/*
 * Mouse handler that scrolls a viewport by dragging and lets the view glide on with falling speed
 * when the mouse is released while still moving. The viewport is the given scroll pane's, or else
 * the nearest JViewport ancestor of the component. Press, drag and release all have to arrive, so
 * the handler must be registered both as a mouse listener and as a motion listener. A press stops
 * any glide and records the starting point. Each drag sets the view from the total distance moved
 * since the press and keeps the last step as velocity. On release, a 20 ms Swing timer applies
 * that velocity and shrinks it on every tick.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Drag-to-scroll (touch style) for a component inside a scroll pane: dragging moves the view,
 * releasing while moving lets it glide on and slow down.
 */
public class JaDragScrollListener extends MouseAdapter {

    private static final int GLIDE_INTERVAL = 20;
    private final JComponent component;
    private final JScrollPane pane;
    private final Timer glider;
    private int startScreenY, startViewY, lastY, velocity;
    private long lastDragTime;
    private boolean pressed;

    public JaDragScrollListener(JComponent c) {
        this(c, null);
    }

    public JaDragScrollListener(JComponent c, JScrollPane p) {
        component = c;
        pane = p;
        glider = new Timer(GLIDE_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                glide();
            }
        });
    }

    private JViewport getViewport() {
        if (pane != null) return pane.getViewport();
        return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, component);
    }

    public boolean isAnimating() {
        return glider.isRunning();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        glider.stop();
        JViewport vp = getViewport();
        if (vp == null) return;
        pressed = true;
        startScreenY = lastY = e.getYOnScreen();
        startViewY = vp.getViewPosition().y;
        velocity = 0;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        JViewport vp = getViewport();
        if (vp == null || !pressed) return;
        // Velocity is the last step in pixels. It is positive when the pointer moves up, which
        // scrolls the view down.
        velocity = lastY - e.getYOnScreen();
        lastY = e.getYOnScreen();
        lastDragTime = System.currentTimeMillis();
        // The position is computed from the press point, not added up step by step, so skipped
        // events cause no drift. Dragging 30 px up from a view at y=100 sets y=130.
        scrollTo(vp, startViewY + startScreenY - e.getYOnScreen());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressed = false;
        // glide only when the finger was still moving at release
        if (Math.abs(velocity) > 2 && System.currentTimeMillis() - lastDragTime < 100) glider.start();
    }

    private void glide() {
        JViewport vp = getViewport();
        if (vp == null || velocity == 0) {
            glider.stop();
            return;
        }
        scrollTo(vp, vp.getViewPosition().y + velocity);
        // Integer decay by a tenth per tick: 20 falls to 18, 16, 14, 12, 10, 9, 8, 7, 6, 5, 4, 3,
        // 2, 1 and then 0, since 1*9/10 is 0. The next tick then stops the timer.
        velocity = velocity * 9 / 10;
    }

    private void scrollTo(JViewport vp, int y) {
        // When the view is no taller than the viewport the limit is 0, so the view stays at the
        // top.
        int max = Math.max(0, vp.getViewSize().height - vp.getExtentSize().height);
        int ny = Math.max(0, Math.min(max, y));
        // Hitting either end zeroes the velocity, which ends a glide at the edge. During a drag,
        // the next drag event sets the velocity again.
        if (ny == max || ny == 0) velocity = 0;
        vp.setViewPosition(new Point(vp.getViewPosition().x, ny));
    }
}
