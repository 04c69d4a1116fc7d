/*
 * Backs a Swing list with an ArrayList of JaListItem rows and keeps a shared button type, which
 * add(jli), addTo and setButtonsType stamp onto the rows. Selection and drop highlighting live on
 * the rows themselves, so the model only flips their flags, and getSelectedItems collects the
 * selected rows in list order. Most mutators that change the list fire contents-changed events.
 * Sort, Shuffle, the flag setters and direct edits through getItems fire none, so callers must
 * refresh the view themselves.
 */
package com.zalbetor.backsound.components.lists;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

public class JaListModel extends AbstractListModel
{

    /**
     * Final and created here, so it is never null; the null checks below always take the non-null
     * path.
     */
    private final ArrayList<JaListItem> items = new ArrayList<>();
    /**
     * Button type that setButtonsType, add(jli) and addTo stamp onto rows.
     */
    private int buttonType;

    /**
     * Matches through compareTo, so any row with an equal title counts, even if it is a different
     * object.
     */
    public boolean hasItem(JaListItem jli)
    {
        if (items != null)
        {
            for (JaListItem ji : items)
            {
                if (ji.compareTo(jli) == 0)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public void setButtonsType(int btnt)
    {
        buttonType = btnt;
        if (items != null)
        {
            for (JaListItem l : items)
            {
                l.setButtonType(buttonType);
            }
        }
    }

    /**
     * Highlights only the row at idx and clears every other row; an idx outside the list, such as
     * -1, clears them all. No event is fired.
     */
    public void setDropHighLight(int idx)
    {
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                if (i != idx)
                {
                    items.get(i).setDragAndDropHighlighted(false);
                }
                else
                {
                    items.get(i).setDragAndDropHighlighted(true);
                }
            }
        }
    }

    @Override
    public int getSize()
    {
        if (items != null)
        {
            return items.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * An index at or past the end returns null. A negative index passes the size check, and
     * ArrayList.get then throws.
     */
    @Override
    public Object getElementAt(int index)
    {
        if (items != null && items.size() > index)
        {
            return items.get(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the live list, so changes made through it fire no events.
     */
    public ArrayList<JaListItem> getItems()
    {
        return items;
    }

    /**
     * Sorts by title through JaListItem.compareTo and fires no event.
     */
    public void Sort()
    {
        if (items != null)
        {
            Collections.sort(items);
        }
    }

    public void Shuffle()
    {
        if (items != null)
        {
            Collections.shuffle(items);
        }
    }

    public void clearSelection()
    {
        if (items != null)
        {
            for (JaListItem l : items)
            {
                l.setSelected(false);
            }
        }
    }

    public void setSelectionFor(int index, boolean st)
    {
        if (items != null && items.size() > index && index >= 0)
        {
            items.get(index).setSelected(st);
        }
    }

    public ArrayList<JaListItem> getSelectedItems()
    {
        ArrayList<JaListItem> rez = new ArrayList<>();
        if (items != null && items.size() > 0)
        {
            for (JaListItem j : items)
            {
                if (j.isSelected())
                {
                    rez.add(j);
                }
            }
        }
        return rez;
    }

    public void clear()
    {
        if (items != null)
        {
            items.clear();
            // Announces the change with the range -1 to 0.
            fireContentsChanged(this, -1, 0);
        }
    }

    public void remove(JaListItem jli)
    {
        if (items != null && jli != null)
        {
            items.remove(jli);
            fireContentsChanged(this, 0, items.size());
        }
    }

    public void add(JaListItem jli)
    {
        if (items != null && jli != null)
        {
            jli.setButtonType(buttonType);
            items.add(jli);
            fireContentsChanged(this, items.size() - 1, items.size());
        }
    }

    /**
     * Appends the row, then bubbles it back to idx by adjacent swaps, each of which fires its own
     * event. Example: [A, B, C] with addTo(D, 1) goes [A, B, C, D], [A, B, D, C], [A, D, B, C].
     * When idx equals the old size, no swap happens, so no event is fired.
     */
    public void addTo(JaListItem jli, int idx)
    {
        if (items != null && jli != null && idx >= 0 && idx <= items.size())
        {
            jli.setButtonType(buttonType);
            items.add(jli);

            for (int i = items.size() - 1; i > idx; i--)
            {
                swap(i - 1, i);
            }
        }
    }

    /**
     * Out-of-range indices make this do nothing, without any error.
     */
    public void swap(int id1, int id2)
    {
        if ((id1 >= 0 && id1 < items.size()) && (id2 >= 0 && id2 < items.size()))
        {
            JaListItem si = items.get(id1);
            items.set(id1, items.get(id2));
            items.set(id2, si);
            items.trimToSize();
            fireContentsChanged(this, id1, id2);
        }
    }

    /**
     * Returns the first row whose name matches ignoring case, or whose title matches exactly;
     * returns -1 if none does.
     */
    public int indexOf(JaListItem jsi)
    {
        if (items != null && items.size() > 0 && jsi != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                if (items.get(i).getName().equalsIgnoreCase(jsi.getName()) || items.get(i).getTitle().equals(jsi.getTitle()))
                {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Exchanges two positions rather than shifting the rows between them. Example: [A, B, C, D]
     * with moveItemTo(0, D) gives [D, B, C, A]. An index past the end is clamped to the last slot.
     * A row that isn't found gives -1, which swap ignores.
     */
    public void moveItemTo(int index, JaListItem jsi)
    {
        if (items != null && items.size() > 0 && jsi != null)
        {
            int oldIndex = indexOf(jsi);
            if (index >= items.size())
            {
                index = items.size() - 1;
            }

            if (index >= 0)
            {
                swap(oldIndex, index);
            }
        }
    }

    /**
     * Inserts the row and shifts later rows down. The index must be below the current size, so
     * appending needs add(jli). Unlike the other add methods, this one keeps the row's own button
     * type.
     */
    public void add(int index, JaListItem jsi)
    {
        if (items != null && (index >= 0 && index < items.size()) && jsi != null)
        {
            items.add(index, jsi);
            fireContentsChanged(this, index, items.size());
        }
    }
}
