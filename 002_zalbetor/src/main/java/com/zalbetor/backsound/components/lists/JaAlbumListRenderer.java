/*
 * Renders each album entry in a Swing list by returning the entry object itself as the cell
 * component. Its background comes from the theme and depends on the entry's own selected and
 * enabled flags, not on the list's selection arguments.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JaAlbumListRenderer implements ListCellRenderer{
    public JaAlbumListRenderer(){
    }
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if((value != null)){
            // The value must be a JaAlbumItem; any other type throws ClassCastException here.
            JaAlbumItem itm = (JaAlbumItem) value;
            itm.setSelected(((JaAlbumItem)value).isSelected());
            // Selected and enabled gets the selected colour, and selected but disabled gets a
            // darker version of it.
            if(itm.isSelected()){
                if(itm.isEnabled()){
                    itm.setBackground(JaTheme.itemSelectedColor);
                }else{
                    itm.setBackground(JaUtils.darker(JaTheme.itemSelectedColor));
                }
            }else{
                if(itm.isEnabled()){
                    itm.setBackground(JaTheme.itemBackgroundColor);
                }else{
                    itm.setBackground(JaTheme.itemDisabledColor);
                }
            }
            return itm;
        }
        // A null value gives a null component.
        return null;
    }
}
