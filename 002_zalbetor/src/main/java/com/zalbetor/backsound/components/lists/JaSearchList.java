/*
 * A Swing list of JaSearchItem rows backed by a JaSearchModel and drawn by a JaSearchRenderer,
 * where each item is itself the painted component. A mouse release becomes a property-change event
 * carrying the item and either the click count or a code for one of the two row buttons. A drag
 * that scrolls the list swallows the release that ends it. Hovering shows a tooltip over the
 * right-hand button, flashItem briefly highlights a row through a timer, and setLoading covers the
 * list with a loader overlay until it is cleared. Most other methods delegate to the model.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import org.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class JaSearchList extends JList {

    /**
     * Holds the items; every add, remove, lookup and size query below goes through it.
     */
    private final JaSearchModel model;
    private final JaSearchRenderer renderer;

    /**
     * When true, paint draws an overlay and the loader icon over the rows; it changes only through
     * setLoading.
     */
    private boolean loading;

    /**
     * Set by any mouse drag and reset by the next release, so the release that ends a drag-scroll
     * does not count as a click.
     */
    private boolean isDragging = false;
    
    /**
     * Row index that the renderer draws as selected during a flash, or -1 for none; the timer in
     * flashItem puts it back to -1.
     */
    private int flashIndex = -1;

    public JaSearchList() {
        this.model = new JaSearchModel();
        this.renderer = new JaSearchRenderer();
        this.loading = false;
        init();
    }

    private void init() {
        setBorder(null);
        setOpaque(false);
        // Rows are twice the theme item height, and the button hit tests below derive each row's
        // vertical band and the square right-hand button from this fixed height.
        setFixedCellHeight(JaTheme.itemHeight * 2);
        setModel(this.model);
        setCellRenderer(this.renderer);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setBackground(JaTheme.itemBackgroundColor);
        
        // Scrolls the list by dragging; the listeners added after it only track whether a drag
        // happened and handle clicks and hovering.
        final JaDragScrollListener dl = new JaDragScrollListener(this);
        addMouseListener(dl);
        addMouseMotionListener(dl);
        
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // the release ending a drag-scroll is not a click
                if (isDragging) {
                    isDragging = false;
                    return;
                }
                
                checkMouseKeys(e);
            }
        });
        
        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                isDragging = true;
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                checkToolTips(e.getPoint());
            }

        });
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        return JaUtils.getToolTipLocation(e, this);
    }

    /**
     * Clears any tooltip, then sets one only while the pointer is inside a row's right-hand square
     * button, whose width equals the row height. locationToIndex returns the nearest row even
     * below the last one, so the cell-bounds check turns points outside every row into -1.
     */
    private void checkToolTips(Point p) {
        setToolTipText("");

        int index = locationToIndex(p);

        if (index != -1) {
            if (!getCellBounds(index, index).contains(p)) {
                index = -1;
            }
        }

        if (index != -1) {
            // clear the selection while hovering an item
            model.clearSelection();

            JaSearchItem it = (JaSearchItem) model.getElementAt(index);
            
            // With a 40 px row on a 300 px wide list, row 2 spans y 81 to 119 and the button spans
            // x 260 to 298; one pixel at each edge is left out.
            int dec =  getFixedCellHeight();
            if (p.getY() >= (dec * index) + 1
                    && p.getY() <= (dec * (index + 1)) - 1
                    && (p.getX() >= (getWidth() - dec)
                    && p.getX() <= (getWidth() - 2))) {
                
                // Items whose path is the literal "Null" get a different phrase from items with a
                // real path.
                if (it.getItemPath().equals("Null")) {
                    setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[458]));
                } else {
                    setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[456]));
                }
            }
        }
    }

    /**
     * Resolves the clicked row, clears every selection, toggles that item's selected flag, and
     * fires a property change named after the list. The old value is the item and the new value an
     * int: the click count, or 6 for a hit on a local song's right-hand button, or 7 for its
     * left-hand button when the song is streamable. Points outside every row fire nothing.
     */
    private void checkMouseKeys(MouseEvent e) {
        int clicks = e.getClickCount();

        int index = locationToIndex(e.getPoint());

        if (index != -1) {
            if (!getCellBounds(index, index).contains(e.getPoint())) {
                index = -1;
            }
        }

        if (index != -1) {
            model.clearSelection();

            JaSearchItem it = (JaSearchItem) model.getElementAt(index);

            if (it != null) {
                it.setSelected(!it.isSelected());
            }

            if (it != null && it.getItemType() != null) {
                // clicks on the right-hand or left-hand button of a local song
                if (it.getItemType().equals("songLocal")) {
                    int dec = getFixedCellHeight();
                    if (e.getY() >= (dec * index) + 1
                            && e.getY() <= (dec * (index + 1)) - 1) {

                        if (e.getX() >= (getWidth() - dec)
                                && e.getX() <= (getWidth() - 2)) {
                            clicks = 6;

                        } else if (e.getX() >= 4
                                && e.getX() <= (10 + JaTheme.itemHeight)) {
                            // The left button spans x 4 to 10 plus the theme item height; for a
                            // song that is not streamable the plain click count is kept.
                            if (it.isStreamable()) {
                                clicks = 7;
                            }
                        }
                    }
                }
            }

            // Listeners tell the actions apart by the new value alone.
            firePropertyChange(getName(), it, clicks);

            // Repaint so the toggled selection shows at once.
            repaint();
        }
    }

    public JaSearchItem getItemAt(int idx) {
        if (this.model != null) {
            return (JaSearchItem) this.model.getElementAt(idx);
        }

        return null;
    }

    /**
     * An item not in the model gives index -1, which fireRefresh ignores, so refreshing an unknown
     * item does nothing.
     */
    public void refreshItem(JaSearchItem item) {
        if (this.model != null) {
            int idx = this.model.indexOf(item);
            
            this.model.fireRefresh(idx);
        }
    }
    
    /**
     * Queried by the renderer for each row it paints.
     */
    public boolean isFlashing(final int index) {
        return (flashIndex == index);
    }
    
    /**
     * Highlights one row for 150 ms. The renderer writes the flash into the item's own selected
     * flag, so the one-shot timer, which runs on the event thread, both resets flashIndex and
     * deselects the item if the index is still in range.
     */
    public void flashItem(int index) {
        flashIndex = index;
        
        repaint();
        
        final int fIdx = index;
        Timer timer = new Timer(150, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                flashIndex = -1;
                
                if (fIdx >= 0 && fIdx < model.getSize()) {
                    JaSearchItem item = (JaSearchItem) model.getElementAt(fIdx);
                    item.setSelected(false);
                }
                
                repaint();
            }
        });
        
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * With unique true, the model skips an item whose name and title match an existing one,
     * ignoring case.
     */
    public void addItem(JaSearchItem jsi, boolean unique) {
        if (this.model != null) {
            this.model.addItem(jsi, unique);
        }
    }

    public void removeItem(int index) {
        if (this.model != null) {
            this.model.removeItem(index);
        }
    }
    
    public void removeItem(JaSearchItem jsi) {
        if (this.model != null) {
            this.model.removeItem(jsi);
        }
    }

    public void clear() {
        if (this.model != null) {
            this.model.clear();
        }
    }

    /**
     * Queued on the event thread: puts this list back as the scroll pane's view and revalidates,
     * so the loading overlay appears or disappears.
     */
    private void animateList(final JScrollPane holder) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                holder.setViewportView(JaSearchList.this);
                holder.revalidate();
                holder.repaint();
            }
        });
    }

    /**
     * hldr must be the scroll pane that shows this list, because this list is set as its viewport
     * view.
     */
    public void setLoading(boolean st, JScrollPane hldr) {
        this.loading = st;
        
        animateList(hldr);
    }

    public boolean isLoading() {
        return this.loading;
    }
    
    public int getItemsSize() {
        if (this.model != null) {
            return this.model.getSize();
        }
        
        return 0;
    }

    /**
     * Returns the model's own list, not a copy; adding or removing through it fires no list
     * events.
     */
    public ArrayList<JaSearchItem> getItems() {
        if (this.model != null) {
            return this.model.getItems();
        }

        return null;
    }

    /**
     * Draws the rows first, then, while loading, covers the whole list in the panel foreground
     * colour and centres the loader icon in the visible part, so it stays in view when scrolled.
     * For a visible rect at y 400 with height 300 and a 32 px icon, the icon's top is 400 + 134 =
     * 534.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (loading) {
            // Drawing on a copy keeps these rendering hints from reaching later painting; the copy
            // is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();

            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(JaTheme.panelForegroundColor);

            if (JaTheme.panelIsRounded) {
                g2.fillRect(0, 0, getWidth(), getHeight());
            } else {
                g2.fillRoundRect(0, 0, getWidth(), getHeight(),
                        JaTheme.panelRounding, JaTheme.panelRounding);
            }

            if (JaTheme.LOADER_ICON != null) {
                JaTheme.LOADER_ICON.paintIcon(this, g2,
                        (getWidth() / 2) - (JaTheme.LOADER_ICON.getIconWidth() / 2),
                        getVisibleRect().y + (getVisibleRect().height - JaTheme.LOADER_ICON.getIconHeight()) / 2);
            }

            g2.dispose();
        }
    }

    /**
     * Moves items with a real path ahead of those whose path is "Null", keeping the order within
     * each group.
     */
    public void SortDifferential() {
        if (this.model != null) {
            this.model.SortDifferential();
        }
    }

    /**
     * Compares the arguments as given against the lowercased name and title from each item's data,
     * so callers must pass lowercase values to get a match. A null or empty title, or an empty
     * list, gives false; artist must not be null.
     */
    public boolean songTitleAndArtistExists(String artist, String ttl) {        
        if (ttl == null || ttl.isEmpty()) {
            return false;
        }
        
        if (getItemsSize() < 1) {
            return false;
        }
        
        for (int i = 0; i < getItems().size(); i++) {
            JaSearchItem jsi = getItems().get(i);

            if (jsi != null) {
                JSONObject jso = jsi.getData();

                if (jso != null
                        && jso.getString("title") != null 
                        && jso.getString("name") != null) {
                    if (artist.equals(jso.getString("name").toLowerCase()) 
                            && ttl.equals(jso.getString("title").toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
