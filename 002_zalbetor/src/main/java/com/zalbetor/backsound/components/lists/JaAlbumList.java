/*
 * Shows JaAlbumItem rows at twice the theme item height, using its own model and renderer. A mouse
 * release toggles selection on the row under the pointer and reports it through
 * firePropertyChange, with the list's name as property name, the item as old value and the click
 * count as new value. setSuppressClick makes the next release be ignored once.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class JaAlbumList extends JList{
    
    private final JaAlbumListModel jalm;
    private final JaAlbumListRenderer jalr;
    /**
     * One-shot flag: the next release is swallowed and the flag cleared, so only one click is lost
     * per setting.
     */
    private boolean suppressClick = false;
    
    public void setSuppressClick(boolean suppress){
        suppressClick = suppress;
    }
    
    public JaAlbumList(){
        super();
        
        this.setBorder(null);
        this.setOpaque(false);
        
        this.setFixedCellHeight(JaTheme.itemHeight * 2);
        
        jalm = new JaAlbumListModel();
        jalr = new JaAlbumListRenderer();
        
        this.setModel(jalm);
        this.setCellRenderer(jalr);
        
        this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        this.setBackground(JaTheme.itemBackgroundColor);
        
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (suppressClick) {
                    suppressClick = false;
                    return;
                }
                checkMouseKeys(e);
            }
        });
    }
    
    private void checkMouseKeys(MouseEvent e) {
        int clicks = e.getClickCount();
        int index = this.locationToIndex(e.getPoint());
        
        if (index != -1) {
            // locationToIndex returns the nearest row even for clicks below the last one, so this
            // bounds check turns clicks on empty space into -1.
            if (!this.getCellBounds(index, index).contains(e.getPoint())) {
                index = -1;
            }
        }
        
        if (index != -1) {
            // All items are cleared first, so the toggle below always leaves the clicked item
            // selected.
            jalm.clearSelection();
            
            //==Select current item
            JaAlbumItem it = (JaAlbumItem) jalm.getElementAt(index);
            if (it != null) {
                it.setSelected(!it.isSelected());
            }
            
            // Listeners registered for this list's name get the clicked item and the click count,
            // so they can tell single from double clicks.
            this.firePropertyChange(this.getName(), it, clicks);
            
        }
         
    }  
    
    public void clear(){
        if (jalm != null){
            jalm.clear();
        }
    }
    
    /**
     * When unique is true, an item whose title matches an existing one, ignoring case, is dropped
     * by the model.
     */
    public void addItem(JaAlbumItem jai, boolean unique){
        if (jalm != null){
            jalm.addItem(jai, unique);
        }
    }
    
    public JaAlbumItem getItemAt(int idx){
        if (jalm != null){
            return (JaAlbumItem)jalm.getElementAt(idx);
        }
        return null;
    }
    
    public int getItemsSize(){
        if (jalm != null){
            return jalm.getSize();
        }
        return 0;
    }
    
    /**
     * @return the showMore
     */
    public boolean isShowMore() {
        if (jalm != null){
            return jalm.isShowMore();
        }
        return false;
    }

    /**
     * @param showMore the showMore to set
     */
    public void setShowMore(boolean showMore) {
        if (jalm != null){
            jalm.setShowMore(showMore);
        }
    }     
    
}
