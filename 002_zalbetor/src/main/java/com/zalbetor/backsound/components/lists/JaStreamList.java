/*
 * Shows JaStreamItem rows backed by its own JaStreamListModel and painted by JaStreamItemRenderer,
 * with most public methods passing straight through to that model. Row height follows the list
 * mode, both at construction and in setItemType. A mouse release on a row fires a property change
 * named after the component's name, carrying the clicked item and the click count, so other code
 * reacts by listening for that name.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JList;

public class JaStreamList extends JList implements Runnable, ActionListener {

    /** Data Models */
    private final JaStreamListModel jlm;
    private final JaStreamItemRenderer jcr;

    /** Local Objects */
    private Point mouseXY;

    public JaStreamList(int mode) {
        super();
        jlm = new JaStreamListModel(mode);
        jcr = new JaStreamItemRenderer();
        // Genre rows are three item heights tall and other rows one item height plus 10 pixels;
        // with an item height of 30 that gives 90 against 40.
        if (mode == JaStreamListModel.GENRE_LIST) {
            setFixedCellHeight(JaTheme.itemHeight * 3);
        } else {
            setFixedCellHeight(JaTheme.itemHeight + 10);
        }
        setCellRenderer(jcr);
        setModel(jlm);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setBackground(JaTheme.itemBackgroundColor);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkMouseKeys(e);
            }
        });
    }

    private void checkMouseKeys(MouseEvent e) {
        JaStreamItem it;
        mouseXY = e.getPoint();
        int clicks = e.getClickCount();
        int index = locationToIndex(e.getPoint());
        // locationToIndex returns the nearest row even for a click in the empty space below the
        // last row, so the point must also lie inside that row's bounds.
        if (index != -1 && !getCellBounds(index, index).contains(mouseXY)) {
            index = -1;
        }
        if (index != -1) {
            it = (JaStreamItem) jlm.getItems().get(index);
            if (it != null) {
                // The item goes out as the old value and the boxed click count as the new one, so
                // listeners can tell single from double clicks.
                firePropertyChange(getName(), it, clicks);
            }
            repaint();
        }
    }

    @Override
    public void run() {}

    @Override
    public void actionPerformed(ActionEvent ae) {}

    public void addItem(JaStreamItem jsi) {
        if (jlm != null)
            jlm.addItem(jsi);
    }

    public void removeItem(JaStreamItem jsi) {
        if (jlm != null)
            jlm.removeItem(jsi);
    }

    public void Clear() {
        if (jlm != null)
            jlm.clear();
    }

    public ArrayList<JaStreamItem> getSelectedItems() {
        if (jlm != null)
            return jlm.getSelectedItems();
        return null;
    }

    public ArrayList<JaStreamItem> getItems() {
        if (jlm != null)
            return jlm.getItems();
        return null;
    }

    public int getItemType() {
        return jlm.getItemType();
    }

    public void setItemType(int mode) {
        if (jlm != null) {
            jlm.setItemType(mode);
            if (mode == JaStreamListModel.GENRE_LIST) {
                setFixedCellHeight(JaTheme.itemHeight * 3);
            } else {
                setFixedCellHeight(JaTheme.itemHeight + 10);
            }
        }
    }

    public void moveItemIndexToNext(int idx) {
        if (jlm != null)
            jlm.moveItemIndexToNext(idx);
    }

    public void reIndexItems() {
        if (jlm != null)
            jlm.reIndexItems();
    }

    /**
     * The covariant return type lets callers use the model's item methods without a cast.
     */
    @Override
    public JaStreamListModel getModel() {
        return jlm;
    }
}
