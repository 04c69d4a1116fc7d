/*
 * Drives drag and drop of song items: a drag from the list named PLAYLIST_EDIT moves items within
 * it, and other drags copy songs onto a playlist entry in the list named PLAYLISTS.
 * createTransferable records the move-or-copy choice and packs the dragged items as an in-JVM
 * object array. canImport shows a drop highlight and a glass-pane marker, and importData hides the
 * marker, then either reorders and saves the edited playlist or appends the songs to the playlist
 * file.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class RatedDragAndDrop extends TransferHandler {

    /**
     * A local object reference flavor, so the dragged items pass as the same Java objects rather
     * than as serialized copies.
     */
    private final DataFlavor localObjectFlavor;
    private Object[] transferedObjects = null;
    /**
     * Set by each createTransferable and read later by getSourceActions and importData, so it
     * reflects the drag most recently started.
     */
    private boolean toMove;

    public RatedDragAndDrop() {
        super();
        localObjectFlavor = new ActivationDataFlavor(
                Object[].class, "application/x-java-jvm-local-objectref", "Array of items");
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        if (info.getComponent() instanceof JaList &&
                info.getComponent().getName().equals("PLAYLISTS")) {
            JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();
            int index = dl.getIndex();
            // Rows 0 and 1 of the playlists list are never highlighted, and importData applies the
            // same index > 1 rule to copy targets.
            if (index > 1) {
                JaList lista = (JaList) info.getComponent();
                lista.setDropHighlight(index);
            }
            info.setShowDropLocation(true);
        }
        if (Main.jaMainForm != null) {
            Main.jaMainForm.glassPane.setVisible(true);
            Point p = info.getComponent().getLocationOnScreen();
            p.x = p.x + info.getDropLocation().getDropPoint().x - 20;
            p.y = p.y + info.getDropLocation().getDropPoint().y - 0;
            Main.jaMainForm.glassPane.setPoint(p);
            Main.jaMainForm.glassPane.repaint();
            info.setShowDropLocation(true);
        }
        // Any drop carrying the local object flavor is accepted, whatever the target; the
        // PLAYLISTS checks above only affect the highlight.
        return info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
    }

    @Override
    public int getSourceActions(JComponent c) {
        if (toMove) {
            return TransferHandler.MOVE;
        }
        return TransferHandler.COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        toMove = false;
        JList list = (JList) c;
        if (list.getName().equals("PLAYLIST_EDIT")) {
            toMove = true;
        }
        // For a song list the selected rows are flagged on the items first, then the array is
        // rebuilt from all items whose flag is set, so items flagged earlier travel too.
        Object[] tempObjs = list.getSelectedValues();
        if (c instanceof JaSongList) {
            if (tempObjs != null && tempObjs.length > 0) {
                for (Object o : tempObjs) {
                    ((JaSongItem) o).setSelected(true);
                }
            }
            tempObjs = ((JaSongList) c).getSelectedItems().toArray();
        }
        if (tempObjs != null) {
            transferedObjects = tempObjs;
        } else {
            transferedObjects = null;
        }
        return new DataHandler(transferedObjects, localObjectFlavor.getMimeType());
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (!canImport(info)) {
            if (Main.jaMainForm != null)
                Main.jaMainForm.glassPane.setVisible(false);
            return false;
        }
        if (Main.jaMainForm != null)
            Main.jaMainForm.glassPane.setVisible(false);
        JList target = (JList) info.getComponent();
        JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();
        int index = dl.getIndex();
        // For a copy, a drop outside the list's rows counts as a drop after the last row.
        if (!toMove) {
            JaListModel listModel = (JaListModel) target.getModel();
            if (index < 0 || index >= listModel.getSize()) {
                index = listModel.getSize();
            }
        }
        // If the transfer data cannot be read, the stack trace is printed and the drop returns
        // false.
        try {
            Object[] values = (Object[]) info.getTransferable().getTransferData(localObjectFlavor);
            if (values != null && values.length > 0) {
                if (toMove) {
                    JaSongListModel listModel = (JaSongListModel) target.getModel();
                    if (index < 0 || index >= listModel.getSize()) {
                        index = listModel.getSize();
                    }
                    // Dropped items take successive positions from the drop index: with a drop at
                    // 2 and three items, they land at 2, 3 and 4, and any that would fall past the
                    // end are removed and appended instead.
                    for (Object value : values) {
                        int idx = index++;
                        if (idx < ((JaSongList) target).getItems().size()) {
                            listModel.moveItemTo(idx, (JaSongItem) value);
                        } else {
                            ((JaSongList) target).getItems().remove((JaSongItem) value);
                            ((JaSongList) target).getItems().add((JaSongItem) value);
                        }
                        ((JaSongItem) value).setSelected(false);
                    }
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.saveCurrentEditedPlaylist();
                    }
                    return true;
                } else {
                    // The drop row's name is taken as the path of a playlist file; if that file is
                    // missing nothing is written, yet the drop still reports success.
                    if (target instanceof JaList && index > 1 &&
                            ((JaList) target).getItemAt(index) != null &&
                            ((JaList) target).getItemAt(index).getName() != null) {
                        File plf = new File(((JaList) target).getItemAt(index).getName());
                        if (plf.exists()) {
                            ((JaList) target).clearDropHighlighted();
                            updatePlaylist(plf, values);
                        }
                        return true;
                    }
                }
            }
            return true;
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the playlist from its file, appends the sound source of each dropped song item that
     * has one, clears the items' selected flags and saves, with a header message shown before and
     * after the save.
     */
    private void updatePlaylist(File plf, Object[] values) {
        PlaylistObject po = new PlaylistObject(plf);
        for (Object fl : values) {
            if (fl instanceof JaSongItem) {
                JaSongItem jsi = (JaSongItem) fl;
                jsi.setSelected(false);
                if (jsi.getSoundSource() != null) {
                    po.getSongs().add(jsi.getSoundSource());
                }
            }
        }
        Main.jaMainForm.popFadingMessageOnHeader("VERWERKEN...", true);
        po.savePlaylist();
        Main.jaMainForm.popFadingMessageOnHeader(
                Translator.TranslateString(PhrasesConstants.PHRASES[504]), true);
        Main.jaMainForm.notifyGenresForSong(
                new File(plf.getAbsolutePath() + "\\test"));
    }

    @Override
    public Icon getVisualRepresentation(Transferable t) {
        return super.getVisualRepresentation(t);
    }
}
