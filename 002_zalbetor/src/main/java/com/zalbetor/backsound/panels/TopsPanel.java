/*
 * A Swing panel that shows a server-supplied list of music tops and then the songs of one chosen
 * top, and lets the user stream, queue or download them. Requests go out through Main, and replies
 * come back through the two gotResult callbacks. Those callbacks fill either the tops table in
 * topsPanel (the page 1 view) or the song list lista (the page 2 view). The one-shot flags
 * downloadTop and streamTop let a single button press on page 1 fetch a top and then act on all
 * its songs once they arrive. Whole-top actions build and save a playlist file on the background
 * thread held in runner. Single-song actions go straight to the play queue or to the download
 * manager.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaListModel;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaDragScrollListener;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.tables.JaTopsPanel;
import com.zalbetor.backsound.components.uis.JaMenuItemUI;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 *
 * is where tops are displayed
 */
public class TopsPanel extends JPanel implements NetQueueListener, PropertyChangeListener {

    /**
     * Song list for the selected top, filled from a "0056" reply. It is shown as the bottom view
     * of topsPanel.
     */
    private JaList lista;
    /**
     * Holds the tops table (topTable) and a bottom scroll pane where the song list or the loading
     * panel is shown.
     */
    private JaTopsPanel topsPanel;
    /**
     * Outer scroll pane whose viewport shows topsPanel. The PropertyList "0056" reply swaps it to
     * the shared loading panel.
     */
    private JScrollPane holder;
    /**
     * Name of the top being acted on. It is set from the tops table on a page 1 action and later
     * used as the playlist title and file name.
     */
    private String selectedTop = null;
    /**
     * One-shot flag set by button0Pressed on page 1. The next "0056" reply clears it, selects
     * every song and downloads them as a whole.
     */
    private boolean downloadTop = false;
    /**
     * Like downloadTop, but the songs are streamed as a playlist through streamTopPressed.
     */
    private boolean streamTop = false;
    //1 means the list of tops
    //2 means the songs of the selected top
    public int page = 1;
    /**
     * Context menu with one entry. The entry's name doubles as the action key passed to
     * firePopupItemEvent.
     */
    private JPopupMenu _popup;
    /**
     * Background thread that builds a playlist file. Only one is kept: starting a new job
     * interrupts the previous one and drops it.
     */
    private Thread runner;

    /**
     * constructor default - creates the main layout
     */
    public TopsPanel(Dimension size) {
        // The content must exist before the popup, because createPopup reads getWidth(), and that
        // width is set by createContent.
        createContent(size);
        createPopup();
    }

