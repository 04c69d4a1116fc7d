/*
 * Turns a sideways mouse drag on a song list into a drop of the selected songs onto a playlist in
 * the playlist editor. A press records the start point and captures the current selection, or the
 * multi-selection when the list's item type is 4. A drag past the threshold shows an icon on the
 * main form's glass pane that follows the pointer and highlights the playlist under it. A release
 * hands the captured items and the screen point to the editor, then clears selection, drop
 * targets, glass pane and highlight. Both anonymous listeners share the start point, dragging flag
 * and captured items.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.PlaylistEditor;
import org.json.JSONObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class DragAndDropHandler {

    /**
     * The list whose mouse events drive the gesture; the listeners are added once, from the
     * constructor.
     */
    private final JaSongList list;
    /**
     * Press position in list coordinates; each drag event measures its distance from this point.
     */
    private int startX = 0;
    private int startY = 0;
    /**
     * Becomes true once a drag crosses the threshold and stays true until release, even if the
     * pointer moves back; only then does a release drop anything.
     */
    private boolean dragging = false;
    /**
     * Items captured at press time; null between gestures, so a drag that starts with nothing
     * selected does nothing.
     */
    private ArrayList<JaSongItem> dragItems = null;
    /**
     * Horizontal pixel distance the pointer must travel from the press point before a drag can
     * start.
     */
    private static final int DRAG_THRESHOLD = 15;

    public DragAndDropHandler(JaSongList list) {
        this.list = list;
        // Each handler adds its own listener pair, so creating two handlers for one list would
        // handle every gesture twice.
        attach();
    }

    private void attach() {

        list.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                startX = e.getX();
                startY = e.getY();
                dragging = false;

                //=== multi-selection?
                if (list.getItemType() == 4) {
                    dragItems = list.getMultiSelectedItems();
                } else {
                    // The selection is captured on press, so changes to the selection during the
                    // drag do not change what gets dropped.
                    dragItems = list.getSelectedItems();
                }
            }

            public void mouseReleased(MouseEvent e) {

                if (dragging) {
                    // A screen point is passed on because the target playlist lies outside this
                    // list, where list-local coordinates would be meaningless.
                    Point screenPoint = e.getLocationOnScreen();
                    handleDrop(screenPoint);

                    //=== multi-selected?
                    if (list.getItemType() == 4) {
                        list.clearMultiSelection();
                    }
                    //=== clear normal selection
                    list.clearSelection();
                    list.notifyTouchDragged();
                }

                // This reset runs after plain clicks too, so the next press always starts from a
                // clean state.
                dragging = false;
                dragItems = null;
                list.clearDropTargets();

                //=== Hide glass pane and clear highlighted playlist
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.glassPane.setVisible(false);
                }

                if (Main.jaMainForm != null && Main.jaMainForm.playlistEditor != null) {
                    Main.jaMainForm.playlistEditor.clearPlaylistHighlight();
                }
            }
        });

        list.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent e) {

                // Nothing was captured on press, so there is nothing to drag.
                if (dragItems == null || dragItems.size() < 1) {
                    return;
                }

                int dx = Math.abs(e.getX() - startX);
                int dy = Math.abs(e.getY() - startY);

                // Example with itemHeight 30: press at (100,40), drag to (120,45) gives dx=20>15
                // and dx>dy=5, but startX 100 is not beyond the button area 4*30=120, so no drag
                // starts; a press at x=150 would start one.
                if (!dragging && dx > DRAG_THRESHOLD) {
                    if (dx > dy) { //=== buiten icoonbereik starten
                        int buttonArea = (4 * JaTheme.itemHeight);
                        if (startX > buttonArea) {
                            dragging = true;
                        }
                    }
                }

                if (dragging) {
                    //== Show glass pane and reposition              
                    if (Main.jaMainForm != null) {
                        //== Show the icon
                        if (JaTheme.QUEUE_ICON != null) {
                            Main.jaMainForm.glassPane.setImage(JaTheme.QUEUE_ICON);
                        }
                        Main.jaMainForm.glassPane.setVisible(true);

                        // The icon is drawn 20 px up and left of the pointer.
                        Point p = e.getLocationOnScreen();
                        p.x -= 20;
                        p.y -= 20;
                        Main.jaMainForm.glassPane.setPoint(p);
                        Main.jaMainForm.glassPane.repaint();
                    }

                    //Indicate playlist target
                    updateHighlight(e.getLocationOnScreen());
                }
            }
        });
        
    }

    /**
     * Forwards the pointer position to the editor, which highlights the playlist under it; does
     * nothing until the main form and its editor exist.
     */
    private void updateHighlight(Point screenPoint) {
        if (Main.jaMainForm == null) {
            return;
        }

        if (Main.jaMainForm.playlistEditor == null) {
            return;
        }

        Main.jaMainForm.playlistEditor.highlightPlaylistByScreenPoint(screenPoint);
    }
    
     //=========================================    
    private void handleDrop(Point screenPoint) {
        // An empty or missing capture makes the drop a no-op.
        if (dragItems == null || dragItems.size() < 1) {
            return;
        }
        // Failures from the editor are only printed, so mouseReleased still runs its cleanup after
        // a failed drop.
        try {
            if (Main.jaMainForm == null) {
                return;
            }

            PlaylistEditor editor = Main.jaMainForm.playlistEditor;
            if (editor != null) {
                editor.addSongsToPlaylistByScreenPoint(dragItems, screenPoint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Depth-first search of the component tree for a JaList whose name is PLAYLISTS, ignoring
     * case; returns the first match in child order, or null.
     */
    private JaList findPlaylistList(Container container) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component c = container.getComponent(i);
            if (c instanceof JaList) {
                JaList jl = (JaList) c;
                if ("PLAYLISTS".equalsIgnoreCase(jl.getName())) {
                    return jl;
                }
            }
            if (c instanceof Container) {
                JaList found = findPlaylistList((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    //============================================    
    private File findFile(String pathUpperCase) {
        // Tries the path as given, then scans PLAYLISTS_FOLDER for a file whose absolute path
        // matches ignoring case; listFiles returns null when the folder is missing or unreadable,
        // which ends in null.
        File f = new File(pathUpperCase);
        if (f.exists()) {
            return f;
        }
        File dir = new File(Main.PLAYLISTS_FOLDER);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File ff : files) {
                if (ff.getAbsolutePath().equalsIgnoreCase(pathUpperCase)) {
                    return ff;
                }
            }
        }
        return null;
    }

    //============================================    
    private void addSongsToPlaylist(ArrayList<JaSongItem> songs, File playlistFile) {
        // Appends each song to the playlist loaded from the file: items with a sound source add it
        // directly, items with only JSON need a "path" key that is turned into a URL, and any
        // other item is skipped.
        PlaylistObject po = new PlaylistObject(playlistFile);

        for (JaSongItem jsi : songs) {
            if (jsi.getSoundSource() != null) {
                po.getSongs().add(jsi.getSoundSource());
            } else if (jsi.getJson() != null) {
                JSONObject jsonSong = jsi.getJson();
                if (jsonSong.has("path")) {
                    String pth = jsonSong.getString("path");
                    // A path starting with "../" loses that prefix and gets a fixed web host in
                    // front; for example "../a b.mp3" becomes host plus "a b.mp3", then spaces
                    // turn into %20 below.
                    if (pth.indexOf("../") == 0) {
                        pth = pth.substring(3);
                        pth = "http://www.media-host.example/" + pth;
                    }
                    try {
                        URL url = new URL(pth.replace(" ", "%20"));
                        po.getSongs().add(new SoundSource(null, url));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // The playlist is saved before the music data is refreshed with the new song count.
        po.savePlaylist();
        Main.musicData.refreshPlaylistContent(playlistFile, po.getSongs().size());

        showMessage();
    }
    
    /**
     * Shows phrase 504 as a fading header message, only when the main form exists.
     */
    private void showMessage(){
        if (Main.jaMainForm != null){            
            Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[504]), false);
        }
    }
    
}
