/*
 * Holds notification items in a list model and shows them through the item renderer with variable
 * heights. Items are added only at the end, removal goes by trigger type, and duplicates are
 * judged by saved text. A mouse release on an UPDATES item switches the main form to its updates
 * view and hides the notification window.
 */
package com.zalbetor.backsound.components.notifications;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JList;

/**
 * The inner list for holding all notifications
 *
 */
public class NotificationList extends JList {
    
    private final NotificationItemRenderer nir = new NotificationItemRenderer();
    private final NotificationListModel nlm = new NotificationListModel();
    
    public NotificationList(){
        setupWindow();
    }
    
    private void setupWindow(){
        
        setBorder(null);
        setCellRenderer(nir);
        setModel(nlm);
        
        // -1 makes the list ask the renderer for each cell's height instead of using one fixed
        // value.
        setFixedCellHeight(-1);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setBackground(JaTheme.itemBackgroundColor);
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkMouseKeys(e);
            }
        });
    }
    
    /**
     * Setting a fixed height and then -1 again makes the list drop its cached cell sizes and
     * measure every cell anew, picking up heights recomputed during painting.
     */
    public void forceRefreshHeights(){
        setFixedCellHeight(10);
        setFixedCellHeight(-1);
    }
    
    public int getCount(){
        return nlm.getSize();
    }
    
    public void clear(){
        nlm.clear();
    }
    
    /**
     * Linear scan comparing toString text; a null item returns false.
     */
    public boolean containsNotification(NotificationItem no){
        
        if (no != null){
            for(int i = 0; i < nlm.getSize(); i++){
                if (((NotificationItem) nlm.getElementAt(i)).toString().equals(no.toString())){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public void removeAllOfType(NotificationItem.TRIGGER_TYPE type){
        // Runs backwards so a removal never shifts the indices still to be visited.
        for(int i = nlm.getSize() - 1; i >= 0; i--) {
            NotificationItem ni = (NotificationItem) nlm.getElementAt(i);
            if (ni.getTriggerType() == type){
                nlm.removeNotification(i);
            }
        }
    }
    
    /**
     * Reads the shared counter instead of counting the UPDATES items in this list.
     */
    public int getUpdatesCount(){
        return AWHandler.TOTAL_NEW_UPDATES;
    }
    
    public void addNotification(NotificationItem ni){
        nlm.addNotification(ni);
    }
    
    @Override
    public boolean getScrollableTracksViewportWidth(){
        return true;
    }
    
    private void checkMouseKeys(MouseEvent e){
        // locationToIndex returns the nearest cell even for a point below the last one, so the
        // bounds test turns such clicks into -1.
        int index = locationToIndex(e.getPoint());
        if (index != -1){
            if (getCellBounds(index, index).contains(e.getPoint())){
                /// do nothing
            }else{
                index = -1;
            }
        }

        if (index != -1){
            NotificationItem ni = (NotificationItem) nlm.getElementAt(index);
            if (ni.getTriggerType() == NotificationItem.TRIGGER_TYPE.UPDATES){
                if (Main.jaMainForm != null){
                    // Selects side-menu entry 1 and sub-menu entry 2, requests an update refresh,
                    // then hides the notification window.
                    Main.jaMainForm.sideMenuPanel.setSelectedIndex(1, false);
                    Main.jaMainForm.dispatchSideMenuEvent(Translator.TranslateString(PhrasesConstants.PHRASES[485]), false);
                    if (Main.jaMainForm.subMenuPane != null){
                        Main.jaMainForm.subMenuPane.setSelectedIndex(2);
                    }
                    Main.jaMainForm.tryRefreshUpdates(null, "JaHeader message click");
                    Main.jaMainForm.headerPanel.notifCenter.closeWindow();
                }
            }
        }
    }
    
    /**
     * Keeps list order, which is the order saveLogs writes the lines in.
     */
    public ArrayList<String> getAllItemsToString(){
        ArrayList<String> rez = new ArrayList<String>();
        if (nlm != null){
            for(int i = 0; i < nlm.getSize(); i++){
                NotificationItem noi = (NotificationItem) nlm.getElementAt(i);
                rez.add(noi.toString());
            }
        }
        return rez;
    }
    
}
