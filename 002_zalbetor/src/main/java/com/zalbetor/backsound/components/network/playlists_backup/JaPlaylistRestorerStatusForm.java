/*
 * Shows an always-on-top window holding a scrollable list of restore status lines. The constructor
 * builds the themed layout, puts the theme's loading panel in the scroll pane and makes the window
 * visible at once. feedStatus adds later batches of lines on the Swing event thread and skips
 * lines that are already listed. While each batch is added, it wraps the work in the list's
 * setLoading calls on the scroll pane.
 */
package com.zalbetor.backsound.components.network.playlists_backup;

import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class JaPlaylistRestorerStatusForm extends JaAdvancedWindow {
    
    private JaList jList1;
    private JScrollPane jScrollPane1;
    
    public JaPlaylistRestorerStatusForm() {
        // The height leaves room for a 300-pixel list, two item heights and 20 pixels, so an
        // itemHeight of 30 gives a 680 by 380 window.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[548]),null,new Point(0,0), new Dimension(680, 300 + JaTheme.itemHeight*2 + 20));
        createContent();
    }
    
    private void createContent() {
        // The vertical bar is always shown and the horizontal one never is, so long lines do not
        // widen the view.
        jScrollPane1 = new JScrollPane(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar sb = new JScrollBar(javax.swing.JScrollBar.VERTICAL);
        sb.setOpaque(false);
        // A page click moves one item height, while an arrow or wheel step moves four item
        // heights.
        sb.setBlockIncrement(JaTheme.itemHeight);
        sb.setUnitIncrement(JaTheme.itemHeight*4);
        // The bar is one item height wide; copying the size into the preferred size keeps the
        // layout from resizing it.
        sb.setSize(JaTheme.itemHeight, 200);
        sb.setPreferredSize(sb.getSize());
        sb.setUI(new JaScrollBarUI(javax.swing.JScrollBar.VERTICAL));
        sb.setBorder(null);
        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);
        // The scroll pane and its viewport are not opaque, so the themed holder panel shows
        // through.
        jScrollPane1.getViewport().setOpaque(false);
        jScrollPane1.setVerticalScrollBar(sb);
        jList1 = new JaList();
        jList1.setOpaque(false);
        jList1.setButtonsType(0);
        JPanel holder = new JPanel();
        JaTheme.setPanelUI(holder);
        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        // The scroll pane stretches from a preferred width of 600 to fill the holder, with related
        // gaps on both sides; the vertical group does the same from 300.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
        );
        // The holder goes into the window's own scrolling container, while the inner pane starts
        // out showing the loading panel rather than the list.
        getContainer().setViewportView(holder);
        jScrollPane1.setViewportView(JaTheme.loadingPanel);
        // A null reference centers the window on screen, and it becomes visible straight from the
        // constructor.
        this.setLocationRelativeTo(null);
        this.setAlwaysOnTop(true);
        this.setVisible(true);
    }
    
    public void feedStatus(final ArrayList<String> stt) {
        // Null or empty batches are dropped before any UI work is scheduled.
        if (stt!=null&&stt.size()>0) {
            // List changes run on the event thread, so callers may feed status from other threads.
            // The passed list is read later, so it should not change after the call.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jList1.setLoading(true, jScrollPane1);
                    for(String raw:stt) {
                        JaListItem jli = new JaListItem(raw);
                        // Duplicates are detected by JaList.hasItem, so a line repeated in a later
                        // batch is not added again.
                        if (!jList1.hasItem(jli)) {
                            jList1.addItem(jli);
                        }
                    }
                    jList1.setLoading(false, jScrollPane1);
                }
            });
        }
    }
    
}
