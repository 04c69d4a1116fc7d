/*
 * Renders JaSongItem values by returning the item itself, with a background chosen from its
 * selected, highlighted and enabled state, and passes the owning JaSongList's item type down to
 * the item. Any other value renders as null.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JaSongItemRenderer implements ListCellRenderer {
    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value, int index,
            boolean isSelected,
            boolean cellHasFocus) {

        if (value != null && value instanceof JaSongItem) {
            JaSongItem itm = (JaSongItem) value;

            itm.setSelected(((JaSongItem) value).isSelected());
            itm.setHighlighted(((JaSongItem) value).isHighlighted());

            // Selection takes precedence over highlight, and highlight takes precedence over the
            // enabled or disabled colour.
            if (itm.isSelected()) {
                if (itm.isEnabled()) {
                    itm.setBackground(JaTheme.itemSelectedColor);    
                } else {
                    itm.setBackground(JaUtils.darker(JaTheme.itemSelectedColor));
                }
            } else {
                if (itm.isHighlighted()) {
                    itm.setBackground(JaUtils.brighter(JaTheme.itemBackgroundColor));
                } else if (itm.isEnabled()) {
                    itm.setBackground(JaTheme.itemBackgroundColor);
                } else {
                    itm.setBackground(JaTheme.itemDisabledColor);
                } 
            }
            
            // The list is cast to JaSongList, so this renderer works only on such lists.
            itm.setItemType(((JaSongList) list).getItemType());
            
            // For item type 3, every row gets a fixed size of 300 px wide by the theme item height
            // plus 6.
            if (((JaSongList) list).getItemType() == 3) {
                if (itm.getIndex() == 0) {
                    itm.setPreferredSize(new Dimension(300, JaTheme.itemHeight + 6));
                    itm.setSize(itm.getPreferredSize());
                } else {
                    itm.setPreferredSize(new Dimension(300, JaTheme.itemHeight + 6));
                    itm.setSize(itm.getPreferredSize());
                }
            }

            // Lays out the item's children after the size and type changes and before it is
            // painted.
            itm.validate();

            return itm;
        }
        
        return null;
    }
}
