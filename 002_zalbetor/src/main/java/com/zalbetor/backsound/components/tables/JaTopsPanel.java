/*
 * Builds a two-level browser of categories: a horizontally scrolling strip of top-level items
 * above a vertically scrolling grid of their sub-items, with a row of action buttons and option
 * checkboxes between them. fillUpData splits a JSON array into top-level entries (child "0") and
 * child entries, fills the strip, and keeps the child entries in bottomItems. Selecting a strip
 * item filters bottomItems by parent id into the grid. The panel reports user actions to its
 * listeners as named property-change events, and talks directly to Main.jaMainForm for selection
 * and streaming.
 */
package com.zalbetor.backsound.components.tables;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.JaHorizontalScroller;
import com.zalbetor.backsound.components.objects.JaTopsMenu;
import com.zalbetor.backsound.components.objects.graphics.JaCheckBox;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class JaTopsPanel extends JPanel {
    private JaHorizontalScroller upperHolder;
    private JScrollPane bottomHolder;
    /**
     * Public and replaced wholesale by createTopTable whenever the column count changes, so
     * outside code holding a reference may end up with a table that is no longer shown.
     */
    public JaBruteImageTable topTable;
    private JaBruteImageTable bottomTable;

    /**
     * All child entries from the last fillUpData call, whatever their parent; the grid shows only
     * the subset whose childOf matches the selected strip item's id.
     */
    private final ArrayList<JaImageItem> bottomItems = new ArrayList<>();

    /**
     * Cell width shared by both tables; column counts are derived by integer division of a pixel
     * width by this value.
     */
    public static final int TOP_TABLE_WIDTH = (JaTheme.BROWSER_ITEM_HEIGHT) + 20;
    private JaTopsMenu jsiMenu;
    private JaCheckBox check2, check3;

    private JButton dnldButton, streamButton, playAllButton;
    /**
     * Stays null until setOptionsParams gets a non-empty array; the download button does nothing
     * while it is null.
     */
    private JPopupMenu _popup;

    public JaTopsPanel(Dimension size) {
        createContent(size);
    }

    /**
     * Builds every child component, lays them out with GroupLayout, then creates the grid table,
     * which needs the final panel width to choose its column count.
     */
    private void createContent(Dimension size) {
        this.setSize(size);
        this.setPreferredSize(size);
        JaTheme.setPanelUI(this);

        final int CHECKBOX_WIDTH = 380;

        // Each toggle writes the option into Main.appConfig and saves the config file straight
        // away, so the setting persists without an explicit save step.
        check2 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[475])) {
            @Override
            protected void actionTriggered(boolean st) {
                Main.appConfig.setOptionDownloadToNext(check2.isSelected());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        check2.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[475]));
        check2.setSize(CHECKBOX_WIDTH, 24);
        check2.setPreferredSize(check2.getSize());

        check2.setSelected(Main.appConfig.isOptionDownloadToNext());

        check3 = new JaCheckBox(Translator.TranslateString(PhrasesConstants.PHRASES[476])) {
            @Override
            protected void actionTriggered(boolean st) {
                Main.appConfig.setOptionAutoHome(check3.isSelected());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
        };
        check3.setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[476]));
        check3.setSize(CHECKBOX_WIDTH, 24);
        check3.setPreferredSize(check3.getSize());

        check2.setOpaque(true);
        check3.setOpaque(true);
        check2.setBackground(JaTheme.panelBackgroundColor);
        check3.setBackground(JaTheme.panelBackgroundColor);
        check2.setFont(JaTheme.labelFont.deriveFont(12f));
        check3.setFont(JaTheme.labelFont.deriveFont(12f));

        check3.setSelected(Main.appConfig.isOptionAutoHome());

        // Both checkboxes start hidden; they still hold their place in the layout groups, so
        // showing them later needs no layout change.
        check2.setVisible(false);
        check3.setVisible(false);

        upperHolder = new JaHorizontalScroller();
        upperHolder.setViewportBackground(JaTheme.buttonBackgroundColor);

        // Horizontal scrolling is disabled, so the grid must fit the viewport width; the column
        // count is recomputed from this pane's width whenever children are shown.
        bottomHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // A custom vertical bar whose width is JaTheme.itemHeight, replacing the pane's default
        // bar so the themed UI is used.
        final JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        bottomHolder.setVerticalScrollBar(sb2);
        bottomHolder.setOpaque(false);
        bottomHolder.getViewport().setOpaque(false);
        bottomHolder.setBorder(null);
        bottomHolder.setViewportBorder(null);
        bottomHolder.setBorder(BorderFactory.createEmptyBorder());

        upperHolder.setSize(300, (JaTheme.BROWSER_ITEM_HEIGHT + 1));
        upperHolder.setPreferredSize(upperHolder.getSize());

        dnldButton = new JButton();
        dnldButton.setSize(170, 53);
        dnldButton.setPreferredSize(dnldButton.getSize());
        dnldButton.setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        JaTheme.setButtonUI(dnldButton);
        // Opens the options popup beside the button: 3 px left of its right edge and 7 px below
        // its top, shown relative to the main form.
        dnldButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_popup != null)
                    _popup.show(Main.jaMainForm, dnldButton.getLocation().x + dnldButton.getWidth() - 3, dnldButton.getLocation().y + 7);
            }
        });
        dnldButton.setVisible(false);


        streamButton = new JButton();
        streamButton.setSize(170, 53);
        streamButton.setPreferredSize(dnldButton.getSize());
        streamButton.setText(Translator.TranslateString(PhrasesConstants.PHRASES[500]));
        JaTheme.setButtonUI(streamButton);
        // Streams only when the grid has at least one selected item; a null or empty selection is
        // ignored.
        streamButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ArrayList<JaImageItem> idxx = bottomTable.getSelectedItems();
                if (idxx != null && idxx.size() > 0){
                    sendForStreaming(idxx);
                }
            }
        });
        streamButton.setVisible(false);


        // Play All
        playAllButton = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Draws a play icon on top of the default button paint. For the 53×53 size, sz =
                // 53 − 6 = 47, so the ring is 47 px across and ts = 47 / 4 = 11.
                int sz = Math.min(getWidth(), getHeight()) - 6;
                int cx = getWidth() / 2;
                int cy = getHeight() / 2;
                g2.setColor(new Color(255, 255, 255, 200));
                g2.setStroke(new BasicStroke(2f));
                g2.drawOval(cx - sz / 2, cy - sz / 2, sz, sz);
                int ts = sz / 4;
                // Triangle points right: its left edge sits 2 px right of cx − ts so it looks
                // centred inside the ring.
                int[] px = {cx - ts + 2, cx + ts, cx - ts + 2};
                int[] py = {cy - ts, cy, cy + ts};
                g2.fillPolygon(px, py, 3);
                g2.dispose();
            }
        };
        playAllButton.setContentAreaFilled(false);
        playAllButton.setBorderPainted(false);
        playAllButton.setFocusPainted(false);
        playAllButton.setOpaque(false);
        playAllButton.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        playAllButton.setSize(53, 53);
        playAllButton.setPreferredSize(playAllButton.getSize());

        playAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The new value 1 differs from the null old value, so the event always fires;
                // listeners key on the property name.
                firePropertyChange("PLAY_ALL_SONGS", null, 1);
            }
        });
        playAllButton.setVisible(false);

        // Horizontally, the strip, the button row and the grid are stacked and share the panel
        // width; in the button row the gaps between items stretch (5 px minimum).
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(upperHolder)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(playAllButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                                .addComponent(dnldButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                                .addComponent(streamButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 5, Short.MAX_VALUE)
                                .addComponent(check2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 10, 10)
                                .addComponent(check3, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addComponent(bottomHolder)
        );

        // Vertically: strip at its preferred height, then the button row, then the grid, which
        // starts at a preferred 273 px and takes all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(upperHolder, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(check2, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(check3, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dnldButton, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(streamButton, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(playAllButton, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(bottomHolder, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                        )
        );

        // Column count comes from the full panel width at construction, e.g. a width of 900 with
        // TOP_TABLE_WIDTH of 140 gives 900 / 140 = 6 columns; it is recomputed from the scroll
        // pane's width when children are shown.
        bottomTable = new JaBruteImageTable((size.width - 0) / TOP_TABLE_WIDTH, true) {
            private static final int BTN_SIZE = 28;

            // Tests whether a point lies inside the round play button in a cell's lower-left
            // corner. The 28 px button's top-left is (x + 6, y + h − 34), so its centre is (x +
            // 20, y + h − 20), radius 14. For a cell at (0, 0) 140 high the centre is (20, 120); a
            // click at (30, 125) gives 10² + 5² = 125 ≤ 196, a hit.
            private boolean isPlayButtonHit(int clickX, int clickY, Rectangle cellRect) {
                int btnX = cellRect.x + 6;
                int btnY = cellRect.y + cellRect.height - BTN_SIZE - 6;
                int dx = clickX - (btnX + BTN_SIZE / 2);
                int dy = clickY - (btnY + BTN_SIZE / 2);
                return dx * dx + dy * dy <= (BTN_SIZE / 2) * (BTN_SIZE / 2);
            }

            @Override
            public void paint(Graphics g) {
                // The overlay is drawn after the normal table paint so the play buttons sit on top
                // of the thumbnails.
                super.paint(g);
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = 0; i < getItems().size(); i++) {
                    // Items are laid out row-major, so index i maps to row i / columns and column
                    // i % columns; with 6 columns, item 8 is row 1, column 2.
                    int row = i / getColumnCount();
                    int col = i % getColumnCount();
                    Rectangle r = getCellRect(row, col, false);
                    int btnX = r.x + 6;
                    int btnY = r.y + r.height - BTN_SIZE - 6;
                    // Play button circle
                    g2.setColor(new Color(255, 255, 255, 200));
                    g2.setStroke(new BasicStroke(2f));
                    g2.drawOval(btnX, btnY, BTN_SIZE, BTN_SIZE);
                    // Play triangle
                    int cx = btnX + BTN_SIZE / 2;
                    int cy = btnY + BTN_SIZE / 2;
                    // Fixed 7 px half-size for the triangle inside the 28 px ring, giving points
                    // (cx − 5, cy − 7), (cx + 7, cy), (cx − 5, cy + 7).
                    int ts = 7;
                    int[] px = {cx - ts + 2, cx + ts, cx - ts + 2};
                    int[] py = {cy - ts, cy, cy + ts};
                    g2.fillPolygon(px, py, 3);
                }
                g2.dispose();
            }

            @Override
            public void itemHasBeenSelected(int idx, Point p, int clicks) {
                // Clicks outside the item list, e.g. on empty trailing cells of the last row, are
                // ignored.
                if (idx < 0 || idx >= getItems().size()) return;
                int row = idx / getColumnCount();
                int col = idx % getColumnCount();
                Rectangle cellRect = getCellRect(row, col, false);

                // Check if click is on the play button
                Point mouseXY = getMouseXY();
                // A play-button hit takes priority over any click count: the item becomes the
                // selected top and streaming starts immediately, with no navigation.
                if (mouseXY != null && isPlayButtonHit(mouseXY.x, mouseXY.y, cellRect)) {
                    // Single click on play button → stream directly
                    JaImageItem jii = getItems().get(idx);
                    if (jii != null) {
                        if (Main.jaMainForm != null && Main.jaMainForm.topsPanel != null)
                            Main.jaMainForm.topsPanel.setSelectedTop(jii.getTitle());
                        if (Main.jaMainForm != null)
                            Main.jaMainForm.streamSelectedTop(1);
                    }
                    return;
                }

                // Only single clicks outside the button navigate; double clicks there do nothing
                // in this handler.
                if (clicks == 1) {
                    // Single click on thumbnail → navigate into top
                    JaImageItem jii = getItems().get(idx);
                    if (jii != null) {
                        if (Main.jaMainForm != null && Main.jaMainForm.topsPanel != null)
                            Main.jaMainForm.topsPanel.setSelectedTop(jii.getTitle());
                        JaTopsPanel.this.firePropertyChange("TOP_CONTENT", jii.getTitle(), 2);
                    }
                }
            }
        };
        bottomTable.setName("TOP_BOTTOM_TABLE");
        // One scroll step moves exactly one grid row.
        bottomHolder.getVerticalScrollBar().setUnitIncrement(bottomTable.getRowHeight());
        setBottomTableColumnWidths();

        // Drag to scroll detection for bottom table
        final int[] btDragStart = {0};
        // Single-element arrays hold mutable drag state because the anonymous listeners can only
        // capture effectively final locals.
        final boolean[] btIsDragging = {false};
        bottomTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) { btDragStart[0] = e.getY(); btIsDragging[0] = false; }
            @Override
            public void mouseReleased(MouseEvent e) { btIsDragging[0] = false; }
        });
        bottomTable.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging starts only after the pointer moves more than 5 px from the press
                // point, so small jitters during a click don't scroll. E.g. press at y = 100: a
                // drag to 103 (delta −3) is ignored; a drag to 94 (delta 6) starts dragging and
                // scrolls down by 6. After that, each event scrolls by its distance from the
                // previous event.
                int delta = btDragStart[0] - e.getY();
                if (!btIsDragging[0] && Math.abs(delta) > 5) btIsDragging[0] = true;
                if (!btIsDragging[0]) return;
                btDragStart[0] = e.getY();
                JScrollBar bar = bottomHolder.getVerticalScrollBar();
                bar.setValue(bar.getValue() + delta);
            }
            @Override
            public void mouseMoved(MouseEvent e) {}
        });
    }

    /**
     * The old value −101 never equals the list, so the event always fires with the selected items
     * as its new value.
     */
    private void sendForStreaming(ArrayList<JaImageItem> idxx) {
        this.firePropertyChange("STREAM_CONTENT_SONGS", -101, idxx);
    }

    /**
     * Rebuilds the download popup with one menu item per string; a null or empty array keeps
     * whatever popup existed before. Each item is named with its own text, and that name is what a
     * click reports.
     */
    public void setOptionsParams(String[] opts) {
        if (opts != null && opts.length > 0) {
            _popup = new JPopupMenu();
            _popup.setLocation(getWidth() - 3 - JaTheme.itemHeight, 7);
            _popup.setSize(300, JaTheme.itemHeight * opts.length);
            _popup.setOpaque(true);

            for (String opt : opts) {
                JMenuItem itm = new JMenuItem(opt);
                itm.setSize(_popup.getWidth(), JaTheme.itemHeight);
                itm.setMaximumSize(itm.getSize());
                itm.setMinimumSize(itm.getSize());
                itm.setPreferredSize(itm.getSize());
                itm.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reads the text from the source item's name rather than its label.
                        fireEvent((((JMenuItem) e.getSource()).getName()));
                    }
                });
                itm.setOpaque(false);
                itm.setName(opt);
                itm.setUI(new JaMenuItemUI());
                _popup.add(itm);
            }
        }
    }

    /**
     * Hides the popup first so it doesn't stay open while listeners react to the chosen option
     * string.
     */
    private void fireEvent(String itemVal) {
        if (_popup != null)
            _popup.setVisible(false);
        this.firePropertyChange("TOP_CONTENT_SONGS", itemVal, -8);
    }

    /**
     * Closes any open item menu and drops its reference before opening a new one, so only one is
     * ever tracked. Items with a null or empty title get no menu.
     */
    private void popPlaylistQueueItemMenu(Point p, JaImageItem jsi) {
        if (jsi == null || jsi.getTitle() == null || jsi.getTitle().isEmpty()) return;
        if (jsiMenu != null) {
            jsiMenu.setVisible(false);
            jsiMenu = null;
        }
        if (Main.jaMainForm != null && Main.jaMainForm.topsPanel != null)
            Main.jaMainForm.topsPanel.setSelectedTop(jsi.getTitle());
        jsiMenu = new JaTopsMenu(p, jsi);
    }

    /**
     * Reloads both tables from the array. A first pass collects the ids of top-level entries to
     * hide; a second pass builds items and sorts child entries, then the strip is rebuilt. A null
     * or empty array still leaves the grid empty and a one-column strip.
     */
    public void fillUpData(JSONArray json) {
        ArrayList<JaImageItem> topItems = new ArrayList<JaImageItem>();
        // The grid and the cached child list are cleared before parsing, so a reload never mixes
        // old and new children.
        bottomTable.clearItems();
        bottomItems.clear();

        // First pass: identify top-level categories to hide
        ArrayList<String> hiddenTopIds = new ArrayList<String>();
        if (json != null && json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jso = json.getJSONObject(i);
                if (jso == null || !jso.has("name") || !jso.has("child") || !jso.has("id")) continue;
                String name = jso.getString("name").toLowerCase();
                // Only top-level entries (child "0") whose lowercased name contains "hollands" are
                // hidden; entries missing name, child or id are not considered.
                if (jso.get("child").toString().equals("0") && name.contains("hollands"))
                    hiddenTopIds.add(jso.get("id").toString());
            }

            // Second pass: load items, skipping hidden parents and their children
            for (int i = 0; i < json.length(); i++) {
                JSONObject jso = json.getJSONObject(i);
                if (jso != null && jso.length() > 0) {
                    if (jso.has("id") && jso.has("child")) {
                        String id = jso.get("id").toString();
                        String child = jso.get("child").toString();
                        // Skips a hidden top-level entry and any entry whose child field points at
                        // a hidden id. Entries lacking id or child are never skipped here.
                        if ((child.equals("0") && hiddenTopIds.contains(id)) ||
                            (!child.equals("0") && hiddenTopIds.contains(child)))
                            continue;
                    }
                    JaImageItem bi = new JaImageItem();
                    if (jso.has("id")) bi.setName(jso.get("id").toString());
                    if (jso.has("name")) bi.setTitle(jso.getString("name"));
                    // If reading the icon as a string fails, the literal string "null" is stored
                    // as the image URI instead of leaving it unset.
                    if (jso.has("icon")) {
                        try {
                            bi.setImageURI(jso.getString("icon"));
                        } catch (Exception e) {
                            bi.setImageURI("null");
                        }
                    }
                    // child "0" marks a top-level item; any other value is stored as the parent
                    // id. Entries with no child field go to bottomItems without a parent, so no
                    // strip selection ever matches them.
                    if (jso.has("child")) {
                        if (jso.get("child").toString().equals("0")) {
                            topItems.add(bi);
                        } else {
                            bi.setChildOf(jso.get("child").toString());
                            bottomItems.add(bi);
                        }
                    } else {
                        bottomItems.add(bi);
                    }
                }
            }

            // Sort bottomItems: non-numeric titles first, then years descending (newest first)
            Collections.sort(bottomItems, new Comparator<JaImageItem>() {
                @Override
                public int compare(JaImageItem a, JaImageItem b) {
                    boolean aIsYear = isNumeric(a.getTitle());
                    boolean bIsYear = isNumeric(b.getTitle());
                    if (!aIsYear && !bIsYear) return 0;
                    if (!aIsYear) return -1;
                    if (!bIsYear) return 1;
                    return Integer.parseInt(b.getTitle()) - Integer.parseInt(a.getTitle());
                }
            });
            // When no top-level items survive filtering, the strip keeps its previous table and
            // contents.
            if (topItems.size() > 0) {
                createTopTable(topItems.size());
                topTable.clearItems();
                for (JaImageItem jii : topItems) {
                    // Each top item first tries a bundled image named after its lowercased title,
                    // e.g. "/resources/tops/rock.png" for "Rock". A missing resource leaves the
                    // image to be loaded remotely; read errors are only printed.
                    String resPath = "/resources/tops/" + jii.getTitle().toLowerCase() + ".png";
                    try {
                        URL resUrl = getClass().getResource(resPath);
                        if (resUrl != null) {
                            BufferedImage localImg = ImageIO.read(resUrl);
                            if (localImg != null) jii.setCacheImage(localImg);
                        }
                    } catch (Exception ex) { ex.printStackTrace(); }
                    topTable.addItem(jii);
                }
                // Starts image loading after all items are added.
                topTable.startLoadingImages(false);
            }
        } else {
            // An empty or null array still guarantees a strip table exists, with one column.
            createTopTable(1);
        }
    }

    /**
     * Reuses the current strip table when its column count already matches, so the scroll position
     * and viewport are kept; otherwise it builds a new table and installs it in the strip.
     */
    private void createTopTable(int length) {
        if (topTable == null || topTable.getColumnsPerRow() != length) {
            topTable = new JaBruteImageTable(length, true) {
                @Override
                public void itemHasBeenSelected(int idx, Point p, int clicks) {
                    // A single click fills the grid with the clicked item's children. Two or more
                    // clicks send TOP_CONTENT with new value 1 through doubleClickedItem.
                    if (clicks == 1) {
                        if (idx >= 0 && idx < topTable.getItems().size()) {
                            JaImageItem jii = topTable.getItems().get(idx);
                            if (jii != null) {
                                if (topTable == null) {
                                    bottomTable.setLoading(false, bottomHolder);
                                    return;
                                }

                                bottomTable.clearItems();

                                // Column count follows the grid pane's current width, so a resized
                                // window gets a matching grid, e.g. 700 / 140 = 5 columns.
                                int cpr = bottomHolder.getWidth() / TOP_TABLE_WIDTH;
                                if (cpr != bottomTable.getColumnsPerRow())
                                    bottomTable.setColumnsPerRow(cpr);

                                String parent = jii.getName();
                                if (bottomItems != null && bottomItems.size() > 0) {
                                    ArrayList<JaImageItem> matched = new ArrayList<JaImageItem>();
                                    for (JaImageItem ji : bottomItems) {
                                        // Children match by exact parent id; bottomItems is
                                        // already sorted at load time, and the filtered list is
                                        // sorted again with the same order.
                                        if (parent.equals(ji.getChildOf()))
                                            matched.add(ji);
                                    }
                                    // Sort by year descending
                                    Collections.sort(matched, new Comparator<JaImageItem>() {
                                        @Override
                                        public int compare(JaImageItem a, JaImageItem b) {
                                            boolean aIsYear = isNumeric(a.getTitle());
                                            boolean bIsYear = isNumeric(b.getTitle());
                                            if (!aIsYear && !bIsYear) return 0;
                                            if (!aIsYear) return -1;
                                            if (!bIsYear) return 1;
                                            return Integer.parseInt(b.getTitle()) - Integer.parseInt(a.getTitle());
                                        }
                                    });
                                    for (JaImageItem ji : matched)
                                        bottomTable.addItem(ji);
                                    bottomTable.refreshTable();
                                    bottomTable.startLoadingImages(true);
                                }

                                // Runs even when there are no children, so the grid always ends up
                                // with no selection and not loading, and the main form's selected
                                // top is cleared.
                                bottomTable.clearSelection();
                                bottomTable.setLoading(false, bottomHolder);
                                if (Main.jaMainForm != null && Main.jaMainForm.topsPanel != null)
                                    Main.jaMainForm.topsPanel.nullifySelectedTop();
                            }
                        }
                    } else if (clicks >= 2)
                        JaTopsPanel.this.doubleClickedItem(1);
                }
            };
            topTable.setName("TOP_UPPER_TABLE");
            topTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            topTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // One scroll step moves the strip by exactly one cell.
            upperHolder.setUnitIncrement(TOP_TABLE_WIDTH);
            upperHolder.setViewPortView(topTable, false);
        }
    }

    /**
     * Rebuilds the grid from the strip's last selected item, using the same filtering, ordering
     * and cleanup as a single click on the strip. With no strip or no selection it only clears the
     * grid and ends the loading state.
     */
    public void popChilds() {
        bottomTable.clearItems();
        int cpr = bottomHolder.getWidth() / TOP_TABLE_WIDTH;
        if (cpr != bottomTable.getColumnsPerRow())
            bottomTable.setColumnsPerRow(cpr);
        JaImageItem jii = topTable != null ? topTable.getLastSelectedItem() : null;
        if (jii != null) {
            String parent = jii.getName();
            if (bottomItems != null && bottomItems.size() > 0) {
                ArrayList<JaImageItem> matched = new ArrayList<JaImageItem>();
                for (JaImageItem ji : bottomItems) {
                    if (parent.equals(ji.getChildOf()))
                        matched.add(ji);
                }
                Collections.sort(matched, new Comparator<JaImageItem>() {
                    @Override
                    public int compare(JaImageItem a, JaImageItem b) {
                        boolean aIsYear = isNumeric(a.getTitle());
                        boolean bIsYear = isNumeric(b.getTitle());
                        if (!aIsYear && !bIsYear) return 0;
                        if (!aIsYear) return -1;
                        if (!bIsYear) return 1;
                        return Integer.parseInt(b.getTitle()) - Integer.parseInt(a.getTitle());
                    }
                });
                for (JaImageItem ji : matched)
                    bottomTable.addItem(ji);
                bottomTable.refreshTable();
                bottomTable.startLoadingImages(true);
            }
        }
        bottomTable.setLoading(false, bottomHolder);
        if (Main.jaMainForm != null && Main.jaMainForm.topsPanel != null)
            Main.jaMainForm.topsPanel.nullifySelectedTop();
    }

    /**
     * who selects the source table: 1 reports the strip's last selection with new value 1, 2
     * reports the grid's with value 2; any other value does nothing.
     */
    private void doubleClickedItem(int who) {
        if (who == 1) {
            if (topTable == null) return;
            JaImageItem jii = topTable.getLastSelectedItem();
            if (jii != null) this.firePropertyChange("TOP_CONTENT", jii.getTitle(), 1);
        } else if (who == 2) {
            JaImageItem jii = bottomTable.getLastSelectedItem();
            if (jii != null) this.firePropertyChange("TOP_CONTENT", jii.getTitle(), 2);
        }
    }

    /**
     * Locks every strip column to TOP_TABLE_WIDTH by making minimum, maximum and preferred widths
     * equal and turning off resizing. The loop stops at the smaller of the table and model column
     * counts.
     */
    public void setTopTableColumnWidths() {
        if (topTable == null)
            return;
        TableColumnModel columnModel = topTable.getColumnModel();
        for (int i = 0; i < topTable.getColumnCount(); i++) {
            if (i >= columnModel.getColumnCount())
                break;
            columnModel.getColumn(i).setMaxWidth(TOP_TABLE_WIDTH);
            columnModel.getColumn(i).setResizable(false);
            columnModel.getColumn(i).setMinWidth(TOP_TABLE_WIDTH);
            columnModel.getColumn(i).setPreferredWidth(TOP_TABLE_WIDTH);
        }
    }

    /**
     * Same fixed-width locking as for the strip, applied to the grid; it is called right after the
     * grid is created.
     */
    public void setBottomTableColumnWidths() {
        if (bottomTable == null)
            return;
        TableColumnModel columnModel = bottomTable.getColumnModel();
        for (int i = 0; i < bottomTable.getColumnCount(); i++) {
            if (i >= columnModel.getColumnCount())
                break;
            columnModel.getColumn(i).setMaxWidth(TOP_TABLE_WIDTH);
            columnModel.getColumn(i).setResizable(false);
            columnModel.getColumn(i).setMinWidth(TOP_TABLE_WIDTH);
            columnModel.getColumn(i).setPreferredWidth(TOP_TABLE_WIDTH);
        }
    }

    /**
     * Reads the grid's last selected item, not the strip's, and returns null when nothing is
     * selected there.
     */
    public String getSelectedTop() {
        JaImageItem jii = bottomTable.getLastSelectedItem();
        if (jii != null) {
            return jii.getTitle();
        }
        return null;
    }

    /**
     * True for titles that parse as an int after trimming, e.g. " 2020 "; null, empty, non-digit
     * or out-of-int-range text gives false.
     */
    private static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Replaces the grid's scroll-pane content with any component; the grid table is then no longer
     * shown until it is put back.
     */
    public void setBottomViewportView(JComponent c) {
        bottomHolder.setViewportView(c);
    }

    public JScrollPane getBottomScrollPane() {
        return bottomHolder;
    }

    /**
     * Toggles only the play-all button; the download and stream buttons keep their own visibility.
     */
    public void showDownloadButton(boolean st) {
        playAllButton.setVisible(st);
    }

}
