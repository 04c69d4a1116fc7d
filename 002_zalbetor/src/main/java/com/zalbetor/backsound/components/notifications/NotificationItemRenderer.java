/*
 * Renders each list cell by returning the notification item itself, sized to the list's width and
 * to the height recorded at that item's last paint.
 */
package com.zalbetor.backsound.components.notifications;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Notification items renderer
 *
 */
public class NotificationItemRenderer implements ListCellRenderer {
    
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        
        if (value != null){
            NotificationItem itm = (NotificationItem) value;
            // The preferred size matters because the list uses variable cell heights and reads
            // each cell's height from it.
            itm.setSize(list.getWidth(), itm.getComputedHeight());
            itm.setPreferredSize(itm.getSize());
            if (itm.isEnabled()){
                 itm.setBackground(JaTheme.itemBackgroundColor);
            }else{
                itm.setBackground(JaTheme.itemDisabledColor);
            }

            return itm;
        }else{
            return null;
        }


    }

}
