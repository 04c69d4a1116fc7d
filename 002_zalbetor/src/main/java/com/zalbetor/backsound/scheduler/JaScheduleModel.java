/*
 * A list model backed by an ArrayList of JaScheduleItem. Selection is read and written through
 * each item's own selected flag. Structural changes and most bulk selection changes fire
 * contentsChanged so the JList repaints.
 */
package com.zalbetor.backsound.scheduler;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class JaScheduleModel extends AbstractListModel {

    /**
     * getItems exposes this live list, and JaScheduleList indexes it directly.
     */
    private final ArrayList<JaScheduleItem> items;

    public JaScheduleModel() {

        items = new ArrayList<>();

    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        // Out-of-range indexes yield null rather than an exception.
        if (items != null && items.size() > index && index >= 0) {
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * Unlike clearSelections, this fires no event; the caller repaints.
     */
    public void clearSelection() {
        if (items != null) {
            for (JaScheduleItem l : items) {
                l.setSelected(false);
            }
        }
    }

    public void setSelectionFor(int index, boolean st) {
        if (items != null && items.size() > index && index >= 0) {
            items.get(index).setSelected(st);
        }
    }

    /**
     * Returns a new list of selected items in display order, or an empty list if there are none.
     */
    public ArrayList<JaScheduleItem> getSelectedItems() {
        ArrayList<JaScheduleItem> rez = new ArrayList<JaScheduleItem>();

        if (items != null && !items.isEmpty()) {
            for (JaScheduleItem j : items) {
                if (j.isSelected()) {
                    rez.add(j);
                }
            }
        }

        return rez;
    }

    public void clear() {
        if (items != null) {
            items.clear();

            this.fireContentsChanged(this, -1, 0);

        }
    }

    public void remove(JaScheduleItem jli) {
        if (items != null && jli != null) {
            // Only the first occurrence is removed.
            items.remove(jli);

            this.fireContentsChanged(this, 0, items.size());
        }
    }

    public void add(JaScheduleItem jli) {
        if (items != null && jli != null) {
            items.add(jli);

            // Reports the range ending at the newly appended index.
            this.fireContentsChanged(this, items.size() - 1, items.size());

        }
    }

    public ArrayList<JaScheduleItem> getItems() {
        return items;
    }

    /**
     * Label items are skipped, and the break stops at the first item with a matching id. The
     * change event is fired even when nothing matched.
     */
    public void setSelectionForSchedule(long scheduleId, boolean state) {
        if (items != null) {
            for (JaScheduleItem j : items) {
                // label items carry no schedule
                if (j != null && j.getSchedule() != null && j.getSchedule().getId() == scheduleId) {
                    j.setSelected(state);
                    break;
                }
            }
            this.fireContentsChanged(this, 0, items.size());
        }
    }

    public void clearSelections() {
        if (items != null) {
            for (JaScheduleItem j : items) {
                if (j != null) {
                    j.setSelected(false);
                }
            }
            this.fireContentsChanged(this, 0, items.size());
        }
    }
}
