/*
 * A panel that scrolls one wide view sideways through a scroll pane whose bars are hidden, with a
 * fixed-width button on each side. Each button click moves the horizontal bar by one unit
 * increment. setViewPortView can also start a pointer-driven loop: every 100 ms it scrolls toward
 * whichever side of the viewport the mouse is on. The buttons, the loop and setUnitIncrement all
 * act on the same horizontal scroll bar.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Color;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class JaHorizontalScroller extends JPanel {

    public JaHorizontalScroller() {
        createLayout();
    }
    private JButton leftScroll;
    private JButton rightScroll;
    private JScrollPane holder;
    private void createLayout() {
        timer = new Timer();
        // Sizing comes first because getHeight() and getWidth() are read below. The buttons get an
        // initial height of itemHeight*6, and the holder's preferred width is 300-80=220.
        setSize(300, JaTheme.itemHeight * 6);
        JaTheme.setPanelUI(this);
        // Both bars are hidden, but the horizontal bar's value still sets the view offset. The
        // buttons and the timer change only that value.
        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.getHorizontalScrollBar().setUnitIncrement(JaTheme.BROWSER_ITEM_HEIGHT);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        holder.setBorder(null);
        holder.setViewportBorder(null);
        holder.setBorder(BorderFactory.createEmptyBorder());
        leftScroll = new JButton();
        leftScroll.setSize(JaTheme.itemHeight, getHeight());
        leftScroll.setPreferredSize(leftScroll.getSize());
        JaTheme.setButtonUI(leftScroll);
        leftScroll.setIcon(JaTheme.LEFT_ICON);
        leftScroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shiftComponent(-1);
            }
        });
        rightScroll = new JButton();
        rightScroll.setSize(JaTheme.itemHeight, getHeight());
        rightScroll.setPreferredSize(rightScroll.getSize());
        JaTheme.setButtonUI(rightScroll);
        rightScroll.setIcon(JaTheme.RIGHT_ICON);
        rightScroll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shiftComponent(1);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // With PREFERRED_SIZE as the minimum and maximum, each button is pinned at 40 px wide. The
        // holder takes the rest of the width and grows with the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                .addComponent(leftScroll, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addComponent(holder, GroupLayout.DEFAULT_SIZE, getWidth() - 80, Short.MAX_VALUE)
                .addComponent(rightScroll, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(leftScroll, GroupLayout.DEFAULT_SIZE, getHeight(), Short.MAX_VALUE)
                .addComponent(holder)
                .addComponent(rightScroll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
    }

    /**
     * Any direction other than -1 or 1 is ignored. The bar's default model clamps the new value to
     * its range, so repeated clicks stop at either end.
     */
    private void shiftComponent(int direction) {
        if (direction == -1) {
            holder.getHorizontalScrollBar().setValue(holder.getHorizontalScrollBar().getValue() - holder.getHorizontalScrollBar().getUnitIncrement());
        } else if (direction == 1) {
            holder.getHorizontalScrollBar().setValue(holder.getHorizontalScrollBar().getValue() + holder.getHorizontalScrollBar().getUnitIncrement());
        }
    }
    private Timer timer;
    private Point pp;

    /**
     * Each task runs once after 100 ms and then schedules the next, so a single call keeps the
     * loop going. Swing access is passed to the event thread with invokeLater.
     */
    private void timerTick() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        pp = MouseInfo.getPointerInfo().getLocation();
                        SwingUtilities.convertPointFromScreen(pp, holder);
                        // The pointer is converted into holder coordinates first, so the loop only
                        // scrolls while the mouse is over the viewport.
                        if (holder.contains(pp)) {
                            // scroll speed and direction follow the pointer's offset from the centre
                            int deltaX = pp.x * 100 / holder.getWidth();
                            // This turns the position into a percentage from -50 to +49. Example:
                            // width 220, x 165 gives 75-50=25; with an increment of 20, that is
                            // 25*20/100=5 px right per tick. Integer division makes the step zero
                            // near the centre.
                            deltaX = deltaX - 50;
                            deltaX = (deltaX * holder.getHorizontalScrollBar().getUnitIncrement()) / 100;
                            holder.getHorizontalScrollBar().setValue(holder.getHorizontalScrollBar().getValue() + deltaX);
                        }
                    }
                });
                timerTick();
            }
        }, 100);
    }
    private boolean autoScrolling;

    /**
     * The view is replaced on every call. Because of the flag, the loop starts at most once, and a
     * later call with false does not stop it.
     */
    public void setViewPortView(JComponent obj, boolean withAutoScroll) {
        holder.setViewportView(obj);
        if (withAutoScroll && !autoScrolling) {
            autoScrolling = true;
            timerTick();
        }
    }

    public void setUnitIncrement(int increment) {
        holder.getHorizontalScrollBar().setUnitIncrement(increment);
    }

    public void setViewportBackground(Color color) {
        // The constructor made the pane and viewport transparent, so they must be opaque again for
        // this color to show.
        holder.setOpaque(true);
        holder.getViewport().setOpaque(true);
        holder.setBackground(color);
        holder.getViewport().setBackground(color);
    }
}
