/*
 * Backs a combo box with a list of JaListItem objects, and the selection is held in the items' own
 * selected flags. Selecting clears every flag and then sets the first item whose name matches,
 * ignoring case. Callers fill the model through getItems, which returns the live list. Listener
 * methods do nothing, so this model fires no change events.
 */
package com.zalbetor.backsound.components.lists;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class JaComboModel implements ComboBoxModel{
    private ArrayList<JaListItem> items = new ArrayList<>();
    @Override
    public void setSelectedItem(Object anItem) {
        // Arguments that are not JaListItem, null included, leave the current selection unchanged.
        if(anItem instanceof JaListItem){
            clearSelections();
            for(JaListItem j : items){
                // If no name matches, every item ends up unselected; if several match, only the
                // first is selected.
                if(j.getName().equalsIgnoreCase(((JaListItem)anItem).getName())){
                    j.setSelected(true);
                    break;
                }
            }
        }
    }
    /**
     * Returns the position of the first item whose name matches ignoring case, or -1 when nothing
     * matches or the argument is not a JaListItem.
     */
    public int getIndexOf(Object anObject){
        if(anObject instanceof JaListItem){
            int r = -1;
            for(int i=0;i<items.size();i++){
                if(items.get(i).getName().equalsIgnoreCase(((JaListItem)anObject).getName())){
                    r = i;
                    break;
                }
            }
            return r;
        }
        return -1;
    }
    @Override
    public Object getSelectedItem() {
        if(items!=null){
            JaListItem r = null;
            for(JaListItem j : items){
                if(j.isSelected()){
                    r = j;
                    break;
                }
            }
            return r;
        }
        return null;
    }

    @Override
    public void addListDataListener(ListDataListener l) {
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
    }

    private void clearSelections() {
        if(items!=null){
            for(JaListItem j : items){
                j.setSelected(false);
            }
        }
    }

    @Override
    public int getSize() {
        if(items!=null){
            return items.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getElementAt(int index) {
        if(items!=null){
            // An index outside the list throws IndexOutOfBoundsException from ArrayList.
            return items.get(index);
        }else{
            return null;
        }
    }

    public ArrayList<JaListItem> getItems() {
        return items;
    }
    
}
