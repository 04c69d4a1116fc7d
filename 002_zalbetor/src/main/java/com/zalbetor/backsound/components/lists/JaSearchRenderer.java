/*
 * Renders each JaSearchItem by returning the item itself, with a background set from the item's
 * own selected and enabled state instead of the list's selection.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JaSearchRenderer implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value, int index,
            boolean isSelected,
            boolean cellHasFocus) {

        if (value != null) {
            JaSearchItem itm = (JaSearchItem) value;

            // Header rows are never shown as selected.
            if (itm.isHeader()) {
                itm.setSelected(false);
            } else {
                // A flashing row is written into the item's selected flag, so JaSearchList's flash
                // timer clears that flag afterwards.
                boolean flash = (list instanceof JaSearchList)
                        ? ((JaSearchList) list).isFlashing(index) : false;
                
                itm.setSelected(itm.isSelected() || flash);
            }

            if (itm.isSelected()) {
                if (itm.isEnabled()) {
                    itm.setBackground(JaTheme.itemSelectedColor);    
                } else {
                    itm.setBackground(JaUtils.darker(JaTheme.itemSelectedColor));
                }
            } else {
                if (itm.isEnabled()) {
                    itm.setBackground(JaTheme.itemBackgroundColor);
                } else {
                    itm.setBackground(JaTheme.itemDisabledColor);
                }             
            }
           
            return itm;
        }
        
        return null;
    }
}
