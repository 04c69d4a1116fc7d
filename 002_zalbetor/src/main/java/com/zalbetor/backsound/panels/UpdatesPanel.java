/*
 * Shows a panel that lists the updates offered by the server and lets the user open one, then
 * download its songs, stream them into the playing queue or save them as a playlist file. Requests
 * go out through Main with this panel as the listener, and replies arrive in one of the two
 * gotResult overloads. JSON replies are handed to loadDataFor, which starts a worker thread that
 * runs run() to build either the update rows (mode 1) or one update's song rows (mode 2). The
 * fields selectedUpdate, selectedTitle, isUpdate, downloadUpdate, tostream and homePressed carry
 * what the user asked for from the click handlers, across the asynchronous reply, into run() and
 * button0Pressed. Updates that have been used are added to the used-updates list in
 * Main.appConfig, saved, and removed from the list and from the header counter.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaListModel;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.TouchHandler;
import com.zalbetor.backsound.components.network.AllUpdatesDownloader;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaPlayingQueueList;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyItem;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The panel is itself the Runnable that loadDataFor's worker thread executes. It also receives
 * server replies as a NetQueueListener and list clicks as a PropertyChangeListener registered on
 * its own list.
 */
public class UpdatesPanel extends JPanel implements Runnable, NetQueueListener, PropertyChangeListener{
    
    /**
     * Six action buttons, wired in createContent. Index 0 acts on the selection, 1 opens the first
     * selected update, 2 goes back to the update list, 3 downloads all, 4 removes all, and 5
     * streams the selection.
     */
    private JButton[] buttons;
    private JaList lista;
    private JScrollPane holder;
    /**
     * Filter dropdown whose chosen value selects the matching list rows. It is hidden when created
     * and is hidden again on every reset.
     */
    private JaDropDownButton dropButton;
    
    
    /**
     * Id of the update whose songs are shown or about to be used. Null or empty means the update
     * list is showing, which is how button0Pressed and button1Pressed tell the two states apart.
     */
    public String selectedUpdate;
    /**
     * Title of the chosen update, with everything up to and including the first "]" cut off and
     * the rest trimmed, so "[NEW] Summer Mix" becomes "Summer Mix". It names saved playlists.
     */
    private String selectedTitle;
    /**
     * Set when button0Pressed has to fetch details first. When the details arrive, run() selects
     * every song, clears this flag and calls button0Pressed again so the songs get used.
     */
    private boolean downloadUpdate;
    /**
     * True for a single-song update and false for a playlist update. Click handlers derive it from
     * whether the row has an icon, because only playlist rows get JaTheme.PLAYLIST_ICON.
     */
    private boolean isUpdate;
    /**
     * False while a load is being processed. It becomes true once the rows are built, and callers
     * read it through isReadyToShow.
     */
    private boolean readyToShow;
    /**
     * Copied from askForUpdates' byreplacing argument. While it is true, the loading panel is not
     * shown, run() rebuilds the list only when the row count changes, and the viewport is not
     * reset.
     */
    private boolean silent = false;
    /**
     * Asks the action paths to play or cache the songs instead of downloading them to the music
     * folder. It is cleared once it has been used.
     */
    private boolean tostream = false;
    /**
     * Makes mode 2 of run() use the fetched update at once, queueing the song or saving the
     * playlist, and return without listing its songs.
     */
    private boolean homePressed = false;
    
    /**
     * Handoff to the worker thread: a JSONArray of updates when loadWhat is 1, or the whole
     * details JSONObject when loadWhat is 2.
     */
    private Object loadedData;
    private int loadWhat;
    
    /**
     * Worker thread started by the latest loadDataFor call. It is replaced on every load and
     * dropped by kill.
     */
    private Thread runner;
    
    /**
     * Starts in the update-list state, with nothing selected and isUpdate true. Nothing is
     * requested until askForUpdates is called.
     */
    public UpdatesPanel(Dimension size) {
        
        
        selectedUpdate = null;
        selectedTitle = null;
        downloadUpdate = false;
        isUpdate = true;
        
        createContent(size);
        
    }
    
