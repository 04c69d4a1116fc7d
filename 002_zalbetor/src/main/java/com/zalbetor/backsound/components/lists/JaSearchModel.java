/*
 * Holds search results as a Swing list model: items live in one ArrayList, and each add, remove or
 * clear fires the matching interval event so any attached list repaints. A unique add skips an
 * item whose "name" and "title" both match an existing item, ignoring case. SortDifferential
 * reorders the list in place and then reports the whole range as changed.
 */
package com.zalbetor.backsound.components.lists;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class JaSearchModel extends AbstractListModel {

    private final ArrayList<JaSearchItem> items;

    public JaSearchModel() {
        this.items = new ArrayList<JaSearchItem>();
    }

    public void clear() {
        synchronized(this) {
            if (this.items != null) {
                // The size is read before clearing because the removed range needs the old last
                // index, 0 to size-1; an empty list fires no event.
                int size = this.items.size();
                this.items.clear();
                if (size > 0) {
                    this.fireIntervalRemoved(this, 0, size - 1);
                }
            }
        }
    }
    
    public void clearSelection() {
        if (this.items != null) {
            for (JaSearchItem l : this.items) {
                l.setSelected(false);
            }
        }
    }

    public void addItem(JaSearchItem jsi, boolean unique) {
        if (this.items != null) {
            if (unique) {
                boolean exists = false;

                for (JaSearchItem jrc : this.items) {
                    // Both fields must match, ignoring case; a match on name alone still adds the
                    // item.
                    if (jrc.getData().getString("name").equalsIgnoreCase(jsi.getData().getString("name"))
                            && jrc.getData().getString("title").equalsIgnoreCase(jsi.getData().getString("title"))) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    this.items.add(jsi);
                    // The new item is always appended, so the added interval is the single new
                    // last index.
                    this.fireIntervalAdded(this,
                            this.items.size() - 1,
                            this.items.size() - 1);
                }
            } else {
                this.items.add(jsi);
                this.fireIntervalAdded(this,
                        this.items.size() - 1,
                        this.items.size() - 1);
            }
        }
    }
    
    public void removeItem(JaSearchItem jsi) {
        if (this.items != null) {
            // An absent item gives indexOf -1, which the range check in removeItem(int) turns into
            // a no-op.
            this.removeItem(this.items.indexOf(jsi));
        }
    }

    public void removeItem(int index) {
        if (this.items != null) {
            if (index >= 0 && index < this.items.size()) {
                this.items.remove(index);
                this.fireIntervalRemoved(this, index, index);
            }
        }
    }

    @Override
    public int getSize() {
        synchronized(this) {
            if (this.items != null) {
                return this.items.size();
            }
        }
        
        return 0;
    }

    public ArrayList<JaSearchItem> getItems() {
        if (this.items != null) {
            return this.items;
        }
        return null;
    }

    @Override
    public Object getElementAt(int index) {
        synchronized(this) {
            if (this.items != null
                    && index >= 0 && index < this.items.size()) {
                return this.items.get(index);
            }
        }

        // An out-of-range index yields a fresh placeholder item rather than null or an exception.
        return new JaSearchItem("");
    }

    public void fireRefresh(int index) {
       if (index >= 0 && index < items.size()) {
        fireContentsChanged(this, index, index);
       }
    }
    
    public int indexOf(JaSearchItem item) {
        return items.indexOf(item);
    }

    /**
     * Adjacent swaps carry each item whose path is not "Null" ahead of "Null" ones and keep the
     * relative order within each group, e.g. [Null, a, Null, b] becomes [a, b, Null, Null].
     */
    public void SortDifferential() {
        for (int i = 0; i < items.size() - 1; i++) {
            for (int j = items.size() - 1; j > 0; j--) {
                if (!items.get(j).getItemPath().equals("Null")
                        && items.get(j - 1).getItemPath().equals("Null")) {
                    JaSearchItem ji = items.get(j - 1);
                    JaSearchItem jj = items.get(j);
                    items.set(j - 1, jj);
                    items.set(j, ji);
                }
            }
        }

        fireContentsChanged(this, 0, items.size() - 1);
    }
}
