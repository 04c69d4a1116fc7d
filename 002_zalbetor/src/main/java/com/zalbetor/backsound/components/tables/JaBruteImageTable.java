package com.zalbetor.backsound.components.tables;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table of image tiles: item i sits at row i / columns, column i % columns.
 * A click on a tile calls itemHasBeenSelected; "JaBruteImageTable" is fired
 * once the tiles are ready to be shown.
 */
public class JaBruteImageTable extends JTable {

    private final ArrayList<JaImageItem> items = new ArrayList<JaImageItem>();
    private final DefaultTableModel model;
    private final boolean fixedCells;
    private int columnsPerRow;
    private JaImageItem lastSelectedItem;
    private Point mouseXY;
    private Thread loader;
    private boolean shown;

    /**
     * @param columnsPerRow the tiles in a row.
     * @param fixedCells true for tiles of the browser item size, false for columns sharing the width.
     */
    public JaBruteImageTable(int columnsPerRow, boolean fixedCells) {
        this.columnsPerRow = Math.max(1, columnsPerRow);
        this.fixedCells = fixedCells;
        model = new DefaultTableModel(0, this.columnsPerRow) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        setModel(model);
        setTableHeader(null);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        setOpaque(false);
        setCellSelectionEnabled(true);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setDefaultRenderer(Object.class, new TableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                return value instanceof JaImageItem ? (JaImageItem) value : null;
            }
        });
        if (fixedCells) {
            setRowHeight(JaTheme.BROWSER_ITEM_HEIGHT);
            applyColumnWidths();
        }

        MouseAdapter ma = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mouseXY = e.getPoint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                mouseXY = e.getPoint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                mouseXY = e.getPoint();
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                if (row < 0 || col < 0) {
                    return;
                }
                int idx = row * getColumnCount() + col;
                if (idx < items.size()) {
                    lastSelectedItem = items.get(idx);
                    itemHasBeenSelected(idx, e.getLocationOnScreen(), e.getClickCount());
                }
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    /**
     * Called when a tile is clicked; overridden by the users of the table.
     * @param idx the index of the tile.
     * @param p the click point on screen.
     * @param clicks the click count.
     */
    public void itemHasBeenSelected(int idx, Point p, int clicks) {
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (shown) {
            return;
        }
        shown = true;
        //==The tiles are ready once the table is first shown
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                firePropertyChange("JaBruteImageTable", false, true);
            }
        });
    }

    @Override
    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
        super.changeSelection(row, col, toggle, extend);
        syncSelection();
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        syncSelection();
    }

    //==The tiles show the table's cell selection
    private void syncSelection() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(isCellSelected(i / getColumnCount(), i % getColumnCount()));
        }
        repaint();
    }

    private void applyColumnWidths() {
        if (!fixedCells) {
            return;
        }
        int w = JaTheme.BROWSER_ITEM_HEIGHT + 20;
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn c = getColumnModel().getColumn(i);
            c.setMinWidth(w);
            c.setMaxWidth(w);
            c.setPreferredWidth(w);
            c.setResizable(false);
        }
    }

    public ArrayList<JaImageItem> getItems() {
        return items;
    }

    public ArrayList<JaImageItem> getSelectedItems() {
        ArrayList<JaImageItem> rez = new ArrayList<JaImageItem>();
        for (JaImageItem jii : items) {
            if (jii.isSelected()) {
                rez.add(jii);
            }
        }
        return rez;
    }

    public JaImageItem getLastSelectedItem() {
        return lastSelectedItem;
    }

    public void addItem(JaImageItem item) {
        items.add(item);
        refreshTable();
    }

    public void clearItems() {
        items.clear();
        lastSelectedItem = null;
        refreshTable();
    }

    /**
     * Lays the items out again in rows of getColumnsPerRow() tiles.
     */
    public void refreshTable() {
        if (model.getColumnCount() != columnsPerRow) {
            model.setColumnCount(columnsPerRow);
            applyColumnWidths();
        }
        model.setRowCount((items.size() + columnsPerRow - 1) / columnsPerRow);
        for (int i = 0; i < model.getRowCount() * columnsPerRow; i++) {
            model.setValueAt(i < items.size() ? items.get(i) : null, i / columnsPerRow, i % columnsPerRow);
        }
        revalidate();
        repaint();
    }

    public int getColumnsPerRow() {
        return columnsPerRow;
    }

    public void setColumnsPerRow(int columnsPerRow) {
        this.columnsPerRow = Math.max(1, columnsPerRow);
        refreshTable();
    }

    /**
     * Loads the tiles' images from their URIs in the background, repainting as they come;
     * fires "JaBruteImageTable" when done.
     * @param reload true to load every image again, false to keep the images the tiles already have.
     */
    public void startLoadingImages(final boolean reload) {
        final ArrayList<JaImageItem> toLoad = new ArrayList<JaImageItem>(items);
        if (loader != null) {
            loader.interrupt();
        }
        loader = new Thread() {
            @Override
            public void run() {
                for (JaImageItem jii : toLoad) {
                    if (isInterrupted()) {
                        return;
                    }
                    if (reload || !jii.hasImage()) {
                        jii.loadImage();
                        repaint();
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        firePropertyChange("JaBruteImageTable", false, true);
                    }
                });
            }
        };
        loader.start();
    }

    /**
     * Shows the loading panel in the holder while loading, else the table.
     */
    public void setLoading(boolean st, final JScrollPane holder) {
        if (holder == null) {
            return;
        }
        holder.setViewportView(st && JaTheme.loadingPanel != null ? JaTheme.loadingPanel : this);
        holder.revalidate();
        holder.repaint();
    }

    public Point getMouseXY() {
        return mouseXY;
    }
}
