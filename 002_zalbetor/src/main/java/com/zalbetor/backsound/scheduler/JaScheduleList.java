/*
 * A single-selection JList that owns a JaScheduleModel and a JaScheduleRenderer. Clicks are
 * handled by the component itself. On mouse release it maps the point to a row, confirms the point
 * is inside that row, and ignores label rows. For other rows it toggles the item's own selected
 * flag, fires a property change and repaints. The public methods delegate to the model.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

@SuppressWarnings("unchecked")
public class JaScheduleList extends JList {

    private final JaScheduleModel jlm;
    private final JaScheduleRenderer jcr;

    public JaScheduleList() {
        super();

        this.setBorder(null);
        this.setOpaque(true);
        // Every row takes the theme height instead of asking the renderer for a preferred size.
        this.setFixedCellHeight(JaTheme.itemHeight);

        jlm = new JaScheduleModel();
        jcr = new JaScheduleRenderer();
        this.setCellRenderer(jcr);
        this.setModel(jlm);

        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        this.setBackground(JaTheme.itemBackgroundColor);

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkMouseKeys(e);
            }
        });

    }

    private void checkMouseKeys(MouseEvent e) {
        // locationToIndex returns the nearest row even for a point below the last one, so the cell
        // bounds check turns such clicks into -1.
        int index = this.locationToIndex(e.getPoint());

        if (index != -1) {
            if (!this.getCellBounds(index, index).contains(e.getPoint())) {
                index = -1;
            }
        }

        if (index != -1) {
            JaScheduleItem it = ((JaScheduleItem) jlm.getItems().get(index));

            // Label rows cannot be selected, but the list is still repainted.
            if (!((JaScheduleItem) jlm.getItems().get(index)).isIsItemALabel()) {
                if (this.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
                    jlm.clearSelection();
                }
                ((JaScheduleItem) jlm.getItems().get(index)).setSelected(!((JaScheduleItem) jlm.getItems().get(index)).isSelected());
                // Uses the Object overload: the old value is the clicked item and the new value is
                // the boxed Integer 1. The property name is the component's name.
                firePropertyChange(this.getName(), it, + 1);
            }

            this.repaint();

        }
    }

    @Override
    public void paint(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
        
        // The panel-coloured fill covers the same area as the black one. The cells are then drawn
        // over it by super.paint.
        g2.setColor(JaTheme.panelBackgroundColor);
        g2.fillRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
        
        g2.dispose();

        // super.paint gets the original Graphics, so the hints set on the copy do not apply to
        // cell drawing.
        super.paint(g);
    }

    public void clear() {
        if (jlm != null) {
            jlm.clear();
        }
    }

    public void addItem(JaScheduleItem jli) {
        if (jlm != null) {
            jlm.add(jli);
        }
    }

    public void removeItem(JaScheduleItem jli) {
        if (jlm != null) {
            jlm.remove(jli);
        }
    }

    /**
     * An index outside 0..size-1 gives false instead of throwing.
     */
    public boolean getSelectionFor(int index) {
        if (jlm != null && index >= 0 && index < jlm.getSize()) {
            return ((JaScheduleItem) jlm.getItems().get(index)).isSelected();
        } else {
            return false;
        }
    }

    public void setSelectionForSchedule(long scheduleId, boolean state) {
        if (jlm != null) {
            jlm.setSelectionForSchedule(scheduleId, state);
        }
    }

    public ArrayList<JaScheduleItem> getSelectedItems() {
        if (jlm != null) {
            return jlm.getSelectedItems();
        } else {
            return null;
        }
    }

    public void clearSelections() {
        if (jlm != null) {
            jlm.clearSelections();
        }
    }

}
