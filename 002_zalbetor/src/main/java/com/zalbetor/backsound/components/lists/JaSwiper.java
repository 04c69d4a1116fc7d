/*
 * Scrolls a scroll pane's vertical bar by a swipe: it jumps by direction at once and, for low
 * velocities, starts a background thread that keeps easing the bar the same way. Only one easing
 * thread is tracked at a time, and each new swipe interrupts the previous one first.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.utils.Tools;

import java.awt.Adjustable;

import javax.swing.JScrollPane;

public class JaSwiper {

    private static Thread runner;

    public static void doSwipe(JScrollPane jsp, final int direction, final int velocity) {

        stopRunner();

        final Adjustable sb = jsp.getVerticalScrollBar();
        if (sb.getValue() < sb.getMaximum()) {
            sb.setValue(sb.getValue() + direction);
        }

        // Velocity 7 or more gives only the jump; otherwise steps shrink from direction/velocity
        // down to 1 every 10 ms, so direction 40 with velocity 4 adds 10+9+…+1 = 55 more.
        if (velocity < 7) {
            runner = new Thread() {
                @Override
                public void run() {
                    if (direction > 0) {
                        for (int i = Math.abs(direction) / velocity; i > 0; i--) {
                            if (sb.getValue() < sb.getMaximum()) {
                                sb.setValue(sb.getValue() + i);
                            }
                            Tools.Sleep(10L);
                        }
                    } else if (direction < 0) {
                        for (int i = Math.abs(direction) / velocity; i > 0; i--) {
                            if (sb.getValue() > sb.getMinimum()) {
                                sb.setValue(sb.getValue() - i);
                            }
                            Tools.Sleep(10L);
                        }
                    }
                }
            };
            runner.start();
        }
    }

    public static void stopRunner() {
        if (runner != null) {
            try {
                runner.interrupt();
            } catch (Exception ignore) {}
            runner = null;
        }
    }
}
