/*
 * Keeps the songs of one on-screen list as a Swing list model, with an integer list type that
 * changes how some methods behave. Most mutators change the shared ArrayList and then call
 * fireContentsChanged for the rows they touched. Sort, addItemSilently, addAll,
 * updateRatingForFile and deleteSelectedSongs fire no event themselves, so the caller must refresh
 * the view afterwards. Selection is stored on each item through setSelected, with a separate
 * identity-based multi-selection set beside it. For PLAYLIST_LIST models every reordering ends in
 * reIndexItems, which writes each item's position back into the item.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SoundSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.AbstractListModel;

/**
 * Warnings are suppressed because the class extends the raw AbstractListModel and JaSongItem lists
 * are passed around untyped in places.
 */
@SuppressWarnings({"all","deprecation"})
public class JaSongListModel extends AbstractListModel {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private static final int MAX_SAME_GENRE = 3; // max no of same genre in a row

    // The list types are compared against itemType: GENRE_LIST turns off setRatedStatusForIndex,
    // and only PLAYLIST_LIST is renumbered by reIndexItems.
    public static final int GENRE_LIST = 1;
    public static final int LIBRARY_LIST = 2;
    public static final int PLAYLIST_LIST = 3;
    public static final int RATED_LIST = 4;
    public static final int PLL_CONTENT_LIST = 5;
    // Assigned once in the constructor, so it is never null afterwards; getItems hands out this
    // same list, and edits made through it send no change events.
    private final ArrayList<JaSongItem> items;
    private int itemType;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public JaSongListModel(int listType) {
        itemType = listType;
        items = new ArrayList<JaSongItem>();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Base methods">
    @Override
    public int getSize() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public Object getElementAt(int index) {
        // An index at or past the end gives null, but a negative index passes this check and
        // ArrayList.get throws IndexOutOfBoundsException.
        if (items != null && items.size() > index) {
            return items.get(index);
        }

        return null;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getter-Setter">
    public ArrayList<JaSongItem> getItems() {
        return items;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Sort and shuffle functions">
    public void Sort() {
        // Uses JaSongItem's natural ordering and fires no change event, unlike Shuffle.
        if (items != null) {
            Collections.sort(items);
        }
    }

    public void Sort(Comparator<JaSongItem> c) {
        if (items != null) {
            Collections.sort(items, c);
        }
    }

    public void Shuffle() {
        if (items != null) {
            Collections.shuffle(items);
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    // Shuffles, then limits runs of one genre to MAX_SAME_GENRE. Run-breaking items go to a stack
    // and are later inserted between two neighbours of other genres. Leftovers go to the end.
    // Example: shuffled genres A A A A B give newitems A A A B and stack [A]. No pair in A A A B
    // has both sides different from A, so the stacked A is appended, giving A A A B A.
    public void specialShuffle(JaRoomInstance jri) { // shuffle list ensuring you don't have too
        // many songs with the same gere next to each other
        if (items != null && items.size() > 0) {
            Collections.shuffle(items);
            ArrayList<JaSongItem> newitems = new ArrayList<JaSongItem>();
            ArrayList<JaSongItem> stack = new ArrayList<JaSongItem>();
            newitems.add(items.get(0)); // creates first item
            int duplicates = 1;
            String previousGenre = JaSongItem.getSongGenre(items.get(0).getSoundSource());
            for (int i = 1; i < items.size(); i++) {
                String itemGenre = JaSongItem.getSongGenre(items.get(i).getSoundSource());
                // A stacked item does not reset previousGenre or duplicates, so every later item
                // of the same genre keeps being stacked until another genre appears.
                if (itemGenre.equals(previousGenre)) {
                    //create stack
                    duplicates++;
                    if (duplicates > MAX_SAME_GENRE) {
                        stack.add(items.get(i));
                    } else {
                        newitems.add(items.get(i));
                    }
                } else {
                    newitems.add(items.get(i));
                    previousGenre = itemGenre;
                    duplicates = 1;
                }
            }
            int j = 0;
            for (int i = 0; i < stack.size(); i++) {
                String stackGenre = JaSongItem.getSongGenre(stack.get(i).getSoundSource());
                // Inserts at k + 1 with k ending at size - 2, so a stacked item is never placed
                // first or last, only between two existing items.
                for (int k = 0; k < newitems.size() - 1; k++) { // searching for available slot
                    String prevGnr = JaSongItem.getSongGenre(newitems.get(k).getSoundSource());
                    String nextGnr = JaSongItem.getSongGenre(newitems.get(k + 1).getSoundSource());
                    if (prevGnr.equals(stackGenre) || nextGnr.equals(stackGenre)) {
                    } else {
                        j++;
                        newitems.add(k + 1, stack.get(i));
                        newitems.trimToSize();
                        // The stack shrinks after the insert, so i = -1 restarts the outer loop at
                        // the new first stack entry. Each insert also rescans newitems from its
                        // start.
                        stack.remove(i);
                        i = -1;
                        break;
                    }
                }
            }

            // Every item lands in either newitems or the stack, so this holds exactly when stack
            // items are left over; appending them keeps the count equal but can leave a run longer
            // than MAX_SAME_GENRE.
            if (newitems.size() < items.size() && stack.size() > 0) {
                newitems.addAll(stack);
            }
            // Refills the existing list instead of replacing it, so any reference obtained from
            // getItems stays valid.
            items.clear();
            items.addAll(newitems);

            fireContentsChanged(this, 0, items.size() - 1);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Clear Selection methods">
    private boolean pinnedSelection = false;
    // Membership is by reference, not equals, so two equal but distinct items are tracked
    // separately. clearSelection does not touch this set.
    private Set<JaSongItem> multiSelected = Collections.newSetFromMap(new IdentityHashMap<JaSongItem, Boolean>());

    public void toggleMultiSelect(JaSongItem item) {
        if (multiSelected.contains(item)) {
            multiSelected.remove(item);
            item.setSelected(false);
        } else {
            multiSelected.add(item);
            item.setSelected(true);
        }
    }

    public ArrayList<JaSongItem> getMultiSelectedItems() {
        ArrayList<JaSongItem> rez = new ArrayList<JaSongItem>();
        // Follows the IdentityHashMap iteration order, not the list order.
        rez.addAll(multiSelected);
        return rez;
    }

    public void clearMultiSelection() {
        for (JaSongItem item : multiSelected) {
            item.setSelected(false);
        }
        multiSelected.clear();
    }

    public void setPinnedSelection(boolean pinned) {
        pinnedSelection = pinned;
    }

    public void clearSelection() {
        // While pinned, clearSelection does nothing. The multi-selection set and selections made
        // through setSelectionFor still change.
        if (pinnedSelection) {
            return;
        }
        if (items != null) {
            // Loops over a copy, so changes to the list during the setter calls do not disturb the
            // iteration.
            for (JaSongItem l : new ArrayList<JaSongItem>(items)) {
                l.setSelected(false);
            }
        }
    }

    public void clearHighlights() {
        if (items != null) {
            for (JaSongItem l : new ArrayList<JaSongItem>(items)) {
                l.setHighlighted(false);
            }
        }
    }

    public void clearDropTargets() {
        if (items != null) {
            for (JaSongItem l : new ArrayList<JaSongItem>(items)) {
                l.setTargeted(false);
            }
        }
    }

    public void forceRefreshItem(int idx) {
        if (items != null && idx >= 0 && idx < items.size()) {
            // Also repaints the neighbouring rows; for idx 0 the range starts at -1.
            fireContentsChanged(this, idx - 1, idx + 1);
        }
    }

    public void refreshItemCounter(SoundSource ss) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Only the first item whose SoundSource equals ss is refreshed.
                if (items.get(i).getSoundSource().equals(ss)) {
                    items.get(i).reReadGenreSize();
                    forceRefreshItem(i);
                    return;
                }
            }
        }
    }

    public void toggleRating(int idx) {
        if (items != null && idx >= 0 && idx < items.size()) {
            // Flips the item's flag first and then stores the new state through Main.setFileRating
            // as 1 for rated and 0 for not rated.
            items.get(idx).setRated(!items.get(idx).isRated(), "JaSongListModel - toggleRating");
            Main.setFileRating(items.get(idx).getSoundSource().asFile(), items.get(idx).isRated() ? 1 : 0, false);

            fireContentsChanged(this, idx - 1, idx + 1);
        }
    }

    public void createHighlightForIndex(int idx) {
        // Runs before the bounds check, so an invalid idx still removes every highlight. A valid
        // one leaves exactly one item highlighted.
        clearHighlights();

        if (items != null && idx >= 0 && idx < items.size()) {
            items.get(idx).setHighlighted(true);

            fireContentsChanged(this, idx - 1, idx + 1);
        }
    }

    public void setSelectionFor(int index, boolean st) {
        if (items != null && items.size() > index && index >= 0) {
            items.get(index).setSelected(st);
        }
    }

    public ArrayList<JaSongItem> getSelectedItems() {
        ArrayList<JaSongItem> rez = new ArrayList<JaSongItem>();

        if (items != null && items.size() > 0) {
            for (JaSongItem j : items) {
                // The contains check uses equals, so equal items appear only once in the result;
                // the check also makes the method quadratic in list length.
                if (j.isSelected() && !rez.contains(j)) {
                    rez.add(j);
                }
            }
        }

        return rez;
    }

    public void setIndexForSong(int idx, File fl) {
        if (fl == null) {
            return;
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSoundSource().asFile().equals(fl)) {
                    if (i != idx) { // move
                        // Moves the matching song to idx by exchanging it with whatever is there.
                        // If idx is out of range, swap changes nothing but the range event below
                        // still fires.
                        swap(idx, i);
                        if (idx < i) {
                            fireContentsChanged(this, idx, i);
                        } else {
                            fireContentsChanged(this, i, idx);
                        }
                    }
                    return;
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Add / Remove methods">
    public void addItemSilently(JaSongItem jsi) {
        if (items != null) {
            items.add(jsi);
        }
    }

    public int containsItem(JaSongItem jsi) {
        if (items != null) {
            if (jsi != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Matches with equals, unlike indexOf and contains(JaSongItem), which use
                    // compareTo.
                    if (items.get(i).equals(jsi)) {
                        return i;
                    }
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }

        return -1;
    }

    // Return value: for unique adds, -1 when the item was appended and the existing index when it
    // was already present; for non-unique adds, the new last index. Example: appending to a 4-item
    // list without unique returns 4.
    public int addItem(JaSongItem jsi, boolean unique) {
        if (items != null && jsi != null) {
            if (unique) {
                int index = containsItem(jsi);
                if (index == -1) {
                    items.add(jsi);
                    // Fires for the new last row and the one before it; for the first item this
                    // range is -1 to 0.
                    fireContentsChanged(this, items.size() - 2, items.size() - 1);
                    return -1;
                } else {
                    return index;
                }
            } else {
                items.add(jsi);
                fireContentsChanged(this, items.size() - 2, items.size() - 1);
                return items.size() - 1;
            }
        }

        return -1;
    }

    public boolean addItemAt(JaSongItem jsi, int index, boolean unique) {
        // The index must point at an existing row, so it cannot append. With 3 items, index 3 is
        // rejected, while add(int, JaSongItem) accepts it. The only exception is index 0 on an
        // empty list.
        if ((items != null) && index >= 0 && (jsi != null) && ((index < items.size()) || (index == 0 && items.isEmpty()))) {
            if (unique) {
                if (!items.contains(jsi)) {
                    items.add(index, jsi);
                    fireContentsChanged(this, index, items.size() - 1);
                    return true;
                } else {
                    return false;
                }
            } else {
                items.add(index, jsi);
                fireContentsChanged(this, index, items.size() - 1);
                return true;
            }
        } else {
            return false;
        }
    }

    public void updateRatingForFile(File fl) {
        if (items != null && fl != null) {
            for (JaSongItem jsi : items) {
                if (jsi.getSoundSource().asFile().equals(fl)) {
                    // Reads the stored rating and marks the first matching item as rated when it
                    // is above zero; no event is fired.
                    jsi.setRated(Main.getFileRating(fl) > 0, "JaSongListModel - updateRatingForFile");
                    return;
                }
            }
        }
    }

    public void addAll(JaSongItem[] itms) {
        if (items != null) {
            items.addAll(Arrays.asList(itms));
        }
    }

    public void addAll(ArrayList<JaSongItem> itms) {
        if (items != null) {
            items.addAll(itms);
        }
    }

    public void add(int index, JaSongItem jsi) {
        // Unlike addItemAt, index == size is allowed and appends.
        if (items != null && index >= 0 && index <= items.size() && jsi != null) {
            items.add(index, jsi);
            fireContentsChanged(this, index, items.size() - 1);
        }
    }

    public void remove(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            items.remove(index);
            items.trimToSize();
            // After removal, every row from index to the new end has shifted, so all of them are
            // reported.
            fireContentsChanged(this, index, items.size() - 1);
        }
    }

    public void removeItem(JaSongItem jsi) {
        if (items != null && items.contains(jsi)) {
            items.remove(jsi);
            items.trimToSize();
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
            // Reports only row 0, even though every row has gone.
            fireContentsChanged(this, 0, 0);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Re-index and swap methods">
    public void setRatedStatusForIndex(int idx, boolean rated) {
        // Ignored for GENRE_LIST. For other types, an invalid idx changes nothing but still fires
        // a full-range event.
        if (items != null && items.size() > 0 && itemType != GENRE_LIST) {
            if (idx >= 0 && idx < items.size()) {
                items.get(idx).setRated(rated, "JaSongListModel - setRatedStatusForIndex");
            }
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    public void reIndexItems() {
        // Only playlist models are renumbered; other list types keep whatever index their items
        // already hold.
        if (items != null && items.size() > 0 && itemType == PLAYLIST_LIST) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setIndex(i);
            }
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    public void swap(int id1, int id2) {
        // Out-of-range ids are ignored. The event range is id1 to id2 as given, so it can run
        // backwards.
        if (id1 >= 0 && id1 < items.size() && id2 >= 0 && id2 < items.size()) {
            JaSongItem si = items.get(id1);
            items.set(id1, items.get(id2));
            items.set(id2, si);
            items.trimToSize();

            fireContentsChanged(this, id1, id2);
        }
    }

    public void refreshFirstItem() {
        fireContentsChanged(this, 0, 0);
    }

    public void moveItemTo(int index, JaSongItem jsi) {
        if (items != null && items.size() > 0 && jsi != null) {
            // ArrayList.indexOf matches with equals. If jsi is absent, oldIndex is -1, remove does
            // nothing, and jsi is inserted at index - 1 (nothing is inserted for index 0).
            int oldIndex = items.indexOf(jsi);
            if (oldIndex == index) {
                return;
            }
            if (index > items.size()) {
                index = items.size();
            }
            if (index == 0 && itemType == JaSongListModel.PLAYLIST_LIST) {
            }
            if (index >= 0) {
                remove(oldIndex);

                // Removing the item first shifts later rows down by one, hence index - 1. Example:
                // moving a from 0 to 3 in [a,b,c,d] gives [b,c,d] and then [b,c,a,d].
                if (index > oldIndex) { // moving up
                    add(index - 1, jsi);
                } else { // moving down
                    add(index, jsi);
                }
                reIndexItems();
            }
        }
    }

    public void moveSelectedItemsToStartingIndex(int idx) {
        int cnt = idx;
        if (items != null && items.size() >= 1) {
            for (int i = 0; i < items.size(); i++) {
                // Scans by position while items move, and puts each selected item found into
                // consecutive slots starting at idx.
                if (items.get(i).isSelected()) {
                    moveItemTo(cnt, items.get(i));
                    cnt++;
                }
            }
        }
    }

    public void moveSelectedItemsUp() {
        ArrayList<JaSongItem> idx = getSelectedItems();

        if (idx.size() > 0) {
            for (JaSongItem it : idx) {
                int ci = items.indexOf(it);
                // Only rows 2 and beyond move up, so row 0 is never changed and a selected item at
                // row 1 stays there.
                if (ci > 1) {
                    swap(ci - 1, ci);
                }
            }
            reIndexItems();
        }
    }

    public void moveSelectedItemsDown() {
        ArrayList<JaSongItem> idx = getSelectedItems();

        if (idx.size() > 0) {
            // Works from the last selected item back, so adjacent selected items move as a block.
            // Example: rows 3 and 4 selected become rows 4 and 5, instead of swapping with each
            // other.
            for (int i = idx.size() - 1; i >= 0; i--) {
                int ci = items.indexOf(idx.get(i));
                if (ci < items.size() - 1) {
                    swap(ci + 1, ci);
                }
            }
            reIndexItems();
        }
    }

    public void removeSelectedSongs() {
        ArrayList<JaSongItem> idx = getSelectedItems();
        if (idx.size() > 0) {
            for (JaSongItem jsi : idx) {
                // remove(Object) deletes the first element equal to jsi.
                items.remove(jsi);
            }
            items.trimToSize();
            fireContentsChanged(this, 0, items.size() - 1);
            reIndexItems();
        }
    }

    public void deleteSelectedSongs() {
        ArrayList<JaSongItem> idx = getSelectedItems();
        if (idx.size() > 0) {
            for (JaSongItem jsi : idx) {                
                items.remove(jsi); //TO DO : delete from hard disk
            }
            items.trimToSize();
            // No event of its own; only reIndexItems fires one, and only for playlist models.
            reIndexItems();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Get Index methods">
    public int indexOf(JaSongItem jsi) {
        if (items != null) {
            int idx = -1;
            for (int i = 0; i < items.size(); i++) {
                // Matches by compareTo == 0 and returns the first such position, or -1.
                if (items.get(i).compareTo(jsi) == 0) {
                    idx = i;
                    break;
                }
            }
            return idx;
        }

        return -1;
    }

    public int contains(SoundSource ss) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSoundSource().equals(ss)) {
                    return i;
                }
            }
        } else {
            return -1;
        }

        return -1;
    }

    public boolean contains(JaSongItem jsi) {
        if (items != null) {
            for (JaSongItem ji : items) {
                if (ji.compareTo(jsi) == 0) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Remove Duplicates">
    public void removeDuplicatesBest() {
        if (items != null) {
            // HashSet.add returns false for an item equal to one already seen, so each first
            // occurrence is kept in its original order. Example: [a,b,a,c] becomes [a,b,c].
            final HashSet<JaSongItem> seen = new HashSet<>(items.size() * 2);
            final ArrayList<JaSongItem> kept = new ArrayList<>(items.size());
            for (JaSongItem s : items) {
                if (seen.add(s)) {
                    kept.add(s);
                }
            }
            if (kept.size() != items.size()) {
                items.clear();
                items.addAll(kept);
            }
            items.trimToSize();
            reIndexItems();
            fireContentsChanged(this, 0, items.size() - 1);
        }
    }

    public void removeDuplicates() {
        if (items != null) {
            int idx = 1;

            // Drops items whose file is null and any item whose file name matches, ignoring case,
            // the one just before it. Only neighbours are compared, so names A, B, A all stay; the
            // list needs sorting first to catch every duplicate. No event is fired.
            while (idx < items.size()) {
                if (items.get(idx - 1).getSoundSource().asFile() == null) {
                    items.remove(idx - 1);
                    items.trimToSize();
                } else {
                    if (items.get(idx).getSoundSource().asFile() == null) {
                        items.remove(idx);
                        items.trimToSize();
                    } else if (items.get(idx - 1).getSoundSource().getFileName().toLowerCase().equals(items.get(idx).getSoundSource().getFileName().toLowerCase())) {
                        items.remove(idx);
                        items.trimToSize();
                    } else {
                        idx++;
                    }
                }
            } 
        }
    }
    // </editor-fold>
}
