/*
 * Shows song-related rows in a Swing list whose layout and click zones depend on an integer item
 * type, and turns clicks at fixed pixel areas inside each row into actions such as rating,
 * queuing, loading to the cue player, deleting or opening a menu. The items live in a
 * JaSongListModel, and most public methods forward to it after a null check. Loading goes through
 * startProcessing and run, which pick the genre/playlist, library or playing-queue loader by item
 * type; each loader fires a "..._LOADING" property change with 0 at the end, and the genre and
 * library loaders also fire 1 at the start. Dragging starts when a 600 ms Swing Timer sets
 * isDragging; later drag events report drop targets to the room, and the next click release hands
 * the screen location to Main.directDragRaised.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.DownloadListener;
import com.zalbetor.backsound.components.objects.JaPlayingQueueList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.JaSongItemMenu;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Implements ActionListener so that the drag timer can call actionPerformed on this list, which is
 * what switches a held mouse drag into a real drag.
 */
public class JaSongList extends JList implements ActionListener {

    /** Item type of the genre and/or playlist list. */
    public static final int LOAD_GENRES = 1;
    /**
     * Holds every item shown; the item type passed to the constructor is stored here, and
     * getItemType reads it back from this model.
     */
    private final JaSongListModel jlm;
    private final JaSongItemRenderer jcr;
    /**
     * Last click point, recorded by checkMouseKeys before the hit test.
     */
    private Point mouseXY;
    /**
     * Set and cleared only through setLoading; read through isLoading.
     */
    private boolean loading = false;
    private Thread runner;
    private final JaRoomInstance roomClass;
    /**
     * Becomes true when the drag timer fires, and is cleared by the next single or double click
     * release, which ends the drag.
     */
    private boolean isDragging = false;
    /**
     * True while a drag begun by startDragFromTouch is active; reset to false when a release ends
     * the drag.
     */
    private boolean singlePull;
    /**
     * Created lazily on the first drag event and stopped by each click release, so a drag cannot
     * start after the button is let go.
     */
    private Timer dragTimer;
    /**
     * At most one item menu is kept; popPlaylistQueueItemMenu hides the previous one before
     * creating the next.
     */
    private JaSongItemMenu jsiMenu;
    /**
     * Index of the row currently flagged as a drop target, or -1 when none is flagged; lets
     * clearDropTargets skip work when nothing is flagged.
     */
    private int lastDropTarget = -1;
    /**
     * Set from outside through setDragStartIndex; mouseDragged only starts a drag when this index
     * is inside the item list and that item is selected.
     */
    private int dragStartIndex = -1;
    private ClickListener clickListener;
    private String caller;
    /**
     * Guard used by startProcessing so that a second load request made while one is running is
     * dropped, not queued; run clears it after the loader returns.
     */
    private boolean isProcessing = false;
    /** Byte telling whether to refresh remote clients too. */
    public byte toRefreshAlsoOnRemote = -1;
    /**
     * Constructs a <code>JaSongList</code> of the given item type for the given room.
     * @param itemType the type of this <code>JaSongList</code>.
     * @param rc the <code>JaRoomInstance</code> where this list belongs to.
     */
    public JaSongList(int itemType, JaRoomInstance rc) {
        singlePull = false;
        this.roomClass = rc;
        setBorder(null);
        // Row height starts at one theme item height; the type checks below enlarge it or switch
        // it off.
        int hgt = JaTheme.itemHeight;
        setBackground(JaTheme.panelBackgroundColor);
        setOpaque(true);
        setFixedCellHeight(hgt);
        // Genre/playlist rows are two item heights plus 12 px, e.g. itemHeight 20 gives 52 px
        // rows.
        if(itemType == LOAD_GENRES) {
            hgt = JaTheme.itemHeight * 2 + 12;
            setFixedCellHeight(hgt);
        }
        // Type 2 rows are 6 px taller than one item height, e.g. 20 gives 26 px.
        if (itemType == 2) {
            hgt = hgt + 6;
            setFixedCellHeight(hgt);
        }
        // A fixed cell height of -1 makes JList ask the renderer for each row's own height;
        // checkMouseKeys therefore uses itemHeight + 6 as the row step for this type.
        if (itemType == 3) {
            hgt = hgt + 6;
            setFixedCellHeight(-1);
        }
        // The model gets the item type so that type-specific behaviour such as hover highlights
        // can be decided inside it.
        jlm = new JaSongListModel(itemType);
        jcr = new JaSongItemRenderer();
        setCellRenderer(jcr);
        setModel(jlm);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        // Overrides the panel colour set above, so itemBackgroundColor is the background that
        // remains.
        setBackground(JaTheme.itemBackgroundColor);
        // The callbacks act only when the listener's recorded working button is the left button;
        // other buttons are ignored here.
        clickListener = new ClickListener(300) {
            @Override
            public void singleClick(MouseEvent e) {
                if (clickListener.getWorkingButtonState() == MouseEvent.BUTTON1) {
                    if (Main.jaMainForm != null) {
                        // Hides the drag icon drawn on the main form's glass pane, whatever
                        // happened during the press.
                        Main.jaMainForm.glassPane.setVisible(false);
                    }
                    // Stopping the timer here keeps a pending drag from starting after the button
                    // has been released.
                    if (dragTimer != null) {
                        dragTimer.stop();
                    }
                    // A release after the timer has fired ends the drag: flags are cleared first,
                    // then the screen location is handed on as the drop point.
                    if (isDragging) {
                        isDragging = false;
                        singlePull = false;
                        processDragging(e.getLocationOnScreen());
                    } else {
                        System.out.println("singleClick - checkMouseKeys x=" + e.getX() + " y=" + e.getY());
                        // No drag was active, so the release is handled as an ordinary single
                        // click on whatever zone of the row was hit.
                        checkMouseKeys(e, 1);
                    }
                }
                // Resetting to NOBUTTON lets mouseMoved resume updating tooltips, since it only
                // does so when no button is recorded.
                clickListener.setWorkingButtonState(MouseEvent.NOBUTTON);
            }

            @Override
            public void doubleClick(MouseEvent e) {
                if (clickListener.getWorkingButtonState() == MouseEvent.BUTTON1) {
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.glassPane.setVisible(false);
                    }
                    // Any drag in progress is cancelled outright on a double click, and the timer
                    // is stopped so it cannot restart it.
                    isDragging = false;
                    if (dragTimer != null) {
                        dragTimer.stop();
                    }
                    if (isDragging) {
                        isDragging = false;
                        singlePull = false;
                        processDragging(e.getLocationOnScreen());
                    } else {
                        // Only the playing-queue type reacts to double clicks here; every other
                        // type ignores them.
                        if (getItemType() == 3) {
                            checkMouseKeys(e, 2);
                        }
                            
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the list removes the hover highlight that checkToolTips places on queue
                // rows.
                checkHighlights();
            }
            
        };
        addMouseListener(clickListener);
        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                // drag only in the playing queue, starting from a selected item
                if (getItemType() == 3 && getSelectedItems().size() > 0 
                        && dragStartIndex >= 0 && dragStartIndex < getItems().size() 
                        && getItems().get(dragStartIndex).isSelected()) {
                    // Starts or restarts the drag timer before the drag begins, and once dragging
                    // reports the pointer to the room as a possible drop target.
                    checkDragging(e);
                    if (Main.jaMainForm != null && isDragging) {
                        if (JaTheme.QUEUE_ICON != null) {
                            Main.jaMainForm.glassPane.setImage(JaTheme.QUEUE_ICON);
                        }
                        Main.jaMainForm.glassPane.setVisible(true);
                        // The drag icon is drawn 20 px left of and above the pointer in screen
                        // coordinates so the pointer does not cover it.
                        Point p = e.getLocationOnScreen();
                        p.x = p.x - 20;
                        p.y = p.y - 20;
                        Main.jaMainForm.glassPane.setPoint(p);
                        Main.jaMainForm.glassPane.repaint();
                    }
                }
            }

            public void mouseMoved(MouseEvent e) {
                // Tooltips and hover highlights are only updated while no button is held, so they
                // do not flicker during a press or drag.
                if (clickListener.getWorkingButtonState() == MouseEvent.NOBUTTON) {
                    checkToolTips(e.getPoint());
                }
            }
        });
        
    }
    
    /**
     * Only the queue type keeps hover highlights, so other types skip the clear and the repaint.
     */
    private void checkHighlights() {
        if (jlm.getItemType() == 3) {
            jlm.clearHighlights();
            repaint();
        }
    }
    
    /**
     * With no tooltip text a fixed point is returned; otherwise the shared helper places the
     * tooltip relative to the event.
     */
    @Override
    public Point getToolTipLocation(MouseEvent e) {
        if (getToolTipText() == null || getToolTipText().isEmpty()) {
            return new Point(0, 0);
        } else {
            return JaUtils.getToolTipLocation(e, this);
        }
    }
    
    /**
     * Picks the tooltip text for the zone under the pointer; the text is cleared first so areas
     * without their own text show no tooltip.
     */
    private void checkToolTips(Point p) {
        setToolTipText("");
        int index = locationToIndex(p);
        // locationToIndex returns the nearest row even for points below the last one, so a point
        // outside that row's bounds is treated as no row.
        if (index != -1 && !getCellBounds(index, index).contains(p)) {
            index = -1;
        }
        if (index != -1) {
            // The queue highlight follows the pointer; it is created only when the row under the
            // pointer is not already highlighted.
            if (jlm.getItemType() == 3 && !jlm.getItems().get(index).isHighlighted()) {
                jlm.createHighlightForIndex(index);
            }
            int dec = getFixedCellHeight();
            switch(jlm.getItemType()) {
                case 1:
                    // In the top band of a genre row, the second square from the right edge gets
                    // the show-more or edit text; e.g. width 300 and itemHeight 20 give x 260 to
                    // 280 here and 276 to 296 for the delete text, with the overlap 276 to 280
                    // taken by this first test.
                    if (p.getY() >= ((dec * index) + 1) && p.getY() <= ((dec * index) + 1) + JaTheme.itemHeight && 
                            p.getX() >= getWidth() - (JaTheme.itemHeight * 2) && 
                            p.getX() <= getWidth() - JaTheme.itemHeight) {
                        if (Main.jaMainForm != null) {
                            JaSongItem it = jlm.getItems().get(index);
                            if (!it.isItemPlaylist()) setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[451]));
                            else setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[457]));
                        }
                    } else if (p.getY() >= ((dec * index) + 1) && p.getY() <= ((dec * index) + 1) + JaTheme.itemHeight && 
                            p.getX() >= getWidth() - JaTheme.itemHeight - 4 && p.getX() <= getWidth() - 4) {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[109]));
                    }
                    break;
                // The left square, from x 5 to one row height, is the rating area; anywhere else
                // in the row shows the item's title.
                case 2:
                    if (p.getX() >= 5 && p.getX() <= dec && p.getY() >= (dec * index) + 1 && 
                            p.getY() <= (dec * (index + 1)) - 1) {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[450]));
                    } else setToolTipText(jlm.getItems().get(index).getTitle());
                    break;
                case 3:
                    if (p.getY() >= (dec * index) + 1 && p.getY() <= (dec * (index + 1)) - 1) {
                        if (p.getX() >= dec && p.getX() <= dec * 2 - 16) {
                            setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[450]));
                        } else if (p.getX() < getWidth() - 3 && p.getX() > getWidth() - JaTheme.itemHeight) {
                            setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[449]));
                        } else {
                            setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[455]));
                        }
                    }
                    break;
                case 4:
                    if (p.getX() >= 5 && p.getX() <= dec && p.getY() >= (dec * index) + 1 && 
                            p.getY() <= (dec * (index + 1)) - 1) {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[450]));
                    } else {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[454]));
                    } 
                    break;
                // Type 5 row zones from left to right are play now, rating and, at the right edge,
                // the menu; the play-now square deliberately sets no text.
                case 5:
                    if (p.getX() >= dec + 2 && p.getX() <= (dec * 2) - 7 && p.getY() >= (dec * index) + 1 && 
                            p.getY() <= (dec*(index+1)) - 1) {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[450]));
                    } else if (p.getX() >= 2 && p.getX() <= dec && p.getY() >= (dec * index) + 1 && 
                            p.getY() <= (dec*(index+1)) - 1) { 
                        // play now area: no tooltip
                    } else if (p.getX() >= getWidth() - dec && p.getX() <= getWidth() - 5 && p.getY() >= (dec * index) + 1 &&
                            p.getY() <= (dec * (index + 1)) - 1) {
                        setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[449]));
                    }
                    break;
            } // switch
        
        } // index
    }

    /**
     * Hit-tests a click against the zones of the row it landed on; a zone that handles the click
     * sets ratedPressed, and only when none did is the row's selection changed and a property
     * change fired with the click count.
     */
    private void checkMouseKeys(MouseEvent e, int clks) {
        System.out.println("checkMouseKeys clks=" + clks + " x=" + e.getX() + " y=" + e.getY() + " itemType=" + jlm.getItemType());
        int clicks = clks;
        mouseXY = e.getPoint();
        int index = locationToIndex(e.getPoint());
        // Same nearest-row correction as for tooltips, so clicks in the empty area below the last
        // row do nothing.
        if (index != -1 && !getCellBounds(index, index).contains(mouseXY)) {
            index = -1;
        }
        if (index != -1) {
            JaSongItem it = jlm.getItems().get(index);
            // A null entry in the model is not acted on; the list is only repainted.
            if (it == null) {
                repaint();
                return;
            }
            boolean ratedPressed = false;
            int dec = getFixedCellHeight();
            // Queue rows have no fixed height, so the row step is taken as itemHeight + 6,
            // matching the constructor's type-3 height; e.g. itemHeight 20 gives 26, so index 2
            // covers y 53 to 77.
            if (jlm.getItemType() == 3 && index >= 0) {
                // the queue list has variable cell height, so use the item height
                dec = JaTheme.itemHeight + 6;
            }
            switch(jlm.getItemType()) {
                case 1:
                    // Same zones as the type-1 tooltips: the second square from the right opens
                    // more of a genre, or the editor for a playlist file.
                    if (e.getY() >= ((dec*index) + 1) && e.getY() <= ((dec*index) + 1) + JaTheme.itemHeight && 
                            e.getX() >= getWidth() - (JaTheme.itemHeight * 2) && e.getX() <= getWidth() - JaTheme.itemHeight) {
                        // show more of the genre or edit the playlist
                        if(Main.jaMainForm!=null){
                            if (!it.isItemPlaylist()) {
                                Main.jaMainForm.showMoreOfGenre(it.getTitle());
                            } else {
                                Main.jaMainForm.openPlaylistEditorForPlaylistFile(it.getSoundSource().asFile());
                            }
                        }
                        ratedPressed = true;
                    } else if (e.getY() >= ((dec*index) + 1) && e.getY() <= ((dec*index) + 1) + JaTheme.itemHeight && 
                            e.getX() >= getWidth() - JaTheme.itemHeight - 4 && e.getX() <= getWidth() - 4) {
                        // delete genre
                        if(Main.jaMainForm != null) {
                            // Deletion is only allowed when the currently shown room permits it;
                            // otherwise a notification is shown instead.
                            if (Main.jaRoomInstances.get(Main.currentRoomId).canUserDelete()) {
                                File pll = it.getSoundSource().asFile();
                                if (pll != null) {
                                    // Starting from 1 means a playlist not used by any schedule is
                                    // deleted without asking; a used one needs a positive answer
                                    // from the confirmation message.
                                    int val = 1;
                                    boolean playlistIsUsed = Main.appConfig.isPlaylistUsedInSchedules(pll.getName());
                                    if (playlistIsUsed) {
                                        val = JaMessage.showMessage(null, 1, Translator.TranslateString(PhrasesConstants.PHRASES[540]));
                                    }
                                    if (val > 0) {
                                        // The order matters: schedule references are removed and
                                        // the configuration is saved before the list entry is
                                        // deleted, and the scheduler is restarted only when it
                                        // actually referenced this playlist.
                                        Main.appConfig.removePlaylistFromSchedules(pll.getName());
                                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                                        Main.jaMainForm.deleteGenre(pll, -1);
                                        if (playlistIsUsed) Main.schedulesManager.restart();
                                    }
                                }
                            } else Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[111]));
                        }
                        ratedPressed = true;
                    }
                    break;
                case 2:
                    // The left square flips the item's rated flag and stores it for the file as 1
                    // or 0.
                    if (e.getX() >= 5 && e.getX() <= dec && e.getY() >= (dec * index) + 1 && 
                            e.getY() <= (dec * (index + 1)) - 1) {
                        // toggle rating
                        it.setRated(!it.isRated(), "JaSongList - checkMouseKeys 1");
                        Main.setFileRating(it.getSoundSource().asFile(), it.isRated() ? 1 : 0, false);
                        ratedPressed = true;
                    } else {
                        // Outside the rating square, a single click loads the song into the cue
                        // player when it is on; double clicks never load to cue.
                        if (Main.jaMainForm.isCuePlayerOn() && clicks < 2) {
                            Main.jaMainForm.loadToCue(it.getSoundSource());
                            ratedPressed = true;
                        }
                    }
                    break;
                case 3:
                    if (e.getY() >= ((dec*(index+0)) + 1) && e.getY() <= (dec*(index + 1)) - 1) {
                        // The leftmost square plays the item next: an item whose index is above 1
                        // is moved to the front of the model and reindexed, then the room skips so
                        // that this item becomes the one played.
                        if (e.getX() <= dec && e.getX() >= 0) { // move the item to the top and skip to it
                            if (it.getIndex() > 1) {
                                if (Main.jaMainForm != null) {
                                    Main.jaMainForm.cancelPendingSelection = true;
                                }
                                jlm.removeItem(it);
                                jlm.add(0, it);
                                jlm.reIndexItems();
                                Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaSongList - checkMouseKeys(1)");
                                // After a 300 ms pause on its own thread, the room's queue view is
                                // refreshed and the new order mirrored, without blocking the click
                                // handling.
                                new Thread() {
                                    public void run() {
                                        Tools.Sleep(300);
                                        roomClass.playList.invalidate();
                                        roomClass.playList.repaint();
                                        Main.musicData.playlistMirroring(roomClass);
                                    }
                                }.start();
                                                                
                            } else if(it.getIndex() == 1 || it.getIndex() == 0){
                                roomClass.SkipFromButton("JaSongList - checkMouseKeys(2)");
                            }
                            ratedPressed = true;
                        } else if (e.getX() >= dec && e.getX() <= dec * 2 - 16) {
                            // toggle rating
                            it.setRated(!it.isRated(), "JaSongList - checkMouseKeys 2");
                            Main.setFileRating(it.getSoundSource().asFile(), it.isRated() ? 1 : 0, false);
                            // When the rated song is the current room's playing source, the song
                            // information panel is told about the new rating too.
                            if (it.getSoundSource().equals(Main.jaRoomInstances.get(Main.currentRoomId).getCurrentPlayingSource()) && Main.jaMainForm != null) Main.jaMainForm.updateRatingInSongInfo(it.isRated());
                            ratedPressed = true;
                        } else if(e.getX() < getWidth() - 3 && e.getX() > getWidth() - JaTheme.itemHeight){
                            // item menu
                            if (it.getIndex() >= 0) {
                                popPlaylistQueueItemMenu(e.getLocationOnScreen(), it);
                            }
                            ratedPressed = true;
                        } else {
                            // load to CUE
                            if (Main.jaMainForm.isCuePlayerOn() && clicks < 2) {
                                Main.jaMainForm.loadToCue(it.getSoundSource().asFile());
                                ratedPressed = true;
                            }
                        }
                    }
                    break;
                // Type 4 zones are squares of one row height each, from the left: play, rating,
                // then two action squares, plus a menu square at the right edge.
                case 4:
                    if (e.getX() >= 5 && e.getX() <= dec && e.getY() >= (dec * index) + 1 && 
                            e.getY() <= (dec * (index + 1)) - 1) {
                        if (it.getSoundSource() != null) {
                            // The item is passed as the old value and a numeric code as the new
                            // value; listeners decide what code 99 means.
                            firePropertyChange(getName(), it, 99);
                        } else if (it.getJson() != null) {
                            // server search result: build the source from its path
                            JSONObject jsonSong = it.getJson();
                            if (jsonSong.has("path")) {
                                String pth = jsonSong.getString("path");
                                // A path starting with "../" has those three characters removed
                                // and is placed under a fixed server base, e.g. "../music/a b.mp3"
                                // becomes the base plus "music/a b.mp3"; spaces are then encoded
                                // as %20.
                                if (pth.indexOf("../") == 0) {
                                    pth = pth.substring(3, pth.length());
                                    pth = "http://www.media-host.example/" + pth;
                                }
                                try {
                                    // A malformed path makes the URL constructor throw; the
                                    // exception is printed and no property change is fired.
                                    URL url = new URL(pth.replace(" ", "%20"));
                                    SoundSource ss = new SoundSource(null, url);
                                    it.setSoundSource(ss);
                                    firePropertyChange(getName(), it, 99);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        ratedPressed = true;
                    } else if (e.getX() > dec && e.getX() <= dec * 2 &&
                            e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1) {
                        // toggle rating, downloading server songs first
                        if (it.getSoundSource() != null && it.getSoundSource().asFile() != null) {
                            it.setRated(!it.isRated(), "JaSongList - checkMouseKeys 3");
                            Main.setFileRating(it.getSoundSource().asFile(), it.isRated() ? 1 : 0, false);
                            ratedPressed = true;
                        } else if (it.getJson() != null) {
                            // server search result
                            it.setRated(!it.isRated(), "JaSongList - checkMouseKeys 3 server");
                            final JaSongItem itF = it;
                            // Captured after the flip, so it is the new value that the download
                            // callback stores.
                            final boolean newRating = it.isRated();
                            // The download is keyed by the result's "id" field turned into a
                            // string.
                            final DownloadItem di = new DownloadItem(it.getJson().get("id").toString(), null, false, new DownloadListener() {
                                public void downloadedFile(File fl, boolean status, boolean sendToQueue) {
                                    if (status && fl != null && fl.exists()) {
                                        Main.setFileRating(fl, newRating ? 1 : 0, false);
                                    }
                                }
                            });
                            final org.json.JSONObject jsonSong = it.getJson();
                            if (jsonSong.has("path")) {
                                String pth = jsonSong.getString("path");
                                if (pth.indexOf("../") == 0) {
                                    pth = pth.substring(3, pth.length());
                                    pth = "http://www.media-host.example/" + pth;
                                }
                                // The download URL uses the same "../" rewriting and space
                                // encoding as the play square.
                                di.setUrl(pth.replace(" ", "%20"));
                                // The part after "/music/" is placed under the local music folder
                                // with backslash separators, e.g. ".../music/Rock/a.mp3" becomes
                                // MUSIC_FOLDER\Rock\a.mp3; if the resolved path falls outside that
                                // folder, no destination is set.
                                if (pth.contains("/music/")) {
                                    pth = pth.substring(pth.indexOf("/music/") + 7);
                                    pth = Main.MUSIC_FOLDER + "/" + pth;
                                    pth = pth.replace("/", "\\");
                                    if (isInsideFolder(new File(String.valueOf(Main.MUSIC_FOLDER)), new File(pth))) {
                                        di.setDestination(pth);
                                    }
                                }
                            }
                            // In lite mode no download starts, so the flipped flag stays only on
                            // the item.
                            if (!Main.isLite()) Main.DownloadItemNow(di);
                            ratedPressed = true;
                        } else {
                            // With neither a source nor a server result, ratedPressed stays false,
                            // so the generic selection handling below still runs after this
                            // deselect.
                            it.setSelected(false);
                        }
                    } else if (e.getX() > (dec * 2) &&
                            e.getX() <= dec * 3 &&
                            e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1) {
                        // Codes 97 and 98 are only fired for items backed by a sound source or a
                        // server result.
                        if (it.getSoundSource() != null || it.getJson() != null) {
                            // json or internal search
                            firePropertyChange(getName(), it, 97);
                        }
                        ratedPressed = true;
                    } else if (e.getX() > (dec * 3) && e.getX() <= (dec * 4) &&
                            e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1) {
                        if (it.getSoundSource() != null || it.getJson() != null) {
                            // json or internal search
                            firePropertyChange(getName(), it, 98);
                        }
                        ratedPressed = true;
                    } else if(e.getX() < getWidth() - 3 && e.getX() > getWidth() - JaTheme.itemHeight && it.getSoundSource() != null && it.getSoundSource().getFile() != null){
                        ratedPressed = true;
                        firePropertyChange(getName(), it, 3);
                    }
                    break;
                case 5:
                    // With a row height of 20 the type-5 zones are: play now x 2 to 20, rating x
                    // 22 to 33, queue x 41 to 60, and the menu from width-20 to width-5.
                    if (e.getX() >= dec + 2 &&
                            e.getX() <= dec * 2 - 7 &&
                            e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1) {
                        it.setRated(!it.isRated(), "JaSongList - checkMouseKeys 4");
                        Main.setFileRating(it.getSoundSource().asFile(), it.isRated() ? 1 : 0, false);
                        ratedPressed = true;
                    } else if (e.getX() >= 2 && e.getX() <= dec &&
                            e.getY() >= (dec * index) + 1 &&
                            e.getY() <= (dec * (index + 1)) - 1) {
                        ratedPressed = true;
                        // play now
                        
                        if (Main.jaMainForm != null) {
                            // Play now takes a list, so the single item is wrapped in a new one.
                            ArrayList<JaSongItem> sz = new ArrayList<JaSongItem>();
                            sz.add(it);
                            Main.jaMainForm.addSongsToPlayNow(sz);
                        }
                        
                    } else if(e.getX() > (dec * 2) && e.getX() <= dec * 3 && e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1){
                        // queue (play next)
                        if (it.getSoundSource() != null) {
                            if (Main.jaMainForm != null) {
                                Main.jaMainForm.playNowPending = false;
                                // A fresh queue-type item is created for the same source, marked
                                // requested and selected, instead of moving the library item
                                // itself.
                                JaSongItem pqItem = new JaSongItem(it.getSoundSource(), 3, true);
                                pqItem.setRequested(true);
                                pqItem.setSelected(true);
                                // When downloaded files are moved to next,
                                // the new requested item is inserted after
                                // the last selected or requested song.
                                JaPlayingQueueList pq = Main.jaRoomInstances.get(Main.currentRoomId).playList;
                                // Scans the queue from its end down to index 1 for the last
                                // selected or requested item; e.g. size 6 with items 2 and 4
                                // requested gives insertPos 5, and with none found the new item
                                // goes to index 1.
                                if (pq.getItems().size() > 1
                                        && Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext()) {
                                    int insertPos = 1;
                                    ArrayList<JaSongItem> pqItems = pq.getItems();
                                    for (int pi = pqItems.size() - 1; pi >= 1; pi--) {
                                        if (pqItems.get(pi).isSelected() || pqItems.get(pi).isRequested()) {
                                            insertPos = pi + 1;
                                            break;
                                        }
                                    }
                                    // A position at or past the end is done as an append rather
                                    // than an insert.
                                    if (insertPos >= pqItems.size()) {
                                        pq.addItem(pqItem, false);
                                    } else {
                                        pq.addItemAt(pqItem, insertPos, false);
                                    }
                                } else {
                                    pq.addItem(pqItem, false);
                                }
                                // The queue change is mirrored for the current room and a
                                // confirmation message is shown on the header.
                                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                                Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[405]), false);
                                
                            }
                        }
                        // The library item is deselected whether or not it could be queued.
                        it.setSelected(false);
                        ratedPressed = true;
                    } else if (e.getX() >= getWidth() - dec && e.getX() <= getWidth() - 5 && 
                            e.getY() >= (dec * index) + 1 && e.getY() <= (dec * (index + 1)) - 1) {
                        ratedPressed = true;
                        firePropertyChange(getName(), it, 3);
                        
                    } else {
                        // The rest of a type-5 row loads the file into the cue player on single
                        // clicks when the cue player is on.
                        if (Main.jaMainForm.isCuePlayerOn() && clicks < 2) {
                            Main.jaMainForm.loadToCue(it.getSoundSource().asFile());
                        }
                    }
                    break;
            }
            // No zone handled the click: a single click clears the pinned selection and toggles
            // the row's selection, using multi-select toggling for type 4.
            if (!ratedPressed) {
                if (clicks < 2) {
                    jlm.setPinnedSelection(false);
                    if (getItemType() == 4) {
                        jlm.toggleMultiSelect(jlm.getItems().get(index));
                    } else {
                        jlm.getItems().get(index).setSelected(!jlm.getItems().get(index).isSelected());
                    }
                } else {
                    // A double click always selects the row; in the queue it is also moved to just
                    // after the last other selected item.
                    jlm.getItems().get(index).setSelected(true);
                    if (getItemType() == 3) {
                        // move the double-clicked item after the last other selected item
                        int insertAt = 0;
                        // insertAt ends as one past the last selected item other than the clicked
                        // one, or 0 when there is none.
                        for (int i = 0; i < jlm.getItems().size(); i++) {
                            if (jlm.getItems().get(i).isSelected() && jlm.getItems().get(i) != it) {
                                insertAt = i + 1;
                            }
                        }
                        // E.g. [A,B,C,D,E] with B and D selected and A double-clicked: insertAt is
                        // 4, becomes 3 after A's removal, giving [B,C,D,A,E].
                        if (index != insertAt) {
                            jlm.removeItem(it);
                            if (index < insertAt) insertAt--;
                            it.setSelected(true);
                            jlm.add(insertAt, it);    
                            jlm.reIndexItems();
                        }
                    }
                }
                // Genre/playlist lists are sorted again after a selection change.
                if(getItemType() == 1){
                    Sort();
                }
                // Fires with the click count, 1 or 2, as the new value and the clicked item as the
                // old value.
                firePropertyChange(getName(), it, clicks);
            }
            repaint();
        }
    }

    /**
     * Canonical paths resolve ".." segments and links before the prefix test, and the trailing
     * separator stops "/music2" from matching a base of "/music"; any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Hides and drops any menu still open before creating the one for this item.
     */
    private void popPlaylistQueueItemMenu(Point p, JaSongItem jsi) {
        if (jsiMenu != null) {
            jsiMenu.setVisible(false);
            jsiMenu = null;
        }
        jsiMenu = new JaSongItemMenu(p, jsi, false);
    }

    /**
     * Forcibly refreshes the requested item.
     * @param idx the index of the item to be refreshed.
     */
    public void forceRefreshItem(int idx) {
        if (jlm != null) {
            jlm.forceRefreshItem(idx);
        }
    }

    /**
     * Inserts a JaSongItem at the specified index.
     * @param idx the index to be inserted the item.
     * @param jli the inserted item.
     */
    public void add(int idx, JaSongItem jli) {
        if (jlm != null) {
            jlm.add(idx, jli);
        }
    }

    @Override
    public void remove(int idx) {
        if (jlm != null) {
            jlm.remove(idx);
        }
    }

    /**
     * Sorts the inner JaSongItem list.
     */
    public void Sort() {
        if (jlm != null) {
            jlm.Sort();
        }
    }

    /**
     * Sorts the inner JaSongItem list with a comparator.
     * @param c the Comparator object.
     */
    public void Sort(final Comparator<JaSongItem> c) {
        if(jlm != null){
            jlm.Sort(c);
        }
    }

    /**
     * Shuffles the inner JaSongItem list.
     */
    public void Shuffle() {
        // Shuffling only happens when the room's mustShuffleOrSort returns 0.
        if (roomClass.mustShuffleOrSort() == 0) {
            if (jlm != null) {
                jlm.Shuffle();
            }
        }
    }

    /**
     * Returns early when music data exists and reports that this room's queue must not be sorted;
     * otherwise shuffles with the same 0 check as Shuffle, using specialShuffle when more than one
     * genre is selected.
     */
    public void doubleShuffle() {
        if (Main.musicData != null && !Main.musicData.mustSortPQ(roomClass.getID())) {
            return;
        }
        if (roomClass.mustShuffleOrSort() == 0) {
            if (jlm != null) {
                if (roomClass.genreList.getSelectedItems().size() > 1) jlm.specialShuffle(roomClass);
                else jlm.Shuffle();
            }
        }
    }

    /**
     * Retrieves the inner JaSongListModel that is an extension of the model used by
     * this component, with extra features that are useful for the framework.
     * @return the inner JaSongListModel.
     */
    @Override
    public JaSongListModel getModel() {
        return jlm;
    }

    /**
     * Retrieves the currently held JaSongItem list.
     * @return the inner JaSongItem list.
     */
    public ArrayList<JaSongItem> getItems() {
        // Returns the model's own list, not a copy, so callers such as removeNonRequestedSongs
        // change the model's contents directly.
        if (jlm != null) {
            return jlm.getItems();
        } else {
            return null;
        }
    }
    
    /**
     * Only refreshes when this list's room is the current room; the holder's viewport is set to
     * this list on the event dispatch thread.
     */
    private void animateList(final JScrollPane holder) {
        if (holder == null || 
                roomClass == null || 
                Main.currentRoomId < 0 ||
                roomClass.getID() != Main.currentRoomId) {
            return;
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    holder.setViewportView(JaSongList.this);
                    holder.revalidate();
                    holder.repaint();
                }
            });
        }
    }
    
    
    /**
     * Sets the loading state.
     * @param st the needed loading state.
     * @param holder the scroll pane to refresh, or null.
     */
    public void setLoading(boolean st, final JScrollPane holder) {
        // With a null holder only the flag changes and no view is refreshed.
        loading = st;
        animateList(holder);
        
    }
    
    /**
     * Informs about the loading state.
     * @return true if loading is in progress, otherwise false.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Sets the selection for the specified index.
     * @param index the index to have its selection set or removed.
     * @param st true for selection, false for deselection.
     */
    public void setSelectionFor(int index, boolean st) {
        if (jlm != null) {
            jlm.setSelectionFor(index, st);
        }
    }

    /**
     * Clears all the current selection.
     */
    @Override
    public void clearSelection() {
        if (jlm != null) {
            jlm.clearSelection();
        }
    }

    /**
     * Retrieves multi-selected objects.
     * @return the list of multi-selected objects.
     */
    public ArrayList<JaSongItem> getMultiSelectedItems() {
        if (jlm != null) {
            return jlm.getMultiSelectedItems();
        } else {
            // Unlike getItems and getSelectedItems, which return null without a model, this
            // returns an empty list.
            return new ArrayList<JaSongItem>();
        }
    }

    /**
     * Clears all multi-selected objects.
     */
    public void clearMultiSelection() {
        if (jlm != null) {
            jlm.clearMultiSelection();
        }
    }

    /**
     * Clears current highlighted items.
     */
    public void clearHighlights() {
        if (jlm != null) {
            jlm.clearHighlights();
        }
    }

    /**
     * Clears all the inner list.
     */
    public void Clear() {
        if(jlm != null){
            jlm.clear();
        }
    }

    /**
     * Sets the index for the item of the given file.
     * @param idx the index of the requested item.
     * @param fl the file to be referenced.
     */
    public void setIndexForSong(int idx, File fl) {
        if (jlm != null) {
            jlm.setIndexForSong(idx, fl);
        }
    }

    /**
     * Adds a JaSongItem at the specified index.
     * @param jsi the JaSongItem object to be added.
     * @return true if the addition has completed as might be desired, otherwise false.
     */
    public boolean addItemAt(JaSongItem jsi, int idx, boolean unique) {
        if (jlm != null) {
            return jlm.addItemAt(jsi, idx, unique);
        } else {
            return false;
        }
    }

    /**
     * Adds silently a JaSongItem without causing cascading events.
     * @param jsi the JaSongItem object to be added.
     */
    public void addItemSilently(JaSongItem jsi) {
        if (jlm != null) {
            jlm.addItemSilently(jsi);
        }
    }

    /**
     * Adds a JaSongItem to the end of the list.
     * @param jsi the JaSongItem object to be added.
     * @return the result reported by the model, or -1 if there is no model.
     */
    public int addItem(JaSongItem jsi, boolean unique) {
        if (jlm != null) {
            return jlm.addItem(jsi, unique);
        } else {
            return -1;
        }
    }

    /**
     * Removes a JaSongItem from the inner list.
     * @param jsi the JaSongItem to be removed.
     */
    public void removeItem(JaSongItem jsi) {
        if (jlm != null) {
            jlm.removeItem(jsi);
        }
    }

    /**
     * Returns any items that are currently selected.
     * @return a list of selected items.
     */
    public ArrayList<JaSongItem> getSelectedItems() {
        if (jlm != null) {
            return jlm.getSelectedItems();
        } else {
            return null;
        }
    }
    
    /**
     * Rates an item.
     * @param idx the rated item index.
     * @param rated true if it is to be rated, or false if removed from rated status.
     */
    public void setRatedStatusForIndex(int idx, boolean rated) {
        if (jlm != null) {
            jlm.setRatedStatusForIndex(idx, rated);
        }
    }
    
    /**
     * Re-indexes the items.
     */
    public void reIndexItems() {
        if (jlm != null) {
            jlm.reIndexItems();
        }
    }

    /**
     * Move up the selected item.
     */
    public void moveSelectedItemsUp() {
        if (jlm != null) {
            jlm.moveSelectedItemsUp();
        }
    }

    /**
     * Moves the whole selection block to the starting index,
     * e.g. [..][xxx][yyy][..][..] -> moveSelectedItemsToStartingIndex(3)/
     * -> [..][..][xxx][yyy][..].
     * @param idx the starting index for the moving/selected items block.
     */
    public void moveSelectedItemsToStartingIndex(int idx) {
        if (jlm != null) {
            jlm.moveSelectedItemsToStartingIndex(idx);
        }
    }

    /**
     * Moves down the selected item.
     */
    public void moveSelectedItemsDown() {
        if(jlm != null){
            jlm.moveSelectedItemsDown();
        }
    }
    
    /**
     * Removes selected items.
     */
    public void removeSelectedSongs() {
        if (jlm != null) jlm.removeSelectedSongs();
    }

    /**
     * Clears all drop target flags.
     * (Drag 'n Drop)
     */
    public void clearDropTargets() {
        // Works only while a target is recorded, so repeated calls do not repaint every time.
        if (jlm != null) {
            if (lastDropTarget >= 0) {
                lastDropTarget = -1;
                jlm.clearDropTargets();
                this.repaint();
            }
        }
    }

    /**
     * Swaps two items (Drag 'n Drop)
     * @param fromIndex the item to be moved.
     * @param toIndex the destination.
     */
    public void swapItem(int fromIndex, int toIndex) {
        if (jlm != null) {
            jlm.swap(fromIndex, toIndex);
        }
    }

    /**
     * Used for Drag 'n Drop functionality.
     * @param p the point under processing.
     * @return true if the point is inside this list.
     */
    public boolean checkDropTarget(Point p) {
        // The point is in this list's own coordinates; the flag moves only when the row under it
        // changes, and true is returned for any point inside the list.
        if (!contains(p)) {
            clearDropTargets();
            return false;
        }
        int index = locationToIndex(p);
        if (index >= 0 && index != lastDropTarget) {
            clearDropTargets();
            lastDropTarget = index;
            if (jlm != null) jlm.getItems().get(index).setTargeted(true);
        }
        return true;
    }

    /**
     * Deletes the selected songs.
     */
    public void deleteSelectedSongs() {
        if (jlm != null) {
            jlm.deleteSelectedSongs();
        }
    }

    /**
     * Retrieves the type currently defined for this list.
     * @return the current <b>JaSongItem</b> presenting type.
     */
    public int getItemType() {
        return jlm.getItemType();
    }

    /**
     * Adds all the items from the produced <b>ArrayList</b>.
     * @param arrs the <b>JaSongItem</b> items to be added.
     */
    public void addAll(ArrayList<JaSongItem> arrs) {
        if (jlm != null) {
            jlm.addAll(arrs);
        }
    }

    /**
     * Adds all the items from the produced <b>JaSongItem</b> array.
     * @param arrs the <b>JaSongItem</b> items to be added.
     */
    public void addAll(JaSongItem[] arrs) {
        if (jlm != null) {
            jlm.addAll(arrs);
        }
    }

    /**
     * Checks if the requested file belongs to any of the contained genres.
     * @param file the file whose parent directory is the genre.
     */
    public void checkForChangingGenres(File file) {
        
        // Only acts while the room's genre panel shows genres, and ignores null or missing files
        // and names containing ".bpl" in any case; the file's parent folder is the genre it
        // belongs to.
        if (!roomClass.isGenreShowingGenres()) {
            return;
        }
            
        if (file == null || 
                !file.exists() || 
                file.getName().toUpperCase().contains(".bpl".toUpperCase())) {
            return;
        }
            
        File parent = file.getParentFile();
        if (parent == null || !parent.isDirectory()) {
            return;
        }
            
        boolean exists = false;
        // If the genre is already listed, its size is reread, the view refreshed for the current
        // room, and a selected genre fires GENRE_LOADING 0 so listeners can reload from it.
        for (JaSongItem itm: getItems()) {
            if (itm == null || 
                    itm.getSoundSource().asFile() == null) continue;
            if (itm.getSoundSource().asFile().equals(parent)) {
                // refresh size for this item
                itm.reReadGenreSize();
                if (Main.currentRoomId >= 0 && 
                        Main.currentRoomId == roomClass.getID() && 
                        Main.jaMainForm != null && 
                        Main.jaMainForm.getPlayingQueueGenreHolder() != null) {
                    setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                }
                exists = true;
                if (itm.isSelected()) {
                    firePropertyChange(getName(), "GENRE_LOADING", 0);
                    
                }
                break;
            }
        } // for
        if (exists) {
            return;
        }
        
        // An unlisted genre is looked up in the room's known genres and added, uniquely and
        // followed by a sort, only when the room shows genre folders.
        ArrayList<JaSongItem> gnrs = Main.musicData.getGenresList(roomClass.getID());
        if (gnrs == null) {
            return;
        }
        
        // add the genre item
        for (JaSongItem itm: gnrs) {
            if (itm.getSoundSource().asFile() == null) continue;
            if (itm.getSoundSource().asFile().equals(parent)) {
                if (Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs()) {
                    addItem(itm, true);
                    Sort();
                }
                if (Main.currentRoomId >= 0 && 
                        Main.currentRoomId == roomClass.getID() && 
                        Main.jaMainForm != null && 
                        Main.jaMainForm.getPlayingQueueGenreHolder() != null) {
                    setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                }
                return;
            }
        }
            
            
    }
    
    /**
     * Allows only a single runner to change the list items.
     */
    public void startProcessing(String from) {
        // Runs the loader on the calling thread through run; a call made while another is in
        // progress is dropped, and the caller name is stored for it.
        if (!isProcessing) {
            isProcessing = true;
            caller = from;
            if (runner != null) {
                if (runner.isAlive()) runner.interrupt();
                runner = null;
            }
            run(from);
        }
    }
    
    /**
     * Keeps only the requested songs in the list.
     */
    private void removeNonRequestedSongs() {
        // Keeps the requested items in their order and rewrites the list only when something was
        // dropped; the list's spare capacity is trimmed afterwards.
        ArrayList<JaSongItem> kept = new ArrayList<JaSongItem>(getItems().size());
        for (JaSongItem jsi: getItems()) {
            if (jsi.isRequested()) kept.add(jsi);
        }
        if (kept.size() != getItems().size()) {
            getItems().clear();
            getItems().addAll(kept);
        }
        if (jlm != null) jlm.getItems().trimToSize();
            
    }
    
    /**
     * Rebuilds the playing queue along one of three paths: a full reload while a schedule runs,
     * the normal genre/DJ reload, or no reload at all when a remote refresh is pending.
     */
    public void internallyLoadPlaylistQueue(String reason) {
        System.err.println("internallyLoadPlaylistQueue called by " + reason);
        // While a schedule of this room runs, the queue is cleared and reloaded, shuffled when
        // allowed, reindexed, and the method returns before the done flag, forced skip and remote
        // update below.
        if (Main.schedulesManager != null && 
                Main.schedulesManager.isAlive() && 
                Main.schedulesManager.isAnyScheduleRunning(roomClass.getID())) {
            Clear();
            ArrayList<JaSongItem> pqi = Main.musicData.getPQSongs(roomClass);
            for (JaSongItem jsi: pqi) {
                if (jsi != null) {
                    // The first song fills an empty now-playing slot; later songs are added unless
                    // their source equals the now-playing source.
                    if (roomClass.playList.getNowPlayingItem().getSoundSource() == null) {
                        roomClass.playList.getNowPlayingItem().setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                    } else {
                        if (jsi.getSoundSource() != null && !jsi.getSoundSource().equals(roomClass.playList.getNowPlayingItem().getSoundSource())) {
                            addItem(jsi, false);
                        }
                    }
                }
            }
            
            if (roomClass.mustShuffleOrSort() == 0) {
                if (jlm != null) {
                    System.err.println("SHUFFLE INTERNALLY!");
                    if (roomClass.genreList.getSelectedItems().size() > 1) jlm.specialShuffle(roomClass);
                    else jlm.Shuffle();
                }
            }
            reIndexItems();
            firePropertyChange(getName(), "PLAYLIST_LOADING", 0);
            return;
        }
        // When a remote refresh is pending the reload is skipped, but the done flag, forced skip
        // and events below still run.
        if (!Main.toRefreshOnRemote) {
            // A holder is passed only when this room is current and the form, queue and holder all
            // exist; in every other case the flag is set without refreshing a view.
            if (Main.currentRoomId < 0) {
                setLoading(true, null);
            } else if (Main.currentRoomId != roomClass.getID()) {
                setLoading(true, null);
            } else if (Main.jaMainForm == null) {
                setLoading(true, null);
            } else if (roomClass.playList == null) {
                setLoading(true, null);
            } else if (roomClass.playList.getHolder() == null) {
                setLoading(true, null);
            } else {
                setLoading(true, roomClass.playList.getHolder());
            }
            try {
                System.out.println("PQ_LOAD_DBG: genreRemoved=" + (roomClass.genreRemoved != null ? roomClass.genreRemoved.getName() : "null") + " djMode=" + Main.appConfig.getRooms().get(roomClass.getID()).isDjMode() + " itemsSize=" + getItems().size());
                // After a genre is deselected, only that genre's songs that were not requested are
                // removed, and only while at least one genre remains selected; the marker is
                // cleared either way.
                if (roomClass.genreRemoved != null) {
                    // simple subtraction, leave the rest intact
                    if (roomClass.genreList.getSelectedItems().size() >= 1) {
                        final JaSongItem[] sngs = Main.musicData.getGenreSongs(roomClass.getID(), roomClass.genreRemoved.getName(), false);
                        if (sngs != null && sngs.length > 0) {
                            for (JaSongItem jsi: sngs) {
                                // keep songs that the user requested
                                if (!jsi.isRequested()) {
                                    removeItem(jsi);
                                }
                            }
                            reIndexItems();
                        }
                    }
                    roomClass.genreRemoved = null;
                } else {
                    if (Main.appConfig.getRooms().get(roomClass.getID()).isDjMode()) {
                        // is DJ mode
                        if (getItems().size() < 1) { // add the first item only
                            removeNonRequestedSongs();
                            // nothing selected: clear
                                if (Main.musicData.selectedGenresCount(roomClass.getID()) < 1) {
                                    Main.musicData.CLRPressed(roomClass.getID());
                                }
                            ArrayList<JaSongItem> pqi = Main.musicData.getPQSongs(roomClass);
                            for (JaSongItem jsi: pqi) {
                                // With the rated-only filter, unrated songs are skipped before the
                                // break is reached, so the first rated song is the one used; e.g.
                                // [u1, u2, r1] uses r1.
                                if (roomClass.isLibraryShowingOnlyRated() && !jsi.isRated()) continue;
                                if (roomClass.isLibraryShowingOnlyRated()) {
                                    if (jsi.isRated()) {
                                        if (roomClass.playList.getNowPlayingItem().getSoundSource() == null) {
                                            if (jsi.getSoundSource() != null) roomClass.playList.getNowPlayingItem().setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                                        } else {
                                            if (jsi.getSoundSource() != null && !jsi.getSoundSource().equals(roomClass.playList.getNowPlayingItem().getSoundSource())) {
                                                addItem(jsi, false);
                                            }
                                        }
                                    }
                                } else {
                                    if (roomClass.playList.getNowPlayingItem().getSoundSource() == null) {
                                        roomClass.playList.getNowPlayingItem().setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                                    } else {
                                        if (jsi.getSoundSource() != null && !jsi.getSoundSource().equals(roomClass.playList.getNowPlayingItem().getSoundSource())) {
                                            addItem(jsi, false);
                                        }
                                    }
                                }
                                break;
                            } // only the first item is handled
                            reIndexItems();
                        }
                    } else { // is genre / playlist mode
                        System.out.println("PQ_LOAD_DBG: NON-DJ path, using getPQSongsFiltered");
                        // In genre or playlist mode the non-requested songs are dropped and the
                        // filtered songs for the current selection are appended after the
                        // requested ones.
                        removeNonRequestedSongs();
                        // nothing selected: clear
                            if (Main.musicData.selectedGenresCount(roomClass.getID()) < 1) {
                                Main.musicData.CLRPressed(roomClass.getID());
                            }
                        ArrayList<JaSongItem> pqi = Main.musicData.getPQSongsFiltered(roomClass);
                        if (pqi != null) {
                            jlm.addAll(pqi);
                        }
                        
                        // A forced shuffle is consumed once: the flag is cleared, the queue
                        // shuffled and the new order mirrored.
                        if (roomClass.toShuffleForced) {
                            roomClass.toShuffleForced = false;
                            doubleShuffle();
                            Main.musicData.playlistMirroring(roomClass);
                        }
                    }
                }
                // last, remove duplicates
                removeDuplicatesBest();
            } catch (Exception e) {
                // An exception is printed and the loading flag is still cleared below.
                e.printStackTrace();
            }
            if (Main.currentRoomId < 0) {
                setLoading(false, null);
            } else if (Main.currentRoomId != roomClass.getID()) {
                setLoading(false, null);
            } else if (Main.jaMainForm == null) {
                setLoading(false, null);
            } else if (roomClass.playList == null) {
                setLoading(false, null);
            } else if (roomClass.playList.getHolder() == null) {
                setLoading(false, null);
            } else {
                setLoading(false, roomClass.playList.getHolder());
            }
        }
        // Marks the room's load as finished, then performs a skip requested by the main form for
        // the current room and clears that request.
        roomClass.isDone = true;
        if (Main.currentRoomId >= 0 &&
                Main.currentRoomId == roomClass.getID() &&
                Main.jaMainForm != null &&
                Main.jaMainForm.toForceSkip) {
            Main.jaMainForm.toForceSkip = false;
            roomClass.SkipFromButton("JaSongList - internallyLoadPlaylistQueue");
        }
        firePropertyChange(getName(), "PLAYLIST_LOADING", 0);
        // The queue is sent to the remote side once, and the request flag is reset.
        if (toRefreshAlsoOnRemote != -1 && Main.isRemoteOn()) {
            if (Main.remote != null) Main.remote.sendPQ(roomClass, 1);
            toRefreshAlsoOnRemote = -1;
        }
        // Asks the requester to send the queue status on its next pass.
        if (Main.requester != null) Requester.TO_SEND_PQ_STATUS_REQUEST = true;
    }
    
    /**
     * Reloads the library from the room's queue songs, limited to rated songs when that filter is
     * on; only in DJ mode is the order changed afterwards.
     */
    private void internallyLoadLibrary() {
        firePropertyChange(getName(), "LIBRARY_LOADING", 1);
        Clear();
        ArrayList<JaSongItem> sngs = Main.musicData.getPlaylistQueueSongs(roomClass, roomClass.isLibraryShowingOnlyRated());
        jlm.addAll(sngs);
        if (Main.appConfig.getRooms().get(roomClass.getID()).isDjMode()) {
            // In DJ mode alphabetical order sorts; otherwise the songs are shuffled when more than
            // one genre is selected, or when exactly one is selected and it is a folder.
            if (Main.appConfig.getRooms().get(roomClass.getID()).isPlaylistABCOn()) {
                // do not shuffle if DJ mode and alphabetically
                Sort();
            } else {
                // shuffle if DJ mode and more than 1 genres
                final ArrayList<JaSongItem> rev = Main.musicData.getSelectedGenres(roomClass.getID());
                if (rev.size() > 1) {
                    Shuffle();
                } else if (rev.size() == 1) {
                    // shuffle only if 1 genre is selected and it is folder
                    JaSongItem gnr = rev.get(0);
                    if (gnr != null && gnr.getSoundSource().asFile().isDirectory()) {
                        Shuffle();
                    }
                }
            }
        }
        
        // A rated-only view that comes out empty makes the main form leave the rated view.
        if (roomClass.isLibraryShowingOnlyRated() && getItems().size() < 1) {
            // restore original view
            if (Main.jaMainForm != null) Main.jaMainForm.deselectRated();
        }
        if (Main.currentRoomId < 0) {
            setLoading(false, null);
        } else if (Main.currentRoomId != roomClass.getID()) {
            setLoading(false, null);
        } else if (Main.jaMainForm == null) {
            setLoading(false, null);
        } else if (Main.jaMainForm.getPlayingQueueLibraryHolder() == null) {
            setLoading(false, null);
        } else {
            setLoading(false, Main.jaMainForm.getPlayingQueueLibraryHolder());
        }
        firePropertyChange(getName(), "LIBRARY_LOADING", 0);
        // A pending remote refresh is cleared once the library has loaded while a remote
        // connection is up.
        if (Main.remote != null && Main.remote.isConnected() && Main.toRefreshOnRemote) {
            Main.toRefreshOnRemote = false;
        }
    }
    
    /**
     * Informs about the instance of the room that created this list.
     * @return the <code>JaRoomInstance</code> that is parent to this list.
     */
    public JaRoomInstance getRoomInstance() {
        return roomClass;
    }

    /**
     * Generally retrieves and inserts the genres and/or playlists in the list.
     * @param caller the name of the caller, for logging.
     */
    public void internallyLoadGenresAndOrPlaylists(String caller) {
        System.err.println("internallyLoadGenresAndOrPlaylists by - " + caller);
        // Resets the two-item row height whenever some room is current.
        if (Main.currentRoomId >= 0) setFixedCellHeight(JaTheme.itemHeight * 2 + 12);
        
        // Mode comes from the translated panel setting: phrase 26 gives 2, 25 gives 1, 24 gives 0;
        // genres are added in modes 0 and 2 and playlists in modes 1 and 2.
        int mode = -1;
        if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[26]))) mode = 2;
        else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[25]))) mode = 1;
        else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[24]))) mode = 0;
        // An unknown setting becomes 2 when genre folders are shown, else 1, and is rewritten to
        // phrase 26; a known setting with folders hidden is forced to 1.
        if (mode == -1) {
            mode = Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() ? 2 : 1;
            Main.appConfig.getRooms().get(roomClass.getID()).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
        } else if(!Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs()) mode = 1;
        firePropertyChange(getName(), "GENRE_LOADING", 1);
        Clear();

        // In deep fill offline mode, show only a special sentinel item.
        if (Main.isRoomInDeepFillOfflineMode(roomClass.getID())) {
            File sentinel = new File(Main.PLAYLISTS_FOLDER + File.separator + "__OFFLINE_SONGS__.bpl");
            if (sentinel.exists()) {
                JaSongItem sentinelItem = new JaSongItem(sentinel, 1);
                sentinelItem.setSelected(true);
                addItem(sentinelItem, true);
            }
            Sort();
            if (Main.currentRoomId < 0) {
                setLoading(false, null);
            } else if (Main.currentRoomId == roomClass.getID() && Main.jaMainForm != null && Main.jaMainForm.getPlayingQueueGenreHolder() != null) {
                setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
            } else {
                setLoading(false, null);
            }
            firePropertyChange(getName(), "GENRE_LOADING", 0);
            return;
        }

        ArrayList<JaSongItem> genres;
        if (Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() && 
                (mode == 0 || mode == 2)) {
            genres = Main.musicData.getGenresList(roomClass.getID());
            if (genres != null) {
                for (JaSongItem jsi: genres) {
                    // Items are added with the unique flag, so a genre or playlist already present
                    // is not duplicated.
                    addItem(jsi, true);
                } // for - genres
            }
        }
        if (mode == 1 || mode == 2) {
            ArrayList<JaSongItem> playlists = Main.musicData.getPlaylistsList(roomClass.getID());
            if (playlists != null) {
                for (JaSongItem jsi: playlists) {
                    addItem(jsi, true);
                } // for - playlists
            }
        }
        Sort();

        if (Main.currentRoomId < 0) {
            setLoading(false, null);
        } else if (Main.currentRoomId != roomClass.getID()) {
            setLoading(false, null);
        } else if (Main.jaMainForm == null) {
            setLoading(false, null);
        } else if (Main.jaMainForm.getPlayingQueueGenreHolder() == null) {
            setLoading(false, null);
        } else {
            setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
        }
        // The genre panel is sent to the remote side when requested, without resetting the request
        // flag.
        if (toRefreshAlsoOnRemote != -1 && Main.remote != null) Main.remote.sendGP(roomClass, 1);
        firePropertyChange(getName(), "GENRE_LOADING", 0);
    }
    
    public void run(String caller) {
        // Types other than 1, 2 and 3 load nothing, but the processing guard is still cleared.
        switch(getItemType()) {
            case LOAD_GENRES:
                internallyLoadGenresAndOrPlaylists(caller);
                break;
            case 2:
                internallyLoadLibrary();
                break;
            case 3:
                internallyLoadPlaylistQueue(caller);
                break;
        }
        isProcessing = false;
    }

    /**
     * Checks if a <b>Song</b> exists in the inner list
     * @param ss the object to be checked upon.
     * @return the result reported by the model, or -1 if there is no model.
     */
    public int contains(SoundSource ss) {
        if (jlm != null) {
            return jlm.contains(ss);
        } else {
            return -1;
        }
    }
    
    /**
     * Checks if a <b>JaSongItem</b> exists in the inner list
     * @param fl the object to be checked upon.
     * @return true if the song exists, otherwise false.
     */
    public boolean contains(JaSongItem fl) {
        if (jlm != null) {
            return jlm.contains(fl);
        } else {
            return false;
        }
    }
    
    public int indexOf(JaSongItem jsi) {
        if (jlm != null) {
            return jlm.indexOf(jsi);
        } else {
            return -1;
        }
    }
    
    /**
     * Recounts the contained files in the indicated genre.
     * @param genre the directory that represents the genre.
     */
    public void recountFilesInGenre(File genre) {
        if (genre == null) return;
        // Builds a probe genre item from the folder and looks it up through the model's indexOf; a
        // hit just rereads that item's size.
        JaSongItem jsi = new JaSongItem(genre, 1);
        
        int idx;
        if (jlm != null) {
            idx = jlm.indexOf(jsi);
            if (idx >= 0 && idx < jlm.getSize()) {
                getItems().get(idx).reReadGenreSize();
            } else {
                // If not found, the probe is marked selected and looked up again; a hit there
                // rereads the size and repaints.
                jsi.setSelected(true);
                idx = jlm.indexOf(jsi);
                if (idx >= 0) {
                    jlm.getItems().get(idx).reReadGenreSize();
                    invalidate();
                    repaint();
                    return;
                }

                int mode = -1;
                if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[26]))) mode = 2;
                else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[25]))) mode = 1;
                else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[24]))) mode = 0;
                // An unknown setting is rewritten and saved; combined with the else branch, the
                // genre is added exactly when genre folders are shown.
                if (mode == -1) {
                    mode = Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() ? 2 : 1;
                    Main.appConfig.getRooms().get(roomClass.getID()).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                } else mode = Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() ? 0 : 1;
                if (mode == 0 || mode == 2) {
                    // The added probe is the selected item built above, its size read after adding
                    // and the list sorted.
                    jlm.addItem(jsi, true);
                    jsi.reReadGenreSize();
                    Sort();
                    if (Main.currentRoomId < 0) {
                        setLoading(false, null);
                    } else if (Main.currentRoomId != roomClass.getID()) {
                        setLoading(false, null);
                    } else if (Main.jaMainForm == null) {
                        setLoading(false, null);
                    } else if (Main.jaMainForm.getPlayingQueueGenreHolder() == null) {
                        setLoading(false, null);
                    } else {
                        setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                    }
                }
            }
        }
    }

    /**
     * Refreshes the number of files under the genre/playlist that the requested file belongs to.
     * @param fl the file that has changed.
     */
    public void refreshGenre(SoundSource fl) {
        if (jlm != null) {
            jlm.refreshItemCounter(fl);
        }
    }
    
    /**
     * Recounts the contained files in the genre of the indicated song.
     * @param fl the song whose parent directory represents the genre.
     */
    public void recountFilesInGenreForSong(File fl) {
        if (fl == null) return;
        // Music data refreshes the song's genre first; the song's parent folder is then handled
        // like recountFilesInGenre does.
        Main.musicData.refreshGenreOfSong(fl);
        
        File genre = fl.getParentFile();
        if (genre == null) return;
        JaSongItem jsi = new JaSongItem(genre, 1);
        
        int idx;
        if (jlm != null) {
            idx = jlm.indexOf(jsi);
            if (idx >= 0 && idx < jlm.getSize()) {
                getItems().get(idx).reReadGenreSize();
            } else {
                jsi.setSelected(true);
                idx = jlm.indexOf(jsi);
                if (idx >= 0) {
                    jlm.getItems().get(idx).reReadGenreSize();
                    invalidate();
                    repaint();
                    return;
                }

                
                int mode = -1;
                if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[26]))) mode = 2;
                else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[25]))) mode = 1;
                else if (Main.appConfig.getRooms().get(roomClass.getID()).getGenrePanelShow().equals(Translator.TranslateString(PhrasesConstants.PHRASES[24]))) mode = 0;
                // Same rule as in recountFilesInGenre: the genre is added exactly when genre
                // folders are shown, and an unknown setting is rewritten and saved.
                if (mode == -1) {
                    mode = Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() ? 2 : 1;
                    Main.appConfig.getRooms().get(roomClass.getID()).setGenrePanelShow(Translator.TranslateString(PhrasesConstants.PHRASES[26]));
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                } else mode = Main.appConfig.getRooms().get(roomClass.getID()).isShowGenreDirs() ? 0 : 1;

                if (mode == 0 || mode == 2) {
                    jlm.addItem(jsi, true);
                    jsi.reReadGenreSize();
                    Sort();
                    if (Main.currentRoomId < 0) {
                        setLoading(false, null);
                    } else if (Main.currentRoomId != roomClass.getID()) {
                        setLoading(false, null);
                    } else if (Main.jaMainForm == null) {
                        setLoading(false, null);
                    } else if (Main.jaMainForm.getPlayingQueueGenreHolder() == null) {
                        setLoading(false, null);
                    } else {
                        setLoading(false, Main.jaMainForm.getPlayingQueueGenreHolder());
                    }
                }
            }
        }
    }

    /**
     * Updates any list that contains a matching file for the displayed rating.
     * @param fl the matching file.
     */
    public void updateRatingForFile(File fl) {
        if (jlm != null) {
            jlm.updateRatingForFile(fl);
        }
    }

    /**
     * Moves song to specific index.
     * @param idx the index.
     */
    public void movePlayingSongTo(int idx) {
        if (roomClass != null) {
            roomClass.movePlayingSongTo(idx);
        }
    }
    
    private void processDragging(Point location) {
        // The drop is resolved by Main using this list as the source and the screen location.
        Main.directDragRaised(this, location);
    }
    
    private void autoSelectItem(Point location) {
        // Selects the row under the point only when nothing is selected yet.
        if (getSelectedItems().size() < 1) {
            int index = locationToIndex(location);
            if (index != -1) {
                setSelectionFor(index, true);
            }
        }
    }
    
    private void checkSwipe(int direction, Point mousePoint) {
        // Direction 0 means no swipe, so the swiper runner is stopped.
        if (direction == 0) {
            JaSwiper.stopRunner(); // no swiping needed
            return;
        }
        if (!clickListener.mustSwipe(direction, mousePoint)) return;
    }
    
    private void checkDragging(MouseEvent e) {
        
        // Once dragging, each drag event asks the room whether the screen point lies over a drop
        // target.
        if (isDragging) {
            if (roomClass != null) {
                roomClass.checkForDropTarget(e.getLocationOnScreen());
            }
        } else {
            // Before dragging, the first event creates and starts the 600 ms timer and later ones
            // restart it if stopped; the timer's action is what sets isDragging.
            if (dragTimer == null) {
                dragTimer = new Timer(600, this);
                dragTimer.start();
            } else if (!dragTimer.isRunning()) {
                dragTimer.start();
            }
        }
    }

    /**
     * Marks the click listener as dragged by a touch drag.
     */
    public void notifyTouchDragged() {
        clickListener.setWasDragged(true);
    }

    /**
     * Returns the drag start index for this list.
     * @return the drag start index or -1.
     */
    public int getDragStartIndex() {
        return dragStartIndex;
    }

    /**
     * Sets the drag start index for this list.
     * @param index the drag start index.
     */
    public void setDragStartIndex(int index) {
        dragStartIndex = index;
    }

    /**
     * Starts a drag operation from a touch/swipe drag event.
     * @param e the drag MouseEvent.
     */
    public void startDragFromTouch(MouseEvent e) {
        // A touch drag marks singlePull and then goes through the same timer logic as a mouse
        // drag.
        if (!isDragging) {
            singlePull = true;
            checkDragging(e);
            if (Main.jaMainForm != null && isDragging) {
                if (JaTheme.QUEUE_ICON != null) {
                    Main.jaMainForm.glassPane.setImage(JaTheme.QUEUE_ICON);
                }
                Main.jaMainForm.glassPane.setVisible(true);
                Point p = e.getLocationOnScreen();
                // Touch drags shift the icon 20 px left only, unlike mouse drags, which shift it
                // up as well.
                p.x = p.x - 20;
                Main.jaMainForm.glassPane.setPoint(p);
                Main.jaMainForm.glassPane.repaint();
            }
        } else {
            if (Main.jaMainForm != null) {
                Point p = e.getLocationOnScreen();
                p.x = p.x - 20;
                Main.jaMainForm.glassPane.setPoint(p);
                Main.jaMainForm.glassPane.repaint();
            }
        }
    }

    /**
     * Moves the item to the given index.
     * @param index the index of the target item.
     * @param jsi the moved object.
     */
    public void moveItemTo(int index, JaSongItem jsi) {
        if (jlm != null) {
            jlm.moveItemTo(index, jsi);
        }
    }
        
    /**
     * Called by the drag timer: dragging starts.
     * @param e the <b>ActionEvent</b> object that generated this action.
     */
    public void actionPerformed(ActionEvent e) {
        // The Swing timer repeats until a click release stops it, so this may run several times
        // during one drag.
        isDragging = true;
    }
    
    public void processGenresDirectly() {
        internallyLoadGenresAndOrPlaylists("Directly");
    }
    
    public void refreshFirstItem() {
        if (jlm != null) {
            // Repaints only a 30 px wide strip at (5, 5) as tall as two item heights plus 2, i.e.
            // the left part of the first genre row.
            repaint(5, 5, 30, (JaTheme.itemHeight * 2) + 2);
        }
    }
    
    public void refreshSelectedGenreListHeight() {
    }

    /**
     * Removes items with duplicate results.
     */
    public void removeDuplicates() {
        if (jlm != null) {
            jlm.removeDuplicates();
        }
    }

    /**
     * Removes items with duplicate results using the model's preferred rules.
     */
    public void removeDuplicatesBest() {
        if (jlm != null) {
            jlm.removeDuplicatesBest();
        }
    }
    
    public void toggleRatedForIndex(int idx) {
        if (jlm != null) {
            jlm.toggleRating(idx);
            // After the toggle, the song info panel is updated when the item's file matches the
            // first item of the current room's queue.
            if (jlm.getItems().get(idx).getSoundSource().asFile().equals(Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().get(0).getSoundSource().asFile())) {
                if (Main.jaMainForm != null) Main.jaMainForm.updateRatingInSongInfo(jlm.getItems().get(idx).isRated());
            }
        }
    }
    
}
