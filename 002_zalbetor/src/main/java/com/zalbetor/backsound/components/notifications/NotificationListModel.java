/*
 * Keeps notifications in an ArrayList and fires the matching AbstractListModel event after each
 * change, so an attached JList repaints only the affected rows.
 */
package com.zalbetor.backsound.components.notifications;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * The model of the notifications list, in the order they came
 */
public class NotificationListModel extends AbstractListModel {

    private final ArrayList<NotificationItem> items;

    public NotificationListModel() {
        items = new ArrayList<>();
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        // An index out of range returns null instead of throwing.
        if (items.size() > index && index >= 0) {
            return items.get(index);
        } else {
            return null;
        }
    }

    public void clear() {
        // The last index is read before clearing so the removal event can cover 0..last; an empty
        // list fires no event.
        int last = items.size() - 1;
        items.clear();
        if (last >= 0) {
            this.fireIntervalRemoved(this, 0, last);
        }
    }

    public void addNotification(NotificationItem ni) {
        if (ni != null) {
            items.add(ni);
            // New items always go at the end, so the added interval is the single new last index.
            this.fireIntervalAdded(this, items.size() - 1, items.size() - 1);
        }
    }

    public void removeNotification(int index) {
        if (items.size() > index && index >= 0) {
            items.remove(index);
            this.fireIntervalRemoved(this, index, index);
        }
    }
}
