/*
 * Shows a window with one tab per room instance from Main.jaRoomInstances, each tab hosting a
 * RoomPane, plus buttons to add and remove rooms. Tab positions, the room list and the rooms
 * stored in the app configuration are matched by index. Adding appends a room and its tab;
 * removing deletes the same index from each, renumbers the later rooms and deletes that room's ini
 * file. Closing the window saves every room and writes the configuration file.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaTabbedPaneUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.RoomPane;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

public class RoomsWindow extends JaAdvancedWindow {
    
    private JTabbedPane tabs;
    /**
     * Static list of two translated labels, filled only by the first window built, because later
     * constructors find it non-empty.
     */
    public static final ArrayList<String> backupOptions = new ArrayList<String>();
    
    public RoomsWindow() {
        super(Translator.TranslateString(PhrasesConstants.PHRASES[152]), Main.jaMainForm, new Point(0, 0), new Dimension(900, 660));
        if (backupOptions.size() < 1) {
            backupOptions.add(Translator.TranslateString(PhrasesConstants.PHRASES[324]));
            backupOptions.add(Translator.TranslateString(PhrasesConstants.PHRASES[516]));
        }
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                // Each room saves its state on close, and the configuration file is written again
                // after each room.
                for (JaRoomInstance jri : Main.jaRoomInstances) {
                    jri.saveRoom();
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                }
            }
        });
        createContent();
        
        setLocationRelativeTo(null);

    }
    
    private void createContent() {
        JPanel panou = new JPanel();
        JaTheme.setPanelUI(panou);
        JButton addRoom = new JButton();
        JButton removeRoom = new JButton();
        JaTheme.setButtonUI(addRoom);
        JaTheme.setButtonUI(removeRoom);
        // Icons are set only when the theme provides them; otherwise the buttons stay blank.
        if (JaTheme.ADD_ICON != null) {
            addRoom.setIcon(JaTheme.ADD_ICON);
        }
        if (JaTheme.REMOVE_ICON != null) {
            removeRoom.setIcon(JaTheme.REMOVE_ICON);
        }
        addRoom.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createNewRoom();
            }
        });
        removeRoom.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeSelectedRoom();
            }
        });
        tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.setUI(new JaTabbedPaneUI());
        tabs.setFont(JaTheme.buttonFont);
        tabs.setFocusable(false);
        
        GroupLayout layout = new GroupLayout(panou);
        panou.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(addRoom, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeRoom, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE).addContainerGap(2, Short.MAX_VALUE)).addComponent(tabs));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(tabs, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(addRoom, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE).addComponent(removeRoom, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))));
        // Tabs are added in room-list order, so a tab's index equals the room index that
        // removeSelectedRoom uses; a null entry adds no tab.
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            for (JaRoomInstance jri : Main.jaRoomInstances) {
                String title = "DEFAULT";
                if (jri != null) {
                    title = Main.appConfig.getRooms().get(jri.getID()).getRoomName();
                    // A missing or empty room name becomes DEFAULT followed by the room ID, so
                    // room 2 shows as DEFAULT2.
                    if (title == null || title.isEmpty()) {
                        title = "DEFAULT" + Integer.toString(jri.getID());
                    }
                    tabs.add(title, new RoomPane(jri));
                }
            }
        }
        // Both scrollbars of the outer container are turned off, so the tabbed panel is sized to
        // the window.
        getContainer().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        getContainer().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        getContainer().setViewportView(panou);
    }
    
    private void createNewRoom() {
        // A room is added only while the sound card count minus one exceeds the room count. With
        // four cards, at most three rooms can exist, and a further attempt shows a timed message.
        if (Tools.getSoundCards().length - 1 > Main.jaRoomInstances.size()) {
            JaRoomInstance newRoom = Tools.createNewRoomInstance();
            // A null result from createNewRoomInstance adds no tab.
            if (newRoom != null) {
                String title = Main.appConfig.getRooms().get(newRoom.getID()).getRoomName();
                tabs.add(title, new RoomPane(newRoom));
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.refreshHeaderCombo();
                }
            }
        } else {
            JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[135]), 3);
        }
    }
    
    private void removeSelectedRoom() {
        // Tab 0 cannot be removed; selecting it shows a timed message instead.
        if (tabs.getSelectedIndex() != 0) {
            // The tab index serves as the index into both the room list and the configuration's
            // rooms.
            int selID = tabs.getSelectedIndex();
            JaRoomInstance jri = Main.jaRoomInstances.get(selID);
            jri.freeze();
            Main.appConfig.getRooms().remove(selID);
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            Main.musicData.removeRoomCache(jri);
            Main.jaRoomInstances.remove(jri);
            Main.jaRoomInstances.trimToSize();
            // Later rooms shift down and get IDs equal to their new positions: removing room 1 of
            // rooms 0 to 3 renumbers rooms 2 and 3 as 1 and 2.
            for (int i = selID; i < Main.jaRoomInstances.size(); i++) Main.jaRoomInstances.get(i).setID(i);
            // Deletes the removed room's settings file, named by its former index, so removing
            // room 1 deletes BZPlayer1.ini under ROOT.
            new File(Main.ROOT + "\\BZPlayer" + Integer.toString(selID) + ".ini").delete();
            tabs.remove(selID);
            if (Main.jaMainForm != null) {
                // The main form falls back to room 0, which cannot be removed, so that room is
                // still present here.
                Main.jaMainForm.switchToRoom(Main.jaRoomInstances.get(0));
                Main.jaMainForm.refreshHeaderCombo();
            }
        } else {
            JaMessage.showMessageTimed(Main.jaMainForm, 2, Translator.TranslateString(PhrasesConstants.PHRASES[53]), 3);
        }
    }
    
    public void setSelectedTabTitle(String tit) {
        // Renames the tab that is currently selected.
        tabs.setTitleAt(tabs.getSelectedIndex(), tit);
    }
    
}
