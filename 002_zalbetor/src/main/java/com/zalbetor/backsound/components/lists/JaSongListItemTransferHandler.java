/*
 * Drag-and-drop handler for the song lists, moving JaSongItem objects as an in-JVM object array
 * between lists named PLAY_LIST, LIBRARY_LIST and GENRE_LIST, and onto a delete button.
 * createTransferable records the source list's name in a static field. importData on the target
 * reads it to choose the action: delete, copy into the play list, reorder, return to the library,
 * or add songs to a genre. canImport always accepts and moves the main form's glass-pane indicator
 * to the drop point; importData hides it. Play-list song 0 is never moved out or deleted.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.SoundSource;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class JaSongListItemTransferHandler extends TransferHandler {

    /**
     * The JVM-local object flavor means the dropped array holds the same item instances, not
     * serialized copies.
     */
    private final DataFlavor localObjectFlavor;
    /**
     * The last array built by createTransferable, or null when no item qualified.
     */
    private Object[] transferedObjects = null;
    // name of the list the drag started from
    private static String raiser;

    public JaSongListItemTransferHandler() {
        localObjectFlavor = new ActivationDataFlavor(
                Object[].class, "application/x-java-jvm-local-objectref", "Array of items");
    }

    /**
     * From the play list, the items whose own selected flag is set are dragged, falling back to
     * the JList selection and marking those items selected. From the library, only items not
     * already in the current room's play list are dragged. A source with any other name gives an
     * empty result, and an empty result is packaged as null data.
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        JaSongList list = (JaSongList) c;
        // Static so that importData, which receives no reference to the source list, can read it.
        raiser = list.getName();

        // list selections
        Object[] tempObjs = list.getSelectedValues();

        // result array
        List result = new LinkedList();

        if (tempObjs != null) {
            if (raiser.equals("PLAY_LIST")) {
                // play list element is selected (dragged)
                // we add only selected items
                ArrayList<JaSongItem> slcd = list.getSelectedItems();
                if (slcd != null && slcd.size() > 0) {
                    for (JaSongItem jsi : slcd) {
                        result.add(jsi);
                    }
                } else {
                    // add the clicked on
                    for (Object transferedObject : tempObjs) {
                        ((JaSongItem) transferedObject).setSelected(true);

                        result.add(transferedObject);
                    }
                }
            } else if (raiser.equals("LIBRARY_LIST")) {
                // library element is selected (dragged)
                // we add all selected items except the ones already in the play list
                for (Object transferedObject : tempObjs) {
                    // contains relies on JaSongItem's equals to decide whether the item is already
                    // in the play list.
                    if (!Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().contains((JaSongItem) transferedObject)) {
                        result.add(transferedObject);
                        ((JaSongItem) transferedObject).setSelected(true);
                    }
                }
            }
        }

        if (result.size() > 0) {
            transferedObjects = result.toArray();
        } else {
            transferedObjects = null;
        }

        return new DataHandler(transferedObjects, localObjectFlavor.getMimeType());
    }

    /**
     * Always returns true. When a main form exists, it places the indicator in screen coordinates
     * 20 px left of the drop point: a list at screen (100, 200) with drop point (50, 30) puts it
     * at (130, 230).
     */
    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        // show the indicator
        if (Main.jaMainForm != null) {
            // the glasspane for drop indication
            Main.jaMainForm.glassPane.setVisible(true);

            // here we get the drag point
            Point p = info.getComponent().getLocationOnScreen();
            // return X
            p.x = p.x + info.getDropLocation().getDropPoint().x - 20;
            // return y
            p.y = p.y + info.getDropLocation().getDropPoint().y - 0;
            // sets the position    
            Main.jaMainForm.glassPane.setPoint(p);
            // triggers the repainting
            Main.jaMainForm.glassPane.repaint();

            // Lets the target list also draw its own drop line.
            info.setShowDropLocation(true);
        }
        return true;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Both copy and move are offered; where a move is meant, importData itself removes items
        // from the source list.
        return COPY_OR_MOVE;
    }

    /**
     * Picks the action from the static source name and the target component: a JButton target
     * deletes, and any other target is cast to JaSongList.
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (!canImport(info)) {
            // if cant import then we hide the indicator
            if (Main.jaMainForm != null) {
                Main.jaMainForm.glassPane.setVisible(false);
            }
            return false;
        }

        // drag ended
        if (Main.jaMainForm != null) {
            // The indicator is hidden once the drop is accepted, whatever happens next.
            Main.jaMainForm.glassPane.setVisible(false);
        }

        // the delete button of playList
        if (info.getComponent() instanceof JButton) {
            //delete from playList
            if (raiser.equals("PLAY_LIST")) {
                // Any failure while reading or deleting is reported as a refused drop.
                try {
                    Object[] values
                            = (Object[]) info.getTransferable().getTransferData(localObjectFlavor);

                    for (Object value : values) {
                        final JaSongItem libItm = (JaSongItem) value;

                        // Song 0 of the play list is kept.
                        if (libItm.getIndex() != 0) {
                            // Removes the item from the play list first, then deletes its sound
                            // source with a reason string.
                            Main.jaRoomInstances.get(
                                    Main.currentRoomId).playList.removeItem(libItm);

                            // here we remove the song also
                            Main.deleteSoundSource(libItm, true, "JaSongListItemTransferHandler - user request");
                        }
                    }

                    return true;
                } catch (Exception e) {
                    return false;
                }

            } else {
                // cant delete from library
                return false;
            }
        }

        // if we are here - there is normal drag and drop
        JaSongList target = (JaSongList) info.getComponent();

        // From here on, the component must be a JaSongList with a JList drop location.
        JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();

        JaSongListModel listModel = target.getModel();

        int index = dl.getIndex();

        int max = listModel.getSize();

        // An unusable index appends: with 5 items, an index of 7 or -1 becomes 5.
        if (index < 0 || index > max) {
            index = max;
        }
        
        try {
            Object[] values = (Object[]) info.getTransferable().getTransferData(localObjectFlavor);

            if (values != null && values.length > 0) {

                //library list > play list
                if (raiser.equals("LIBRARY_LIST") && target.getName().equals("PLAY_LIST")) {
                    // if library item is dropped over played list
                    // dragged from library list

                    if (index == 0) {
                        // Nothing is inserted before song 0; a drop at the top goes to position 1.
                        index = 1;
                    }

                    for (Object value : values) {
                        // Each dropped item takes the next position, so the dragged order is kept.
                        int idx = index++;

                        final JaSongItem libItm = (JaSongItem) value;

                        // The item is removed from the library's item list directly.
                        Main.jaRoomInstances
                                .get(Main.currentRoomId)
                                .libraryList.getItems().remove(libItm);

                        // A new type 3 item wraps the same sound source and keeps the rated state.
                        JaSongItem jsi = new JaSongItem(libItm.getSoundSource(), 3);
                        jsi.setRated(libItm.isRated(),
                                "JaSongListItemTransferHandler - importData 1");

                        if (!target.getItems().contains(jsi)) {
                            // Past the end, the item is appended to the raw list; the reIndexItems
                            // call after the loop renumbers it.
                            if (idx < target.getItems().size()) {
                                listModel.add(idx, jsi);
                            } else {
                                target.getItems().add(jsi);
                            }
                        } else {
                            //just reorder the existing element, never song 0
                            if (target.indexOf(jsi) > 0) {
                                if (idx < target.getItems().size()) {
                                    listModel.moveItemTo(idx, jsi);
                                } else {
                                    target.getItems().remove(jsi);
                                    target.getItems().add(jsi);
                                    target.reIndexItems();
                                }

                                ((JaSongItem) value).setSelected(false);
                            }
                        }
                    }

                    // Renumbers the play list after all insertions and moves.
                    target.reIndexItems();

                    return true;
                } else {
                    //reordering inside play list
                    if (raiser.equals("PLAY_LIST") && target.getName().equals("PLAY_LIST")) {

                        for (Object value : values) {
                            int idx = index++;

                            JaSongItem libItm = (JaSongItem) value;

                            // song 0 is never moved
                            if (libItm.getIndex() != 0) {
                                // Past the end, the item is removed and added back last,
                                // unselected; within range, the model moves it to that position.
                                if (idx >= target.getItems().size()) {
                                    libItm.setSelected(false);
                                    
                                    target.removeItem(libItm);
                                    target.addItem(libItm, false);
                                } else {
                                    listModel.moveItemTo(idx, libItm);
                                }
                            }
                        }

                        // Renumbers the current room's play list, which is the target in this
                        // branch.
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();

                        return true;
                    } else {
                        if (raiser.equals("PLAY_LIST") && target.getName().equals("LIBRARY_LIST")) {
                            //play list > library list
                            for (Object value : values) {
                                int idx = index++;
                                final JaSongItem libItm = (JaSongItem) value;
                                // if item is dragged from play list
                                // remove it and return it to library list
                                if (libItm.getIndex() != 0) {
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().remove(libItm);
                                }

                                // Library rows are type 2 items; the insert-or-reorder steps below
                                // follow the library-to-play-list case, without the position-0
                                // guard.
                                JaSongItem jsi = new JaSongItem(libItm.getSoundSource(), 2);
                                jsi.setRated(libItm.isRated(),
                                        "JaSongListItemTransferHandler - importData 2");

                                if (!target.getItems().contains(jsi)) {
                                    if (idx < target.getItems().size()) {
                                        listModel.add(idx, jsi);
                                    } else {
                                        target.getItems().add(jsi);
                                    }
                                } else {
                                    //just reorder
                                    if (idx < target.getItems().size()) {
                                        listModel.moveItemTo(idx, jsi);
                                    } else {
                                        target.getItems().remove(jsi);
                                        target.getItems().add(jsi);
                                        target.reIndexItems();
                                    }

                                    ((JaSongItem) value).setSelected(false);
                                }
                            }

                            return true;
                        } else {
                            // Dropping on a genre adds the dragged songs to the genre under the
                            // drop index; the source list's items stay where they are.
                            if ((raiser.equals("PLAY_LIST") || raiser.equals("LIBRARY_LIST"))
                                    && target.getName().equals("GENRE_LIST")) {
                                
                                ArrayList<SoundSource> sngs = new ArrayList<SoundSource>();
                                for (Object value : values) {
                                    final JaSongItem libItm = (JaSongItem) value;
                                    libItm.setSelected(false);

                                    sngs.add(libItm.getSoundSource());
                                }

                                // The target is the genre item at the drop index, or null when the
                                // drop falls past the last genre.
                                SoundSource trgt
                                        = index < Main.jaRoomInstances
                                                .get(Main.currentRoomId)
                                                .genreList.getItems().size()
                                        ? ((JaSongItem) Main.jaRoomInstances
                                                .get(Main.currentRoomId)
                                                .genreList.getItems().get(index)).getSoundSource()
                                        : null;

                                // Songs are added only when the target genre has a file that
                                // exists; otherwise the drop is still reported as handled.
                                if (sngs.size() > 0
                                        && trgt != null && trgt.getFile() != null
                                        && trgt.getFile().exists()) {
                                    Main.addSongsToTarget(sngs, trgt);

                                    return true;
                                } else {
                                    // no usable target genre
                                    return true;
                                }
                            } else {
                                // any other source and target combination
                                return true;
                            }
                        }
                    }
                }
            } else {
                // nothing was transferred
                return true;
            }
        } catch (UnsupportedFlavorException ufe) {
            // Flavor or IO errors are printed and the drop is refused.
            ufe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return false;
    }
}
