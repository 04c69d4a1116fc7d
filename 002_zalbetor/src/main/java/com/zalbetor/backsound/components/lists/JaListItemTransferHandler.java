package com.zalbetor.backsound.components.lists;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Drags JaListItem arrays between JaList components by reference; MOVE is the only source action.
 */
public class JaListItemTransferHandler extends TransferHandler
{

    /**
     * Flavor for passing the dragged items by reference within the same JVM.
     */
    private final DataFlavor localObjectFlavor;
    /**
     * Keeps track of the selected items from the drag source.
     */
    private Object[] transferedObjects = null;

    public JaListItemTransferHandler()
    {
        super();
        // The JVM-local MIME type hands the drop side the source's own item objects, not copies.
        localObjectFlavor = new ActivationDataFlavor(Object[].class, DataFlavor.javaJVMLocalObjectMimeType, "Array of items");
    }

    /**
     * Creates a transferable holding the selected items of the source list,
     * using the local object data flavor.
     */
    @Override
    protected Transferable createTransferable(JComponent c)
    {
        // Only lists named "PLAY_LIST" or "LIBRARY_LIST" supply data; any other name leaves
        // transferedObjects null. The list name must not be null.
        JaList list = (JaList) c;
        Object[] tempObjs = list.getSelectedValues();
        List result = new LinkedList<>();

        if (tempObjs != null)
        {
            if (list.getName().equals("PLAY_LIST"))
            {
                for (Object transferedObject : tempObjs)
                {
                    ((JaListItem) transferedObject).setSelected(true);
                    // Dragged playlist items show as selected until importData clears them.
                    result.add(transferedObject);
                }
            }
            else if (list.getName().equals("LIBRARY_LIST"))
            {
                result.addAll(Arrays.asList(tempObjs));
            }
        }

        if (result.size() > 0)
        {
            transferedObjects = result.toArray();
        }
        else
        {
            transferedObjects = null;
        }

        return new DataHandler(transferedObjects, localObjectFlavor.getMimeType());
    }

    /**
     * Only drops carrying the local object flavor are accepted.
     */
    @Override
    public boolean canImport(TransferHandler.TransferSupport info)
    {
        // The drop marker is shown even when the import is refused.
        info.setShowDropLocation(true);

        return info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
    }

    /**
     * @return returns a bitwise-OR combining of DnDConstants
     */
    @Override
    public int getSourceActions(JComponent c)
    {
        return MOVE;
    }

    /**
     * When the user drops the item, we need to reorder the DnDList. We do this
     * by determining where the item were dropped, the indices being dragged,
     * then rearranging the elements accordingly.
     * <P>
     * If you need to get the actual location for a position,
     * JList.locationToIndex() and JList.indexToLocation() provide this service.
     *
     * @return returns true iff import was successful
     */
    @Override
    @SuppressWarnings("UnusedAssignment")
    public boolean importData(TransferHandler.TransferSupport info)
    {
        //if we can't handle the import, say so
        if (!canImport(info))
        {
            return false;
        }

        //fetch the drop location for this specific panel
        JaList target = (JaList) info.getComponent();
        JList.DropLocation dl = (JList.DropLocation) info.getDropLocation();
        JaListModel listModel = (JaListModel) target.getModel();
        int index = dl.getIndex();
        int max = listModel.getSize();

        //bounds check in case we are dragging it off the bottom of the list
        if ((index < 0) || (index > max))
        {
            // index == max means append; anything outside 0..max is clamped to it.
            index = max;
        }

        //Get the items that are being dropped.
        Object[] values;

        try
        {
            values = (Object[]) info.getTransferable().getTransferData(localObjectFlavor);

            //Add the objects to list
            if (values != null && values.length > 0)
            {
                //If the list already has values, just reorder them (possibly)
                if (target.hasItem((JaListItem) values[0]))
                {
                    // Same-list reorder, decided by title and by the first item alone. Items go to
                    // consecutive indices from the drop point. moveItemTo swaps, so the item at
                    // the target takes the dragged item's old slot. Past the end, an item is
                    // removed and re-appended.
                    for (Object value : values)
                    {
                        int idx = index++;
                        if (idx < target.getItemsSize())
                        {

                            listModel.moveItemTo(idx, (JaListItem) value);
                        }
                        else
                        {
                            target.removeItem((JaListItem) value);
                            target.addItem((JaListItem) value);
                        }
                        ((JaListItem) value).setSelected(false);
                    }
                }
                //If the items are coming from other window, just accept them
                else
                {
                    if (index >= 0)
                    {
                        for (Object value : values)
                        {
                            int idx = index++;
                            JaListItem libItm = (JaListItem) value;
                            // Items from another list are copied: only title, name and the
                            // target's button type carry over. The source item stays in its list.
                            JaListItem jsi = new JaListItem();
                            jsi.setTitle(libItm.getTitle());
                            jsi.setName(libItm.getName());
                            jsi.setButtonType(target.getButtonsType());

                            if (idx < target.getItemsSize())
                            {
                                // Inserts before idx; appending needs addItem, since listModel.add
                                // ignores index == size.
                                listModel.add(idx, jsi);
                            }
                            else
                            {

                                target.addItem(jsi);
                            }

                            libItm.setSelected(false);
                        }
                        return true;
                    }
                    else
                    {

                        for (Object value : values)
                        {
                            ((JaListItem) value).setSelected(false);
                        }
                        return true;
                    }
                }
            }
            // Null or empty data still counts as a successful import.
            return true;
        }
        catch (UnsupportedFlavorException ufe)
        {
            // Flavor or I/O failures are printed, and the import reports false.
            ufe.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        return false;
    }
}
