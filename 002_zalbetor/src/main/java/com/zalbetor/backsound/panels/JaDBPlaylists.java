/*
 * Provides a Swing panel for searching playlists held in a remote database and for opening,
 * streaming or downloading them. Typing or pressing Enter in the search field calls startSearch,
 * which asks Main.getDBPlaylists for results. The replies come back through gotResult as command
 * 2010 (search results, page 0) or 2011 (the content of one playlist, page 1). gotResult stores
 * the array in rez1 or rez2 and starts this panel as a thread, and run() rebuilds the JaList for
 * the current page. List events reach propertyChange, which picks a stream, download or open
 * action from the event code and the page. The page, offset and loading fields are shared by the
 * listeners, the timer threads and the runner thread, so a call's outcome depends on which page is
 * active when it runs.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.network.StreamedPlaylistsDownloader;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The panel acts as its own Runnable for list filling, as the NetQueueListener that receives
 * server replies, and as the PropertyChangeListener for events fired by its JaList.
 */
public class JaDBPlaylists extends JPanel implements Runnable, NetQueueListener, PropertyChangeListener {

    private JaTextBoxWithCaret searchField;
    private JaList lista;
    private JScrollPane jScrollPane1;
    private String currentPlaylist = null;  // used to have the playlistId/name of the selected playlist
    private String selectedPlaylistTitle = null;  // the title of the current selected playlist that is to be downloaded
    private String playlistLink = null;  // the id of the selected playlist
    private int page = 0;  // 0 = search main page with all the playlists   1 = the single playlist just after is was clicked
    private int loadedUntil = 0;   // how many items from rez1 have been rendered into the list
    private static final int PAGE_BATCH = 200;   // items per scroll batch
    private JButton bckBtn;
    private JButton dnlBtn;
    private JButton strmBtn;
    /**
     * The single thread, if any, that is filling the list from rez1 or rez2. Only the newest
     * thread is kept here.
     */
    private Thread runner;
    /**
     * The debounce timer for typed searches. Each new keystroke or field change cancels it and
     * schedules a new one, so only the last change within 500 ms starts a search.
     */
    private Timer searchTimer;
    /**
     * The search text sent with every request, including load-more requests. It is captured in
     * startSearch so that scrolling keeps fetching pages for the same query even if the field is
     * edited afterwards.
     */
    private String currentSearchVal = "";
    private JSONArray rez1;  // this is to hold the search results
    private JSONArray rez2;  // this is to hold the single playlist results
    private int currentScrollPosition = 0;  // scroll position to restore when going back to the search results (page = 0)
    /**
     * The list item whose content is shown on page 1. The stream button uses it on that page, and
     * backToSearchMain clears it.
     */
    private JaListItem selectedPlaylist;
    // true -> the playlist is only streamed
    // false -> the playlist songs get downloaded as normal files
    private boolean simplyStreamedPlaylist = false;
    /**
     * Shows the total number of search results next to the buttons. It is only visible on page 0
     * after a reply reported a positive total.
     */
    private JLabel countLabel;
    private boolean hasValidTotal = false;   // true after a search gets a valid total from the server
    private int currentOffset = 0;           // how many playlists are loaded so far
    private boolean hasMoreFromServer = false;  // true if the server says there are more results
    private volatile boolean loadingMore = false; // prevents duplicate load-more fetches

    /**
     * Builds the components, then optionally gives the search field focus and simulates a click on
     * it, so the user can type at once.
     */
    public JaDBPlaylists(java.awt.Dimension size, boolean withFocus) {
        simplyStreamedPlaylist = false;
        createContent(size);
        if (withFocus) {
            searchField.requestFocus();
            searchField.requestFocusInWindow();
            searchField.mimeClick();
        }
    }

