/*
 * Keeps the items of a stream list in an ArrayList and serves them to Swing as a list model. Each
 * added item is stamped with the model's current item type, and most changes fire a
 * contents-changed event so the list repaints. For song lists, reIndexItems writes each item's
 * position back into it, and moveItemIndexToNext calls it after reordering.
 */
package com.zalbetor.backsound.components.lists;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class JaStreamListModel extends AbstractListModel {

    public static final int GENRE_LIST = 1;
    public static final int SONG_LIST = 2;
    private final ArrayList<JaStreamItem> items;
    private int itemType;

    /** CONSTRUCTOR */
    public JaStreamListModel(int itype) {
        super();
        itemType = itype;
        items = new ArrayList<>();
    }

    public void clear() {
        if (items != null) items.clear();
    }

    public void addItem(JaStreamItem jsi) {
        if(items!=null) {
            // The type is stamped when the item is added; changing itemType later does not touch
            // items already held.
            jsi.setItemType(itemType);
            items.add(jsi);
            fireContentsChanged(this, 0, items.size());
        }

    }

    public void removeItem(JaStreamItem jsi) {
        if(items!=null) {
            items.remove(jsi);
            fireContentsChanged(this, 0, items.size());
        }
    }

    /**
     * GET THE AMOUNT OF AVAILABLE DATA IN THE ARRAY
     *
     * @return int size amount
     */
    @Override
    public int getSize() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    /**
     * GET AN ITEM AT SPECIFIED INDEX
     *
     * @param index item index
     * @return Object* or null
     */
    @Override
    public Object getElementAt(int index) {
        if (items != null) {
            if (index >= 0 && index < items.size())
                return items.get(index);
            else
                return null;
        }
        return null;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ArrayList<JaStreamItem> getSelectedItems() {
        ArrayList<JaStreamItem> rez = new ArrayList<>();
        if (items == null || items.size() <= 0) return rez;
        for (JaStreamItem j : items) {
            if (j.isSelected()) rez.add(j);
        }
        return rez;
    }

    /**
     * Returns the live list, so changes made through it fire no event until fireUpdate or another
     * model change runs.
     */
    public ArrayList<JaStreamItem> getItems() {
        return items;
    }

    private void swap(int i1, int i2) {
        if (i1 < 0 || i1 >= items.size()) return;
        if (i2 < 0 || i2 >= items.size()) return;
        if (i1 == i2) return;
        JaStreamItem tmp = items.get(i2);
        items.set(i2, items.get(i1));
        items.set(i1, tmp);
    }

    public void moveItemIndexToNext(int idx) {
        // Bubbles the item at idx up to index 1 and leaves index 0 in place: for idx 4 the swaps
        // are 4-3, 3-2 and 2-1, and the items formerly at 1 to 3 each shift down one. An idx of 0
        // or 1 does nothing.
        if (idx > 1 && idx < items.size()) {
            for (int i = idx; i > 1; i--) {
                swap(i, i - 1);
            }
            reIndexItems();
        }
    }

    public void reIndexItems() {
        // Only song lists carry positions; each row's index is written and its own change event
        // fired, one event per row.
        if (items == null || items.size() <= 0 || itemType != SONG_LIST) return;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
            fireContentsChanged(this, i, i);
        }
    }

    public void fireUpdate() {
        fireContentsChanged(this, 0, items.size());
    }
}
