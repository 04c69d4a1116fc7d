/*
 * Keeps a scrollable window of notification items and mirrors them to a text file. On construction
 * it reads that file into its NotificationList. Changes made through the public methods rewrite
 * the file from the list's items by way of refreshNotifications(true) and saveLogs. An update
 * notification replaces earlier update and plain ones, while other kinds are added only when no
 * item with the same saved text is already listed. Hiding the window keeps the items; only
 * clearMessages and clearAndClose empty both the list and the file.
 */
package com.zalbetor.backsound.components.notifications;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JScrollBar;

/**
 * Main Notification Center for handling messages
 *
 */
public class NotificationCenter extends JaAdvancedWindow {

    private final NotificationList nl = new NotificationList();

    private static final int NOTIF_WIDTH = 580;
    private static final int NOTIF_HEIGHT = 300;

    public NotificationCenter() {
        // Starts in the bottom-right corner, 4 pixels in from the right screen edge and 20 up from
        // the bottom; setVisible(true) recentres it on every show.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[498]),
                null,
                new Point(Toolkit.getDefaultToolkit().getScreenSize().width - 4 - NOTIF_WIDTH,
                        Toolkit.getDefaultToolkit().getScreenSize().height - 20 - NOTIF_HEIGHT),
                new Dimension(NOTIF_WIDTH, NOTIF_HEIGHT)
                );
        // Loading here means the list already holds the saved items before the window is first
        // shown.
        loadLogs();
    }
    
    public void addNotification(String message, NotificationItem.TRIGGER_TYPE t){
        // An UPDATES item replaces every UPDATES and NONE item, so after this branch the list
        // holds one UPDATES item plus any FLASHING ones.
        if (t == NotificationItem.TRIGGER_TYPE.UPDATES){
            nl.removeAllOfType(NotificationItem.TRIGGER_TYPE.UPDATES);
            nl.removeAllOfType(NotificationItem.TRIGGER_TYPE.NONE);
            NotificationItem ni = new NotificationItem(message, t);
            nl.addNotification(ni);
            refreshNotifications(true);
        }else{
            NotificationItem ni = new NotificationItem(message, t);
            // Duplicates are matched on saved text, the message plus its type code; adding "Done"
            // as NONE twice stores it once, and the second call neither repaints nor saves.
            if (!nl.containsNotification(ni)){
                nl.addNotification(ni);
                refreshNotifications(true);
            }
        }
    }
    
    /**
     * Returns the global new-updates counter whenever it is positive, ignoring the list; only when
     * it is zero or below is the number of listed items returned.
     */
    public int getNotificationsCount(){
        int updatesCount = nl.getUpdatesCount();
        if (updatesCount > 0){
            return updatesCount;
        }else{
            return nl.getCount();
        }
    }
    
    /**
     * Empties the file before the list; the header refresh lets its count follow and is skipped
     * while the main form does not exist yet.
     */
    public void clearMessages(){
        clearLogs();
        nl.clear();
        
        if (Main.jaMainForm != null){
            Main.jaMainForm.refreshHeader();
        }
        getContainer().setViewportView(nl);
    }
    
    public void clearUpdatesType(){
        nl.removeAllOfType(NotificationItem.TRIGGER_TYPE.UPDATES);
        refreshNotifications(true);
    }
    
    /**
     * Closing only hides the window, so the notifications survive until cleared.
     */
    @Override
    protected void closeWindow(){
        setVisible(false);
    }
    
    public void clearAndClose(){
        clearMessages();
        setVisible(false);
    }
    
    /**
     * Show / Hide window
     */
    @Override
    public void setVisible(boolean status){
        super.setVisible(status);
        if (status){
            setLocationRelativeTo(null);
            // False because showing the window changes nothing that needs saving.
            refreshNotifications(false);
        }
    }
    
    private void refreshNotifications(boolean withSave){
        nl.updateUI();
        getContainer().setViewportView(nl);
        
        final JScrollBar vertical = getContainer().getVerticalScrollBar();
        // Scrolls to the bottom, where new items are appended.
        vertical.setValue(vertical.getMaximum());
        
        getContainer().validate();
        getContainer().repaint();
        if (withSave){
             saveLogs();
        }
    }
    
    /**
     * Rewrites the whole file: clearLogs deletes and recreates it, then each item's toString is
     * appended behind a newline, so the file starts with an empty line. For items A|0 and B|1 the
     * file reads "", "A|0", "B|1", and loadLogs drops the empty line because createFromString
     * returns null for it.
     */
    private void saveLogs(){
        clearLogs();
        
        try{
            File log = new File(Main.NOTIFICATION_FILE);
            if (!log.exists()){
                log.createNewFile();
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(Main.NOTIFICATION_FILE, true));
            ArrayList<String> stack = nl.getAllItemsToString();

            for (String str : stack){
                writer.newLine();
                writer.write(str);
            }
            writer.close();
        }catch(Exception er){
            er.printStackTrace();
        }
    }
    
    private void clearLogs(){
        File log = new File(Main.NOTIFICATION_FILE);
        try{
            if (log.exists()){
                log.delete();
            }
            log.createNewFile();
        }catch(Exception e){ e.printStackTrace(); }
    }
    
    /**
     * Rebuilds the list from the file, one item per line; lines that createFromString rejects,
     * such as the leading blank or FLASHING items saved without a type code, are dropped. A read
     * error is printed and leaves the lines read before it in the list.
     */
    private void loadLogs(){
        nl.clear();
        File f = new File(Main.NOTIFICATION_FILE);
        BufferedReader br = null;
        if (f.exists()) {
            try {
                br = new BufferedReader(new FileReader(Main.NOTIFICATION_FILE));
                String line;
                while ((line = br.readLine()) != null) {
                    NotificationItem ni = NotificationItem.createFromString(line);
                    if (ni != null){
                        nl.addNotification(ni);
                    }
                }
                refreshNotifications(false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (br != null) br.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

}