    /**
     * Creates the list, scroll pane, search field, buttons and count label, wires their listeners
     * and lays them out with a GroupLayout. The list is left in its loading state until the first
     * reply arrives.
     */
    private void createContent(java.awt.Dimension size) {
        this.setSize(size);
        this.setPreferredSize(size);

        JaTheme.setPanelUI(this);

        lista = new JaList();
        // Custom double-click detector
        final long[] lastTapTime = {0};
        // One-element arrays let the anonymous listener update the last tap time and index,
        // because captured local variables must be effectively final.
        final int[] lastTapIndex = {-1};
        lista.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                long now = System.currentTimeMillis();
                int index = lista.locationToIndex(e.getPoint());
                // A double tap is two releases on the same row less than 400 ms apart. For
                // example, taps at 1000 ms and 1300 ms on row 4 fire the event, while taps at 1000
                // ms and 1450 ms only record the second tap.
                if (index >= 0 && index == lastTapIndex[0] && now - lastTapTime[0] < 400) {
                    JaListItem item = lista.getItemAt(index);
                    if (item != null) {
                        // Fires the same property name and code 2 that propertyChange treats as a
                        // request to open the playlist on page 0.
                        lista.fireEvent("ALBUM_RESULTS", item, 2);
                    }
                    // Resetting both values means a third quick tap starts a new pair instead of
                    // firing a second time.
                    lastTapTime[0] = 0;
                    lastTapIndex[0] = -1;
                } else {
                    lastTapTime[0] = now;
                    lastTapIndex[0] = index;
                }
            }
        });
        // The name matches the property name that propertyChange filters on.
        lista.setName("ALBUM_RESULTS");

        lista.addPropertyChangeListener(this);
        lista.setOpaque(false);
        lista.setFixedCellHeight(JaTheme.itemHeight + 10);

        jScrollPane1 = new javax.swing.JScrollPane(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setBorder(null);

        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);  // custom scrollbar
        scrollBar.setSize(JaTheme.itemHeight, 100);
        scrollBar.setPreferredSize(scrollBar.getSize());
        scrollBar.setUI(new JaScrollBarUI(javax.swing.JScrollBar.VERTICAL));
        scrollBar.setOpaque(false);
        scrollBar.setBorder(null);
        jScrollPane1.setVerticalScrollBar(scrollBar);
        // One wheel or arrow step scrolls about ten rows at once.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10 + 10);
        jScrollPane1.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Only act on the search page (page 0), not single playlist view
                if (page != 0) return;

                JScrollBar sb = jScrollPane1.getVerticalScrollBar();
                // The bottom counts as reached within a 20 pixel margin. For example, with value
                // 800, visible amount 180 and maximum 1000, 980 >= 980 is true.
                boolean nearBottom = sb.getValue() + sb.getVisibleAmount()
                        >= sb.getMaximum() - 20;

                if (!nearBottom) return;

                // 1. Render more items from the already-fetched array
                if (rez1 != null && loadedUntil < rez1.length()) {
                    loadNextBatch();
                    return;
                }

                // 2. Array exhausted — fetch next page from the server
                if (hasMoreFromServer && !loadingMore && rez1 != null) {
                    // The flag is set before the request so further scroll events cannot send the
                    // same offset again. gotResult clears it when the reply arrives.
                    loadingMore = true;
                    Main.getDBPlaylists(JaDBPlaylists.this, currentSearchVal, currentOffset);
                }
            }
        });
        jScrollPane1.setOpaque(false);
        jScrollPane1.getViewport().setOpaque(false);

        JaDragScrollListener dlDb = new JaDragScrollListener(lista);
        lista.addMouseListener(dlDb);
        lista.addMouseMotionListener(dlDb);

        // Change types 2 and 3 from the text box restart the same 500 ms delayed search used by
        // the key listener.
        searchField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243])) {
            @Override
            public void raiseChange(int vl) {
                // change types 2 and 3 restart the delayed search
                switch (vl) {
                    case 2:
                    case 3: {
                        if (searchTimer != null) {
                            searchTimer.cancel();
                            searchTimer = null;
                        }
                        // TimerTask runs on the timer's own thread, so startSearch, and the
                        // request it sends, run off the Swing event thread.
                        searchTimer = new Timer();
                        searchTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startSearch();
                            }
                        }, 500);
                    }
                }
            }
        };
        searchField.setIconType(2);
        searchField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[562]));
        searchField.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent evt) {
                // Enter searches immediately and closes the on-screen keyboard if one is open.
                // Escape only closes the keyboard.
                if (evt != null && evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    if (JaTheme.internalKeyboard != null) {
                        JaTheme.internalKeyboard.dispose();
                    }
                    startSearch();
                } else if (evt != null && evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                    if (JaTheme.internalKeyboard != null) {
                        JaTheme.internalKeyboard.dispose();
                    }
                } else {
                    // Any other key restarts the 500 ms debounce, so a search runs only after
                    // typing pauses.
                    if (searchTimer != null) {
                        searchTimer.cancel();
                        searchTimer = null;
                    }
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startSearch();
                        }
                    }, 500);
                }
            }
        });

        dnlBtn = new JButton();
        dnlBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        JaTheme.setButtonUI(dnlBtn);
        // The width is the rendered text width in the button font plus 20 pixels of padding. For
        // example, text 105 pixels wide gives a 125 pixel button.
        int btnWidth = 20 + (int) JaTheme.buttonFont.getStringBounds(dnlBtn.getText(),
                new java.awt.font.FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,
                        RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT))
                .getWidth();   // get the width according to the Width of the text inside the button
        dnlBtn.setSize(btnWidth, JaTheme.itemHeight);
        dnlBtn.setPreferredSize(dnlBtn.getSize());
        dnlBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The button has two roles. On page 0 it downloads the selected playlists as real
                // files. On page 1 (where run() changes its text) it returns to the search results
                // and hides itself.
                if (page == 0) {
                    downloadSelectedPlaylist(false);
                } else {
                    backToSearchMain();
                    dnlBtn.setVisible(false);
                }
            }
        });

        bckBtn = new JButton();
        bckBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[166]));
        JaTheme.setButtonUI(bckBtn);
        btnWidth = 20 + (int) JaTheme.buttonFont.getStringBounds(bckBtn.getText(),
                new java.awt.font.FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,
                        RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT))
                .getWidth();   // get the width according to the Width of the text inside the button
        bckBtn.setSize(btnWidth, JaTheme.itemHeight);
        bckBtn.setPreferredSize(bckBtn.getSize());
        bckBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Starts the downloader with the streamed flag set, so the selection is handled as
                // streamed-only playlists.
                downloadSelectedPlaylist(true);
            }
        });
        bckBtn.setVisible(false);

        // The stream button paints its own icon, a circle with a play triangle, over a transparent
        // background. For example, at 40x40 the circle diameter is 34 and the triangle half-size
        // is 8, giving points (14,12), (28,20) and (14,28).
        strmBtn = new JButton() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                super.paintComponent(g);
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
                g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                int diameter = Math.min(getWidth(), getHeight()) - 6;
                int cx = getWidth() / 2;
                int cy = getHeight() / 2;
                g2.setColor(new java.awt.Color(255, 255, 255, 200));
                g2.setStroke(new java.awt.BasicStroke(2.0f));
                g2.drawOval(cx - diameter / 2, cy - diameter / 2, diameter, diameter);
                // Play triangle
                int ts = diameter / 4;
                int[] px = {cx - ts + 2, cx + ts, cx - ts + 2};
                int[] py = {cy - ts, cy, cy + ts};
                g2.fillPolygon(px, py, 3);
                g2.dispose();
            }
        };
        strmBtn.setContentAreaFilled(false);
        strmBtn.setBorderPainted(false);
        strmBtn.setFocusPainted(false);
        strmBtn.setOpaque(false);
        strmBtn.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        strmBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        strmBtn.setPreferredSize(strmBtn.getSize());
        strmBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // On page 0 it streams whatever is selected in the list. On page 1 it streams the
                // playlist that was opened, because the list then holds songs rather than
                // playlists.
                if (page == 0) {
                    streamSelectedPlaylist();
                } else if (page == 1 && selectedPlaylist != null) {
                    ArrayList<JaListItem> items = new ArrayList<JaListItem>();
                    items.add(selectedPlaylist);
                    streamPlaylists(items);
                }
            }
        });
        strmBtn.setVisible(false);

        countLabel = new JLabel(" ");  // space keeps height until first search sets text
        JaTheme.setLabelUI(countLabel);
        countLabel.setFont(JaTheme.labelFont.deriveFont(13f));
        countLabel.setForeground(JaTheme.itemTextColor);
        countLabel.setOpaque(false);

        // The top row holds the search field, count label, download button and stream button. The
        // scroll pane fills the remaining height below it, with a preferred height of 274.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane1)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 10, 10)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(countLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(dnlBtn, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 10, 10)
                                                .addComponent(strmBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)
                                        )
                                )
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER, false)
                                        .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(countLabel, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(dnlBtn, javax.swing.GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                        .addComponent(strmBtn, javax.swing.GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // The download button stays hidden until a playlist is opened, and the list shows its
        // loading state until run() fills it.
        dnlBtn.setVisible(false);
        lista.setLoading(true, jScrollPane1);
    }

    /**
     * Lite mode only shows a timed message. Otherwise every selected playlist is passed to
     * streamPlaylists.
     */
    private void streamSelectedPlaylist() {
        if (Main.isLite()) {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        ArrayList<JaListItem> items = lista.getSelectedItems();
        streamPlaylists(items);
    }

    /**
     * The first item's name becomes playlistLink, so loadNextBatch marks that playlist as selected
     * when the results are rebuilt. currentPlaylist is cleared so run() does not take its
     * file-download branch.
     */
    private void streamPlaylists(ArrayList<JaListItem> items) {
        if (items != null && !items.isEmpty() && items.size() > 0) {
            playlistLink = items.get(0).getName();
            currentPlaylist = null;
            if (items.size() >= 1) {
                // The downloader runs on its own thread with its third argument true, the same
                // value downloadSelectedPlaylist passes when streamed is true.
                new Thread(new StreamedPlaylistsDownloader(items, false, true)).start();
            }
            if (Main.jaMainForm != null) {
                Main.jaMainForm.checkReturningsFromDownloadingOptions(true);
            }
        }
        // After streaming from a single playlist, the panel returns to the search page, which also
        // starts a new search.
        if (page != 0) {
            backToSearchMain();
        }
    }

    /**
     * Plays one song directly from the URL stored as the item's additional value. Spaces are
     * encoded as %20 before the URL is built.
     */
    private void streamListItem(JaListItem jli) {
        if (Main.isLite()) {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        if (jli != null && jli.getAdditionalValue() != null) {
            String link = jli.getAdditionalValue().toString();
            if (link != null && !link.isEmpty()) {
                try {
                    link = link.replace(" ", "%20");
                    SoundSource ss = new SoundSource(null, new java.net.URL(link));
                    JaSongItem jsi = new JaSongItem(ss, 3);
                    jsi.setRequested(true);
                    // If the room's song list already has items, the new song is inserted at the
                    // front, the list is re-indexed and the room skips to it.
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().size() > 0) {
                    	 Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().add(0, jsi);
                    	 Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().reIndexItems();
                        Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaDBPlaylists - streamListItem");
                    } else {
                        // will override the current
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource() != null
                                && (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getFile() != null
                                || Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getUrl() != null)) {
                            Main.jaRoomInstances.get(Main.currentRoomId).internallyFullStop("new song forced play from JaDBPlaylists");
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().setNormalSoundSource(ss);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().invalidate();
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().repaint();
                            Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(ss);
                        } else {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().setNormalSoundSource(ss);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().invalidate();
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().repaint();
                            Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(ss);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Lite mode only shows a message. Otherwise the selected playlists go to a
     * StreamedPlaylistsDownloader on a new thread. The main form returns to the library, and a
     * notification is posted on the Swing thread.
     */
    private void downloadSelectedPlaylist(boolean streamed) {
        if (Main.isLite()) {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        // The flag is also read by run() when it saves a single playlist, which decides there
        // between streaming only and downloading the songs.
        simplyStreamedPlaylist = streamed;   // branch for play and download behaviour
        // we will force the download of the selected item(s)
        ArrayList<JaListItem> items = lista.getSelectedItems();
        if (items != null && !items.isEmpty()) {
            new Thread(new StreamedPlaylistsDownloader(items, false, simplyStreamedPlaylist)).start();
            if (Main.jaMainForm != null) {
                Main.jaMainForm.checkReturningsFromDownloadingOptions(true);   // the true is fading a message and goes back to library
            }
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Main.addAppNotification(-1, Translator.TranslateString(PhrasesConstants.PHRASES[394]), true);
                }
            });
        }
    }

    /**
     * Clears the search text first, so the search started by backToSearchMain uses an empty query.
     */
    public void resetSearch() {
        searchField.setText("");
        backToSearchMain();
    }

    /**
     * Puts the panel back on page 0, restores the download button text and shows the loading state
     * before searching again. The search reply rebuilds the list through run().
     */
    public void backToSearchMain() {  // the first search page before single playlist listing
        page = 0;
        selectedPlaylist = null;
        currentPlaylist = null;
        dnlBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[370]));
        lista.setLoading(true, jScrollPane1);
        startSearch();
    }

    /**
     * Renders the next PAGE_BATCH items from rez1 into the list.
     * Called on initial load and every time the user scrolls near the bottom.
     */
    private void loadNextBatch() {
        // Nothing happens once every fetched result has been rendered or before any results exist.
        if (rez1 == null || loadedUntil >= rez1.length()) return;
        // For example, with 450 results in rez1 the first call renders rows 0 to 199, the next
        // call rows 200 to 399, and the third call rows 400 to 449.
        int end = Math.min(loadedUntil + PAGE_BATCH, rez1.length());
        for (int i = loadedUntil; i < end; i++) {
            JSONObject jso = rez1.getJSONObject(i);
            // Rows without a name or date, or whose name is not a string, are skipped but still
            // counted in loadedUntil, so a batch can add fewer than 200 items.
            if (!jso.has("name") || !jso.has("date") || !(jso.get("name") instanceof String)) {
                continue;
            }
            JaListItem jli = new JaListItem();
            // STORE REAL DB ID HERE
            if (jso.has("id")) {
                jli.setName(jso.get("id").toString());
            }
            jli.setTitle(jso.get("name").toString());
            if (jso.has("songs")) {
                jli.setSongCount(jso.get("songs").toString());
            }
            jli.setIcon(JaTheme.PLAYLIST_ICON);
            jli.setShowAsUpdate(false);
            jli.setDoubleRow(true);
            // if a playlist is already selected, enable it
            if (playlistLink != null && !playlistLink.isEmpty() && jli.getName().equals(playlistLink)) {
                jli.setSelected(true);
            }
            lista.addItem(jli);
        }
        // loadedUntil moves to the end of the batch even when rows were skipped, so the scroll
        // listener knows when rez1 is exhausted.
        loadedUntil = end;
    }

    /**
     * Starts a fresh search from offset 0, resetting the paging state so that the reply replaces
     * rez1 instead of appending to it.
     */
    private void startSearch() {
        currentSearchVal = searchField.getText();
        currentOffset = 0;
        hasMoreFromServer = false;
        loadingMore = false;
        // Shows a notification with fixed text before the request is sent.
        Main.addAppNotification(-1, "LAATSTE 200 TOEGEVOEGDE LIJSTEN", true);
        Main.getDBPlaylists(this, currentSearchVal, 0);
        // page is set after the request is queued, so a reply that arrives first can still run
        // with the old page value, although gotResult sets page 0 itself for command 2010.
        page = 0;
    }

    @Override
    public void gotResult(PropertyList result) {
        // not used here
    }

    @Override
    public void gotResult(JSONObject result) {
        // With no connection, the list leaves its loading state by being cleared and a
        // notification is shown. The reply is then wrapped in a NetQueueItem whose id comes from
        // NQIID when present, or else the current time, with this panel as its raiser.
        if (!NetQueue.isInternet(result)) {
            // gets out from the loading state the jalist
            lista.clear();
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[41]));
            result.remove("--0000--");
            long idd = System.currentTimeMillis();
            if (result.has("NQIID") == true) {
                idd = result.getLong("NQIID");
            }
            NetQueueItem nqi = new NetQueueItem(NetQueueItem.jsonToMap(result));
            nqi.setId(idd);
            nqi.setRaiser(this);
            return;
        }
        if (result != null && result.has("command") && result.get("command") != null) {
            // Command 2010 carries search results for page 0. Command 2011 carries the songs of
            // one playlist for page 1.
            if (result.getString("command").equals("2010")) {
                if (countLabel != null) {
                    int total = 0;
                    if (result.has("total")) {
                        total = result.getInt("total");
                    }
                    // Only a positive total marks the total as valid, which run() needs before it
                    // shows the count label.
                    hasValidTotal = total > 0;
                    // Inserts a dot before every group of three digits from the right. For
                    // example, 1234567 becomes "1.234.567" and 999 stays "999".
                    final String totText = String.valueOf(total).replaceAll("(\\d)(?=(\\d{3})+$)", "$1.");
                    final int fTotal = total;
                    // The label is changed on the Swing thread, because gotResult is called from
                    // the network side.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (fTotal > 0) {
                                countLabel.setText(totText + " speellijsten");
                                countLabel.setVisible(page == 0);
                            } else {
                                countLabel.setVisible(false);
                            }
                        }
                    });
                }
                JSONArray newResults = result.getJSONArray("results");

                boolean isLoadMore = loadingMore;          // capture before resetting
                if (result.has("hasMore")) {
                    hasMoreFromServer = result.getBoolean("hasMore");
                } else {
                    // Without an explicit hasMore flag, a full page of 200 means more may exist.
                    // For example, 200 results sets it to true and 137 sets it to false.
                    hasMoreFromServer = (newResults != null && newResults.length() == PAGE_BATCH);
                }
                int receivedCount = (newResults != null) ? newResults.length() : 0;
                // The offset grows by each page received. For example, two full pages give an
                // offset of 400 for the next load-more request.
                currentOffset += receivedCount;
                loadingMore = false;

                result.remove("command");
                page = 0;

                // A load-more reply is appended to rez1 and the next batch is rendered in place.
                // Any other reply replaces rez1 and rebuilds the whole list on a new runner
                // thread.
                if (isLoadMore && rez1 != null && newResults != null) {
                    // Append the newly fetched items to the existing array
                    // (loadedUntil already points at the end of the previous batch)
                    for (int i = 0; i < newResults.length(); i++) {
                        rez1.put(newResults.getJSONObject(i));
                    }
                    loadNextBatch();
                } else {
                    rez1 = newResults;
                    if (rez1 != null) {
                        // The previous runner is interrupted and dropped, so only the newest fill
                        // thread is referenced by the panel.
                        if (runner != null) {
                            try {
                                runner.interrupt();
                            } catch (Exception e) {
                            }
                            runner = null;
                        }
                        runner = new Thread(this);
                        runner.start();
                    }
                }
            } else if (result.getString("command").equals("2011")) {
                result.remove("command");
                // The playlist's songs replace rez2 and the panel switches to page 1 before run()
                // rebuilds the list from them.
                rez2 = result.getJSONArray("results");
                page = 1;
                if (rez2 != null) {
                    if (runner != null) {
                        try {
                            runner.interrupt();
                        } catch (Exception e) {
                        }
                        runner = null;
                    }
                    runner = new Thread(this);
                    runner.start();
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // list item events fired inside JaList
        if (evt == null || !evt.getPropertyName().equals("ALBUM_RESULTS")) {
            return;
        }

        // forcing the hidementer from the keyboard
        if (JaTheme.internalKeyboard != null) {
            JaTheme.internalKeyboard.dispose();
        }

        // Each branch below is chosen by the event code together with the current page. Earlier
        // branches win, so code -6 on page 1 uses the first download branch, and code -9 on page 0
        // uses the playlist-streaming branch rather than the single-song one.
        if (evt.getOldValue() instanceof JaListItem) {
            JaListItem item = (JaListItem) evt.getOldValue();
            if (item == null) return;

            // single playlist listing: download the song and mark it downloaded
            if ((Integer) evt.getNewValue() == -6 && page == 1) {
                if (Main.isLite()) {
                    JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                    return;
                }
                DownloadItem di = new DownloadItem(item.getName(), null, false, Main.jaMainForm);
                String pth;
                if (item.getAdditionalValue() != null) {
                    pth = item.getAdditionalValue().toString();
                    // A path starting with "../" loses those three characters and is prefixed with
                    // a fixed base address. Spaces are then encoded as %20 for the download URL.
                    if (pth.indexOf("../") == 0) {
                        pth = pth.substring(3, pth.length());
                        pth = "http://www.songvault.example/" + pth;
                    }
                    String uri = pth;
                    uri = uri.replace(" ", "%20");
                    di.setUrl(uri);
                    // The part after "/music/" is appended to Main.MUSIC_FOLDER and its slashes
                    // become backslashes. For example, ".../music/Pop/a.mp3" becomes
                    // MUSIC_FOLDER\Pop\a.mp3.
                    if (pth.contains("/music/")) {
                        pth = pth.substring(pth.indexOf("/music/") + 7);
                        pth = Main.MUSIC_FOLDER + "/" + pth;
                        pth = pth.replace("/", "\\");
                        String destination = Tools.decodeDiacriticsUTF8Composite(pth);
                        // The destination is only set when its canonical path stays inside the
                        // music folder. Otherwise the DownloadItem keeps whatever default
                        // destination it has.
                        if (isInsideFolder(String.valueOf(Main.MUSIC_FOLDER), destination)) {
                            di.setDestination(destination);
                        }
                    }
                }
                Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);  // preparing flag for generating PlayNow auto playlist
                di.setSendToPQ(true);               // tells the option to eventually push downloaded song to play now
                // The room's single-download flag and the send-to-queue flag are set before the
                // download is queued, so that they are already in place when the queued download
                // reads them.
                Main.DownloadItemNow(di);
                item.setDownloaded(true);
                item.setSelected(false);
                lista.repaint();
            }// search page: stream the playlist
            else if ((Integer) evt.getNewValue() == -9 && page == 0) {
                ArrayList<JaListItem> toStream = new ArrayList<JaListItem>();
                toStream.add(item);
                streamPlaylists(toStream);
            }// search page: stream the playlist
            else if ((Integer) evt.getNewValue() == -11 && page == 0) {
                ArrayList<JaListItem> toStream = new ArrayList<JaListItem>();
                toStream.add(item);
                streamPlaylists(toStream);
            } // search page: get the playlist content and show page 1
            else if ((Integer) evt.getNewValue() == -5 && page == 0) {
                selectedPlaylistTitle = null;
                playlistLink = item.getName();  //  SAVES THE DATABASEID OF THE PLAYLIST THAT IS FOR DOWNLOAD
                selectedPlaylist = item;
                currentPlaylist = null;
                currentScrollPosition = jScrollPane1.getVerticalScrollBar().getValue();
                Main.getDBPlaylistContent(item.getName(), this);
            } // search page: get the playlist content and show page 1
            else if ((Integer) evt.getNewValue() == 2 && page == 0) {
                selectedPlaylistTitle = null;
                playlistLink = item.getName();  //  SAVES THE DATABASEID OF THE PLAYLIST THAT IS FOR DOWNLOAD
                selectedPlaylist = item;
                currentPlaylist = null;
                currentScrollPosition = jScrollPane1.getVerticalScrollBar().getValue();
                Main.getDBPlaylistContent(item.getName(), this);
            } // download the song
            else if ((Integer) evt.getNewValue() == -6) {
                if (Main.isLite()) {
                    JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                    return;
                }
                DownloadItem di = new DownloadItem(item.getName(), null, false, Main.jaMainForm);
                String pth;
                if (item.getAdditionalValue() != null) {
                    pth = item.getAdditionalValue().toString();
                    if (pth.indexOf("../") == 0) {
                        pth = pth.substring(3, pth.length());
                        pth = "http://www.songvault.example/" + pth;
                    }
                    String uri = pth;
                    uri = uri.replace(" ", "%20");
                    di.setUrl(uri);
                    if (pth.contains("/music/")) {
                        pth = pth.substring(pth.indexOf("/music/") + 7);
                        pth = Main.MUSIC_FOLDER + "/" + pth;
                        pth = pth.replace("/", "\\");
                        String destination = Tools.decodeDiacriticsUTF8Composite(pth);
                        if (isInsideFolder(String.valueOf(Main.MUSIC_FOLDER), destination)) {
                            di.setDestination(destination);
                        }
                    }
                }
                Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);  // preparing flag for generating PlayNow auto playlist
                di.setSendToPQ(true);               // tells the option to eventually push downloaded song to play now
                Main.DownloadItemNow(di);
                item.setSelected(false);
            }// single playlist single song streaming
            else if ((Integer) evt.getNewValue() == -9) {
                streamListItem(item);
            }// single playlist single song: download it and briefly flash the item
            else if ((Integer) evt.getNewValue() >= 1 && page == 1) {
                if (Main.isLite()) {
                    JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                    return;
                }
                DownloadItem di = new DownloadItem(item.getName(), null, false, Main.jaMainForm);
                String pth;
                if (item.getAdditionalValue() != null) {
                    pth = item.getAdditionalValue().toString();
                    if (pth.indexOf("../") == 0) {
                        pth = pth.substring(3, pth.length());
                        pth = "http://www.songvault.example/" + pth;
                    }
                    String uri = pth;
                    uri = uri.replace(" ", "%20");
                    di.setUrl(uri);
                    if (pth.contains("/music/")) {
                        pth = pth.substring(pth.indexOf("/music/") + 7);
                        pth = Main.MUSIC_FOLDER + "/" + pth;
                        pth = pth.replace("/", "\\");
                        String destination = Tools.decodeDiacriticsUTF8Composite(pth);
                        if (isInsideFolder(String.valueOf(Main.MUSIC_FOLDER), destination)) {
                            di.setDestination(destination);
                        }
                    }
                }
                Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);  // preparing flag for generating PlayNow auto playlist
                di.setSendToPQ(true);               // tells the option to eventually push downloaded song to play now
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.playNowPending = false;
                }
                Main.DownloadItemNow(di);
                item.setDownloaded(true);
                item.setSelected(true);
                lista.repaint();
                // flash to nonselected
                final JaListItem flashItem = item;
                // The item is shown as selected, and a short thread deselects it 150 ms later, so
                // the row briefly flashes as feedback.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(150);
                        } catch (Exception ex) {
                        }
                        flashItem.setSelected(false);
                        lista.repaint();
                    }
                }.start();
            }
        }
    }

    // fills the list for the current page and creates the selected playlist if requested
    @Override
    public void run() {
        // Runs on the runner thread started by gotResult. It hides the buttons on the Swing
        // thread, then rebuilds the list for the page that was set when the reply arrived.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dnlBtn.setVisible(false);
                bckBtn.setVisible(false);
                strmBtn.setVisible(false);
                if (countLabel != null) {
                    countLabel.setVisible(page == 0 && hasValidTotal);
                }
            }
        });
        // The loading state covers the clear-and-refill, and each branch turns it off after
        // filling.
        lista.setLoading(true, jScrollPane1);
        // Page 0 shows playlists with multiple selection. Only the first batch of 200 is rendered
        // here, and the scroll listener renders the rest.
        if (page == 0) {
            selectedPlaylistTitle = null;
            currentPlaylist = null;
            String val = currentSearchVal;
            lista.clear();
            lista.setButtonsType(8);
            lista.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            if (rez1 != null && rez1.length() > 0) {
                // loadedUntil starts again at 0 because the list was just cleared.
                loadedUntil = 0;
                loadNextBatch();
            }
            Main.addAppNotification(-2, "", true);
            lista.setLoading(false, jScrollPane1);
            // A non-empty query with no rendered items pops a message on the header. Any rendered
            // items clear the header message instead.
            if (lista.getItemsSize() == 0 && val != null && !val.isEmpty()) {
                Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[573]), true);
            } else if (lista.getItemsSize() > 0) {
                Main.jaMainForm.popFadingMessageOnHeader("", false);
            }
            // Restores the position saved when a playlist was opened, so returning from page 1
            // lands where the user left off.
            jScrollPane1.getVerticalScrollBar().setValue(currentScrollPosition);
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dnlBtn.setVisible(false);
                    strmBtn.setVisible(false);
                }
            });
        }
        else if (page == 1) {
            // Page 1 lists the playlist's songs with single selection. Rows without an id are
            // skipped.
            lista.clear();
            lista.setButtonsType(5);
            lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            if (rez2 != null && rez2.length() > 0) {
                for (int i = 0; i < rez2.length(); i++) {
                    JSONObject jso = rez2.getJSONObject(i);
                    if (jso != null && jso.length() > 0
                            && jso.has("id")) {
                        JaListItem jli = new JaListItem();
                        jli.setName(jso.get("id").toString());
                        if (jso.has("name")) {
                            try {
                                // The last four characters of the name are removed before it is
                                // capitalized and decoded. For example, "my song.mp3" becomes "my
                                // song" before capitalization. A name shorter than four characters
                                // throws, and that row is only logged.
                                String ttl = jso.getString("name").substring(0, jso.getString("name").length() - 4);
                                ttl = Tools.capitalizeString(ttl);
                                jli.setTitle(Tools.decodeDiacriticsUTF8Composite(ttl));
                                if (jso.has("path")) {
                                    String path = jso.getString("path");
                                    if (path.indexOf("../") == 0) {
                                        path = path.substring(3, path.length());
                                    }
                                    // The stored path is always given the fixed base address here,
                                    // after any leading "../" has been removed.
                                    path = "http://www.songvault.example/" + path;
                                    jli.setAdditionalValue(path);
                                }
                                jli.setShowAsUpdate(true);
                                lista.addItem(jli);
                            } catch (Exception e) {
                                Main.Logger(Main.MESSAGE_TYPE.ERROR, jso.toString(), 0);
                            }
                        }
                    }
                }
            }
            lista.setLoading(false, jScrollPane1);
            // A newly opened playlist always starts at its first song.
            jScrollPane1.getVerticalScrollBar().setValue(0);   // reseting posion to the top
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The download button's text changes for page 1, and the button now acts as
                    // the way back to the search results.
                    dnlBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
                    dnlBtn.setVisible(true);
                    strmBtn.setVisible(true);
                    if (countLabel != null) {
                        countLabel.setVisible(false);
                    }
                }
            });
            // interactive download selected playlist
            if (selectedPlaylistTitle != null && !selectedPlaylistTitle.isEmpty()) {
                if (Main.isLite()) {
                    JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
                    return;
                }
                if (Main.jaMainForm != null) {
                    Main.addAppNotification(-1, Translator.TranslateString(PhrasesConstants.PHRASES[503]), true);   // creating
                }
                PlaylistObject po = new PlaylistObject();
                po.setTitle(selectedPlaylistTitle);
                po.setPrivacy(false);
                for (int i = 0; i < lista.getItemsSize(); i++) {
                    JaListItem jli = lista.getItemAt(i);
                    // replacing spaces with %20
                    String pth;
                    if (jli.getAdditionalValue() != null) {
                        pth = jli.getAdditionalValue().toString();
                        if (pth.indexOf("../") == 0) {
                            pth = pth.substring(3, pth.length());
                            pth = "http://www.songvault.example/" + pth;
                        }
                        String uri = pth;
                        uri = uri.replace(" ", "%20");
                        try {
                            SoundSource ss = new SoundSource(null, new URL(uri));
                            po.getSongs().add(ss);          /// ADDING SOUNDSOURCE TO PLAYLIST sounds
                            JaSongItem jsi = new JaSongItem(ss, 3);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                po.savePlaylist();
                po.refreshPlaylistInCache(true);
                if (Main.musicData != null && Main.currentRoomId >= 0) {
                    Main.musicData.selectGenre(Main.currentRoomId, po.getSource(), false, "JaDBPlaylists 1");
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.Sort();
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.reIndexItems();
                }
                if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload() && Main.jaMainForm != null) {
                    Main.jaMainForm.checkReturningsFromDownloadingOptions(true);   // the true is fading a message and goes back to library
                }
                if (Main.jaMainForm != null) {
                    Main.addAppNotification(-30, "", true); // off creating
                }
            } // single playlist download
            else if (currentPlaylist != null && !currentPlaylist.isEmpty()) {
                if (Main.isLite()) {
                    JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
                    return;
                }
                String fln = Main.PLAYLISTS_FOLDER + File.separator + currentPlaylist.toUpperCase().replace("/", "_").replace("\\", "_");
                // The check looks for ".bpl" anywhere in the lower-cased path, so a name that
                // already contains it gets no second extension.
                if (!fln.toLowerCase().contains(".bpl")) {
                    fln += ".bpl";
                }
                File dest = new File(fln);  // the .bpl file
                // An existing playlist with the same file name is deleted first, so the new one
                // replaces it.
                if (dest.exists()) {
                    PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                }
                PlaylistObject po = new PlaylistObject();
                po.setSource(dest);
                for (int ii = 0; ii < lista.getItemsSize(); ii++) {
                    JaListItem jli = lista.getItemAt(ii);
                    // replacing spaces with %20
                    if (jli != null && jli.getAdditionalValue() != null) {
                        String pth = jli.getAdditionalValue().toString();
                        pth = pth.replace(" ", "%20");
                        try {
                            // Songs whose URL cannot be built are left out without notice.
                            po.getSongs().add(new SoundSource(null, new URL(pth)));  // no file is connected here
                        } catch (Exception e) {
                        }
                    }
                }
                po.savePlaylist();
                // For a normal download, the streaming songs are downloaded as files, the playlist
                // is marked private and saved a second time. A streamed-only playlist is only
                // refreshed in the cache.
                if (!simplyStreamedPlaylist) {
                    po.downloadStreamingSongsNormal(true);
                    po.setPrivacy(true);
                    po.savePlaylist();
                }
                if (Main.musicData != null && Main.currentRoomId >= 0) {
                    if (simplyStreamedPlaylist) {
                        po.refreshPlaylistInCache(false);
                    } else {
                        Main.musicData.selectGenre(Main.currentRoomId, po.getSource(), false, "JaDBPlaylists 2");
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.Sort();
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.reIndexItems();
                }
                if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload() && Main.jaMainForm != null) {
                    Main.jaMainForm.checkReturningsFromDownloadingOptions(false);
                }
                if (simplyStreamedPlaylist && Main.jaMainForm != null) {
                    Main.jaMainForm.checkReturningsFromDownloadingOptions(true);  // the true is fading a message and goes back to library
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links cannot take the target out of the base.
     * The base gets a trailing separator so that a sibling such as "music2" does not count as
     * inside "music". Any I/O error counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.startsWith(prefix);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Interrupts and drops the current fill thread, then clears the header message.
     * Main.jaMainForm must exist when this is called.
     */
    public void kill() {
        if (runner != null) {
            try {
                runner.interrupt();
            } catch (Exception e) {
            }
            runner = null;
        }
        Main.jaMainForm.popFadingMessageOnHeader("", false);
    }
}
