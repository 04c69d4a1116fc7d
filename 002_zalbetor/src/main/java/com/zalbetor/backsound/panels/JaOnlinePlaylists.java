/*
 * Swing panel that searches online playlists either by user name or by playlist name, lists the
 * hits, opens one to show its tracks, and imports a playlist's tracks into a local playlist file.
 * Typing in the search field restarts a 300 ms timer whose expiry calls startSearch, and
 * startSearch stops any running worker before it starts a new Thread on this object's run(). run()
 * queries MCQuery, fills the album list, and then either shows a help panel when nothing matched
 * or records the query in the autocomplete history. Opening a playlist, by an icon click or
 * through propertyChange, calls fillUpTracks, which swaps the scroll pane's view to the track list
 * and sets page to 1; propertyChange on that list starts single-track downloads. The fields runner
 * and tokill coordinate cancellation, page says which view is shown, and autoCompleteItems is the
 * prefixed search history saved through Main.saveOnlineAutocomplete.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.autocomplete.S11SearchPopup;
import com.zalbetor.backsound.components.lists.JaAlbumItem;
import com.zalbetor.backsound.components.lists.JaAlbumList;
import com.zalbetor.backsound.components.lists.JaSearchItem;
import com.zalbetor.backsound.components.lists.JaSearchList;
import com.zalbetor.backsound.components.lists.JaSearchModel;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaLoadingBar;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.soundcloud.MCQuery;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

/**
 * Serves as the Runnable for its own search thread and as the PropertyChangeListener of both
 * result lists; propertyChange tells the lists apart by property names that match the names
 * createContent gives them.
 */
public class JaOnlinePlaylists extends javax.swing.JPanel implements Runnable, PropertyChangeListener
{
    /**
     * Query input; its raiseChange override and its key listener feed both the history popup and
     * the delayed search.
     */
    private JaTextBoxWithCaret searchField;
    /**
     * Playlist results shown on page 0; run() clears and refills it on each search, and the mouse
     * listeners in createContent read its cells by index.
     */
    private JaAlbumList lista;
    /**
     * Track rows of the opened playlist, shown on page 1 and filled by fillUpTracks.
     */
    private JaSearchList content;
    /**
     * One scroll pane whose viewport is swapped between lista, content and the no-results help
     * panel, so whichever code calls setViewportView last decides what is visible.
     */
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Title of the playlist most recently opened or imported; requestPlaylist sends it on page 1.
     */
    private String currentPlaylist;
    /**
     * External link of the opened playlist, read from the item's external_urls object before
     * fillUpTracks runs.
     */
    private String playlistLink;
    /**
     * fillUpTracks sets this to 1 and startSearch sets it back to 0; requestPlaylist and
     * downloadSelectedPlaylist branch on it.
     */
    private int page = 0; // 0=search 1=playlist
    private JButton bckBtn;
    /**
     * Kept out of the layout; later code changes only its text and visibility.
     */
    private JButton dnlBtn;
    /**
     * Painted two-half toggle; a release on the left half selects user-name search and a release
     * on the right half selects playlist search.
     */
    private javax.swing.JPanel btnSearchMode;
    /**
     * true means run() queries user playlists, false means it runs a playlist name search; it also
     * picks the "u:" or "p:" prefix stored in the history.
     */
    private boolean searchByUsername = true;
    
    /**
     * Current worker thread; run() stops as soon as this no longer points at itself, and volatile
     * lets a replacement made on another thread be seen by the old worker.
     */
    private volatile Thread runner;

    /**
     * Created on first use by checkLoader; its cancel button calls kill().
     */
    private JaLoadingBar loader1;

    /**
     * History popup under the search field, created lazily by checkAutowordsExistance.
     */
    public S11SearchPopup autoWords;

    /**
     * Set by kill() and cleared by startSearch just before a new worker starts; run() polls it
     * between steps.
     */
    private boolean tokill = false;

    /**
     * Upper bound on rows added in the user-name loop of run(); the playlist-search loop does not
     * check it.
     */
    private static final int MAXIMUM_TOTAL_RESULTS = 500;