    private void createPopup() {
        _popup = new JPopupMenu();
        // The horizontal offset depends on the panel width at construction time, which
        // createContent has just set from the size argument.
        _popup.setLocation(getWidth() - 3 - JaTheme.itemHeight, 7);
        _popup.setSize(300, JaTheme.itemHeight * 2);
        _popup.setOpaque(true);
        // Phrase 405 serves as both the visible text and, below, the item name; firePopupItemEvent
        // compares the name against the same phrase.
        JMenuItem itm = new JMenuItem(Translator.TranslateString(PhrasesConstants.PHRASES[405]));
        // Fixing size, minimum, maximum and preferred to one value keeps the item at a 300-pixel
        // width and one theme row of height.
        itm.setSize(_popup.getWidth(), JaTheme.itemHeight);
        itm.setMaximumSize(itm.getSize());
        itm.setMinimumSize(itm.getSize());
        itm.setPreferredSize(itm.getSize());
        itm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The item name, not its text, is forwarded, so changing the name would change
                // which branch of firePopupItemEvent runs.
                firePopupItemEvent(((JMenuItem) e.getSource()).getName());
            }
        });
        itm.setOpaque(false);
        itm.setName(Translator.TranslateString(PhrasesConstants.PHRASES[405]));
        itm.setUI(new JaMenuItemUI());
        _popup.add(itm);
    }

    /**
     * Turns the current song-list selection into queue items and hands them to the main form. The
     * popup is always hidden afterwards, even when tip is null or empty.
     */
    private void firePopupItemEvent(String tip) {
        if (tip != null && !tip.isEmpty()) {
            try {
                ArrayList<JaListItem> sls = new ArrayList<>();
                ArrayList<JaSongItem> sels = new ArrayList<>();
                if (lista != null) {
                    // Only items whose additional value is a String get through; that string is
                    // the full song URL set in gotResult. Every selected item is deselected
                    // whether or not it produced a song.
                    sls = lista.getSelectedItems();
                    if (sls != null && sls.size() > 0) {
                        for (int i = 0; i < sls.size(); i++) {
                            Object j = sls.get(i).getAdditionalValue();
                            if (j != null && j instanceof String) {
                                // A malformed URL throws here. The catch below then abandons the
                                // whole action, and no songs reach the queue.
                                SoundSource ss = new SoundSource(null, new URL(j.toString()));
                                // The song item is built with type 3, the same type the other
                                // queueing paths in this class use.
                                JaSongItem jsi = new JaSongItem(ss, 3);
                                sels.add(jsi);

                            }
                            sls.get(i).setSelected(false);
                        }
                    }
                }
                // Phrase 405 appends the songs to the play queue one by one, and phrase 406 sends
                // them through the playlist-editor route with mode 2. Nothing is sent when no
                // selected item yielded a URL.
                if (tip.equals(Translator.TranslateString(PhrasesConstants.PHRASES[405]))) {
                    if (sels.size() >= 1 && Main.jaMainForm != null) {
                        Main.jaMainForm.addSongToPQIterating(sels);
                    }
                } else if (tip.equals(Translator.TranslateString(PhrasesConstants.PHRASES[406])) && sels.size() >= 1 && Main.jaMainForm != null) {
                    Main.jaMainForm.sendFromPlaylistEditorToPQ(sels, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (_popup != null) {
            _popup.setVisible(false);
        }
    }

    private void createContent(Dimension size) {
        // setSize and setPreferredSize are overridden below, but topsPanel is still null here, so
        // only the panel itself is sized.
        setSize(size);
        setPreferredSize(size);
        JaTheme.setPanelUI(this);
        lista = new JaList();
        // This name matches the "TOP_CONTENT_SONGS" property name handled in propertyChange.
        lista.setName("TOP_CONTENT_SONGS");
        // Button type 5 is the song-list look. gotResult resets it to 0 while reloading and back
        // to 5 when songs arrive.
        lista.setButtonsType(5);
        lista.addPropertyChangeListener(this);
        lista.setOpaque(false);
        lista.setFixedCellHeight(JaTheme.itemHeight + 10);
        lista.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        // The tops component is sized from this panel's current size, minus a 10-pixel margin in
        // width and 30 pixels plus one theme row in height.
        this.topsPanel = new JaTopsPanel(new Dimension(this.getWidth() - 10, this.getHeight() - 30 - JaTheme.itemHeight));
        this.topsPanel.addPropertyChangeListener(this);

        // Lets dragging on the song list scroll the bottom pane of topsPanel, since the list is
        // shown inside that pane.
        JaDragScrollListener dlTops = new JaDragScrollListener(lista, this.topsPanel.getBottomScrollPane());

        lista.addMouseListener(dlTops);
        lista.addMouseMotionListener(dlTops);

        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);

        holder.setVerticalScrollBar(sb2);
        // One mouse-wheel or arrow step scrolls by one browser item height.
        holder.getVerticalScrollBar().setUnitIncrement(JaTheme.BROWSER_ITEM_HEIGHT);

        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        holder.setBorder(null);
        holder.setViewportBorder(null);
        // Sets an empty border again after the null above, so the installed look and feel cannot
        // supply its own border.
        holder.setBorder(BorderFactory.createEmptyBorder());

        holder.setViewportView(this.topsPanel);

        String[] tmp = Tools.getFilteringItems();

        // Adds phrase 370 in front of the filter entries. For example, three filter items become
        // four options: phrase 370, then the three filters in order. Choosing phrase 370 later
        // runs button0Pressed through propertyChange.
        String[] opts = new String[tmp.length + 1];
        System.arraycopy(tmp, 0, opts, 1, tmp.length);
        opts[0] = Translator.TranslateString(PhrasesConstants.PHRASES[370]);

        this.topsPanel.setOptionsParams(opts);

        //Layout
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane fills the panel width. The vertical group lets it grow from a 301-pixel
        // preferred height up to any height.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(holder)
                .addGap(4)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(holder, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                )
        );
    }

    @Override
    public void setPreferredSize(Dimension d) {
        // Keeps topsPanel 40 pixels narrower and 100 pixels plus one theme row shorter than this
        // panel. For an 800x600 size and a 30-pixel row, that gives 760x470.
        super.setPreferredSize(d);
        // The null check is needed because createContent calls this override before topsPanel is
        // created.
        if (this.topsPanel != null) {
            this.topsPanel.setPreferredSize(new Dimension(d.width - 40, d.height - 100 - JaTheme.itemHeight));
            this.topsPanel.invalidate();
            this.topsPanel.repaint();
        }
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        if (this.topsPanel != null) {
            // Uses the same margins as setPreferredSize, so the actual size and preferred size of
            // topsPanel stay in step.
            this.topsPanel.setSize(new Dimension(d.width - 40, d.height - 100 - JaTheme.itemHeight));
            this.topsPanel.invalidate();
            this.topsPanel.repaint();
        }
    }

    private boolean topsHeaderIsEmpty() {
        // Counts as empty unless the tops table exists and holds at least one item. askForTops
        // uses this to avoid asking the server again when the list is already shown.
        boolean rez = true;
        if (this.topsPanel != null && this.topsPanel.topTable != null) {
            if (this.topsPanel.topTable.getItems().size() >= 1) {
                rez = false;
            }
        }
        return rez;
    }

    /**
     * sends a request to server for the list of tops, unless it is already
     * displayed
     *
     */
    public void askForTops() {
        // A request is made only when the song page is showing or no tops are loaded yet. Repeated
        // calls while page 1 already has data do nothing.
        if (this.page != 1 || topsHeaderIsEmpty()) {
            this.page = 1;
            // Clearing the selected top makes the next stream or download action read it again
            // from the tops table.
            selectedTop = null;
            Main.requestTopsList(this);
            if (this.topsPanel != null) {
                this.topsPanel.showDownloadButton(false);
            }
        }
    }

    /**
     * used from interface NetQueueListener This function takes the 0065 result
     * (the list of tops) or the 0056 result (the songs of a top) from server
     *
     * @param result - JSON object received from server
     */
    @Override
    public void gotResult(JSONObject result) {
        // Every reply first empties the song list and switches to the plain button type. This
        // applies even to a tops-list reply, so stale songs never stay visible.
        this.lista.clear();
        this.lista.setButtonsType(0);
        // When NetQueue.isInternet is false, the else branch below runs: it notifies the user and
        // wraps the reply in a queue item.
        if (NetQueue.isInternet(result)) {
            if (result != null && result.length() > 0) {
                if (result.has("command")) {
                    // Command "0065" carries the list of tops under "results". It fills the tops
                    // table, sizes both tables and shows topsPanel as page 1.
                    if (result.getString("command").equals("0065")) {
                        result.remove("command");
                        this.topsPanel.fillUpData(result.getJSONArray("results"));

                        this.topsPanel.setTopTableColumnWidths();

                        this.topsPanel.setBottomTableColumnWidths();

                        this.holder.setViewportView(this.topsPanel);

                        this.page = 1;
                    } else if (result.getString("command").equals("0056")) {

                        result.remove("command");
                        result.remove("topid");
                        this.lista.setButtonsType(5);
                        this.lista.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

                        this.page = 2;

                        // An empty results array still moves to page 2 and shows the download
                        // button, but no songs are added and no pending flag is consumed.
                        if (result.getJSONArray("results").length() > 0) {
                            JSONArray jsaa = result.getJSONArray("results");
                            for (int i = 0; i < jsaa.length(); i++) {
                                JaListItem jli = new JaListItem();
                                JSONObject jso = jsaa.getJSONObject(i);
                                if (jso != null && jso.length() > 0 && jso.has("id")) {
                                    jli.setName(jso.get("id").toString());

                                    if (jso.has("name")) {
                                        // Drops the last four characters, such as a three-letter
                                        // extension with its dot, and assumes the name is at least
                                        // that long. For example, "my song.mp3" at index 0 becomes
                                        // title "1. " followed by "my song" after
                                        // capitalizeString.
                                        String tit = jso.getString("name").substring(0, (jso.getString("name").length() - 4));
                                        tit = Tools.capitalizeString(tit);
                                        jli.setTitle(Integer.toString(i + 1) + ". " + tit);
                                    }

                                    if (jso.has("path")) {
                                        String path = jso.getString("path");
                                        // A leading "../" is removed before the fixed server
                                        // prefix is added. For example, "../music/pop/a b.mp3"
                                        // becomes "music/pop/a b.mp3" behind the prefix. Spaces
                                        // stay raw here and are encoded where URLs are built.
                                        if (path.indexOf("../") == 0) {
                                            path = path.substring(3, path.length());
                                        }
                                        path = "http://www.tops-server.example/" + path;
                                        jli.setAdditionalValue(path);
                                    }

                                    this.lista.addItem(jli);
                                }
                            }

                            // A pending whole-top download: the flag is cleared first so the call
                            // below does not loop back here. Every row is selected, and because
                            // page is now 2 and the selection covers the whole list,
                            // button0Pressed goes to startDownloading.
                            if (this.downloadTop) {
                                this.downloadTop = false;
                                for (int iu = 0; iu < this.lista.getItemsSize(); iu++) {
                                    this.lista.setSelectionFor(iu, true);
                                }
                                this.button0Pressed();
                            } else if (this.streamTop) {
                                this.streamTop = false;
                                for (int iu = 0; iu < this.lista.getItemsSize(); iu++) {
                                    this.lista.setSelectionFor(iu, true);
                                }
                                this.streamTopPressed();
                            }
                        }

                        if (this.topsPanel != null) {
                            // Stops the loading indicator inside the bottom scroll pane and
                            // enables the download button now that the song page is ready.
                            this.lista.setLoading(false, this.topsPanel.getBottomScrollPane());
                            this.topsPanel.showDownloadButton(true);
                        }
                    }
                }
            }
        } else {
            // Without a connection, the loading state is cleared and the user is notified. The
            // reply is then rebuilt as a queue item whose id comes from its "NQIID" entry, or from
            // the current time when that entry is absent.
            this.lista.setLoading(false, null);
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[41]));
            result.remove("--0000--");
            long idd = System.currentTimeMillis();
            if (result.has("NQIID")) {
                idd = result.getLong("NQIID");
            }
            NetQueueItem nqi = new NetQueueItem(NetQueueItem.jsonToMap(result));
            nqi.setId(idd);
            // Registers this panel as the raiser of the rebuilt item.
            nqi.setRaiser(this);
        }
    }

    /**
     * this function is used to permit the interface to work with more than one
     * object
     *
     * @param result - data received from server
     */
    @Override
    public void gotResult(PropertyList result) {
        // The PropertyList variant of the reply handler. Command "0050" only returns to page 1,
        // while "0056" builds the song list from the property entries.
        this.lista.clear();
        if (NetQueue.isInternet(result)) {
            if (result != null && !result.isEmpty()) {
                if (result.containsKey("command")) {
                    if (result.getProperty("command").equals("0050")) {
                        result.remove("command");
                        this.page = 1;
                    } else if (result.getProperty("command").equals("0056")) {

                        // Shows the shared loading panel in the outer scroll pane while the list
                        // is built. Unlike the JSON variant, this path does not put topsPanel back
                        // in the viewport.
                        this.holder.setViewportView(JaTheme.loadingPanel);
                        result.remove("command");
                        result.remove("topid");
                        this.lista.setButtonsType(5);
                        this.lista.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

                        this.page = 2;

                        if (!result.isEmpty()) {
                            int i = 1;
                            // Each property key becomes an item name, and its value, minus any
                            // ".MPB", becomes the title. Numbering starts at 1 and follows the
                            // order stringPropertyNames returns.
                            for (String key : result.stringPropertyNames()) {
                                JaListItem jli = new JaListItem();
                                jli.setName(key);
                                String tit = result.getProperty(key);
                                tit = tit.replace(".MPB", "");
                                jli.setTitle(Integer.toString(i) + ". " + tit);
                                // No additional value is set here, so these items carry no URL.
                                // The whole-top jobs skip items without one.
                                this.lista.addItem(jli);
                                i++;
                            }

                            // Only a pending download is handled in this variant; a pending stream
                            // flag is left as it is.
                            if (this.downloadTop) {
                                this.downloadTop = false;
                                for (int iu = 0; iu < this.lista.getItemsSize(); iu++) {
                                    this.lista.setSelectionFor(iu, true);
                                }
                                this.button0Pressed();
                            }
                        }

                        if (this.topsPanel != null) {
                            this.lista.setLoading(false, this.topsPanel.getBottomScrollPane());
                            this.topsPanel.showDownloadButton(true);
                        }
                    }
                }
            }
        } else {
            this.lista.setLoading(false, null);
            // A failed reply resets the selected top, the pending download flag and the page, so
            // the next action starts again from the tops list.
            this.selectedTop = null;
            this.downloadTop = false;
            this.page = 1;
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[41]));
        }
    }

    private void startStreaming(final ArrayList<JaListItem> idxx) {
        // Interrupting only asks the previous job to stop. The reference is dropped either way,
        // and the new thread replaces it.
        if (this.runner != null) {
            if (this.runner.isAlive()) {
                try {
                    this.runner.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.runner = null;
        }

        this.runner = new Thread() {
            @Override
            public void run() {
                PlaylistObject po = new PlaylistObject();
                // The playlist title is the selected top in upper case. This reads the field when
                // the thread runs, not when the job was started.
                po.setTitle(selectedTop.toUpperCase());
                po.setPrivacy(false);

                for (JaListItem jli : idxx) {
                    if (jli != null && jli.getAdditionalValue() != null) {
                        String pth = jli.getAdditionalValue().toString();
                        // Spaces are encoded as %20 before the URL is built. An item whose string
                        // still fails as a URL is reported and left out of the playlist.
                        pth = pth.replace(" ", "%20");
                        try {
                            po.getSongs().add(new SoundSource(null, new URL(pth)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // If an image named after the top in lower case exists, it is read and rewritten
                // as "PLL_" plus the upper-case top name. For example, "rock.png" becomes
                // "PLL_ROCK.png". An unreadable image makes ImageIO.read return null, and then
                // nothing is written.
                final File imgtrg = new File(Main.IMAGE_FOLDER + File.separator + TopsPanel.this.selectedTop.toLowerCase() + ".png");
                final File imgdest = new File(Main.IMAGE_FOLDER + File.separator + "PLL_" + TopsPanel.this.selectedTop.toUpperCase() + ".png");

                if (imgtrg.exists()) {
                    try {
                        BufferedImage bi = ImageIO.read(imgtrg);
                        if (bi != null) {
                            ImageIO.write(bi, "png", imgdest);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Slashes and backslashes in the top name become underscores, so the name stays a
                // single file in the playlists folder. For example, top "rock/pop" gives
                // ROCK_POP.bpl there.
                String fln = Main.PLAYLISTS_FOLDER + File.separator + selectedTop.toUpperCase().replace("/", "_").replace("\\", "_");
                if (!fln.toUpperCase().contains(".bpl")) {
                    fln += ".bpl";
                }

                final File dest = new File(fln);
                // An existing playlist for the same top is deleted before the new one is saved to
                // that path.
                if (dest.exists()) {
                    PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                }

                po.setSource(dest);

                po.savePlaylist();
                // Saving writes the file. It is then registered with the music data, and every
                // room's genre list is made to rebuild so the new playlist appears.
                Main.musicData.addPlaylist(dest);

                for (JaRoomInstance jri : Main.jaRoomInstances) {
                    jri.genreList.startProcessing("refresh forced by TopsPanel");
                }

                if (Main.DQ != null) {
                }

                po.refreshPlaylistInCache(true);

                // Once the playlist is ready, this either returns to the home menu entry (when the
                // current room asks for that) or reloads the tops list through button2Pressed.
                if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload()) {
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.sideMenuPanel.setSelectedIndex(0);
                    }
                } else {
                    button2Pressed();
                }
            }
        };

        this.runner.start();
    }

    /**
     * Builds the same playlist file as startStreaming, but then has the playlist download its
     * songs. It does not register the file with the music data or refresh the genre lists.
     */
    private void startDownloading(final ArrayList<JaListItem> idxx) {
        if (this.runner != null) {
            if (this.runner.isAlive()) {
                try {
                    this.runner.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.runner = null;
        }

        this.runner = new Thread() {
            @Override
            public void run() {
                PlaylistObject po = new PlaylistObject();
                po.setTitle(selectedTop.toUpperCase());
                po.setPrivacy(false);

                for (JaListItem jli : idxx) {
                    if (jli != null && jli.getAdditionalValue() != null) {
                        String pth = jli.getAdditionalValue().toString();
                        pth = pth.replace(" ", "%20");
                        try {
                            po.getSongs().add(new SoundSource(null, new URL(pth)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                final File imgtrg = new File(Main.IMAGE_FOLDER + File.separator + TopsPanel.this.selectedTop.toLowerCase() + ".png");
                final File imgdest = new File(Main.IMAGE_FOLDER + File.separator + "PLL_" + TopsPanel.this.selectedTop.toUpperCase() + ".png");

                if (imgtrg.exists()) {
                    try {
                        BufferedImage bi = ImageIO.read(imgtrg);
                        if (bi != null) {
                            ImageIO.write(bi, "png", imgdest);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                String fln = Main.PLAYLISTS_FOLDER + File.separator + selectedTop.toUpperCase().replace("/", "_").replace("\\", "_");
                if (!fln.toUpperCase().contains(".bpl")) {
                    fln += ".bpl";
                }

                boolean toUpdate = false;
                final File dest = new File(fln);
                // toUpdate records whether a playlist for this top already existed. The old file
                // is still deleted and rewritten from the current selection.
                if (dest.exists()) {
                    toUpdate = true;
                    PlaylistObject.deletePlaylist(new PlaylistObject(dest));
                }

                po.setSource(dest);

                po.savePlaylist();

                if (Main.DQ != null) {
                }

                // The argument is true only when no playlist file for this top existed before this
                // run.
                po.downloadStreamingSongsNormal(!toUpdate);

                if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload()) {
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.sideMenuPanel.setSelectedIndex(0);
                    }
                } else {
                    button2Pressed();
                }
            }
        };

        this.runner.start();
    }

    public void streamTopPressed() {
        // The lite mode check comes first and shows message 472. In that case nothing is requested
        // and no state changes.
        if (Main.isLite()) {
            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
        } else {
            // On page 1 the action is deferred: the top is remembered, streamTop is set and its
            // songs are requested. gotResult then selects them all and calls back here on page 2.
            if (this.page == 1) {
                this.selectedTop = this.topsPanel.getSelectedTop();

                if (this.selectedTop != null && !this.selectedTop.isEmpty()) {
                    this.streamTop = true;
                    if (this.topsPanel != null) {
                        this.lista.setLoading(true, this.topsPanel.getBottomScrollPane());
                    }

                    Main.requestTopSongsByTopName(this.selectedTop, this);

                }else{
					Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
				}
            } else if(this.page == 2) {
                final ArrayList<JaListItem> idxx = this.lista.getSelectedItems();
                if (idxx != null && !idxx.isEmpty()) {
                    // A selection covering the whole list streams the top as a saved playlist. A
                    // partial selection plays the chosen songs directly.
                    if (idxx.size() >= this.lista.getItemsSize()) {
                        if (Main.isLite()) {
                            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                        } else {
                            startStreaming(idxx);
                        }
                    } else {
                        for (JaListItem jli : idxx) {
                            // Each song gets its URL with spaces encoded. When the URL contains
                            // "/music/", it may also get a local file: for example,
                            // ".../music/pop/a.mp3" maps to MUSIC_FOLDER/pop/a.mp3, provided
                            // musicFolderPath accepts it.
                            SoundSource ss = new SoundSource(null, null);
                            if (jli.getAdditionalValue() != null) {
                                try {
                                    String pth = jli.getAdditionalValue().toString();
                                    ss.setUrl(new URL(pth.replace(" ", "%20")));
                                    if (pth.contains("/music/")) {
                                        pth = musicFolderPath(pth.substring(pth.indexOf("/music/") + 7));
                                        if (pth != null) {
                                            ss.setFile(new File(pth));
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Items whose URL could not be built are skipped.
                            if (ss.getUrl() != null) {
                                JaSongItem jsi = new JaSongItem(ss, 3);
                                jsi.setRequested(true);
                                // When the current room's song list is not empty, the song is
                                // inserted at its head, the list is re-indexed and a skip is
                                // triggered, so the song plays at once.
                                if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().size() > 0) {
                                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().size() > 0) {
                                        Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().add(0, jsi);
                                        Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().reIndexItems();

                                        Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("TopsPanel - streamTopPressed");
                                    }
                                } else if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource() != null) {
                                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getFile() != null || Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getUrl() != null) {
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
                                } else {
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().setNormalSoundSource(ss);
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().invalidate();
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().repaint();
                                    Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(ss);
                                }
                            }
                        }
                        // After queueing single songs, the panel goes back to the tops list.
                        this.button2Pressed();
                    }
				}else{
					Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
				}
                // Runs only for the page 2 branch of this method.
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.checkReturningsFromDownloadingOptions(false);
                }
            }
        }
    }

    /**
     * on the list of tops, requests the songs of the selected top and downloads
     * them when they arrive; on the songs of a top, downloads the selected songs.
     */
    public void button0Pressed() {
        // Unlike the page 2 branch, this early return also skips the
        // checkReturningsFromDownloadingOptions call at the end.
        if (Main.isLite()) {
            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
            return;
        } else {
            if (this.page == 1) {
                // On page 1 the top is remembered and downloadTop is set, so the coming "0056"
                // reply selects every song and calls back here on page 2.
                this.selectedTop = this.topsPanel.getSelectedTop();

                if (this.selectedTop != null && !this.selectedTop.isEmpty()) {
                    this.downloadTop = true;
                    if (this.topsPanel != null) {
                        this.lista.setLoading(true, this.topsPanel.getBottomScrollPane());
                    }
                    Main.requestTopSongsByTopName(selectedTop, this);
                }else{
					Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
				}
            } else if(this.page == 2) {
                final ArrayList<JaListItem> idxx = this.lista.getSelectedItems();
                if (idxx != null && !idxx.isEmpty()) {
                    // If every listed song is selected, the whole top becomes a playlist
                    // downloaded by startDownloading. Otherwise each selected song becomes its own
                    // download.
                    if (idxx.size() >= this.lista.getItemsSize()) {
                        if (Main.isLite()) {
                            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                        } else {
                            startDownloading(idxx);
                        }
                    } else {
                        for (JaListItem jli : idxx) {
                            // The item name, which is the song id from the reply, identifies the
                            // download.
                            DownloadItem di = new DownloadItem(jli.getName(), null, false, null);
                            String tlt = jli.getTitle();
                            // Removes a rank prefix such as "12. " from the title, but only when
                            // ". " starts within the first five characters. For example, "12.
                            // Song" becomes "Song".
                            if (tlt.contains(". ")) {
                                if (tlt.indexOf(". ") <= 4) {
                                    tlt = tlt.substring(tlt.indexOf(". ") + 2);
                                }
                            }

                            di.setInfo(tlt);

                            if (jli.getAdditionalValue() != null) {
                                String pth = jli.getAdditionalValue().toString();

                                // The download URL has its spaces encoded. The destination is set
                                // only when the path maps inside the music folder.
                                di.setUrl(pth.replace(" ", "%20"));

                                if (pth.contains("/music/")) {
                                    pth = musicFolderPath(pth.substring(pth.indexOf("/music/") + 7));
                                    if (pth != null) {
                                        di.setDestination(pth);
                                    }
                                }
                            }

                            // The main form is attached as the raiser of the download only when at
                            // most 15000 songs are selected.
                            if (idxx.size() <= 15000) {
                                di.setRaiser(Main.jaMainForm);
                            }
                            jli.setSelected(false);
                            // Marks the current room as doing a single download. Each item is also
                            // flagged for the play queue and started immediately.
                            Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                            di.setSendToPQ(true);

                            Main.DownloadItemNow(di);
                        }
                        this.button2Pressed();
                    }
				}else{
					Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[390]));
				}
            }
        }
        if (Main.jaMainForm != null) {
            Main.jaMainForm.checkReturningsFromDownloadingOptions(false);
        }
    }

    /**
     * not implemented, does nothing.
     */
    private void button1Pressed() {
        if (this.selectedTop != null && !this.selectedTop.isEmpty()) {
        }
    }

    private void button2Pressed() {
        this.askForTops();
    }

    /**
     * Resolves a path below "/music/" to a location under MUSIC_FOLDER. It returns the joined path
     * only if, once made absolute and normalized, it stays inside the folder. For example,
     * "pop/a.mp3" is accepted, while "../x.mp3" resolves outside the folder and gives null, as
     * does any exception.
     */
    private static String musicFolderPath(String rel) {
        String pth = Main.MUSIC_FOLDER + "/" + rel;
        // Slashes from the URL are turned into the platform separator before the path is compared.
        pth = pth.replace("/", File.separator);
        try {
            Path base = new File(String.valueOf(Main.MUSIC_FOLDER)).toPath().toAbsolutePath().normalize();
            Path target = new File(pth).toPath().toAbsolutePath().normalize();
            // The returned string is the joined path, not its normalized form.
            return target.startsWith(base) ? pth : null;
        } catch (Exception ex) {
            return null;
        }
    }

    //requests the songs of the selected top and shows the loading panel meanwhile
    public void activateShowMore(String topname) {
        // The request uses the selectedTop field; the topname parameter is not read. Nothing
        // happens when no top is selected.
        if (this.selectedTop != null && !this.selectedTop.isEmpty()) {
            if (this.topsPanel != null) {
                this.topsPanel.setBottomViewportView(JaTheme.loadingPanel);
            }
            Main.requestTopSongsByTopName(this.selectedTop, this);
        }
    }

    private void displayThePopup() {
        if (this._popup != null) {
            // The pointer position is on screen. When the main form is not maximized, it is
            // shifted into the form's coordinates, then moved up one row plus 10 pixels and left
            // 10 pixels so the menu opens just above the cursor.
            Point p = MouseInfo.getPointerInfo().getLocation();

            if (Main.jaMainForm != null && !Main.jaMainForm.isWindowMaximized()) {
                Point mp = Main.jaMainForm.getLocationOnScreen();
                p.y -= mp.y;
                p.x -= mp.x;
            }

            p.y = p.y - (JaTheme.itemHeight + 10);
            p.x -= 10;

            this._popup.show(Main.jaMainForm, p.x, p.y);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {
            // "PLAY_ALL_SONGS" selects every song and streams. On page 2 with all rows selected,
            // this becomes a whole-top playlist.
            if (evt.getPropertyName().equals("PLAY_ALL_SONGS")) {
                for (int i = 0; i < this.lista.getItemsSize(); i++) {
                    this.lista.setSelectionFor(i, true);
                }
                this.streamTopPressed();
            } else if (evt.getPropertyName().equals("TOP_CONTENT")) {
                // Asks for the songs of the selected top; the event's old value only fills the
                // unused parameter.
                this.activateShowMore(evt.getOldValue().toString());
            } else if (evt.getPropertyName().equals("STREAM_CONTENT_SONGS")) {
                // Old value -101 forces page 1 before streaming, so the selected top is fetched
                // again and streamed as a whole once its songs arrive.
                if ((int) evt.getOldValue() == -101) {
                    this.page = 1;
                    this.streamTopPressed();
                }
            } else if (evt.getPropertyName().equals("TOP_CONTENT_SONGS")) {
                // When the old value is a list item, the new value is an action code for that row:
                // -6 downloads it, and -9 plays it at once.
                if (evt.getOldValue() instanceof JaListItem) {
                    int val = (int) evt.getNewValue();
                    if (val == -6) {
                        if (Main.isLite()) {
                            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                            return;
                        } else {
                            JaListItem jli = (JaListItem) evt.getOldValue();
                            if (jli != null) {
                                // Builds the same single download as button0Pressed, with the rank
                                // prefix removed, the URL encoded and the destination kept inside
                                // the music folder. The raiser is always set here, since only one
                                // song is involved.
                                DownloadItem di = new DownloadItem(jli.getName(), null, false, null);
                                String tlt = jli.getTitle();
                                if (tlt.contains(". ")) {
                                    if (tlt.indexOf(". ") <= 4) {
                                        tlt = tlt.substring(tlt.indexOf(". ") + 2);
                                    }
                                }

                                di.setInfo(tlt);

                                if (jli.getAdditionalValue() != null) {
                                    String pth = jli.getAdditionalValue().toString();

                                    di.setUrl(pth.replace(" ", "%20"));

                                    if (pth.contains("/music/")) {
                                        pth = musicFolderPath(pth.substring(pth.indexOf("/music/") + 7));
                                        if (pth != null) {
                                            di.setDestination(pth);
                                        }
                                    }
                                }

                                di.setRaiser(Main.jaMainForm);
                                di.setSendToPQ(true);
                                Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                                Main.DownloadItemNow(di);

                                // After the download is started, the row is found in the list
                                // model and flashed. It is not flashed when it is no longer in the
                                // model.
                                int flashIdx = ((JaListModel) this.lista.getModel()).indexOf(jli);
                                if (flashIdx >= 0) {
                                    this.lista.flashItem(flashIdx);
                                }
                            }
                        }
                    } else if (val == -9) {
                        if (Main.isLite()) {
                            JaMessage.showMessage(Main.jaMainForm, 3, Translator.TranslateString(PhrasesConstants.PHRASES[472]));
                            return;
                        } else {
                            JaListItem jli = (JaListItem) evt.getOldValue();
                            if (jli != null) {
                                if (jli.getAdditionalValue() != null) {
                                    String link = jli.getAdditionalValue().toString();
                                    if (link != null && !link.isEmpty()) {
                                        try {
                                            link = link.replace(" ", "%20");
                                            SoundSource ss = new SoundSource(null, new URL(link));
                                            JaSongItem jsi = new JaSongItem(ss, 3);
                                            jsi.setRequested(true);
                                            // Uses the same placement rules as streamTopPressed:
                                            // insert at the head and skip when the room's song
                                            // list has entries. Otherwise the song replaces the
                                            // now-playing slot, with a full stop first when that
                                            // slot already holds a file or URL.
                                            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getItems().size() > 0) {
                                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().add(0, jsi);
                                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().reIndexItems();

                                                Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("TopsPanel - propertyChanged");
                                            } else if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource() != null) {
                                                if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getFile() != null || Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource().getUrl() != null) {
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
                                            } else {
                                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().setNormalSoundSource(ss);
                                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().invalidate();
                                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().repaint();
                                                Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(ss);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                // The row is deselected after the play attempt, even when its URL
                                // failed to parse.
                                jli.setSelected(false);
                            }
                        }
                    }
                } else {
                    // Otherwise the old value is an entry from the options list given to
                    // topsPanel. Phrase 31 clears the selection, and the filter phrases select
                    // rows through Tools. Each case shows the song list again in the bottom view.
                    String opt = evt.getOldValue().toString();
                    if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[31]))) {
                        this.lista.clearSelection();
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[210]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[211]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[212]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[396]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[397]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[398]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[217]))) {
                        Tools.makeSelectionForListWithFilterValue(this.lista, opt);
                        if (this.topsPanel != null) {
                            this.topsPanel.setBottomViewportView(this.lista);
                        }
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[370]))) {
                        // Phrase 370 is the entry prepended to the options in createContent. It
                        // runs the download action for the current page.
                        this.button0Pressed();
                    } else if (opt.equals(Translator.TranslateString(PhrasesConstants.PHRASES[368]))) {
                        // Phrase 368 goes back to the tops list.
                        this.button2Pressed();
                    }
                }
            }
        }
    }

    public void redrawBottom() {
        if (this.topsPanel != null) {
            // Delegates to topsPanel to rebuild its bottom child views.
            this.topsPanel.popChilds();
        }
    }

    public void nullifySelectedTop() {
        // Clearing the field makes the next page 1 action read the top again from the table.
        this.selectedTop = null;
    }

    public String getSelectedTop() {
        return this.selectedTop;
    }

    public void setSelectedTop(String val) {
        this.selectedTop = val;
    }

    public void kill() {
        // Interrupts a running playlist job, if any, and drops the reference so that a later job
        // starts a fresh thread.
        if (this.runner != null) {
            if (this.runner.isAlive()) {
                try {
                    this.runner.interrupt();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.runner = null;
        }
    }
}
