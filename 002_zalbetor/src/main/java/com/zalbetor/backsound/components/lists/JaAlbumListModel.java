package com.zalbetor.backsound.components.lists;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

public class JaAlbumListModel extends AbstractListModel{

    //==The container
    private final ArrayList<JaAlbumItem> items;
    
    private boolean showMore = false;    
    
    public JaAlbumListModel() {        
        super();
        items = new ArrayList<>();
        
    }
    
    //==========
    public void clearSelection(){
        if (items != null){
            for (JaAlbumItem l : items) {                
                l.setSelected(false);                
            }
        }
    }
    
    public void clear(){
        if (items != null){
            int size = items.size();
            items.clear();
            if (size > 0) {
                fireIntervalRemoved(this, 0, size - 1);
            }
        }
    }
    
    @Override
    public int getSize() {
        if (items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getElementAt(int index) {
        if ((index < 0) || (index >= items.size()) ){
            return null;
        }
        return items.get(index);
    }
    
    public void addItem(JaAlbumItem jai, boolean unique){
        if (jai != null){
            jai.setShowMore(this.showMore);
        }
        if (items != null){
            if (unique) {
                boolean present = false;
                //==Skip the item if its title is already present
                for (JaAlbumItem j : items) {
                    if (j.getTitle().equalsIgnoreCase(jai.getTitle())) {
                        present = true;
                        break;
                    }
                }            
                if (!present) {
                    items.add(jai);
                    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
                }            
            } else {
                items.add(jai);
                fireIntervalAdded(this, items.size() - 1, items.size() - 1);
            }
            
        }
    }

    /**
     * @return the showMore
     */
    public boolean isShowMore() {
        return showMore;
    }

    /**
     * @param showMore the showMore to set
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        for (JaAlbumItem j : items){
            j.setShowMore(showMore);
        }
    }
    
    
    
}
