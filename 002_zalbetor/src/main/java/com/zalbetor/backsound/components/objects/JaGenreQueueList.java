/*
 * Vertical split pane that shows a room's genre folders and playlists. Selected items sit in the
 * top list and unselected ones in the bottom list. The divider moves so the top list shows up to a
 * capped number of rows. startProcessing rebuilds both lists from Main.musicData using the room's
 * display settings. propertyChange reacts when an item in either list is toggled: it records the
 * choice in the music data, moves the item to the other list, resizes the split and restarts the
 * room's library processing. checkForChangingGenres refreshes or adds the folder entry when a song
 * file appears in a genre directory.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class JaGenreQueueList
        extends JSplitPane
        implements PropertyChangeListener
{

    /**
     * Row cap for the top list, recomputed by computeMaxSelection from the genre-image and DJ-mode
     * settings; 4 is only the starting value.
     */
    private int MAX_SEL_ITEMS = 4;

    private JaSongList selGenres;
    private JaSongList unselGenres;

    private JScrollPane holderSel;
    private JScrollPane holderUnsel;

    /**
     * The room whose genres this pane shows; room settings are looked up in Main.appConfig by its
     * ID.
     */
    private final JaRoomInstance _room;

    @SuppressWarnings("PackageVisibleField")
    public byte toRefreshAlsoOnRemote = -1;

    public JaGenreQueueList(JaRoomInstance jri)
    {
        _room = jri;
        createContent();
    }

    private void createContent()
    {
        // The int overload is used here, which does not reach the Dimension override below; that
        // override would need the child lists, which do not exist yet.
        setSize(200, MAX_SEL_ITEMS * JaTheme.itemHeight);

        selGenres = new JaSongList(1, _room);
        unselGenres = new JaSongList(1, _room);
        selGenres.setName("SELECTED_GENRES");
        unselGenres.setName("UNSELECTED_GENRES");

        selGenres.addPropertyChangeListener(this);
        unselGenres.addPropertyChangeListener(this);

        holderSel = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        holderSel.setBorder(null);
        JScrollBar sb2 = new JScrollBar(java.awt.Adjustable.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(java.awt.Adjustable.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        // The selected list scrolls ten rows per unit step, the unselected list one row.
        sb2.setUnitIncrement(JaTheme.itemHeight * 10);
        holderSel.setVerticalScrollBar(sb2);

        holderUnsel = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        holderUnsel.setBorder(null);
        JScrollBar sb1 = new JScrollBar(java.awt.Adjustable.VERTICAL);
        sb1.setSize(JaTheme.itemHeight, 100);
        sb1.setPreferredSize(sb1.getSize());
        sb1.setUI(new JaScrollBarUI(java.awt.Adjustable.VERTICAL));
        sb1.setOpaque(false);
        sb1.setBorder(null);
        sb1.setUnitIncrement(JaTheme.itemHeight);
        holderUnsel.setVerticalScrollBar(sb1);

        holderUnsel.setOpaque(false);
        holderUnsel.getViewport().setOpaque(false);

        setOrientation(VERTICAL_SPLIT);
        setTopComponent(holderSel);
        setBottomComponent(holderUnsel);
        setDividerSize(0);

        holderSel.setViewportView(selGenres);
        holderUnsel.setViewportView(unselGenres);

        // The first divider position comes from the selection count in the room's genre list, at
        // itemHeight + 6 per row, the same row height that startProcessing uses when images are
        // off.
        int dd = _room.genreList.getSelectedItems().size();
        setDividerLocation(dd * (JaTheme.itemHeight + 6));
    }

    /**
     * Sets the cap to 8 rows for plain text without DJ mode, 3 for text with DJ mode or images
     * without DJ mode, and 1 for images with DJ mode. It keeps the old value when there is no
     * room.
     */
    private void computeMaxSelection()
    {
        if (_room != null)
        {
            if (!_room.isShowGenreImages())
            {
                if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode())
                {
                    MAX_SEL_ITEMS = 8;
                } else
                {
                    MAX_SEL_ITEMS = 3;
                }
            } else
            {
                if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode())
                {
                    MAX_SEL_ITEMS = 3;
                } else
                {
                    MAX_SEL_ITEMS = 1;
                }
            }
        }
    }

    /**
     * Does not set border! At all!
     *
     * @param b
     */
    @Override
    public void setBorder(Border b)
    {
    }

    /**
     * The divider position sets how tall the top list is. With cell height 30 and a cap of 8: 2
     * selected items give 60, 10 give 8*30 + 15 = 255, and none give 1, which collapses the top
     * list.
     */
    public void refreshSelectedGenreListHeight()
    {
        int d;

        // The cap is recomputed on every call, so changes to image or DJ settings take effect at
        // the next resize.
        computeMaxSelection();

        if (selGenres.getItems().size() <= MAX_SEL_ITEMS && selGenres.getItems().size() >= 1)
        {
            d = selGenres.getItems().size() * selGenres.getFixedCellHeight();
        } else if (selGenres.getItems().size() < 1)
        {
            d = 1;
        } else
        {
            d = (MAX_SEL_ITEMS * selGenres.getFixedCellHeight()) + (selGenres.getFixedCellHeight() / 2);
        }

        setDividerLocation(d);
    }

    public ArrayList<JaSongItem> getSelectedItems()
    {
        return selGenres.getItems();
    }

    public int getFixedCellHeight()
    {
        return selGenres.getFixedCellHeight();
    }

    public boolean checkDropTarget(Point p)
    {
        if (!selGenres.checkDropTarget(p))
        {
            return unselGenres.checkDropTarget(p);
        } else
        {
            return true;
        }
    }

    /**
     * A non-null argument only acts as a flag: each list gets its own scroll holder, not the pane
     * that was passed in.
     */
    public void setLoading(boolean st, JScrollPane sl)
    {
        if (sl != null)
        {
            selGenres.setLoading(st, holderSel);
            unselGenres.setLoading(st, holderUnsel);
        } else
        {
            selGenres.setLoading(st, null);
            unselGenres.setLoading(st, null);
        }
    }

    public boolean isLoading()
    {
        return selGenres.isLoading() || unselGenres.isLoading();
    }

    public boolean contains(JaSongItem jsi)
    {
        return selGenres.contains(jsi) || unselGenres.contains(jsi);
    }

    public void removeItem(JaSongItem jsi)
    {
        selGenres.removeItem(jsi);
        unselGenres.removeItem(jsi);
    }

    /**
     * Rebuilds both lists from scratch. The order is: set the row height, choose the mode, fire
     * GENRE_LOADING 1, clear, fill, sort, fire GENRE_LOADING 0, end loading, resize the divider,
     * then optionally notify the remote link.
     */
    public void startProcessing()
    {
        if (Main.currentRoomId >= 0)
        {
            // Rows are (itemHeight * 2) + 12 tall when genre images are on and itemHeight + 6
            // otherwise. This block uses the current room's setting, not this pane's room.
            if (Main.appConfig.getRooms().get(Main.currentRoomId).isGenreImagesOn())
            {
                selGenres.setFixedCellHeight((JaTheme.itemHeight * 2) + 12);
                unselGenres.setFixedCellHeight((JaTheme.itemHeight * 2) + 12);
            } else
            {
                selGenres.setFixedCellHeight(JaTheme.itemHeight + 6);
                unselGenres.setFixedCellHeight(JaTheme.itemHeight + 6);
            }
        }

        // do show genres / playlists
        int mode = 2;

        // 0 - Genres
        // 1 - Playlists
        // 2 - Both
        if (Main.appConfig.getRooms().get(_room.getID()).getGenrePanelShow()
                .equals(Translator.TranslateString(PhrasesConstants.PHRASES[26])))
        {
            mode = 2;
        } else if (Main.appConfig.getRooms().get(_room.getID()).getGenrePanelShow()
                .equals(Translator.TranslateString(PhrasesConstants.PHRASES[25])))
        {
            mode = 1;
        } else if (Main.appConfig.getRooms().get(_room.getID()).getGenrePanelShow()
                .equals(Translator.TranslateString(PhrasesConstants.PHRASES[24])))
        {
            mode = 0;
        }

        if (mode == 0 || mode == 2)
        {
            // With genre folders hidden, a genres-only or both setting falls back to playlists
            // only.
            if (!Main.appConfig.getRooms().get(_room.getID()).isShowGenreDirs())
            {
                mode = 1;
            }
        }

        firePropertyChange(getName(), "GENRE_LOADING", 1);

        selGenres.Clear();
        unselGenres.Clear();

        // revalidate genres in all cases, except mode "1"
        if (mode == 0 || mode == 2)
        {
            ArrayList<JaSongItem> genres = Main.musicData.getGenresList(_room.getID());
            if (genres != null)
            {
                // Each item goes to the top or bottom list by its own selected flag, so the music
                // data decides the split.
                for (JaSongItem jsi : genres)
                {
                    if (jsi.isSelected())
                    {
                        selGenres.addItem(jsi, true);
                    } else
                    {
                        unselGenres.addItem(jsi, true);
                    }
                }
            }

        }

        // revalidate playlists in all cases, except mode "0"
        if (mode == 1 || mode == 2)
        {
            ArrayList<JaSongItem> playlists = Main.musicData.getPlaylistsList(_room.getID());
            if (playlists != null)
            {
                for (JaSongItem jsi : playlists)
                {
                    if (jsi.isSelected())
                    {
                        selGenres.addItem(jsi, true);
                    } else
                    {
                        unselGenres.addItem(jsi, true);
                    }
                }
            }
        }

        selGenres.Sort();
        unselGenres.Sort();

        firePropertyChange(getName(), "GENRE_LOADING", 0);
        // Loading ends without a scroll holder unless this room is the current one and the main
        // form and its genre holder exist.
        if (Main.currentRoomId < 0)
        {
            setLoading(false, null);
        } else if (Main.currentRoomId != _room.getID())
        {
            setLoading(false, null);
        } else if (Main.jaMainForm == null)
        {
            setLoading(false, null);
        } else if (Main.jaMainForm.getPlayingQueueGenreHolder() == null)
        {
            setLoading(false, null);
        } else
        {
            setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
        }

        refreshSelectedGenreListHeight();

        if (toRefreshAlsoOnRemote != -1 && Main.remote != null)
        {
            Main.remote.sendGP(_room, 1);
        }
    }

    /**
     * Handles events from the two child lists, identified by their names. A JaSongItem as the old
     * value means an item was toggled. A "GENRE_LOADING" old value with new value 0 means loading
     * has finished.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt != null)
        {
            if (evt.getPropertyName().equals(selGenres.getName()) || evt.getPropertyName().equals(unselGenres.getName()))
            {
                if (evt.getOldValue() instanceof JaSongItem)
                {
                    JaSongItem jsi = (JaSongItem) evt.getOldValue();

                    if (jsi != null)
                    {
                        // case is playlist
                        if (jsi.isItemPlaylist())
                        {
                            // The item's flag already holds its new state, so a selected item is
                            // recorded in the music data and moved to the top list, and a
                            // deselected one goes the other way.
                            if (jsi.isSelected())
                            {
                                Main.musicData.selectGenre(_room.getID(), jsi.getSoundSource().asFile(), false, "JaGenreQueueList 1");

                                selGenres.addItem(jsi, true);
                                unselGenres.removeItem(jsi);
                            } else
                            {
                                Main.musicData.deselectGenre(_room.getID(), jsi.getSoundSource().asFile(), "JaGenreQueueList 2");

                                unselGenres.addItem(jsi, true);
                                selGenres.removeItem(jsi);
                            }
                        } // case is genre (genre folder)
                        else
                        {
                            if (jsi.isSelected())
                            {
                                Main.musicData.selectGenre(_room.getID(), jsi.getSoundSource().asFile(), false, "JaGenreQueueList 3");
                                selGenres.addItem(jsi, true);
                                unselGenres.removeItem(jsi);
                            } else
                            {
                                Main.musicData.deselectGenre(_room.getID(), jsi.getSoundSource().asFile(), "JaGenreQueueList 4");
                                unselGenres.addItem(jsi, true);
                                selGenres.removeItem(jsi);
                            }
                        }

                        // After the move, the divider is resized and the room's library view is
                        // rebuilt for the new genre set.
                        refreshSelectedGenreListHeight();
                        _room.libraryList.startProcessing("JaGenreQueueList.propertyChange 1");

                        // When nothing is selected in the room's genre list, the playlist is
                        // emptied unless DJ mode is on, and didAutoPlayed is reset on the current
                        // room.
                        if (_room.genreList.getSelectedItems().size() < 1)
                        {
                            if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode())
                            {
                                _room.playList.clear();
                            }
                            Main.jaRoomInstances.get(Main.currentRoomId).didAutoPlayed = false;
                        }
                    }
                } else if (evt.getOldValue() instanceof String && evt.getOldValue().toString().equals("GENRE_LOADING") && (int) evt.getNewValue() == 0)
                {
                    _room.libraryList.startProcessing("JaGenreQueueList.propertyChange 2");
                }
            }
        }
    }

    @Override
    public void setSize(Dimension d)
    {
        super.setSize(d);
        refreshSelectedGenreListHeight();
    }

    /**
     * Checks into existing genres if file coresponds, and does a
     * recountFilesInGenre if so.
     *
     * @param f
     */
    public void recountFilesInGenreForSong(File f)
    {
        selGenres.recountFilesInGenreForSong(f);
        unselGenres.recountFilesInGenreForSong(f);
    }

    /**
     * Called for a changed song file: it finds the genre entry for the file's parent folder, first
     * in the selected list and then in the unselected list, re-reads that entry's size and
     * redraws. If neither list has the folder, it adds the matching genre from the music data to
     * the unselected list.
     */
    public void checkForChangingGenres(File file)
    {
        if (!_room.isGenreShowingGenres())
        {
            return;
        }

        // check for bpl file
        if (file == null || !file.exists() || file.getName().toUpperCase().contains(".bpl".toUpperCase()))
        {
            return;
        }

        File parent = file.getParentFile();

        if (!(parent != null && parent.isDirectory()))
        {
            return;
        }

        boolean exists = false;

        for (JaSongItem itm : selGenres.getItems())
        {
            if (itm == null || itm.getSoundSource().asFile() == null)
            {
                continue;
            }

            if (itm.getSoundSource().asFile().equals(parent))
            {
                itm.reReadGenreSize();
                if (Main.currentRoomId >= 0 && Main.currentRoomId == _room.getID()
                        && Main.jaMainForm != null && Main.jaMainForm.getPlayingQueueGenreHolder() != null)
                {
                    setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                }
                exists = true;
                // Only a selected genre fires the loading-finished event, so only changes that
                // affect the current selection trigger the library rebuild.
                if (itm.isSelected())
                {
                    firePropertyChange(getName(), "GENRE_LOADING", 0);
                }
                break;
            }
        }

        if (!exists)
        {
            for (JaSongItem itm : unselGenres.getItems())
            {
                if (itm == null || itm.getSoundSource().asFile() == null)
                {
                    continue;
                }

                if (itm.getSoundSource().asFile().equals(parent))
                {
                    itm.reReadGenreSize();
                    if (Main.currentRoomId >= 0 && Main.currentRoomId == _room.getID()
                            && Main.jaMainForm != null && Main.jaMainForm.getPlayingQueueGenreHolder() != null)
                    {
                        setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                    }
                    exists = true;
                    if (itm.isSelected())
                    {
                        firePropertyChange(getName(), "GENRE_LOADING", 0);
                    }
                    break;
                }
            }

            if (!exists)
            {
                ArrayList<JaSongItem> items;
                JaSongItem itm;
                items = Main.musicData.getGenresList(_room.getID());
                if (items == null)
                {
                    return;
                }

                for (Iterator<JaSongItem> iterator = items.iterator();
                        iterator.hasNext();)
                {
                    itm = iterator.next();

                    if (itm.getSoundSource().asFile() == null)
                    {
                        continue;
                    }

                    // A folder just found in the music data starts out unselected, and the list is
                    // re-sorted to place it.
                    if (itm.getSoundSource().asFile().equals(parent))
                    {
                        unselGenres.addItem(itm, true);
                        unselGenres.Sort();
                        if (Main.currentRoomId >= 0 && Main.currentRoomId == _room.getID()
                                && Main.jaMainForm != null && Main.jaMainForm.getPlayingQueueGenreHolder() != null)
                        {
                            setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                        }
                        break;
                    }
                }
            }
        }
    }

    public void processGenresDirectly()
    {
        startProcessing();
    }

    /**
     * Sets the flag on both child lists, not the field on this pane that startProcessing checks.
     */
    public void setToRefreshAlsoOnRemote(byte b)
    {
        selGenres.toRefreshAlsoOnRemote = b;
        unselGenres.toRefreshAlsoOnRemote = b;
    }

    /**
     * Returns a new list with the selected items first, then the unselected ones, so its indexes
     * span both lists.
     */
    public ArrayList<JaSongItem> getItems()
    {
        ArrayList<JaSongItem> rez = new ArrayList<>();

        rez.addAll(selGenres.getItems());
        rez.addAll(unselGenres.getItems());

        return rez;
    }

    public void trimToSize()
    {
        selGenres.getItems().trimToSize();
        unselGenres.getItems().trimToSize();
    }

    /**
     * The index counts across getItems, selected first. With 3 selected and 5 unselected, i = 4 is
     * the second unselected item. An out-of-range index does nothing.
     */
    public void removeItemAtIndex(int i)
    {
        ArrayList<JaSongItem> items;

        items = getItems();

        if (i >= 0 && i < items.size())
        {
            JaSongItem jsi = items.get(i);

            // The list is chosen from the item's selected flag, so an item whose flag disagrees
            // with the list it sits in is not removed.
            if (jsi.isSelected())
            {
                selGenres.removeItem(jsi);
            } else
            {
                unselGenres.removeItem(jsi);
            }
        }
    }
}
