/*
 * Builds and immediately shows a popup of actions for one song row, placed to the left of a screen
 * point. It then carries out the chosen action on the current room's queue, on disk, or in a
 * playlist file. Each item's name holds its translated label, and actionPerformed dispatches by
 * comparing that name with the same translated phrase. Any name that matches none of the fixed
 * labels is treated as a playlist title. Actions that change the queue end with playlistMirroring
 * so Main.musicData follows the room's playlist.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.components.uis.JaMenuUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JaSongItemMenu extends JPopupMenu implements ActionListener {

    /**
     * The row the menu was opened for. It is the fallback target when the selection is empty, or,
     * for queue deletion, when at most one item is selected.
     */
    private final JaSongItem jsi;
    public final static int WINDOW_WIDTH = 380;
    /**
     * Rows per playlist menu block. The constructor replaces this with screen height divided by
     * row height, e.g. 1080 / 30 = 36.
     */
    private int maxPlaylistsPerMenu = 20;
    /**
     * Position relative to Main.jaMainForm; computeLocationBasedOn sets it and show in
     * createMainMenu reads it.
     */
    private Point popPoint;
    /**
     * When true, Move Selection Here and Delete Selection (From Queue) are left out of the menu.
     */
    private final boolean _mainSong;

    public JaSongItemMenu(Point p, JaSongItem itm, boolean mainSong) {
        this.jsi = itm;
        this._mainSong = mainSong;
        maxPlaylistsPerMenu = Toolkit.getDefaultToolkit().getScreenSize().height / JaTheme.itemHeight;
        maxPlaylistsPerMenu = maxPlaylistsPerMenu - 0;
        // Building the popup also shows it, so constructing the object is enough to open the menu.
        createPopup(p);
    }

    private void createMainMenu() {
        removeAll();
        JMenuItem itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[493])); // Clear Selection
        // Size, minimum, maximum and preferred size all get the same WINDOW_WIDTH by itemHeight
        // value, pinning every row to that size.
        itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(this);
        itm.setOpaque(false);
        // The name, not the visible text, is what actionPerformed matches on, so it must equal the
        // translated phrase compared there.
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[493]));
        itm.setUI(new JaMenuItemUI());
        add(itm);
        if (!this._mainSong) {
            itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[462])); // Move Selection Here
            itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
            itm.setMaximumSize(itm.getSize());
            itm.setMinimumSize(itm.getSize());
            itm.setPreferredSize(itm.getSize());
            itm.addActionListener(this);
            itm.setOpaque(false);
            itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[462]));
            itm.setUI(new JaMenuItemUI());
            add(itm);

            itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[481])); // Delete Selection (From Queue)
            itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
            itm.setMaximumSize(itm.getSize());
            itm.setMinimumSize(itm.getSize());
            itm.setPreferredSize(itm.getSize());
            itm.addActionListener(this);
            itm.setOpaque(false);
            itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[481]));
            itm.setUI(new JaMenuItemUI());
            add(itm);
        }

        itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[435])); // Delete (Hard Disk)
        itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(this);
        itm.setOpaque(false);
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[435]));
        itm.setUI(new JaMenuItemUI());
        add(itm);

        JMenu mnu = new JMenu(Translator.TranslateString(PhrasesConstants.PHRASES[482])); // Playlisting
        createPlaylistMenu(mnu);
        mnu.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
        mnu.setMaximumSize(mnu.getSize());
        mnu.setMinimumSize(mnu.getSize());
        mnu.setPreferredSize(mnu.getSize());
        mnu.setOpaque(false);
        mnu.setName(Translator.TranslateString(PhrasesConstants.PHRASES[482]));
        mnu.setUI(new JaMenuUI());
        add(mnu);

        itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[45])); // More (Like this Artist)...
        itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(this);
        itm.setOpaque(false);
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[45]));
        itm.setUI(new JaMenuItemUI());
        add(itm);

        // Shows relative to the main form at popPoint, which createPopup has already set through
        // computeLocationBasedOn.
        show(Main.jaMainForm, popPoint.x, popPoint.y);
    }

    /**
     * Puts the first frameSize - 1 playlist titles directly into mnu and the rest into More
     * submenus of up to maxPlaylistsPerMenu titles each. Example with 36 per menu and 50
     * playlists: blocks = 50/36 - 1 = 0, raised to 1 because 50 - 0 > 0, so frameSize = 35. Titles
     * 0 to 33 go straight in, and title 34 opens a More submenu that titles 34 to 49 (16 in all)
     * fill.
     */
    private void createPlaylistMenu(JMenu mnu) {
        ArrayList<JaSongItem> arrs = Main.musicData.getPlaylistsList(Main.currentRoomId);
        int counter = 0;
        JMenu menu = null;
        // With no playlists, blocks starts at -1 and is raised to 0, frameSize equals
        // maxPlaylistsPerMenu, the loop never runs and mnu stays empty.
        int blocks = (int) arrs.size() / maxPlaylistsPerMenu - 1;
        if (arrs.size() - maxPlaylistsPerMenu * blocks > 0) {
            blocks++;
        }
        // Each extra block takes one row off the number of titles placed directly in mnu.
        int frameSize = maxPlaylistsPerMenu - blocks;
        JMenuItem itm;
        for (int i = 0; i < arrs.size(); i++) {
            if (counter < frameSize - 1) {
                itm = new JMenuItem(arrs.get(i).getTitle());
                itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
                itm.setMaximumSize(itm.getSize());
                itm.setMinimumSize(itm.getSize());
                itm.setPreferredSize(itm.getSize());
                itm.addActionListener(this);
                itm.setOpaque(false);
                itm.setName(arrs.get(i).getTitle());
                itm.setUI(new JaMenuItemUI());
                if (menu != null) {
                    menu.add(itm);
                } else {
                    mnu.add(itm);
                }
                counter++;
            } else if (counter == frameSize - 1) {
                // current block is full: open a nested "more" submenu
                frameSize = maxPlaylistsPerMenu;
                // A filled submenu is added to mnu itself, and only when the next one starts, so
                // every More submenu sits at the same level inside mnu.
                if (menu != null) {
                    mnu.add(menu);
                }
                menu = new JMenu(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
                menu.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
                menu.setMaximumSize(menu.getSize());
                menu.setMinimumSize(menu.getSize());
                menu.setPreferredSize(menu.getSize());
                menu.setOpaque(false);
                menu.setName(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
                menu.setUI(new JaMenuUI());

                itm = new JMenuItem(arrs.get(i).getTitle());
                itm.setSize(WINDOW_WIDTH, JaTheme.itemHeight);
                itm.setMaximumSize(itm.getSize());
                itm.setMinimumSize(itm.getSize());
                itm.setPreferredSize(itm.getSize());
                itm.addActionListener(this);
                itm.setOpaque(false);
                itm.setName(arrs.get(i).getTitle());
                itm.setUI(new JaMenuItemUI());
                menu.add(itm);
                counter = 0;
            }
        }
        // The last submenu is still pending when the loop ends and is added here.
        if (menu != null) {
            mnu.add(menu);
        }
    }

    private void createPopup(Point p) {
        this.setLocation(computeLocationBasedOn(p));
        this.setSize(computeDimension());
        this.setOpaque(true);
        createMainMenu();
    }

    /**
     * Converts screen point p to main-form coordinates, moved left by the width plus 10 and down
     * by half a row, so the popup opens to the left of the point. Example: p = (900, 400), form at
     * (100, 50) and itemHeight 30 give (900 - 380 - 10 - 100, 400 - 50 + 15) = (410, 365).
     * getLocationOnScreen needs the form to be showing.
     */
    private Point computeLocationBasedOn(Point p) {
        popPoint = new Point();
        popPoint.setLocation(p.getX() - JaSongItemMenu.WINDOW_WIDTH - 10 - Main.jaMainForm.getLocationOnScreen().x,
                p.getY() - Main.jaMainForm.getLocationOnScreen().y + (JaTheme.itemHeight / 2));
        return popPoint;
    }

    private static Dimension computeDimension() {
        // Six rows plus 10 pixels, at the fixed menu width.
        return new Dimension(JaSongItemMenu.WINDOW_WIDTH, (JaTheme.itemHeight * 6) + 10);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e != null) {
            if (e.getSource() instanceof JMenuItem) {
                String title = ((JMenuItem) e.getSource()).getName();
                if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[493]))) { // Clear Selection
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[462]))) { // Move Selection Here
                    // The selected items, or this row alone if nothing is selected, are moved to
                    // indices 0, 1, 2 in selection order and stay selected. Indices are then
                    // rebuilt and the queue is mirrored.
                    ArrayList<JaSongItem> sels = Main.jaRoomInstances.get(Main.currentRoomId).playList.getSelectedItems();
                    if (sels == null || sels.size() == 0) {
                        sels = new ArrayList<JaSongItem>();
                        sels.add(jsi);
                    }
                    int idx = 0;
                    for (JaSongItem item : sels) {
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.moveItemTo(idx, item);
                        item.setSelected(true);
                        idx++;
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[481]))) { // Delete Selection (From Queue)
                    // With at most one item selected, only this row is removed. With more, a
                    // dialog asks: answer 1 removes this row and the whole selection, and any
                    // other answer removes only this row.
                    ArrayList<JaSongItem> sels = Main.jaRoomInstances.get(Main.currentRoomId).playList.getSelectedItems();
                    System.err.println("DELETE FROM PQ: sels=" + (sels == null ? "null" : sels.size()) + " jsi=" + jsi.getTitle());
                    if (sels == null || sels.size() <= 1) {
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(jsi);
                    } else {
                        int answer = JaMessage.showMessage(Main.jaMainForm, 1, Translator.TranslateString(PhrasesConstants.PHRASES[601]));
                        if (answer == 1) {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(jsi);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.removeSelectedSongs();
                        } else {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(jsi);
                        }
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[435]))) { //Delete (Hard Disk)
                    // Deletion from disk runs only if the room allows it; otherwise the user gets
                    // a notification.
                    if (Main.jaRoomInstances.get(Main.currentRoomId).canUserDelete()) {
                        ArrayList<JaSongItem> selsDel = Main.jaRoomInstances.get(Main.currentRoomId).playList.getSelectedItems();
                        boolean deleteAll = false;
                        // The dialog appears only when more than one item is selected. Without it,
                        // or if the user declines, only this row is deleted.
                        if (selsDel != null && selsDel.size() > 1) {
                            int answerDel = JaMessage.showMessage(Main.jaMainForm, 1, Translator.TranslateString(PhrasesConstants.PHRASES[602]));
                            deleteAll = (answerDel == 1);
                        }
                        if (deleteAll) {
                            for (JaSongItem ji : selsDel) {
                                // When a song has the same source as the queue's first item, the
                                // room is fully stopped before the file is deleted and forced to
                                // skip afterwards. Other songs are deleted directly. Reading item
                                // 0 expects the queue to hold at least one item.
                                if (ji.getSoundSource().equals(((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().get(0)).getSoundSource())) {
                                    Main.jaRoomInstances.get(Main.currentRoomId).customFullStop(true, "Delete song pending...");
                                    Main.deleteSoundSource(ji, false, "ItemMenu bulk delete from PQ.");
                                    Main.jaRoomInstances.get(Main.currentRoomId).forceSkip();
                                } else {
                                    Main.deleteSoundSource(ji, false, "ItemMenu bulk delete from PQ.");
                                }
                            }
                        } else {
                            if (jsi.getSoundSource().equals(((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().get(0)).getSoundSource())) {
                                Main.jaRoomInstances.get(Main.currentRoomId).customFullStop(true, "Delete song pending...");
                                Main.deleteSoundSource(jsi, false, "ItemMenu from Playing Queue.");
                                Main.jaRoomInstances.get(Main.currentRoomId).forceSkip();
                            } else {
                                // Only this path passes true as the second argument to
                                // deleteSoundSource; every other delete here passes false.
                                Main.deleteSoundSource(jsi, true, "ItemMenu from Playing Queue.");
                            }
                        }
                        Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                    } else {
                        Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[111])); // Cannot delete.
                    }
                } else if (title.equals(Translator.TranslateString(PhrasesConstants.PHRASES[45]))) { // More (Like this Artist)...
                    // The artist is the text before the first " - " in the title, or else the
                    // whole title: "Artist - Song" gives "Artist".
                    String artist = jsi.getTitle();
                    if (artist.contains(" - ")) {
                        artist = artist.substring(0, artist.indexOf(" - "));
                    }
                    Main.jaMainForm.searchArtistFromSongInfoClick(artist);
                } else { //Probably one of the playlists (but could be something else!)
                    // The file is the playlist title plus ".bpl", inside Main.PLAYLISTS_FOLDER.
                    title = title + ".bpl";
                    title = Main.PLAYLISTS_FOLDER + File.separator + title;
                    File pllfile = new File(title);
                    SoundSource f = new SoundSource(pllfile, null);
                    ArrayList<SoundSource> fls = new ArrayList<SoundSource>();
                    ArrayList<JaSongItem> itms = Main.jaRoomInstances.get(Main.currentRoomId).playList.getSelectedItems();
                    // Adds the selected songs, or this row's song if nothing is selected, and then
                    // clears the selection.
                    if (itms.size() > 0) {
                        for (JaSongItem jss : itms) {
                            fls.add(jss.getSoundSource());
                        }
                    } else {
                        fls.add(jsi.getSoundSource());
                    }
                    Main.addSongsToTarget(fls, f);
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                }
            }
        }
        // Reached on every path, including a null event or a source that is not a menu item, so
        // the popup always closes.
        this.setVisible(false);
    }
}