    /**
     * Builds the scrolling list, the scroll hint label, the six buttons and the dropdown, then
     * lays them out with a GroupLayout.
     */
    private void createContent(Dimension size) {
        
        setSize(size);
        setPreferredSize(size);
        JaTheme.setPanelUI(this);
        
        lista = new JaList();
        lista.setName("UPDATES_LIST");
        // List clicks reach propertyChange through this listener, with the item as the old value
        // and a click code as the new value.
        lista.addPropertyChangeListener(this);
        
        lista.setOpaque(false);
        // Each row is 10 px taller than the theme's item height.
        lista.setFixedCellHeight(JaTheme.itemHeight + 10);
        
        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        
        JScrollBar verticalBar = new JScrollBar(Adjustable.VERTICAL);
        verticalBar.setSize(JaTheme.itemHeight , 100);
        verticalBar.setPreferredSize(verticalBar.getSize());
        verticalBar.setUI(new JaScrollBarUI(Adjustable.VERTICAL));
        verticalBar.setOpaque(false);
        verticalBar.setBorder(null);
        
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        holder.setVerticalScrollBar(verticalBar);
        // One scroll step is itemHeight*10+10 px; for example, an itemHeight of 30 gives 310 px
        // per step.
        holder.getVerticalScrollBar().setUnitIncrement((JaTheme.itemHeight * 10) + 10);
        
        holder.setViewportView(lista);
        new TouchHandler(lista, holder);
        
        // Hint label shown only while more content lies below the visible area. It is final so the
        // adjustment listener below can reach it.
        final JLabel moreIndicator = new JLabel("\u25bc  SCROLL", SwingUtilities.LEFT);
        moreIndicator.setBorder(BorderFactory.createEmptyBorder(0, 285, 0, 0));
        moreIndicator.setForeground(JaTheme.buttonTextColor);
        moreIndicator.setFont(JaTheme.buttonFont);
        moreIndicator.setOpaque(false);
        moreIndicator.setVisible(false);
        moreIndicator.setSize(140, JaTheme.itemHeight);
        moreIndicator.setPreferredSize(moreIndicator.getSize());
        
        holder.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent ae) {
                JScrollBar sb = holder.getVerticalScrollBar();
                // There is more below when the bottom of the visible window is more than 5 units
                // above the maximum. With max 400 and visible 200, a value of 100 gives 300 < 395,
                // so the hint shows; a value of 195 gives 395 < 395, so it hides. An empty list
                // never shows the hint.
                boolean hasMore = sb.getValue() + sb.getVisibleAmount() < sb.getMaximum() - 5;
                moreIndicator.setVisible(hasMore && lista.getItemsSize() > 0);
            }
        });
        
        
        // Every button starts 140 px wide and one item height tall, with the theme's button look.
        buttons = new JButton[6];
        
        for(int i=0 ; i<buttons.length ; i++) {
            buttons[i] = new JButton();
            buttons[i].setSize(140, JaTheme.itemHeight);
            buttons[i].setPreferredSize(buttons[i].getSize());
            JaTheme.setButtonUI((JButton) buttons[i]);
        }
        
        // The shared filter width is computed on demand when its current value is 10 or less.
        if (JaTheme.FILTER_BUTTON_WIDTH <= 10) {
            JaTheme.computeFilterWidth();
        }
        
        buttons[0].setSize(140, JaTheme.itemHeight);
        buttons[0].setPreferredSize(buttons[0].getSize());
        
        buttons[1].setSize(140, JaTheme.itemHeight);
        buttons[1].setPreferredSize(buttons[1].getSize());
        
        buttons[3].setSize(140, JaTheme.itemHeight);
        buttons[3].setPreferredSize(buttons[3].getSize());
        
        buttons[4].setSize(140, JaTheme.itemHeight);
        buttons[4].setPreferredSize(buttons[4].getSize());
        
        // Labels come from the translated phrase table. Button 4 joins two phrases with a space.
        buttons[0].setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        buttons[1].setText(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
        buttons[1].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[446]));
        buttons[2].setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
        buttons[3].setText(Translator.TranslateString(PhrasesConstants.PHRASES[490]));
        buttons[4].setText(Translator.TranslateString(PhrasesConstants.PHRASES[165]) + " " + Translator.TranslateString(PhrasesConstants.PHRASES[217]));
        
        // Button 5 starts hidden and streams the selection through streamSelectedUpdate.
        buttons[5].setSize(140, JaTheme.itemHeight);
        buttons[5].setPreferredSize(buttons[5].getSize());
        buttons[5].setText(Translator.TranslateString(PhrasesConstants.PHRASES[500]));
        buttons[5].setVisible(false);
        
        // Anonymous subclass: picking a filter value selects the list rows that match it.
        dropButton = new JaDropDownButton(Tools.getFilteringItems()) {
            @Override
            protected void actionTriggered(String val) {
                Tools.makeSelectionForListWithFilterValue(lista, val);
            }
        };
        dropButton.setSize(buttons[1].getSize());
        dropButton.setPreferredSize(dropButton.getSize());
        dropButton.setVisible(false);
        
        buttons[0].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                button0Pressed();
            }
        });
        
        buttons[1].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                button1Pressed();
            }
        });
        
        buttons[2].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // The string names the caller. button2Pressed only prints it to stderr.
                button2Pressed("buttons[ 2 ]");
            }
        });
        
        buttons[3].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                downloadAllPressed();
            }
        });
        
        buttons[4].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                removeAllPressed();
            }
        });
        
        buttons[5].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                streamSelectedUpdate();
            }
        });
        
        // After this, button 1 and button 4 are the only visible buttons. askForUpdates later
        // hides button 1 as well.
        buttons[2].setVisible(false);
        buttons[0].setVisible(false);
        buttons[3].setVisible(false);
        
        
        // Horizontally, the scroll pane and the hint span the full width. Below them sits a row of
        // buttons 2, 1 and 0, the dropdown, and buttons 3 and 5, with 2 px gaps. Button 4 is
        // pushed to the trailing edge with a 35 px margin.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(holder)
            .addGroup(layout.createSequentialGroup()
                    .addGap(2)
                    .addComponent(buttons[2], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(buttons[1], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(buttons[0], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(dropButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(buttons[3], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(buttons[5], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addComponent(moreIndicator, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(buttons[4], javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(35))
        );
        // Vertically, the scroll pane takes the spare height with a preferred height of 301. All
        // buttons and the hint share the single row beneath it.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(holder, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(buttons[2], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[0], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[1], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dropButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[3], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[4], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttons[5], javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(moreIndicator, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        
        
        
    }
    
    
    /**
     * Resets the panel to the update-list state and asks Main for the update list; the reply comes
     * back to gotResult. If byreplacing is true the current view is kept, and silent tells run()
     * to refresh the list in place.
     */
    public void askForUpdates(boolean byreplacing, String who) {
        
        buttons[2].setVisible(false);
        buttons[4].setVisible(true);
        
        selectedUpdate = null;
        selectedTitle = null;
        
        buttons[0].setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        buttons[1].setText(Translator.TranslateString(PhrasesConstants.PHRASES[266]));
        buttons[1].setToolTipText(Translator.TranslateString(PhrasesConstants.PHRASES[446]));
        
        buttons[1].setVisible(false);
        dropButton.setVisible(false);
        
        dropButton.resetText();
        
        // The list uses button type 9 for update rows and type 0 for an opened update's songs.
        lista.setButtonsType(9);
        if (!byreplacing) holder.setViewportView(JaTheme.loadingPanel);
        
        silent = byreplacing;
        
        Main.requestUpdatesList(this);
        
    }
    
    /**
     * Fixes the scroll pane at 300x200. The list is set as the viewport view again only when it is
     * already showing, so a visible loading panel is not replaced.
     */
    public void repositionShit() {
        holder.setSize(300, 200);
        holder.setPreferredSize(holder.getSize());
        if (holder.getViewport() != null && holder.getViewport().getView() != null && holder.getViewport().getView().equals(lista)) {
            holder.setViewportView(lista);
        }
        this.invalidate();
        this.repaint();
    }
    
    /**
     * Shows the loading panel and requests one update's details. Unlike the click handlers, it
     * leaves selectedUpdate and the flags as they are, so mode 2 of run() acts on whatever state
     * they already hold.
     */
    public void askForUpdateIdDetails(String id) {
        
        lista.setButtonsType(0);
        holder.setViewportView(JaTheme.loadingPanel);
        
        Main.requestUpdateIdDetails(id, this);
        
    }
    
    /**
     * The data fields are set before start(), so the new thread is guaranteed to see them. Any
     * earlier worker is interrupted and its reference dropped before the new one starts.
     */
    private void loadDataFor(int what, Object data) {
        
        loadWhat = what;
        loadedData = data;
        
        if (runner != null) {
            if (!runner.isInterrupted()) {
                try {
                    runner.interrupt();
                } catch (Exception q) {
                    
                }
            }
            runner = null;
        }
        runner = new Thread(this);
        runner.start();
        
    }
    
    /**
     * Handles JSON replies. A reply that fails NetQueue.isInternet is ignored. Command "0046"
     * passes its results array to mode 1, and "0048" passes the whole object to mode 2, because
     * run() also needs its "updateid". An empty results array only stops the loading indicator and
     * leaves the list as it was.
     */
    @Override
    public void gotResult(JSONObject result) {
        
        if (!NetQueue.isInternet(result)) return;
        
        if (result != null && result.length() > 0 && result.has("command")) {
            
            if (result.getString("command").equals("0046")) {
                
                result.remove("command");
                
                if (result.getJSONArray("results").length() > 0) {
                    loadDataFor(1, (Object) result.getJSONArray("results"));
                } else {
                    
                    lista.setLoading(false, holder);
                    
                }
                
            } else if (result.getString("command").equals("0048")) {
                
                result.remove("command");
                
                if (result.getJSONArray("results").length() > 0) {
                    loadDataFor(2, (Object) result);
                } else {
                    
                    lista.setLoading(false, holder);
                    
                }
                
            }
            
        }
        
    }
    
    /**
     * Handles replies in the property-list form. Rows are built on the calling thread, and a new
     * thread then adds them to the model. selectAll is a one-element array so the anonymous thread
     * can read a value that is set after it is declared.
     */
    @Override
    public void gotResult(PropertyList result) {
        final boolean[] selectAll = new boolean[] { false };
        
        readyToShow = false;
        
        final ArrayList<JaListItem> buffs = new ArrayList<JaListItem>();
        
        lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // With no connection, the loading indicator stops, a notification is shown, and
        // readyToShow stays false.
        if (!NetQueue.isInternet(result)) {
            lista.setLoading(false, holder);
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[41]));
            return;
        }
        
        if (result != null && !result.isEmpty() && result.containsKey("command")) {
            
            // Each property maps an id to a "||"-separated value. The first two chunks, joined by
            // a space, become the title, and a third chunk equal to "1" marks a playlist; chunks
            // ["A","B","1"] give the title "A B" with the playlist icon. Values without "||", or
            // with fewer than three chunks, get no label and are skipped.
            if (result.getProperty("command").equals("0046")) {
                
                result.remove("command");
                
                if (!result.isEmpty()) {
                    
                    // When some updates are already used, their ids are filtered out first. This
                    // branch also drops empty labels, while the branch below only drops missing
                    // ones.
                    if (Main.appConfig != null && Main.appConfig.getUsedUpdates() != null && Main.appConfig.getUsedUpdates().size() > 0) {
                        
                        PropertyList pl = new PropertyList();
                        
                        for (String key : result.stringPropertyNames()) {
                            if (!Main.appConfig.getUsedUpdates().contains(key)) {
                                PropertyItem pi = new PropertyItem(key, result.getProperty(key));
                                pl.add(pi);
                            }
                        }
                        
                        if (!pl.isEmpty()) {
                            
                            for (String id : pl.stringPropertyNames()) {
                                
                                JaListItem jli = new JaListItem();
                                
                                jli.setName(id);
                                
                                String raw = pl.getProperty(id);
                                String label = null;
                                boolean isPlaylist = false;
                                
                                if (raw.contains("||")) {
                                    
                                    ArrayList<String> chunks = Tools.parseString(raw + "||", "||");
                                    if (chunks != null && chunks.size() > 2) {
                                        isPlaylist = chunks.get(2).equals("1");
                                        label = chunks.get(0) + " " + chunks.get(1);
                                    }
                                    
                                }
                                
                                if (label != null && !label.isEmpty()) {
                                    jli.setTitle(label);
                                    
                                    if (isPlaylist && JaTheme.PLAYLIST_ICON != null) jli.setIcon(JaTheme.PLAYLIST_ICON);
                                    
                                    buffs.add(jli);
                                }
                                
                            }
                            
                        }
                        
                    } else {
                        
                        for (String id : result.stringPropertyNames()) {
                            
                            JaListItem jli = new JaListItem();
                            
                            jli.setName(id);
                            
                            String raw = result.getProperty(id);
                            String label = null;
                            boolean isPlaylist = false;
                            
                            if (raw.contains("||")) {
                                
                                ArrayList<String> chunks = Tools.parseString(raw + "||", "||");
                                if (chunks != null && chunks.size() > 2) {
                                    isPlaylist = chunks.get(2).equals("1");
                                    label = chunks.get(0) + " " + chunks.get(1);
                                }
                                
                            }
                            
                            if (label != null) {
                                jli.setTitle(label);
                                
                                if (isPlaylist && JaTheme.PLAYLIST_ICON != null) jli.setIcon(JaTheme.PLAYLIST_ICON);
                                
                                buffs.add(jli);
                                
                                
                            }
                            
                        }
                        
                    }
                    
                }
                
                // Only this reply type sets readyToShow; the details reply leaves it false.
                readyToShow = true;
                
            } else if (result.getProperty("command").equals("0048")) {
                
                // Details reply: "updateid" becomes the selected update. "content" is split on "|"
                // into "name=title" pairs; the text before the first "=" is the row name, and the
                // text after it is upper-cased with ".MPB" removed, so "12=song.mpb" gives name
                // "12" and title "SONG".
                result.remove("command");
                
                lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                
                if (!result.isEmpty()) {
                    
                    if (result.containsKey("updateid")) selectedUpdate = result.getProperty("updateid");
                    
                    if (result.containsKey("content")) {
                        
                        String raw = result.getProperty("content");
                        
                        if (raw != null && !raw.isEmpty()) {
                            
                            ArrayList<String> chunks = Tools.parseString(raw, "|");
                            
                            if (!chunks.isEmpty()) {
                                
                                for (String itm : chunks) {
                                    
                                    if (itm != null && itm.contains("=")) {
                                        
                                        JaListItem jli = new JaListItem();
                                        
                                        jli.setName(itm.substring(0, itm.indexOf("=")));
                                        
                                        String title = (itm.substring(itm.indexOf("=") + 1, itm.length())).toUpperCase();
                                        
                                        jli.setTitle(title.replace(".MPB", ""));
                                        
                                        buffs.add(jli);
                                        
                                    }
                                    
                                }
                                
                            }
                            
                        }
                        
                        // Both branches hide the same controls. Only the first one consumes
                        // downloadUpdate and asks the filler thread to select everything and act.
                        if (downloadUpdate) {
                            downloadUpdate = false;
                            selectAll[0] = true;
                            buttons[1].setVisible(false);
                            dropButton.setVisible(false);
                        } else {
                            buttons[1].setVisible(false);
                            dropButton.setVisible(false);
                        }
                        
                    }
                    
                }
                
            }
            
            
        }
        
        
        // The list is emptied on the calling thread before the filler thread starts.
        lista.clear();
        
        // Items go straight into the model. When selectAll is set, every row is selected and
        // button0Pressed runs; because selectedUpdate is set by then, it acts on the songs instead
        // of fetching again.
        new Thread() {
            @Override
            public void run() {
                
                if (buffs.size() > 0) {
                    
                    for (JaListItem jli : buffs) {
                        if (lista != null && lista.getModel() != null) ((JaListModel) lista.getModel()).add(jli);
                    }
                    
                    if (selectAll[0]) {
                        for (int i = 0; i < lista.getItemsSize(); i++) {
                            lista.setSelectionFor(i, true);
                        }
                        button0Pressed();
                    }
                    
                } else {
                    
                    if (lista != null) lista.setBackgroundMessage(Translator.TranslateString(PhrasesConstants.PHRASES[255]));
                    
                }
                
            }
        }.start();
        
        
    }
    
    /**
     * Sets the stream flag and then runs the same action as button 0, which reads that flag.
     */
    private void streamSelectedUpdate() {
        
        tostream = true;
        
        button0Pressed();
        
    }
    
    /**
     * Three cases: with nothing selected, a notification is shown; with no update open, the first
     * selected update is remembered and its details are requested; with an update open, the
     * selected songs are downloaded or streamed when isUpdate is true, or saved as a playlist
     * otherwise.
     */
    private void button0Pressed() {
        
        //SOMETHING IS SELECTED, DOWNLOAD IT OR STREAM IT
        final ArrayList<JaListItem> idxx = lista.getSelectedItems();
        
        if (idxx == null || idxx.isEmpty()) {
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
        } else if (selectedUpdate == null || selectedUpdate.isEmpty()) {
            
            //IF NO UPDATE IS SELECTED, FORCE DOWNLOAD IT
            downloadUpdate = true;
            // Only the first selected row is used, even if several are selected.
            selectedUpdate = idxx.get(0).getName();
            selectedTitle = idxx.get(0).getTitle();
            
            if (selectedTitle != null) {
                
                if (selectedTitle.contains("]")) {
                    selectedTitle = selectedTitle.substring(selectedTitle.indexOf("]") + 1);
                }
                
                selectedTitle = selectedTitle.trim();
                
            }
            
            // Rows without an icon are single updates; playlist rows carry the playlist icon.
            isUpdate = idxx.get(0).getIcon() == null;
            
            // The reply arrives asynchronously and goes through gotResult and loadDataFor to mode
            // 2 of run(). Because downloadUpdate is set, run() will select all songs and call this
            // method again.
            Main.requestUpdateIdDetails(selectedUpdate, this);
            
            buttons[2].setVisible(true);
            buttons[3].setVisible(false);
            buttons[4].setVisible(false);
            
            
        } else {
            
            if (isUpdate) {
                
                if (!tostream) {
                    
                    // Each selected song becomes a DownloadItem tagged with the update id and its
                    // title. The URL comes from the row's additional value, with spaces encoded as
                    // %20.
                    for (JaListItem jli : idxx) {
                        
                        DownloadItem di = new DownloadItem(jli.getName(), null, true, null);
                        
                        di.setUpdateId(selectedUpdate);
                        di.setInfo(jli.getTitle());
                        if (jli.getAdditionalValue() != null) {
                            
                            String pth = jli.getAdditionalValue().toString();
                            
                            di.setUrl(pth.replace(" ", "%20"));
                            
                            // The destination is the part after "/music/" (7 characters) under
                            // MUSIC_FOLDER, with every "/" turned into "\". With MUSIC_FOLDER
                            // "C:/M" and a URL ending "/music/rock/a.mp3", the result is
                            // "C:\M\rock\a.mp3". Without "/music/", no destination is set.
                            if (pth.contains("/music/")) {
                                
                                pth = pth.substring(pth.indexOf("/music/") + 7);
                                // The pattern matches any path with a ".." segment bounded by
                                // slashes, backslashes or the path's ends. "a/../b" matches and
                                // gets no destination; "a..b/c" does not match.
                                if (!pth.matches("(?s)(.*[/\\\\])?\\.\\.([/\\\\].*)?")) {
                                pth = Main.MUSIC_FOLDER + "/" + pth;
                                pth = pth.replace("/", "\\");
                                
                                di.setDestination(pth);
                                }
                            }
                            
                        }
                        //NOTIFY THE USER ONLY IF NOT TOO MANY SONGS
                        if (idxx.size() <= 15000) {
                            di.setRaiser(Main.jaMainForm);
                            di.setSendToPQ(true);
                        }
                        //MARK THIS AS A SINGLE DOWNLOAD
                        Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                        
                        Main.DownloadItem(di);
                        
                        // Each row is deselected once its download has been queued.
                        jli.setSelected(false);
                        
                    }
                    
                } else {
                    
                    //STREAM RIGHT AWAY WITHOUT DOWNLOADING ANYTHING
                    
                    if (selectedTitle == null || selectedTitle.isEmpty()) {
                        //DO NOTHING
                    } else if (idxx.size() > 1) {
                        
                        //OBJECTIFY
                        PlaylistObject po = new PlaylistObject();
                        po.setTitle(selectedTitle.toUpperCase());
                        po.setPrivacy(true);
                        
                        for (JaListItem jli : idxx) {
                            if (jli != null && jli.getAdditionalValue() != null) {
                                String pth = jli.getAdditionalValue().toString();
                                pth = pth.replace(" ", "%20");
                                
                                try {
                                    
                                    po.getSongs().add(new SoundSource(null, new URL(pth)));
                                    
                                } catch (Exception v) {
                                    v.printStackTrace();
                                }
                                
                            }
                            
                        }
                        
                        //SAVE IT
                        String fln = Main.PLAYLISTS_FOLDER + File.separator + selectedTitle.toUpperCase().replace("/", "_").replace("\\", "_");
                        
                        if (!fln.toUpperCase().contains(".bpl".toUpperCase())) fln += ".bpl";
                        
                        File dest = new File(fln);
                        if (dest.exists()) PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                        po.setSource(dest);
                        po.savePlaylist();
                        
                        if (Main.DQ != null) {
                        }
                        
                        //DOWNLOAD IF NEEDED
                        po.refreshPlaylistInCache(true);
                        
                    } else if (idxx.size() == 1) {
                        
                        //SIMPLY ADD THE SOUND SOURCE WITHOUT DOWNLOADING
                        String pth = idxx.get(0).getAdditionalValue().toString();
                        
                        pth = pth.replace(" ", "%20");
                        
                        try {
                            
                            SoundSource ss = new SoundSource(null, new URL(pth));
                            JaSongItem jsi = new JaSongItem(ss, 3);
                            jsi.setRequested(true);
                            jsi.setSelected(true);
                            
                            //ADD TO PQ
                            final JaPlayingQueueList pq = Main.jaRoomInstances.get(Main.currentRoomId).playList;
                            
                            //INSERT AFTER THE LAST SELECTED OR REQUESTED ITEM
                            if (pq.getItems().size() > 1 && Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext()) {
                                
                                int insertPos = 1;
                                
                                ArrayList<JaSongItem> pqItems = pq.getItems();
                                
                                for (int pi = pqItems.size() - 1; pi >= 1; pi--) {
                                    
                                    if (pqItems.get(pi).isSelected() || pqItems.get(pi).isRequested()) {
                                        insertPos = pi + 1;
                                        break;
                                    }
                                    
                                }
                                
                                if (insertPos >= pqItems.size()) {
                                    pq.addItem(jsi, false);
                                } else {
                                    pq.addItemAt(jsi, insertPos, false);
                                }
                                
                            } else {
                                
                                pq.addItem(jsi, false);
                                
                            }
                            
                            // Indexes are renumbered after every insertion.
                            pq.reIndexItems();
                            
                        } catch (Exception v) {
                            v.printStackTrace();
                        }
                        
                    }
                    
                    tostream = false;
                    
                    // The update is marked used only once: it is added to the used list, the
                    // config is saved, its row is removed with the header count updated, and any
                    // remote link is informed.
                    if (Main.appConfig.getUsedUpdates() != null && !Main.appConfig.getUsedUpdates().contains(selectedUpdate)) {
                        Main.appConfig.getUsedUpdates().add(selectedUpdate);
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                        tryRemoveUpdate(selectedUpdate);
                        if (Main.remote != null) Main.remote.sendUsedUpdates();
                    }
                    
                }
                
                // The timed confirmation is shown after both the download path and the stream
                // path.
                JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[572]), 3);
                
            } else {
                
                //CREATE PLAYLIST
                PlaylistObject po = new PlaylistObject();
                po.setTitle(selectedTitle.toUpperCase());
                po.setPrivacy(false);
                
                for (JaListItem jli : idxx) {
                    if (jli != null && jli.getAdditionalValue() != null) {
                        String pth = jli.getAdditionalValue().toString();
                        pth = pth.replace(" ", "%20");
                        
                        try {
                            
                            po.getSongs().add(new SoundSource(null, new URL(pth)));
                            
                        } catch (Exception v) {
                            v.printStackTrace();
                        }
                        
                    }
                    
                }
                
                //SAVE IT
                String fln = Main.PLAYLISTS_FOLDER + File.separator + selectedTitle.toUpperCase().replace("/", "_").replace("\\", "_");
                
                if (!fln.toUpperCase().contains(".bpl".toUpperCase())) fln += ".bpl";
                
                File dest = new File(fln);
                if (dest.exists()) PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                po.setSource(dest);
                po.savePlaylist();
                
                if (Main.DQ != null) {
                    
                }
                
                // Without streaming, the playlist's songs are downloaded; with streaming, the
                // playlist is only refreshed in the cache and the flag is cleared.
                if (!tostream) {
                    
                    po.downloadStreamingSongs(true);
                    
                } else {
                    
                    //DOWNLOAD IF NEEDED
                    po.refreshPlaylistInCache(true);
                    tostream = false;
                    
                }
                
                if (Main.DQ != null) {
                    
                }
                
                if (Main.appConfig.getUsedUpdates() != null && !Main.appConfig.getUsedUpdates().contains(selectedUpdate)) {
                    Main.appConfig.getUsedUpdates().add(selectedUpdate);
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                    tryRemoveUpdate(selectedUpdate);
                    if (Main.remote != null) Main.remote.sendUsedUpdates();
                }
                
                JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[572]), 3);
                
                //SWITCH DISPLAY
                button2Pressed("button0Pressed 2");
            }
            
        }
        
    }
    
    /**
     * Works only while the update list is showing. It opens the first selected update, sets
     * isUpdate from whether the title lacks translated phrase 107 rather than from the icon,
     * requests the details, shows the back button, and relabels button 1 with the first filter
     * item.
     */
    private void button1Pressed() {
        
        if (selectedUpdate == null || selectedUpdate.isEmpty()) {
            ArrayList<JaListItem> idxx = lista.getSelectedItems();
            
            if (idxx == null || idxx.isEmpty()) {
                Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
            } else {
                selectedUpdate = idxx.get(0).getName();
                selectedTitle = idxx.get(0).getTitle();
                
                if (selectedTitle != null) {
                    
                    if (selectedTitle.contains("]")) {
                        selectedTitle = selectedTitle.substring(selectedTitle.indexOf("]") + 1);
                    }
                    
                    selectedTitle = selectedTitle.trim();
                    
                }
                
                isUpdate = !idxx.get(0).getTitle().contains(Translator.TranslateString(PhrasesConstants.PHRASES[107]));
                
                lista.setButtonsType(0);
                
                Main.requestUpdateIdDetails(selectedUpdate, this);
                
                buttons[2].setVisible(true);
                buttons[3].setVisible(false);
                buttons[4].setVisible(false);
                
                buttons[1].setText(Tools.getFilteringItems()[ 0 ]);
                buttons[1].setToolTipText(buttons[1].getText());
            }
        }
        
    }
    
    /**
     * Prints which control asked, then reloads the update list with the loading panel shown.
     */
    private void button2Pressed(String frm) {
        //BACK TO LIST
        
        System.err.println("UPDATES REQUEST FROM " + frm);
        askForUpdates(false, frm);
        
    }
    
    /**
     * Recolors every row whose name equals id, not just the first, and stops the loading
     * indicator. Null or empty ids and an empty list change nothing.
     */
    public void setDownloadingId(String id) {
        
        if (id != null && !id.isEmpty() && lista != null && lista.getItemsSize() > 0) {
            
            for (int i = 0; i < lista.getItemsSize(); i++) {
                
                if (lista.getItemAt(i).getName().equals(id)) {
                    lista.getItemAt(i).setForeground(JaTheme.itemPressedColor);
                }
                
            }
            lista.setLoading(false, holder);
            
        }
        
    }
    
    /**
     * Stays false while a load runs, and after a homePressed load in mode 2, which returns before
     * setting it.
     */
    public boolean isReadyToShow() {
        return readyToShow;
    }

    /**
     * Code -11 uses the update directly: it sets homePressed and tostream, then requests details.
     * Code -3 marks the row's update used and removes the row. Codes -5 and 2 open the update,
     * using it directly when it is a single song and listing its songs when it is a playlist.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        //List entry on toucing/clicking
        if (pce != null && pce.getOldValue() instanceof JaListItem && pce.getNewValue() instanceof Integer) {
            int clickVal = (Integer) pce.getNewValue();
            
            if (clickVal == -11){//UPDATE HOME REQUESTED
                JaListItem item = (JaListItem) pce.getOldValue();
                if (item != null){
                    
                    homePressed = true;
                    tostream = true;
                    
                    selectedUpdate = item.getName();
                    selectedTitle = item.getTitle();
                    
                    if (selectedTitle != null) {
                        
                        if (selectedTitle.contains("]")) {
                            selectedTitle = selectedTitle.substring(selectedTitle.indexOf("]") + 1);
                        }
                        
                        selectedTitle = selectedTitle.trim();
                        
                    }
                    
                    isUpdate = item.getIcon() == null;
                    
                    Main.requestUpdateIdDetails(selectedUpdate, this);
                    
                }
            } else if (clickVal == -3) {//UPDATE REMOVE PRESSED
                
                // The row is removed only when its id was not already in the used list, so a row
                // that is already marked used stays.
                if (Main.appConfig.getUsedUpdates() != null && !Main.appConfig.getUsedUpdates().contains(((JaListItem) pce.getOldValue()).getName())) {
                    Main.appConfig.getUsedUpdates().add(((JaListItem) pce.getOldValue()).getName());
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                    lista.removeItem((JaListItem) pce.getOldValue());
                }
                
                
                
            } else if (clickVal == -5 || clickVal == 2) {//UPDATE OPEN PRESSED
                
                final JaListItem item = (JaListItem) pce.getOldValue();
                
                if (item != null) {
                    selectedUpdate = item.getName();
                    selectedTitle = item.getTitle();
                    
                    if (selectedTitle != null) {
                        
                        if (selectedTitle.contains("]")) {
                            selectedTitle = selectedTitle.substring(selectedTitle.indexOf("]") + 1);
                        }
                        
                        selectedTitle = selectedTitle.trim();
                        
                    }
                    
                    isUpdate = item.getIcon() == null;
                    
                    // homePressed decides whether mode 2 of run() plays the single song directly
                    // or lists the playlist's songs.
                    if (isUpdate) {
                        //SINGLE UPDATE SONG, STREAM IT RIGHT AWAY
                        homePressed = true;
                        tostream = true;
                    } else {
                        //RECEIVE UPDATE DETAILS
                        homePressed = false;
                    }
                    
                    lista.setButtonsType(0);
                    Main.requestUpdateIdDetails(selectedUpdate, this);
                    
                    buttons[2].setVisible(true);
                    buttons[3].setVisible(false);
                    buttons[4].setVisible(false);
                    
                } 
            }
        }
    }
    
    /**
     * Removes the first row with the given id and lowers the shared new-updates counter, never
     * below zero. Then, on the event thread, it clears the header display when the count reaches 0
     * or shows the new count otherwise; 1 becomes 0 and clears, while 3 becomes 2 and shows 2.
     * With no matching row, nothing changes.
     */
    public void tryRemoveUpdate(String uid) {
        
        //FIND UPDATE ID AND REMOVE IT
       for (int i = 0; i < lista.getItemsSize(); i++) {
            
                    if (lista.getItemAt(i).getName().equals(uid)) {
                        
                        final int x = i;
                        
                        lista.removeItem(lista.getItemAt(x));
                        
                        if (AWHandler.TOTAL_NEW_UPDATES > 0) {
                            
                            AWHandler.TOTAL_NEW_UPDATES--;
                            
                        }

                        if (Main.jaMainForm != null && Main.jaMainForm.headerPanel != null) {
                            // The count is copied at removal time, so the posted task shows that
                            // value even if the counter changes before the task runs.
                            final int count = AWHandler.TOTAL_NEW_UPDATES;

                            SwingUtilities.invokeLater(new Runnable(){
                                @Override
                                public void run() {
                                    if (count == 0) {
                                        Main.jaMainForm.headerPanel.clearUpdatesDisplay();
                                    } else {
                                        Main.jaMainForm.headerPanel.setUpdatesCount(count);
                                    }
                                }
                            });

                        }
                        
                        break;
                        
                    }
                    
            }
        
    }
    
    
    /**
     * Collects every row's id in list order and hands the whole list to AllUpdatesDownloader.
     */
    private void downloadAllPressed() {
        
        ArrayList<String> idds = new ArrayList<String>();
        
        for (int i = 0; i < lista.getItemsSize(); i++) {
            idds.add(lista.getItemAt(i).getName());
        }
        
        AllUpdatesDownloader.DownloadUpdates(idds);
        
    }
    
    /**
     * Removes row 0 until the list is empty, marking each id used and saving the config after each
     * newly added id. The loop ends only because removeItem shrinks the list. The remote link is
     * informed once, at the end.
     */
    private void removeAllPressed() {
        
        while (lista.getItemsSize() > 0) {
            
            if (Main.appConfig.getUsedUpdates() != null && !Main.appConfig.getUsedUpdates().contains(lista.getItemAt(0).getName())) {
                Main.appConfig.getUsedUpdates().add(lista.getItemAt(0).getName());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
            
            lista.removeItem(lista.getItemAt(0));
        }
        
        if (Main.remote != null) {
            Main.remote.sendUsedUpdates();
        }
        
    }
    
    
    /**
     * Worker body started by loadDataFor. It reads loadWhat and loadedData, builds rows into a
     * buffer, then fills the list and switches the viewport.
     */
    @Override
    public void run() {
        
        readyToShow = false;
        
        final ArrayList<JaListItem> buffs = new ArrayList<JaListItem>();
        
        if (loadWhat == 1) {
            
            JSONArray result = (JSONArray) loadedData;
            
            buttons[5].setVisible(false);
            
            lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            // Both branches build rows the same way. A row is kept only when it has "name" and
            // "date", its name is a JSON string, and its id is not already used. A "playlist"
            // value of "1" gives the row the playlist icon.
            if (Main.appConfig != null && Main.appConfig.getUsedUpdates() != null && Main.appConfig.getUsedUpdates().size() > 0) {
                
                //ONLY ADD UPDATES THAT DOESN'T THE USER ALREADY HAS
                
                for (int i = 0; i < result.length(); i++) {
                    
                    boolean toAdd = false;
                    
                    JaListItem jli = new JaListItem();
                    JSONObject jso = (JSONObject) result.getJSONObject(i);
                    
                    if (jso.has("id")) jli.setName(jso.get("id").toString());
                    if (jso.has("name") && jso.has("date")) {
                        
                        jli.setTitle(jso.get("name").toString());
                        
                        if (jso.get("name") instanceof String) {
                            toAdd = true;
                        }
                        
                    }
                    
                    if (jso.has("playlist") && jso.get("playlist").toString().equals("1") && JaTheme.PLAYLIST_ICON != null) {
                        
                        jli.setIcon(JaTheme.PLAYLIST_ICON);
                        
                    }
                    
                    jli.setShowAsUpdate(true);
                    
                    if (toAdd && !Main.appConfig.getUsedUpdates().contains(jli.getName())) {
                        buffs.add(jli);
                    }
                    
                }
                
                if (buffs.size() < 1) {
                    
                }
                
            } else {
                
                for (int i = 0; i < result.length(); i++) {
                    
                    boolean toAdd = false;
                    
                    JaListItem jli = new JaListItem();
                    JSONObject jso = (JSONObject) result.getJSONObject(i);
                    
                    if (jso.has("id")) jli.setName(jso.get("id").toString());
                    if (jso.has("name") && jso.has("date")) {
                        
                        jli.setTitle(jso.get("name").toString());
                        
                        if (jso.get("name") instanceof String) {
                            toAdd = true;
                        }
                        
                    }
                    
                    if (jso.has("playlist") && jso.get("playlist").toString().equals("1") && JaTheme.PLAYLIST_ICON != null) {
                        
                        jli.setIcon(JaTheme.PLAYLIST_ICON);
                        
                    }
                    
                    jli.setShowAsUpdate(true);
                    
                    if (toAdd && !Main.appConfig.getUsedUpdates().contains(jli.getName())) {
                        buffs.add(jli);
                    }
                    
                }
                
            }
            
            // A normal load replaces the list. A silent refresh replaces it only when the number
            // of rows differs, so 4 rows before and 4 after leaves the list untouched even if the
            // ids changed.
            if (buffs.size() > 0) {
                
                if (!silent) {
                    
                    lista.clear();
                    
                    for (JaListItem jli : buffs) {
                        lista.addItem(jli);
                    }
                    
                } else {
                    
                    if (buffs.size() != lista.getItemsSize()) {
                        
                        lista.clear();
                        for (JaListItem jli : buffs) {
                            lista.addItem(jli);
                        }
                        
                    }
                    
                }
                
            } else {
                
                // An empty result always clears the list and shows the background message, even in
                // a silent refresh.
                lista.clear();
                lista.setBackgroundMessage(Translator.TranslateString(PhrasesConstants.PHRASES[255]));
                
            }
            
        } else if (loadWhat == 2) {
            
            buttons[5].setVisible(false);
            
            // The clicked id is kept before "updateid" overwrites selectedUpdate, because the
            // used-updates marking below uses the clicked id.
            final String originalUpdateId = selectedUpdate;
            
            JSONObject result = (JSONObject) loadedData;
            
            if (result.has("updateid")) {
                selectedUpdate = result.get("updateid").toString();
                result.remove("updateid");
            }
            
            if (result.has("title")) result.remove("title");
            
            if (result.has("playlist")) {
                result.remove("playlist");
            }
            
            // After the metadata keys are removed, only the results array is read.
            JSONArray results = result.getJSONArray("results");
            
            for (int i = 0; i < results.length(); i++) {
                JSONObject jso = (JSONObject) results.getJSONObject(i);
                
                // Each song needs "id" and "name". The last extension is cut from the name, so
                // "track.01.mp3" becomes "track.01". A "path" has a leading "../" removed and the
                // server base prepended, and the result is stored as the row's additional value
                // for building URLs later.
                if (jso != null && jso.length() > 0 && jso.has("id")) {
                    
                    JaListItem jli = new JaListItem();
                    
                    jli.setName(jso.get("id").toString());
                    
                    if (jso.has("name")) {
                        
                        try {
                            
                            String songName = jso.getString("name");
                            
                            if (songName.contains(".")) {
                                songName = songName.substring(0, songName.lastIndexOf("."));
                            }
                            
                            jli.setTitle(songName);
                            
                            if (jso.has("path")) {
                                
                                String path = jso.getString("path");
                                
                                if (path.indexOf("../") == 0) path = path.substring(3, path.length());
                                
                                path = "http://www.media-server.example/" + path;
                                
                                jli.setAdditionalValue(path);
                                
                            }
                            
                            jli.setShowAsUpdate(true);
                            
                            buffs.add(jli);
                            
                        } catch (Exception w) {
                            Main.Logger(Main.MESSAGE_TYPE.ERROR, jso.toString(), 0);
                        }
                        
                    }
                    
                }
                
            }
            
            // Uses the update at once instead of listing it. This branch returns early, so the
            // list and viewport are left alone and readyToShow stays false.
            if (homePressed) {
                
                //USE THE UPDATE DIRECTLY INSTEAD OF LISTING IT
                homePressed = false;
                downloadUpdate = false;
                
                // A playlist with exactly one song is handled like a single update.
                if (!isUpdate && buffs.size() == 1) {
                    isUpdate = true;
                }
                
                if (buffs.size() > 0) {
                    
                    try {
                        
                        if (isUpdate) {
                            
                            JaListItem jli = buffs.get(0);
                            
                            if (jli.getAdditionalValue() != null) {
                                
                                String pth = jli.getAdditionalValue().toString().replace(" ", "%20");
                                
                                SoundSource ss = new SoundSource(null, new URL(pth));
                                
                                JaSongItem jsi = new JaSongItem(ss, 3);
                                jsi.setRequested(true);
                                jsi.setSelected(true);
                                
                                // The queue counts as empty when its song list has no items and
                                // the now-playing item has no source, or a source with neither
                                // file nor URL. In that case the new source also becomes the
                                // now-playing item and is loaded to play.
                                final boolean wasEmpty = Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().size() < 1 && (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource() == null || (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getFile() == null && Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getUrl() == null));
                                
                                //ADD TO PQ
                                final JaPlayingQueueList pq = Main.jaRoomInstances.get(Main.currentRoomId).playList;
                                
                                //INSERT AFTER THE LAST SELECTED OR REQUESTED ITEM
                                if (pq.getItems().size() > 1 && Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext()) {
                                    
                                    int insertPos = 1;
                                    
                                    ArrayList<JaSongItem> pqItems = pq.getItems();
                                    
                                    for (int pi = pqItems.size() - 1; pi >= 1; pi--) {
                                        
                                        if (pqItems.get(pi).isSelected() || pqItems.get(pi).isRequested()) {
                                            insertPos = pi + 1;
                                            break;
                                        }
                                        
                                    }
                                    
                                    if (insertPos >= pqItems.size()) {
                                        pq.addItem(jsi, false);
                                    } else {
                                        pq.addItemAt(jsi, insertPos, false);
                                    }
                                    
                                } else {
                                    
                                    pq.addItem(jsi, false);
                                    
                                }
                                
                                pq.reIndexItems();
                                
                                if (wasEmpty) {
                                    
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().setNormalSoundSource(ss);
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().invalidate();
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().repaint();
                                    Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(ss);
                                    
                                }
                                
                            }
                            
                        } else {
                            
                            //OBJECTIFY
                            PlaylistObject po = new PlaylistObject();
                            // Builds and saves the playlist the same way as button0Pressed, as a
                            // public playlist, and then selects side menu entry 0.
                            po.setTitle(selectedTitle.toUpperCase());
                            po.setPrivacy(false);
                            
                            for (JaListItem jli : buffs) {
                                
                                if (jli != null && jli.getAdditionalValue() != null) {
                                    
                                    String pth = jli.getAdditionalValue().toString().replace(" ", "%20");
                                    
                                    po.getSongs().add(new SoundSource(null, new URL(pth)));
                                    
                                }
                                
                            }
                            
                            //SAVE IT
                            String fln = Main.PLAYLISTS_FOLDER + File.separator + selectedTitle.toUpperCase().replace("/", "_").replace("\\", "_");
                            
                            if (!fln.toUpperCase().contains(".bpl".toUpperCase())) fln += ".bpl";
                            
                            File dest = new File(fln);
                            if (dest.exists()) PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                            po.setSource(dest);
                            po.savePlaylist();
                            
                            //DOWNLOAD IF NEEDED
                            po.refreshPlaylistInCache(true);
                            
                            if (Main.jaMainForm != null && Main.jaMainForm.sideMenuPanel != null) {
                                Main.jaMainForm.sideMenuPanel.setSelectedIndex(0);
                            }
                            
                        }
                        
                        // After success, the update that was clicked is marked used, saved and
                        // removed from the list. This path does not inform the remote link.
                        JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[572]), 2);
                        
                        if (Main.appConfig.getUsedUpdates() != null && !Main.appConfig.getUsedUpdates().contains(originalUpdateId)) {
                            Main.appConfig.getUsedUpdates().add(originalUpdateId);
                            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                            tryRemoveUpdate(originalUpdateId);
                        }
                        
                    } catch (Exception q) {
                        q.printStackTrace();
                    }
                }
                
                tostream = false;
                
                // The selection is cleared so a later button0Pressed starts again from the
                // update-list state.
                selectedUpdate = null;
                selectedTitle = null;
                
                return;
                
            }
            
            if (!homePressed) {
                
                lista.clear();
                
                lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                
            }
            
            if (buffs.size() > 0) {
                
                for (JaListItem jli : buffs) {
                    lista.addItem(jli);
                }
                
            }
            
            // A plain open only shows the songs and ends silent mode. A pending download or stream
            // selects every song and calls button0Pressed, which then acts on all of them because
            // selectedUpdate is set.
            if (!downloadUpdate && !tostream) {
                
                buttons[1].setVisible(false);
                dropButton.setVisible(false);
                silent = false;
                
            } else {
                
                downloadUpdate = false;
                
                for (int i = 0; i < lista.getItemsSize(); i++) {
                    lista.setSelectionFor(i, true);
                }
                
                buttons[1].setVisible(false);
                dropButton.setVisible(false);
                button0Pressed();
                
            }
            
        }
        
        // In silent mode the current view is kept; otherwise the loading panel is swapped for the
        // list.
        if (!silent) holder.setViewportView(lista);
        readyToShow = true;
        
    }

    /**
     * Interrupts the worker when it is not yet interrupted or is still alive, then drops the
     * reference so the next load starts a fresh thread.
     */
    public void kill() {
        
        if (runner!=null) {
            if (!runner.isInterrupted() || runner.isAlive()) {
                try {
                    runner.interrupt();
                } catch (Exception qq) {
                    
                }
            }
            runner = null;
        }
        
    }
    
}