    /**
     * Search history, newest first, each entry "u:" or "p:" plus the lowercased query;
     * storeAutocompleteKeyword keeps it at 30 entries or fewer.
     */
    private ArrayList<String> autoCompleteItems = new ArrayList<>();
    /**
     * Debounce timer; each new call to delayedAutocomplete and each startSearch cancel the
     * previous one.
     */
    private Timer timer;
    
    
    /**
     * Creates new form JaOnlinePlaylists
     *
     * @param size the panel size
     */
    public JaOnlinePlaylists(Dimension size)
    {
        // Loads the saved history before the UI is built, so the popup can offer it on the first
        // keystroke.
        File autoCompleteFile = new File(Main.AUTOCOMPLETE_ONLINE_PLAYLISTS_FILE);

        if(autoCompleteFile.exists() && autoCompleteFile.isFile())
        {
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(autoCompleteFile));
                String line; int i = 0;
                // i counts every line read, blank or repeated ones included, so at most the first
                // 30 lines are looked at and a file with blank lines yields fewer than 30 entries.
                while((line = reader.readLine()) != null && i < 30)
                {
                    // Blank lines and lines already in the list are dropped, so a repeated entry
                    // in the file appears once.
                    if(line != null && !line.isEmpty() && line.length() > 0 && !autoCompleteItems.contains(line))
                    {
                        autoCompleteItems.add(line);
                    }
                    i++;
                }
                reader.close();
            }
            catch(Exception e)
            {
                Main.Logger(Main.MESSAGE_TYPE.ERROR, e.toString(), 0);
            }
        }
        // createContent creates searchField, so it must run before the focus calls below.
        createContent(size);
        searchField.requestFocus();
        searchField.requestFocusInWindow();
        // The mode dialog is modal, so the constructor returns only after the user picks a mode or
        // cancels.
        showSearchModePopup();
    }
    
    /**
     * Modal, undecorated dialog that asks which search mode to use; both mode buttons set
     * searchByUsername, repaint the toggle, close the dialog and hand focus back to the field,
     * while cancel closes it and leaves the default user-name mode.
     */
    private void showSearchModePopup()
    {
        final javax.swing.JDialog dialog = new javax.swing.JDialog(Main.jaMainForm, true);
        dialog.setUndecorated(true);
        // pack() below recomputes the size from the layout; this width of 400 matters only because
        // the title label reads dialog.getWidth() for its own width before pack runs.
        dialog.setSize(400, JaTheme.itemHeight * 4 + 20 /*10 top and 10 bottom*/);
        
        javax.swing.JPanel panel = new javax.swing.JPanel();
        JaTheme.setPanelUI(panel);
        panel.setBackground(Color.BLACK);

        javax.swing.JLabel title = new javax.swing.JLabel();
        title.setSize(dialog.getWidth(), JaTheme.itemHeight);
        title.setPreferredSize(title.getSize());
        title.setBackground(JaTheme.labelBackgroundColor);
        title.setForeground(JaTheme.labelForegroundColor);
        title.setFont(JaTheme.labelFont);
        title.setOpaque(false);
        title.setFocusable(false);
        title.setText(Translator.TranslateString(PhrasesConstants.PHRASES[579]));
        title.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
        
        // The look-and-feel question icon is scaled to itemHeight - 4 so it fits inside a title
        // row of itemHeight, e.g. 36 px for a 40 px row.
        ImageIcon img = new ImageIcon(Tools.iconToImage(UIManager.getIcon("OptionPane.questionIcon")));
        img = new ImageIcon(img.getImage().getScaledInstance(JaTheme.itemHeight - 4, JaTheme.itemHeight - 4, Image.SCALE_SMOOTH));
        title.setIcon(img);

        javax.swing.JButton btnUser = new javax.swing.JButton(Translator.TranslateString(PhrasesConstants.PHRASES[577]));
        JaTheme.setButtonUI(btnUser);
        btnUser.setSize(170, JaTheme.itemHeight);
        btnUser.setPreferredSize(btnUser.getSize());
        btnUser.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        
        javax.swing.JButton btnPlaylist = new javax.swing.JButton(Translator.TranslateString(PhrasesConstants.PHRASES[576]));
        JaTheme.setButtonUI(btnPlaylist);
        btnPlaylist.setSize(170, JaTheme.itemHeight);
        btnPlaylist.setPreferredSize(btnPlaylist.getSize());
        btnPlaylist.setCursor(JaTheme.MOUSE_CURSOR_HAND);

        javax.swing.JButton cancelBtn = new javax.swing.JButton();
        JaTheme.setButtonUI(cancelBtn);
        cancelBtn.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
        cancelBtn.setPreferredSize(cancelBtn.getSize());
        JaUtils.setCloseIcon(cancelBtn);
        
        
        // The flag is set and the toggle repainted before dispose, so the toggle already shows the
        // choice when the dialog closes.
        btnUser.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                searchByUsername = true;
                btnSearchMode.repaint();
                dialog.dispose();
                searchField.mimeClick();
            }
        });

        btnPlaylist.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                searchByUsername = false;
                btnSearchMode.repaint();
                dialog.dispose();
                searchField.mimeClick();
            }
        });

        // Cancel keeps the current mode; with the default, that is user-name search.
        cancelBtn.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                dialog.dispose();
            }
        });
        
        // The title spans the full width, the two mode buttons sit centred with 16 px margins, and
        // the cancel button is pushed to the bottom right by a flexible gap.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(panel);
        panel.setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(javax.swing.GroupLayout.Alignment.CENTER, layout.createSequentialGroup()
                    .addGap(16)
                    .addComponent(btnUser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(btnPlaylist, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(16)
                )
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(cancelBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()
                )
        );
        
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(btnUser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnPlaylist, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cancelBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap()
                )
        );

        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        dialog.setAlwaysOnTop(true);
        // Because the dialog was created modal with the main form as owner, this call blocks until
        // one of the buttons disposes it.
        dialog.setVisible(true);
    }

    /**
     * Shows a translated notice in upper case in a borderless dialog for five seconds; the dialog
     * has no owner and is not modal, so setVisible returns at once and a separate thread disposes
     * it after 5000 ms.
     */
    private void showImportConfirmPopup()
    {
        javax.swing.JDialog dialog = new javax.swing.JDialog();
        dialog.setUndecorated(true);
        
        String msg = Translator.TranslateString(PhrasesConstants.PHRASES[581]).toUpperCase();
        
        javax.swing.JTextArea content = new javax.swing.JTextArea(msg);
        content.setEditable(false);
        content.setLineWrap(true);
        content.setWrapStyleWord(true);
        content.setBackground(JaTheme.panelBackgroundColor);
        content.setForeground(Color.WHITE);
        content.setFont(JaTheme.itemFont.deriveFont(java.awt.Font.BOLD, 16f));
        content.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 25, 20, 25));
        
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.setBackground(JaTheme.panelBackgroundColor);
        panel.setBorder(javax.swing.BorderFactory.createLineBorder(new Color(60, 60, 60), 1));
        panel.add(content, java.awt.BorderLayout.CENTER);
        
        dialog.setContentPane(panel);
        dialog.setSize(480, 110);
        dialog.setLocationRelativeTo(this);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);
        
        new Thread()
        {
            @Override
            public void run()
            {
                // An interrupted sleep is ignored and the dialog is disposed at once.
                try { Thread.sleep(5000); } catch(Exception ex) {}
                dialog.dispose();
            }
        }.start();
    }
    
    /**
     * Creates the loading bar on first use and places it on screen. It is centred in the space
     * between the right edge of the mode toggle and the right edge of this panel: with the
     * toggle's right edge at 700, the panel's at 1000 and itemHeight 40, the bar is 160 wide and x
     * = 700 + (300 - 160) / 2 = 770, at the search field's screen y.
     */
    private void checkLoader()
    {
        if(loader1 == null)
        {
            loader1 = new JaLoadingBar()
            {
                @Override
                protected void cancelClicked()
                {
                    kill();
                }
            };
            loader1.setCancelable(true);
        }

        // getLocationOnScreen throws IllegalComponentStateException when a component is not
        // showing; in that case the bar falls back to the fixed point (200, 10).
        try
        {
            // Center the loader between the search mode button and the panel's right edge
            java.awt.Point fieldLoc = searchField.getLocationOnScreen();
            int loaderWidth = JaTheme.itemHeight * 4;
            java.awt.Point chkLoc   = btnSearchMode.getLocationOnScreen();
            int chkRight  = chkLoc.x + btnSearchMode.getWidth();
            int panelRight = this.getLocationOnScreen().x + this.getWidth();
            int centerX   = chkRight + ((panelRight - chkRight - loaderWidth) / 2);
            loader1.setLocation(centerX, fieldLoc.y);
        }
        catch(IllegalComponentStateException e)
        {
            loader1.setLocation(200, 10);
        }
        // Each call resets progress to 0 and shows the bar; run() and fillUpTracks then switch it
        // to -1.
        loader1.setValue(0);
        loader1.setVisible(true);
    }
    
    /**
     * Builds every child component and the GroupLayout; it runs once, from the constructor.
     */
    private void createContent(Dimension size)
    {
        this.setSize(size);
        this.setPreferredSize(size);
        
        JaTheme.setPanelUI(this);

        // The toggle is painted by hand: a grey rounded background, then a green rounded half for
        // the active mode, then both labels in white.
        btnSearchMode = new javax.swing.JPanel()
        {
            @Override
            public void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
                g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, 
                        java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                
                int w = getWidth();
                int h = getHeight();
                int half = w / 2;
                int arc = 8; // Radius voor afgeronde hoeken
                
                // Achtergrond (grijs)
                g2.setColor(JaTheme.buttonBackgroundColor);
                g2.fillRoundRect(0, 0, w, h, arc, arc);
                
                // Selectie (groen)
                if(searchByUsername)
                {
                    // Groen op de linker helft
                    g2.setColor(new Color(29, 185, 84));
                    // The green part is one pixel wider than half so it overlaps the seam; with w
                    // = 300 it covers x 0 to 150 on the left, or starts at 149 with width 151 on
                    // the right.
                    g2.fillRoundRect(0, 0, half + 1, h, arc, arc);
                }
                else
                {
                    // Groen op de rechter helft
                    g2.setColor(new Color(29, 185, 84));
                    g2.fillRoundRect(half - 1, 0, half + 1, h, arc, arc);
                }
                
                // Tekst
                g2.setColor(Color.WHITE);
                g2.setFont(JaTheme.buttonFont);
                java.awt.FontMetrics fm = g2.getFontMetrics();
                
                String leftText = Translator.TranslateString(PhrasesConstants.PHRASES[577]);
                // Each label is centred inside its own half; ly puts the text's visual middle at
                // the middle of the bar using ascent minus descent.
                int lx = (half - fm.stringWidth(leftText)) / 2;
                int ly = (h + fm.getAscent() - fm.getDescent()) / 2;
                g2.drawString(leftText, lx, ly);
                
                String rightText = Translator.TranslateString(PhrasesConstants.PHRASES[576]);
                int rx = half + (half - fm.stringWidth(rightText)) / 2;
                g2.drawString(rightText, rx, ly);
            }
        };
        btnSearchMode.setOpaque(false);
        btnSearchMode.setSize(300, JaTheme.itemHeight);
        btnSearchMode.setPreferredSize(btnSearchMode.getSize());
        btnSearchMode.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        // Only a change of mode does anything; when the field already has text, the search is
        // rerun at once in the new mode.
        btnSearchMode.addMouseListener(new java.awt.event.MouseAdapter()
        {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent e)
            {
                boolean newMode = (e.getX() < btnSearchMode.getWidth() / 2);
                if(newMode != searchByUsername)
                {
                    searchByUsername = newMode;
                    btnSearchMode.repaint();
                    // Re-search met bestaande query
                    if(searchField.getText() != null && !searchField.getText().isEmpty())
                    {
                        String currentText = searchField.getText();
                        searchField.setText(currentText); // force reload
                        startSearch();
                    }
                }
            }
        });
        
        this.lista = new JaAlbumList();
        // The album list is a property-change source; propertyChange receives its click events
        // under the name "ALBUM_RESULTS".
        this.lista.setShowMore(true);
        this.lista.setName("ALBUM_RESULTS");
        this.lista.addPropertyChangeListener(this);
        
        this.content = new JaSearchList();
        this.content.setName("RELATED_RESULTS");
        // Track rows are one itemHeight tall plus 6 px, e.g. 46 px when itemHeight is 40.
        this.content.setFixedCellHeight(JaTheme.itemHeight * 1 + 6);
        this.content.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.content.addPropertyChangeListener(this);
        
        // Vertical scrolling only, with a themed scroll bar; one unit increment is itemHeight * 10
        // + 10 pixels, e.g. 410 px for itemHeight 40.
        this.jScrollPane1 = new javax.swing.JScrollPane(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.jScrollPane1.setBorder(null);
        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        scrollBar.setSize(JaTheme.itemHeight, 100);
        scrollBar.setPreferredSize(scrollBar.getSize());
        scrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        scrollBar.setOpaque(false);
        scrollBar.setBorder(null);
        jScrollPane1.setVerticalScrollBar(scrollBar);
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 10 + 10);
        jScrollPane1.setOpaque(true);
        jScrollPane1.setBackground(JaTheme.itemBackgroundColor);
        
        jScrollPane1.getViewport().setOpaque(true);
        jScrollPane1.getViewport().setBackground(JaTheme.itemBackgroundColor);
        
        // One-element array so the anonymous listeners below can change the flag; a press clears
        // it and a drag sets it, so the release that ends a drag-scroll is not treated as a click.
        final boolean isDragging[] = {false};

        lista.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                isDragging[0] = false;
            }
            
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if(isDragging[0]) 
                {
                    isDragging[0] = false;
                    return;
                }
                // locationToIndex also returns the nearest row for a click below the last row, so
                // the cell-bounds test below makes sure the click really hit that row.
                int index = lista.locationToIndex(e.getPoint());

                if(index != -1 && lista.getCellBounds(index, index) != null && lista.getCellBounds(index, index).contains(e.getPoint()))
                {
                    JaAlbumItem item = (JaAlbumItem) lista.getModel().getElementAt(index);
                    if(item != null && item.isShowHomeIcon())
                    {
                        // The click's x position inside the row chooses the action: left of the
                        // home icon width imports the playlist, and between the playlist icon's
                        // start and end it opens the track list.
                        int clickX = e.getX();
                        if(clickX < item.getHomeIconWidth())
                        {
                            // The row is selected first because downloadSelectedPlaylist and
                            // requestPlaylist both read lista.getSelectedIndex(); page is 0 here,
                            // so both act on this row.
                            lista.setSelectedIndex(index);
                            downloadSelectedPlaylist();
                            requestPlaylist();
                            showImportConfirmPopup();
                        }
                        else if(clickX >= item.getPlaylistIconStart() && clickX < item.getPlaylistIconEnd())
                        {
                            item.setSelected(true);
                            lista.repaint();
                            String href = item.getHREF();
                            if(href != null && !href.isEmpty())
                            {
                                // Title and link are stored before fillUpTracks so requestPlaylist
                                // can send them while page is 1; kill() stops a running search
                                // that would otherwise keep changing the viewport.
                                currentPlaylist = item.getTitle();
                                // getJSONObject and getString throw a JSONException when the key
                                // is absent, and this listener does not catch it.
                                playlistLink = item.getContent().getJSONObject("external_urls").getString("spotify");
                                kill();
                                fillUpTracks(href);
                            }
                        }
                    }
                }
            }
        });
       
        // A drag also tells the list itself to suppress its own click handling for that gesture.
        lista.addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseDragged(MouseEvent e)
            {
                isDragging[0] = true;
                lista.setSuppressClick(true);
            }
        });

        // The drag-scroll listener is registered after the click listener above, so both receive
        // every press, drag and release.
        JaDragScrollListener dlOnline = new JaDragScrollListener(lista);
        lista.addMouseListener(dlOnline);
        lista.addMouseMotionListener(dlOnline);
        
        // raiseChange codes: 1 refreshes the history popup while the field is showing, and 2 or 3
        // restart the delayed search when the field holds text; any other code is ignored.
        this.searchField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243]))
        {
            @Override
            public void raiseChange(int value)
            {
                switch(value)
                {
                    case 1:
                        // Errors while building or placing the popup are swallowed so that typing
                        // is not interrupted.
                        try
                        {
                            if(searchField.isShowing())
                            {
                                processAutoCompleteNormal();
                            }
                        }
                        catch(Exception e) {}
                        break;
                    case 2:
                    case 3:
                        String val = "";
                        if(JaTheme.internalKeyboard != null)
                        {
                            val = (String)searchField.getText();
                        }
                        else
                        {
                            val = searchField.getText();
                        }

                        if(!val.isEmpty() && val.length() >= 1)
                        {
                            // Start the new timed autocomplete
                            delayedAutocomplete();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        this.searchField.setIconType(2);
        this.searchField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[488]));
        // Enter closes the on-screen keyboard and searches at once, Escape closes the keyboard and
        // the popup, and any other key with text in the field restarts the 300 ms delay.
        this.searchField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                if(evt != null && evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
                {
                    if(JaTheme.internalKeyboard != null)
                    {
                        JaTheme.internalKeyboard.dispose();
                    }
                    startSearch();
                }
                else if(evt != null && evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE)
                {
                    if(JaTheme.internalKeyboard != null)
                    {
                        JaTheme.internalKeyboard.dispose();
                    }
                    if(autoWords != null && autoWords.isVisible())
                    {
                        autoWords.setVisible(false);
                    }
                }
                else
                {
                    String val = searchField.getText();
                    // An empty field does not restart the delay, so clearing the text leaves the
                    // last results visible.
                    if(val.isEmpty() || val.length() < 1) return;

                    // Start the new timed autocomplete
                    delayedAutocomplete();
                }
            }
        });
        // Only focus loss is handled; while the internal keyboard is visible the popup stays open,
        // because typing happens there.
        this.searchField.addFocusListener(new java.awt.event.FocusListener()
        {
            @Override
            public void focusGained(java.awt.event.FocusEvent e)
            {
                
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent e)
            {
                if(JaTheme.internalKeyboard != null && JaTheme.internalKeyboard.isVisible())
                {
                    return;
                }

                // when focus is lost we wait briefly before hiding the suggestions.
                new Timer().schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        hideAutoWords();
                    }
                }, 200);
            }
        });
        
        this.dnlBtn = new javax.swing.JButton();
        dnlBtn.setVisible(false);
        
        this.bckBtn = new javax.swing.JButton();
        bckBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
        JaTheme.setButtonUI(bckBtn);
        // Button width is the label's text width in the button font plus 20 px, e.g. 80 px for
        // text 60 px wide.
        int buttonWidth = 20 + (int)JaTheme.buttonFont.getStringBounds(bckBtn.getText(), new java.awt.font.FontRenderContext(null, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth();
        bckBtn.setSize(buttonWidth, JaTheme.itemHeight);
        bckBtn.setPreferredSize(bckBtn.getSize());
        bckBtn.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                backToSearchMain();
            }
        });
        // The back button shows only on the track view; fillUpTracks makes it visible and both
        // backToSearchMain and run() hide it.
        bckBtn.setVisible(false);
        
        // Horizontally: the search field and toggle sit side by side at 300 px each, followed by a
        // gap that may shrink from 148 px to 0, above a full-width scroll pane and the back
        // button. Vertically: the scroll pane takes the spare height, with at least 215 px.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnSearchMode, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 148, Short.MAX_VALUE)
                    )
                    .addComponent(bckBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            );
        
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(searchField, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnSearchMode, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                    )
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bckBtn, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            );

    }

    /**
     * Debounce for typing: each call cancels the pending timer and schedules startSearch 300 ms
     * later on a new Timer thread. Keys at 0, 100 and 250 ms lead to one search at about 550 ms.
     */
    public void delayedAutocomplete()
    {
        if(timer != null)
        {
            timer.cancel();
        }
        
        timer = new Timer();
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                startSearch();
            }
        }, 300);
    }
    
    
    /**
     * Sends the playlist's title and external link to JaNewSearch.requestSong with mode 2. On page
     * 0 it takes them from the selected album row and on page 1 from currentPlaylist and
     * playlistLink; in the lite build it shows phrase 472 instead and stops.
     */
    private void requestPlaylist()
    {
        if(Main.isLite())
        {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        if(page == 0)
        {
            // search
            int idx = lista.getSelectedIndex();
            if(idx >= 0)
            {
                JaAlbumItem jai = (JaAlbumItem)lista.getModel().getElementAt(idx);
                if(jai != null)
                {
                    // An item without an external_urls object or a spotify key raises a
                    // JSONException here, so the null check below never sees a missing key.
                    String link = jai.getContent().getJSONObject("external_urls").getString("spotify");
                    if(link != null)
                    {
                        JaNewSearch.requestSong(jai.getTitle(), link, 2, null);
                    }
                }
            }
        }
        else if(page == 1)
        {
            // playlist
            if(playlistLink != null && !playlistLink.isEmpty())
            {
                JaNewSearch.requestSong(currentPlaylist, playlistLink, 2, null);
            }
        }
    }
    
    /**
     * Going back reruns the search with the current text, which rebuilds lista, shows it and sets
     * page to 0.
     */
    private void backToSearchMain()
    {
        bckBtn.setVisible(false);
        startSearch();
    }

    /**
     * Builds popup lines "label - Name" from the history. Each entry's "u:" or "p:" prefix is
     * stripped and chooses the label, phrase 559 for user entries and 558 for playlist or
     * unprefixed ones. Stored names are lowercase, so lowercasing the keyword makes this a
     * case-insensitive prefix match: keyword "Ro" matches "u:rock" and gives phrase 559 + " - " +
     * capitalizeString("rock").
     */
    public ArrayList<String> getAutoCompleteResults(String keyword, int nrResults)
    {
        ArrayList<String> results = new ArrayList<>();
        int count = 0;

        for(String storedItem : autoCompleteItems)
        {
            String name = storedItem;
            String label = Translator.TranslateString(PhrasesConstants.PHRASES[558]);

            if(storedItem.startsWith("u:"))
            {
                name  = storedItem.substring(2);
                label = Translator.TranslateString(PhrasesConstants.PHRASES[559]);
            }
            else if(storedItem.startsWith("p:"))
            {
                name  = storedItem.substring(2);
                label = Translator.TranslateString(PhrasesConstants.PHRASES[558]);
            }

            // A null or empty keyword matches every entry, so the popup then lists the newest
            // nrResults entries.
            if(keyword != null && !keyword.isEmpty())
            {
                if(name.indexOf(keyword.toLowerCase()) == 0 || name.equals(keyword.toLowerCase()))
                {
                    results.add(label + " - " + Tools.capitalizeString(name));
                    count++;
                }
            }
            else
            {
                results.add(label + " - " + Tools.capitalizeString(name));
                count++;
            }

            // The limit is checked after each entry, so at most nrResults lines are returned.
            if(count >= nrResults) break;
        }

        return results;
    }

    /**
     * Shows the history popup below the search field with up to 10 matches for the current text.
     * Height is (matches + 1) * (itemHeight + 10), capped at the panel height minus the field
     * height minus 10: with itemHeight 40 and three matches that is 4 * 50 = 200 px.
     */
    private void processAutoCompleteNormal()
    {
        final int maxH = this.getHeight() - searchField.getHeight() - 10;
        ArrayList<String> items = new ArrayList<>();
        items.addAll(getAutoCompleteResults(searchField.getText(), 10));

        // The popup may not exist yet, and the code below dereferences it, so it is created first.
        checkAutowordsExistance();

        // Only a popup that is already visible is moved; a new one got its position when it was
        // constructed.
        if(autoWords != null && autoWords.isVisible())
        {
            autoWords.setLocation(new java.awt.Point(searchField.getLocationOnScreen().x, searchField.getLocationOnScreen().y + searchField.getHeight() + 1));
        }

        int newH = items.size() * (JaTheme.itemHeight + 10) + JaTheme.itemHeight + 10;
        if(newH > maxH)
        {
            newH = maxH;
        }
        // The popup is resized only when the height changes, and always to the field's width.
        if(newH != autoWords.getHeight())
        {
            autoWords.setSize(searchField.getWidth(), newH);
        }

        autoWords.loadData(items);
        // The popup is shown only when at least one history entry matched.
        autoWords.setVisible(items.size() > 0);

        if(autoWords.isVisible())
        {

        }

        // Keep focus on the search field
        searchField.requestFocusInWindow();
    }

    /**
     * Creates the history popup on first use, just below the search field and one pixel lower,
     * with a starting size of 100 x 10 that processAutoCompleteNormal replaces.
     * getLocationOnScreen needs the field to be showing, which the raiseChange caller checks.
     */
    private void checkAutowordsExistance()
    {
        if(autoWords == null)
        {
            autoWords = new S11SearchPopup(Main.jaMainForm, new java.awt.Point(searchField.getLocationOnScreen().x, searchField.getLocationOnScreen().y + searchField.getHeight() + 1), new java.awt.Dimension(100, 10))
            {
                @Override
                protected void fireItemClicked(String text)
                {
                    if(JaTheme.internalKeyboard != null)
                    {
                        JaTheme.internalKeyboard.dispose();
                    }
                    // The "show more" entry reruns the search with the current text; the "clear
                    // history" entry empties the history, saves the empty list and hides the
                    // popup.
                    if(text.equals(JaNewSearch.SHOWMORESTRING))
                    {
                        searchField.setText(searchField.getText());
                        startSearch();
                    }
                    else if(text.equals(JaNewSearch.CLEAR_HISTORY_STRING))
                    {
                        autoCompleteItems.clear();
                        Main.saveOnlineAutocomplete(autoCompleteItems);
                        setVisible(false);
                    }
                    else
                    {
                        // Strip the label before processing
                        String name = text;
                        // Everything up to the first " - " is the label added by
                        // getAutoCompleteResults; for "label - Rock - Live" the search text
                        // becomes "Rock - Live". The capitalised name then goes into the field,
                        // and run() lowercases it again.
                        if(text.contains(" - "))
                        {
                            name = text.substring(text.indexOf(" - ") + 3);
                        }
                        searchField.setText(name);
                        startSearch();
                    }
                }

                // Removes the history entry behind a popup line and then refreshes the popup.
                @Override
                protected void fireItemRemoved(String text)
                {
                    // Strip the label so name matches stored items
                    String name = text;
                    // Popup lines are capitalised, so the stripped name is compared with each
                    // stored name ignoring case.
                    if(text.contains(" - "))
                    {
                        name = text.substring(text.indexOf(" - ") + 3);
                    }

                    // Verwijder op naam ongeacht prefix
                    for(int i = 0; i < autoCompleteItems.size(); i++)
                    {
                        String raw = autoCompleteItems.get(i);
                        String rawName = raw;
                        if(raw.startsWith("u:") || raw.startsWith("p:"))
                        {
                            rawName = raw.substring(2);
                        }
                        if(rawName.equalsIgnoreCase(name))
                        {
                            autoCompleteItems.remove(i);
                            // trimToSize only shrinks the list's capacity; the entries are
                            // unchanged.
                            autoCompleteItems.trimToSize();
                            break;
                        }
                    }
                    Main.saveOnlineAutocomplete(autoCompleteItems);
                    processAutoCompleteNormal();
                }
            };
            this.autoWords.setSearchButtonVisible(false);
        }
    }

    /**
     * Records a successful query in the history, newest first, then always saves the list, even
     * when nothing changed.
     */
    private void storeAutocompleteKeyword(String key)
    {
        // Queries of one character are not stored.
        if(key != null && !key.isEmpty() && key.length() > 1)
        {
            // Sla op met prefix van de zoekmodus
            String prefix = searchByUsername ? "u:" : "p:";
            String stored = prefix + key.toLowerCase();

            // A query already in the history keeps its place and is not moved to the front.
            if(!autoCompleteItems.contains(stored))
            {
                // At 30 entries the last, oldest one is dropped before inserting, so the list
                // never grows past the 30 lines the constructor reads back.
                if(autoCompleteItems.size() >= 30)
                {
                    autoCompleteItems.remove(autoCompleteItems.size() - 1);
                    autoCompleteItems.trimToSize();
                }
                autoCompleteItems.add(0, stored);
            }
        }
        Main.saveOnlineAutocomplete(autoCompleteItems);
    }

    /**
     * Starts a fresh search for the field's text. It may be called on the event thread, from the
     * debounce Timer or from a popup callback.
     */
    private void startSearch()
    {
        // Cancels a pending delayed search so it cannot start a second worker right after this
        // one.
        if(timer != null)
        {
            timer.cancel();
        }

        if(autoWords != null && autoWords.isVisible())
        {
            autoWords.setVisible(false);
        }

        // Order matters: kill() sets tokill and drops the old runner, and tokill must be cleared
        // only afterwards, or the new worker would stop at its first check.
        if(searchField.getText() != null && !searchField.getText().isEmpty())
        {
            kill();
            tokill = false;
            runner = new Thread(this);
            runner.start();
        }
        else
        {
            // An empty field clears and shows the result list without querying anything.
            lista.clear();
            jScrollPane1.setViewportView(lista);
        }
        // page returns to 0 in both branches, even when the track view was showing.
        page = 0;
    }

    /**
     * The scroll pane is kept 20 px narrower than the panel, with a fixed height of 267.
     */
    @Override
    public void setSize(Dimension size)
    {
        super.setSize(size);
        // substract the padding
        if(jScrollPane1 != null)
        {
            jScrollPane1.setSize((int)size.getWidth()-20, 267);
            jScrollPane1.setPreferredSize(jScrollPane1.getSize());
        }
    }
    
    /**
     * Search worker, run on the thread stored in runner. It shows the loader in indeterminate
     * mode, clears lista and makes it the view, queries user playlists or searches playlist names
     * according to searchByUsername, and adds one album row per hit with a progress value.
     * Afterwards it either builds the help panel on the event thread, when there are no rows, or
     * stores the query in the history and reloads each row's image.
     */
    @Override
    public void run()
    {
        if(loader1 != null)
        {
            if(!loader1.isVisible())
            {
                loader1.setVisible(true);
            }
            loader1.setValue(-1);
        }
        else
        {
            checkLoader();
            loader1.setValue(-1);
        }
        
        // Lowercased once here; the same value is both the query and the substring filter in
        // playlist mode.
        String val = searchField.getText().toLowerCase();
        dnlBtn.setVisible(true);
        lista.clear();
        jScrollPane1.setViewportView(lista);
        bckBtn.setVisible(false);
        JSONArray searchResults = null;
        JSONArray userResults = null;
        // Cancellation check, repeated after each network call and each row: tokill is set, or
        // runner now points to another thread or to null after kill(). A stale worker therefore
        // stops before it adds rows to the shared list.
        if(tokill || runner != Thread.currentThread())
        {
            if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
            return;
        }
        // In playlist mode userResults stays null, so the loop below is skipped.
        if(searchByUsername)
        {
            userResults = MCQuery.getSpotifyUserPlaylistsWithToken(val);
        }
        if(userResults != null && userResults.length() > 0)
        {
            for(int i = 0; i < userResults.length(); i++)
            {
                if(loader1 != null && loader1.isVisible())
                {
                    // dont improve. Default bar size should be 0-100
                    loader1.setValue(((i + 1) * 100) / userResults.length());
                }
                JSONObject itemJson = userResults.getJSONObject(i);
                if(itemJson != null)
                {
                    JaAlbumItem jai = new JaAlbumItem(itemJson);
                    jai.setShowHomeIcon(true);
                    jai.loadImageOptimized("[SPOTIFY_PLAYLISTS]");
                    lista.addItem(jai, false);
                    jScrollPane1.setViewportView(lista);
                }
                // The check comes after the add, so the list stops at exactly
                // MAXIMUM_TOTAL_RESULTS rows.
                if(lista.getItemsSize() >= MAXIMUM_TOTAL_RESULTS) break;
                if(tokill || runner != Thread.currentThread())
                {
                    if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
                    return;
                }
            }
        }
        if(tokill || runner != Thread.currentThread())
        {
            if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
            return;
        }
        if(!searchByUsername)
        {
            // Playlist search
            searchResults = MCQuery.getSpotifySearchedPlaylists(val, 50, 0);
        }
        if(tokill || runner != Thread.currentThread())
        {
            if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
            return;
        }
        if(searchResults != null && searchResults.length() > 0)
        {
            for(int i = 0; i < searchResults.length(); i++)
            {
                if(loader1 != null && loader1.isVisible())
                {
                    // dont improve. Default bar size should be 0-100
                    loader1.setValue(((i + 1) * 100) / searchResults.length());
                }
                try
                {
                    // Null entries in the result array are skipped.
                    if(searchResults.isNull(i))
                    {
                        continue;
                    }
                    
                    JSONObject itemJson = searchResults.getJSONObject(i);
                    if(itemJson != null)
                    {
                        String itemName = itemJson.has("name") ? itemJson.getString("name") : "";
                        // Only playlists whose name contains the query are kept: "rock" keeps
                        // "Classic Rock Hits" and drops "Jazz Nights". An item without a name
                        // becomes "", which matches only an empty query.
                        if(itemName.toLowerCase().contains(val))
                        {
                            JaAlbumItem jai = new JaAlbumItem(itemJson);
                            jai.setShowHomeIcon(true);
                            jai.loadImageOptimized("[SPOTIFY_PLAYLISTS]");
                            lista.addItem(jai, false);
                            jScrollPane1.setViewportView(lista);
                        }
                    }
                    
                    if(tokill || runner != Thread.currentThread())
                    {
                        if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
                        return;
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
        // show instructions if no results
        if(lista.getItemsSize() < 1)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    javax.swing.JPanel noResultsPanel = new javax.swing.JPanel();
                    noResultsPanel.setLayout(new java.awt.BorderLayout());
                    noResultsPanel.setBackground(JaTheme.itemBackgroundColor);
                    // User-name mode: a message, five numbered screenshots in a 2 x 3 grid with an
                    // empty sixth cell, and a guide column on the right with a link that opens
                    // JaAIPlaylist.
                    if(searchByUsername)
                    {
                        // Gebruikersnaam-zoekmodus: toon uitleg
                        noResultsPanel.setLayout(new javax.swing.BoxLayout(noResultsPanel, javax.swing.BoxLayout.Y_AXIS));
                        javax.swing.JLabel msgLabel = new javax.swing.JLabel(
                            "<html><div style='text-align:center;padding:10px;color:white;font-weight:bold;font-family:"
                            + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize()
                            + "pt;'>" + Translator.TranslateString(PhrasesConstants.PHRASES[560]) + "<br>"
                            + Translator.TranslateString(PhrasesConstants.PHRASES[588]).toUpperCase() + "</div></html>");
                        msgLabel.setFont(JaTheme.itemFont);
                        msgLabel.setAlignmentX(javax.swing.JLabel.CENTER_ALIGNMENT);
                        msgLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                        noResultsPanel.add(msgLabel);

                        noResultsPanel.add(javax.swing.Box.createVerticalStrut(5));

                        // Thumbnails are three rows high and three quarters as wide: itemHeight 40
                        // gives 90 x 120.
                        int uImgSize = JaTheme.itemHeight * 3;

                        // 5-stappen grid: 3 bovenstaand, 2 onderstaand + witruimte rechts
                        String[] uStepFiles = {
                            "/resources/Spotify-home.png",
                            "/resources/spotify-rondje.png",
                            "/resources/spotify-instellingen.png",
                            "/resources/spotify-account.png",
                            "/resources/spotify-gebruikersnaam.png"
                        };
                        String[] uStepTexts = {
                            Translator.TranslateString(PhrasesConstants.PHRASES[589]),
                            Translator.TranslateString(PhrasesConstants.PHRASES[590]),
                            Translator.TranslateString(PhrasesConstants.PHRASES[591]),
                            Translator.TranslateString(PhrasesConstants.PHRASES[592]),
                            Translator.TranslateString(PhrasesConstants.PHRASES[593])
                        };

                        javax.swing.JPanel uStepsAndGuide = new javax.swing.JPanel(new java.awt.BorderLayout(15, 0));
                        uStepsAndGuide.setBackground(JaTheme.itemBackgroundColor);
                        uStepsAndGuide.setAlignmentX(javax.swing.JPanel.CENTER_ALIGNMENT);

                        javax.swing.JPanel uStepsGrid = new javax.swing.JPanel(new java.awt.GridLayout(2, 3, 10, 10));
                        uStepsGrid.setBackground(JaTheme.itemBackgroundColor);

                        for(int s = 0; s < uStepFiles.length; s++)
                        {
                            try
                            {
                                // A missing resource makes getResourceAsStream return null and
                                // ImageIO.read throw IllegalArgumentException; that step is
                                // printed and skipped, and the grid holds one cell fewer.
                                java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(getClass().getResourceAsStream(uStepFiles[s]));
                                if(bi != null)
                                {
                                    int newH = uImgSize;
                                    int newW = (uImgSize * 3) / 4;
                                    java.awt.Image scaled = bi.getScaledInstance(newW, newH, java.awt.Image.SCALE_SMOOTH);

                                    javax.swing.JPanel stepPanel = new javax.swing.JPanel();
                                    stepPanel.setLayout(new javax.swing.BoxLayout(stepPanel, javax.swing.BoxLayout.Y_AXIS));
                                    stepPanel.setBackground(JaTheme.itemBackgroundColor);
                                    stepPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

                                    javax.swing.JLabel stepNr = new javax.swing.JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[587]).toUpperCase() + " " + (s + 1));
                                    stepNr.setForeground(new Color(29, 185, 84));
                                    stepNr.setFont(JaTheme.itemFont);
                                    stepNr.setAlignmentX(0.0f);
                                    stepPanel.add(stepNr);
                                    stepPanel.add(javax.swing.Box.createVerticalStrut(3));

                                    javax.swing.JLabel imgLabel = new javax.swing.JLabel(new javax.swing.ImageIcon(scaled));
                                    imgLabel.setAlignmentX(0.0f);
                                    imgLabel.setCursor(JaTheme.MOUSE_CURSOR_HAND);
                                    stepPanel.add(imgLabel);

                                    stepPanel.add(javax.swing.Box.createVerticalStrut(3));

                                    String imgDescText = uStepTexts[s];
                                    // Phrase line breaks become <br> because the label renders
                                    // HTML.
                                    imgDescText = imgDescText.replace("\n", "<br>");
                                    javax.swing.JLabel descLabel = new javax.swing.JLabel(
                                        "<html><div style='color:white;font-weight:bold;width:" + newW + "px;font-family:"
                                        + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize()
                                        + "pt;'>" + imgDescText + "</div></html>");
                                    descLabel.setFont(JaTheme.itemFont);
                                    descLabel.setForeground(Color.WHITE);
                                    descLabel.setAlignmentX(0.0f);
                                    stepPanel.add(descLabel);

                                    final java.awt.image.BufferedImage fullImg = bi;
                                    // A click opens the full screenshot in a borderless dialog.
                                    // The image is shrunk with its aspect ratio kept only when it
                                    // exceeds the main form minus 20 px: a 1600 x 1200 image in a
                                    // 1020 x 820 form uses min(1000/1600, 800/1200) = 0.625 and
                                    // shows at 1000 x 750.
                                    imgLabel.addMouseListener(new java.awt.event.MouseAdapter()
                                    {
                                        @Override
                                        public void mouseReleased(java.awt.event.MouseEvent e)
                                        {
                                            int maxW = Main.jaMainForm.getWidth() - 20;
                                            int maxH = Main.jaMainForm.getHeight() - 20;
                                            int fw = fullImg.getWidth();
                                            int fh = fullImg.getHeight();
                                            if(fw > maxW || fh > maxH)
                                            {
                                                double scale = Math.min((double) maxW / fw, (double) maxH / fh);
                                                fw = (int)(fw * scale);
                                                fh = (int)(fh * scale);
                                            }
                                            java.awt.Image big = fullImg.getScaledInstance(fw, fh, java.awt.Image.SCALE_SMOOTH);
                                            javax.swing.JLabel bigLabel = new javax.swing.JLabel(new javax.swing.ImageIcon(big));
                                            javax.swing.JDialog dlg = new javax.swing.JDialog();
                                            dlg.setUndecorated(true);
                                            dlg.setSize(fw, fh);
                                            dlg.setLocationRelativeTo(null);
                                            dlg.add(bigLabel);
                                            dlg.setAlwaysOnTop(true);
                                            bigLabel.addMouseListener(new java.awt.event.MouseAdapter()
                                            {
                                                @Override
                                                public void mouseReleased(java.awt.event.MouseEvent e)
                                                {
                                                    // Clicking the enlarged image closes its dialog.
                                                    dlg.dispose();
                                                }
                                            });
                                            dlg.setVisible(true);
                                        }
                                    });

                                    uStepsGrid.add(stepPanel);
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        // Voeg een lege witruimte cel toe voor de 6e spot
                        javax.swing.JPanel emptyCell = new javax.swing.JPanel();
                        emptyCell.setBackground(JaTheme.itemBackgroundColor);
                        uStepsGrid.add(emptyCell);

                        uStepsAndGuide.add(uStepsGrid, java.awt.BorderLayout.CENTER);

                        // Rechterkolom: Quickguide tips + link
                        String uGuideText = Translator.TranslateString(PhrasesConstants.PHRASES[594]);
                        // The guide phrase holds lines separated by "|", escaped because split
                        // takes a regular expression; the first line is a green heading and the
                        // rest are body text, all in upper case.
                        String[] uGuideLines = uGuideText.split("\\|");

                        javax.swing.JPanel uGuidePanel = new javax.swing.JPanel();
                        uGuidePanel.setLayout(new javax.swing.BoxLayout(uGuidePanel, javax.swing.BoxLayout.Y_AXIS));
                        uGuidePanel.setBackground(JaTheme.itemBackgroundColor);
                        uGuidePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

                        StringBuilder uGuideHtml = new StringBuilder("<html><div style='color:white;font-weight:bold;font-family:"
                            + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize() + "pt;'>");
                        for(int g = 0; g < uGuideLines.length; g++)
                        {
                            if(g == 0)
                            {
                                uGuideHtml.append("<b style='color:#1DB954;'>").append(uGuideLines[g].toUpperCase()).append("</b><br><br>");
                            }
                            else
                            {
                                uGuideHtml.append(uGuideLines[g].toUpperCase()).append("<br>");
                            }
                        }
                        uGuideHtml.append("</div></html>");

                        javax.swing.JLabel uGuideLabel = new javax.swing.JLabel(uGuideHtml.toString());
                        uGuideLabel.setFont(JaTheme.itemFont);
                        uGuideLabel.setForeground(Color.WHITE);
                        uGuideLabel.setAlignmentX(0.0f);
                        uGuidePanel.add(uGuideLabel);

                        uGuidePanel.add(javax.swing.Box.createVerticalStrut(10));

                        javax.swing.JLabel linkLabel = new javax.swing.JLabel(
                            "<html><div style='color:#4FC3F7;font-weight:bold;font-family:"
                            + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize()
                            + "pt;'><u>"
                            + Translator.TranslateString(PhrasesConstants.PHRASES[614]).toUpperCase()
                            + "</u></div></html>");
                        linkLabel.setFont(JaTheme.itemFont);
                        linkLabel.setCursor(JaTheme.MOUSE_CURSOR_HAND);
                        linkLabel.setAlignmentX(0.0f);

                        // Wolk-icon naast link
                        try
                        {
                            java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(
                                getClass().getResourceAsStream("/resources/cloud.png"));
                            if(bi != null)
                            {
                                linkLabel.setIcon(new javax.swing.ImageIcon(bi.getScaledInstance(
                                    JaTheme.itemHeight - 4, JaTheme.itemHeight - 4, java.awt.Image.SCALE_SMOOTH)));
                            }
                        }
                        catch(Exception ignored) {}

                        // The JaAIPlaylist window is sized from this 620 x 480 panel plus 8 px of
                        // width and a title row of itemHeight + 4.
                        final java.awt.Dimension panelSize = new java.awt.Dimension(620, 480);
                        linkLabel.addMouseListener(new java.awt.event.MouseAdapter()
                        {
                            @Override
                            public void mouseReleased(java.awt.event.MouseEvent e)
                            {
                                JaAIPlaylist aiPanel = new JaAIPlaylist(panelSize);
                                JaAdvancedWindow win = new JaAdvancedWindow(
                                    Translator.TranslateString(PhrasesConstants.PHRASES[614]),
                                    null, new java.awt.Point(0, 0),
                                    new java.awt.Dimension(panelSize.width + 8, panelSize.height + JaTheme.itemHeight + 4));
                                win.getContainer().setViewportView(aiPanel);
                                win.setVisible(true);
                            }
                        });

                        uGuidePanel.add(linkLabel);

                        uStepsAndGuide.add(uGuidePanel, java.awt.BorderLayout.EAST);

                        noResultsPanel.add(uStepsAndGuide);
                    }
                    else
                    {
                    // Playlist-zoekmodus
                    noResultsPanel.setLayout(new javax.swing.BoxLayout(noResultsPanel, javax.swing.BoxLayout.Y_AXIS));
                    javax.swing.JLabel msgLabel = new javax.swing.JLabel(
                        "<html><div style='text-align:center;padding:10px;color:white;font-weight:bold;font-family:"
                        + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize()
                        + "pt;'>" + Translator.TranslateString(PhrasesConstants.PHRASES[573]) + "</div></html>");
                    msgLabel.setFont(JaTheme.itemFont);
                    msgLabel.setAlignmentX(javax.swing.JLabel.CENTER_ALIGNMENT);
                    msgLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
                    noResultsPanel.add(msgLabel);

                    // Toon stap-voor-stap instructies
                    noResultsPanel.add(javax.swing.Box.createVerticalStrut(5));
                    
                    int imgSize = JaTheme.itemHeight * 3;
                    String[] stepFiles = {"/resources/1.png", "/resources/2.png", "/resources/3.png", "/resources/4.png"};
                    String[] stepTexts = {
                        Translator.TranslateString(PhrasesConstants.PHRASES[583]),
                        Translator.TranslateString(PhrasesConstants.PHRASES[584]),
                        Translator.TranslateString(PhrasesConstants.PHRASES[585]),
                        Translator.TranslateString(PhrasesConstants.PHRASES[586])
                    };
                    
                    javax.swing.JPanel stepsAndGuide = new javax.swing.JPanel(new java.awt.BorderLayout(15, 0));
                    stepsAndGuide.setBackground(JaTheme.itemBackgroundColor);
                    stepsAndGuide.setAlignmentX(javax.swing.JPanel.CENTER_ALIGNMENT);
                    
                    javax.swing.JPanel stepsGrid = new javax.swing.JPanel(new java.awt.GridLayout(2, 2, 10, 10));
                    stepsGrid.setBackground(JaTheme.itemBackgroundColor);
                    
                    for(int s = 0; s < stepFiles.length; s++)
                    {
                        try
                        {
                            java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(getClass().getResourceAsStream(stepFiles[s]));
                            if(bi != null)
                            {
                                int newH = imgSize;
                                int newW = (imgSize * 3) / 4;
                                java.awt.Image scaled = bi.getScaledInstance(newW, newH, java.awt.Image.SCALE_SMOOTH);
                                
                                javax.swing.JPanel stepPanel = new javax.swing.JPanel();
                                stepPanel.setLayout(new javax.swing.BoxLayout(stepPanel, javax.swing.BoxLayout.Y_AXIS));
                                stepPanel.setBackground(JaTheme.itemBackgroundColor);
                                stepPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10));
                                
                                javax.swing.JLabel stepNr = new javax.swing.JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[587]).toUpperCase() + " " + (s+1));
                                stepNr.setForeground(new Color(29, 185, 84));
                                stepNr.setFont(JaTheme.itemFont);
                                stepNr.setAlignmentX(0.0f);
                                stepPanel.add(stepNr);
                                stepPanel.add(javax.swing.Box.createVerticalStrut(3));
                                
                                javax.swing.JLabel imgLabel = new javax.swing.JLabel(new javax.swing.ImageIcon(scaled));
                                imgLabel.setAlignmentX(0.0f);
                                imgLabel.setCursor(JaTheme.MOUSE_CURSOR_HAND);
                                // Klikbaar voor vollediges screenshot als popup
                                stepPanel.add(imgLabel);
                                stepPanel.add(javax.swing.Box.createVerticalStrut(3));
                                
                                String imgDescText = stepTexts[s];
                                imgDescText = imgDescText.replace("\n", "<br>");
                                javax.swing.JLabel descLabel = new javax.swing.JLabel(
                                    "<html><div style='color:white;font-weight:bold;width:" + newW + "px;font-family:" 
                                    + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize() 
                                    + "pt;'>" + imgDescText + "</div></html>");
                                descLabel.setFont(JaTheme.itemFont);
                                descLabel.setForeground(Color.WHITE);
                                descLabel.setAlignmentX(0.0f);
                                stepPanel.add(descLabel);
                                
                                final java.awt.image.BufferedImage fullImg = bi;
                                imgLabel.addMouseListener(new java.awt.event.MouseAdapter()
                                {
                                    @Override
                                    public void mouseReleased(java.awt.event.MouseEvent e)
                                    {
                                        // Bepaal maximale grootte (binnen hoofdvenster)
                                        int maxW = Main.jaMainForm.getWidth() - 20;
                                        int maxH = Main.jaMainForm.getHeight() - 20;
                                        int fw = fullImg.getWidth();
                                        int fh = fullImg.getHeight();
                                        if(fw > maxW || fh > maxH)
                                        {
                                            double scale = Math.min((double)maxW / fw, (double)maxH / fh);
                                            fw = (int)(fw * scale);
                                            fh = (int)(fh * scale);
                                        }
                                        java.awt.Image big = fullImg.getScaledInstance(fw, fh, java.awt.Image.SCALE_SMOOTH);
                                        javax.swing.JLabel bigLabel = new javax.swing.JLabel(new javax.swing.ImageIcon(big));
                                        javax.swing.JDialog dlg = new javax.swing.JDialog();
                                        dlg.setUndecorated(true);
                                        dlg.setSize(fw, fh);
                                        dlg.setLocationRelativeTo(null);
                                        dlg.add(bigLabel);
                                        dlg.setAlwaysOnTop(true);
                                        bigLabel.addMouseListener(new java.awt.event.MouseAdapter()
                                        {
                                            @Override
                                            public void mouseReleased(java.awt.event.MouseEvent e)
                                            {
                                                dlg.dispose();
                                            }
                                        });
                                        dlg.setVisible(true);
                                    }
                                });
                                
                                stepsGrid.add(stepPanel);
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    stepsAndGuide.add(stepsGrid, java.awt.BorderLayout.CENTER);
                    
                    // Rechterkolom: Quickguide tips + link naar gebruikersnaam-zoekmodus
                    String guideText = Translator.TranslateString(PhrasesConstants.PHRASES[595]);
                    String[] guideLines = guideText.split("\\|");
                    
                    javax.swing.JPanel guidePanel = new javax.swing.JPanel();
                    guidePanel.setLayout(new javax.swing.BoxLayout(guidePanel, javax.swing.BoxLayout.Y_AXIS));
                    guidePanel.setBackground(JaTheme.itemBackgroundColor);
                    guidePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
                    
                    StringBuilder guideHtml = new StringBuilder("<html><div style='color:white;font-weight:bold;font-family:"
                        + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize() + "pt;'>");
                    // The last guide line is left out of the text because it becomes the link:
                    // lines {A, B, C} give heading A, body B and link C. With a single line it is
                    // both the heading and the link.
                    for(int g = 0; g < guideLines.length; g++)
                    {
                        if(g == 0)
                        {
                            guideHtml.append("<b style='color:#1DB954;'>").append(guideLines[g].toUpperCase()).append("</b><br><br>");
                        }
                        else if(g < guideLines.length - 1)
                        {
                            guideHtml.append(guideLines[g].toUpperCase()).append("<br>");
                        }
                    }
                    guideHtml.append("</div></html>");
                    
                    javax.swing.JLabel guideLabel = new javax.swing.JLabel(guideHtml.toString());
                    guideLabel.setFont(JaTheme.itemFont);
                    guideLabel.setForeground(Color.WHITE);
                    guideLabel.setAlignmentX(0.0f);
                    guidePanel.add(guideLabel);
                    
                    guidePanel.add(javax.swing.Box.createVerticalStrut(5));
                    
                    String lastLine = guideLines[guideLines.length - 1].toUpperCase();
                    javax.swing.JLabel linkLabel = new javax.swing.JLabel(
                        "<html><div style='color:#4FC3F7;font-weight:bold;font-family:" 
                        + JaTheme.itemFont.getFamily() + ";font-size:" + JaTheme.itemFont.getSize() 
                        + "pt;'><u>" + lastLine + "</u></div></html>");
                    linkLabel.setFont(JaTheme.itemFont);
                    linkLabel.setCursor(JaTheme.MOUSE_CURSOR_HAND);
                    linkLabel.setAlignmentX(0.0f);
                    linkLabel.addMouseListener(new java.awt.event.MouseAdapter()
                    {
                        @Override
                        public void mouseReleased(java.awt.event.MouseEvent e)
                        {
                            // Wissel naar gebruikersnaam-zoekmodus
                            searchByUsername = true;
                            btnSearchMode.repaint();
                            // "_" only makes the field non-empty, so startSearch passes its check
                            // and starts a worker in user-name mode.
                            searchField.setText("_");
                            startSearch();
                        }
                    });
                    guidePanel.add(linkLabel);
                    
                    stepsAndGuide.add(guidePanel, java.awt.BorderLayout.EAST);
                    
                    noResultsPanel.add(stepsAndGuide);
                    } // end else (playlist-zoekmodus)
                    // Replaces whatever the viewport held with the help panel.
                    jScrollPane1.setViewportView(noResultsPanel);
                    }
                    });
        }
        else
        {
            // The raw field text is stored; storeAutocompleteKeyword prefixes and lowercases it
            // itself.
            storeAutocompleteKeyword(searchField.getText());
            
            // Second image pass over all rows with a 50 ms pause each, so 100 rows take at least 5
            // s; it runs on the worker and has no cancellation check.
            for(int i = 0; i < lista.getItemsSize(); i++)
            {
                lista.getItemAt(i).loadImageOptimized("[SPOTIFY_PLAYLISTS]");
                Tools.Sleep(50);
            }
        }
    }
    
    /**
     * Opens a playlist on its own thread: it switches the view to the track list, sets page to 1,
     * shows the back button, fetches the tracks for href and adds one streamable, icon-free row
     * per track, labelled "first artist - title" and keyed by the track id. This thread is not
     * stored in runner, so tokill and the runner check do not apply to it.
     */
    private void fillUpTracks(final String href)
    {
        new Thread() {
            @Override
            public void run() {
                if(loader1 != null)
                {
                    if(!loader1.isVisible())
                    {
                        loader1.setVisible(true);
                    }
                    loader1.setValue(-1);
                }
                else
                {
                    checkLoader();
                    loader1.setValue(-1);
                }
                
                content.clear();
                jScrollPane1.setViewportView(content);
                page = 1; //playlist
                dnlBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
                dnlBtn.setVisible(true);
                bckBtn.setVisible(true);

                JSONArray tracks = MCQuery.getPlaylistTracks(href);
                
                if(tracks != null && tracks.length() > 0)
                {
                    for(int j = 0; j < tracks.length(); j++)
                    {
                        if(loader1 != null && loader1.isVisible())
                        {
                            // dont improve. Default bar size should be 0-100
                            loader1.setValue(((j + 1) * 100) / tracks.length());
                        }
                        try
                        {
                            JSONObject track = tracks.getJSONObject(j);
                            // Entries without a "track" object are skipped; a track with no
                            // artists throws inside the try, is printed and is skipped.
                            if(track != null && track.has("track"))
                            {
                                JSONObject trackInfo = track.getJSONObject("track");
                                String relatedArtist = trackInfo.getJSONArray("artists").getJSONObject(0).getString("name");
                                JaSearchItem jsi = new JaSearchItem(relatedArtist + " - " + trackInfo.getString("name"), trackInfo.getString("id"), null, false);
                                jsi.setNoicons(true);
                                jsi.setStreamable(true);
                                content.addItem(jsi, false);
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
                // The track list is set as the view again at the end, in case another view
                // replaced it while tracks were loading.
                jScrollPane1.setViewportView(content);
            }
        }.start();
    }

    /**
     * Imports a playlist given by title and href on a background thread into
     * PLAYLISTS_FOLDER/title.bpl. Each track is resolved to a path by a JaSearchItem, and tracks
     * without a usable path are left out. In the lite build it shows phrase 472 and returns
     * without starting a thread.
     */
    public static void downloadPlaylist(String title, String href)
    {
        if(Main.isLite())
        {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        
        new Thread()
        {
            @Override
            public void run()
            {
                JSONArray tracks = MCQuery.getPlaylistTracks(href);
                if(tracks != null && tracks.length() > 0)
                {
                    PlaylistObject po = new PlaylistObject();
                    po.setSource(new File(Main.PLAYLISTS_FOLDER + File.separator + title + ".bpl"));
                    po.setPrivacy(true);

                    for(int j = 0; j < tracks.length(); j++)
                    {
                        // Progress is reported per track, e.g. track 5 of 20 gives 25.
                        int perc = ((j+1)*100)/tracks.length();
                        Main.addAppNotification(perc, Translator.TranslateString(PhrasesConstants.PHRASES[30]), false);

                        try
                        {
                            JSONObject track = tracks.getJSONObject(j);
                            if(track != null && track.has("track"))
                            {
                                JSONObject trackInfo = track.getJSONObject("track");
                                if(trackInfo != null)
                                {
                                    String relatedArtist = trackInfo.getJSONArray("artists").getJSONObject(0).getString("name");
                                    String song = relatedArtist + " - " + trackInfo.getString("name");

                                    JaSearchItem jsi = new JaSearchItem(song, trackInfo.getString("id"), null, false);
                                    jsi.locatePath();

                                    while(jsi.isLocating()) Tools.Sleep(100);

                                    String path = jsi.getItemPath();
                                    // Empty paths and the literal "Null" mean no source was found,
                                    // and the track is skipped.
                                    if(path != null && !path.isEmpty() && !path.equals("Null"))
                                    {
                                        // A path starting with "../" is made absolute with a fixed
                                        // site prefix, and spaces are encoded as %20 so
                                        // java.net.URL accepts it.
                                        if(path.indexOf("../") == 0)
                                        {
                                            path = path.substring(3, path.length());
                                            path = "http://www.music-portal.example/" + path;
                                        }
                                        path = path.replace(" ", "%20");
                                        po.getSongs().add(new SoundSource(null, new java.net.URL(path)));
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // A playlist with no resolved songs is not saved; phrase 478 is shown as a
                    // notification instead.
                    if(po.getSongs().size() > 0)
                    {
                        po.savePlaylist();
                        ArrayList<SoundSource> streamRemainder = null;
                        // Only the first 10 songs are passed to downloadStreamingSongsNormal: with
                        // 25 songs, indexes 10 to 24 are set aside and removed, the 10 are
                        // downloaded, and the 15 are appended again before the second save.
                        if(po.getSongs().size() > 10)
                        {
                            streamRemainder = new ArrayList<SoundSource>();
                            for(int k = 10; k < po.getSongs().size(); k++)
                            {
                                streamRemainder.add(po.getSongs().get(k));
                            }
                            while(po.getSongs().size() > 10)
                            {
                                po.getSongs().remove(po.getSongs().size()-1);
                            }
                        }
                        po.downloadStreamingSongsNormal(false, true, true);
                        if(streamRemainder != null)
                        {
                            po.getSongs().addAll(streamRemainder);
                        }
                        po.setPrivacy(true);
                        po.savePlaylist();
                        // The progress notification is closed with the code -30 once the import is
                        // saved.
                        Main.addAppNotification(-30, "", true);
                        
                        // When a room is selected, the saved playlist is made that room's selected
                        // genre and its genre list starts processing; the main form is then
                        // notified.
                        if(Main.musicData != null && Main.currentRoomId >= 0)
                        {
                            File dummy = new File(po.getSource().getAbsolutePath() + "\\test");
                            Main.musicData.refreshGenreOfSong(dummy);
                            Main.musicData.selectGenre(Main.currentRoomId, po.getSource(), false, "JaOnlinePlaylists");
                            Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("JaOnlinePlaylists import");
                        }
                        
                        // notify mainform
                        if(Main.jaMainForm != null)
                        {
                            Main.jaMainForm.checkReturningsFromDownloadingOptions(true);
                        }
                    }
                    else
                    {
                        Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[478]));
                    }
                }
            }
        }.start();
    }
    
    /**
     * Instance version of the import for one album row. It sets currentPlaylist and replaces "/"
     * and "\" in the file name with "_", so "Rock/Pop" becomes Rock_Pop.bpl. Unlike the static
     * version it downloads nothing, keeps every resolved song, and saves even when no song was
     * resolved.
     */
    private void downloadPlaylist(JaAlbumItem jai)
    {
        if(Main.isLite())
        {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        
        if(jai != null)
        {
            String href = jai.getHREF();
            if(href != null && !href.isEmpty())
            {
                currentPlaylist = jai.getTitle();
                // The title is copied into a final local so the thread uses the value from this
                // call even if currentPlaylist changes later.
                final String title = String.valueOf(currentPlaylist);
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        JSONArray tracks = MCQuery.getPlaylistTracks(href);
                        if(tracks != null && tracks.length() > 0)
                        {
                            PlaylistObject po = new PlaylistObject();
                            po.setSource(new File(Main.PLAYLISTS_FOLDER + File.separator + title.replace("/", "_").replace("\\", "_") + ".bpl"));
                            po.setPrivacy(true);

                            for(int j = 0; j < tracks.length(); j++)
                            {
                                int perc = ((j+1)*100)/tracks.length();
                                Main.addAppNotification(perc, Translator.TranslateString(PhrasesConstants.PHRASES[30]), false);

                                try
                                {
                                    JSONObject track = tracks.getJSONObject(j);
                                    if(track != null && track.has("track"))
                                    {
                                        JSONObject trackInfo = track.getJSONObject("track");
                                        if(trackInfo != null)
                                        {
                                            String relatedArtist = trackInfo.getJSONArray("artists").getJSONObject(0).getString("name");
                                            String song = relatedArtist + " - " + trackInfo.getString("name");

                                            JaSearchItem jsi = new JaSearchItem(song, trackInfo.getString("id"), null, false);
                                            jsi.locatePath();

                                            while(jsi.isLocating()) Tools.Sleep(100);

                                            String path = jsi.getItemPath();
                                            if(path != null && !path.isEmpty() && !path.equals("Null"))
                                            {
                                                if(path.indexOf("../") == 0)
                                                {
                                                    path = path.substring(3, path.length());
                                                    path = "http://www.music-portal.example/" + path;
                                                }
                                                path = path.replace(" ", "%20");
                                                po.getSongs().add(new SoundSource(null, new java.net.URL(path)));
                                            }
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            po.savePlaylist();
                            po.setPrivacy(true);
                            po.savePlaylist();
                            Main.addAppNotification(-30, "", true);
                            
                            if(Main.musicData != null && Main.currentRoomId >= 0)
                            {
                                File dummy = new File(po.getSource().getAbsolutePath() + File.separator + "test");
                                Main.musicData.refreshGenreOfSong(dummy);
                                Main.musicData.selectGenre(Main.currentRoomId, po.getSource(), false, "JaOnlinePlaylists");
                                Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("JaOnlinePlaylists import");
                            }
                            
                            // notify mainform
                            if(Main.jaMainForm != null)
                            {
                                Main.jaMainForm.checkReturningsFromDownloadingOptions(true);
                            }
                        }
                    }
                }.start();
            }
        }
    }
    
    /**
     * Imports the selected album row while the search view is showing; on page 1 it does nothing.
     * In the lite build it shows phrase 472 instead.
     */
    private void downloadSelectedPlaylist()
    {
        if(Main.isLite())
        {
            JaMessage.showMessageTimed(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]), 3);
            return;
        }
        
        if(page == 0)
        {
            // search
            int idx = lista.getSelectedIndex();
            if(idx >= 0)
            {
                JaAlbumItem jai = (JaAlbumItem)lista.getModel().getElementAt(idx);
                if(jai != null)
                {
                    downloadPlaylist(jai);
                }
            }
        }
        else if(page == 1)
        {
        }
    }

    /**
     * Receives click events from both lists. The old value carries the item and the new value an
     * Integer click code, so a non-Integer new value would make the casts below fail. An album
     * event with a code above 1 opens the playlist, the same way a click on its playlist icon
     * does. On the track list, codes 1 and 6 start a single download and 7 is only logged.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if(evt != null)
        {
            if(evt.getPropertyName().equals("ALBUM_RESULTS"))
            {
                if(evt.getOldValue() instanceof JaAlbumItem)
                {
                    JaAlbumItem i = (JaAlbumItem)evt.getOldValue();
                    if(i != null && ((Integer)evt.getNewValue()) > 1)
                    {
                        String href = i.getHREF();
                        if(href != null && !href.isEmpty())
                        {
                            // save current title and link
                            currentPlaylist = i.getTitle();
                            // Title and link are stored before the tracks load so requestPlaylist
                            // can use them on page 1, and kill() stops a running search first.
                            playlistLink    = i.getContent().getJSONObject("external_urls").getString("spotify");
                            kill();
                            fillUpTracks(href);
                        }
                    }
                }
            }
            else if(evt.getPropertyName().equals("RELATED_RESULTS"))
            {
                if(evt.getOldValue() instanceof JaSearchItem)
                {
                    JaSearchItem i = (JaSearchItem)evt.getOldValue();
                    if(i != null)
                    {
                        int clicks = (Integer)evt.getNewValue();

                        System.out.println("DBG-ONLINEPL: RELATED_RESULTS clicks=" + clicks 
                            + " item=" + i.getItemTitle() + " path=" + i.getItemPath());

                        if(clicks == 6 || clicks == 1)
                        {
                            // Tracks whose path lookup gave "Null" cannot be downloaded and are
                            // ignored.
                            if(i.getItemPath().equals("Null")) return;

                            // The lite build allows only items marked free.
                            if(Main.isLite() && !i.isFree())
                            {
                                JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                                return;
                            }
                            DownloadItem di = new DownloadItem(i.getItemId(), null, false, Main.jaMainForm);
                            if(i.getItemPath() != null)
                            {
                                String pth = i.getItemPath();
                                // A path starting with "../" gets the same fixed site prefix as in
                                // the import, and spaces in the URL are encoded.
                                if(pth.indexOf("../") == 0)
                                {
                                    pth = pth.substring(3, pth.length());
                                    pth = "http://www.music-portal.example/" + pth;
                                }
                                di.setUrl(pth.replace(" ", "%20"));

                                // Paths containing "/music/" get a local destination: the part
                                // after "/music/" is appended to MUSIC_FOLDER and every "/"
                                // becomes "\", including any in MUSIC_FOLDER itself, so
                                // ".../music/a/b.mp3" ends in "\a\b.mp3".
                                if(pth.contains("/music/"))
                                {
                                    pth = pth.substring(pth.indexOf("/music/") + "/music/".length());
                                    pth = Main.MUSIC_FOLDER + "/" + pth;
                                    pth = pth.replace("/", "\\");
                                    di.setDestination(pth);
                                }
                            }

                            // The download goes to the queue in single-download mode for the
                            // current room, and the row then flashes as feedback.
                            di.setSendToPQ(true);
                            Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                            Main.DownloadItemNow(di);
                            
                            // flash item in list bij download-start
                            int flashIdx = ((JaSearchModel)content.getModel()).indexOf(i);
                            if(flashIdx >= 0)
                                content.flashItem(flashIdx);
                        }
                        else if(clicks == 7)
                        {
                            System.out.println("DBG-ONLINEPL: PLAY clicked for " + i.getItemTitle());
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the field, hides the popup and shows an empty result list; it does not stop a running
     * worker or change page.
     */
    public void reset()
    {
        searchField.setText("");
        if(autoWords != null && autoWords.isVisible())
        {
            autoWords.setVisible(false);
        }
        lista.clear();
        jScrollPane1.setViewportView(lista);
    }

    /**
     * Stops the current search: it sets tokill, hides the popup and the loader, interrupts the
     * worker and drops runner. Because runner becomes null, the old worker's runner !=
     * currentThread check fails at its next step even after startSearch has cleared tokill again.
     * The interrupt only matters while the worker is in a call that responds to interruption.
     */
    public void kill()
    {
        tokill = true;
        hideAutoWords();
        if(loader1 != null && loader1.isVisible()) loader1.setVisible(false);
        if(runner != null)
        {
            try{runner.interrupt();}
            catch(Exception e) {}
            runner = null;
        }
    }

    /**
     * Also called from a Timer thread 200 ms after the search field loses focus.
     */
    public void hideAutoWords()
    {
        if(autoWords != null && autoWords.isVisible())
        {
            autoWords.setVisible(false);
        }
    }
}
