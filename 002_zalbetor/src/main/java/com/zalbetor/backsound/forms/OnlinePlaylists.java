/*
 * Shows a single shared window listing the current account's playlists stored on the server and
 * lets the user restore one of them or all of them through the automatic online backup component.
 * Opening the window sends a user_list_playlists request through the server queue with this window
 * as listener. The JSON reply arrives in gotResult, which passes the status array to populate, and
 * populate rebuilds the list on a worker thread. A row button click reaches propertyChange, which
 * restores that playlist by id; the bottom button restores every playlist and closes the window. A
 * static helper also turns a server-relative song path into a download into a genre folder under
 * the music folder.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.threaded.AutoOnlineBackup;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class OnlinePlaylists extends JaAdvancedWindow implements NetQueueListener, PropertyChangeListener {

    private JaList jList1;
    private JScrollPane jScrollPane1;
    /**
     * Shared instance: showOnlinePlaylists creates it once, and later calls reuse it instead of
     * building a new window.
     */
    public static OnlinePlaylists oPlaylists;
    /**
     * Worker thread that fills the list, kept so that a newer reply can interrupt a fill that is
     * still running.
     */
    private Thread runner;

    public static void showOnlinePlaylists() {
        // The first call relies on the constructor, which already sends the request and shows the
        // window; later calls must refresh the list and show the same window themselves.
        if (oPlaylists == null) {
            oPlaylists = new OnlinePlaylists();
        } else {
            oPlaylists.askForPlaylists();
            oPlaylists.setVisible(true);
        }
    }

    public OnlinePlaylists() {
        // Height is 300 plus two theme item heights plus 20; with an item height of 30 that gives
        // 380.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[78]), null, new Point(0, 0), new Dimension(680, 300 + JaTheme.itemHeight * 2 + 20));
        // Content must exist before the request goes out, because the reply is written into jList1
        // and jScrollPane1.
        createContent();
        askForPlaylists();
    }

    /**
     * The account user name goes under the username key; org.json's append wraps it in a JSON
     * array. The answer comes back later in gotResult(JSONObject), because this window is passed
     * as the listener.
     */
    public void askForPlaylists() {
        JSONObject json = new JSONObject();
        json.append("username", Main.appConfig.getAccountUser());
        JSONQueueItem dts = new JSONQueueItem(json, this, "backups/user_list_playlists");
        Main.SendServerCommand(dts);
    }

    private void createContent() {
        // The vertical bar is always shown and the horizontal bar never is, so entries are laid
        // out to the viewport width.
        jScrollPane1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        sb.setOpaque(false);
        sb.setBlockIncrement(JaTheme.itemHeight);
        sb.setUnitIncrement(JaTheme.itemHeight * 10);
        sb.setSize(JaTheme.itemHeight, 200);
        sb.setPreferredSize(sb.getSize());
        sb.setUI(new JaScrollBarUI(1));
        sb.setBorder(null);
        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);
        jScrollPane1.getViewport().setOpaque(false);
        jScrollPane1.setVerticalScrollBar(sb);
        jList1 = new JaList();
        jList1.setOpaque(false);
        jList1.setButtonsType(1);
        // The window listens to the list's property changes, which is how row button clicks reach
        // propertyChange.
        jList1.addPropertyChangeListener(this);
        JButton jButton2 = new JButton();
        jButton2.setSize(100, JaTheme.itemHeight);
        jButton2.setPreferredSize(jButton2.getSize());
        JaTheme.setButtonUI(jButton2);
        JPanel holder = new JPanel();
        JaTheme.setPanelUI(holder);

        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(10, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButton2, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)).addContainerGap()));

        getContainer().setViewportView(holder);
        jButton2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[217]));
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getAllPlls();
            }
        });
        // Until a reply arrives, the list area shows the theme's shared loading panel in place of
        // the list.
        jScrollPane1.setViewportView(JaTheme.loadingPanel);
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setVisible(true);
    }

    /**
     * Main.autoBackup may still be null, so it is created and started on first use. Every online
     * playlist is then restored, and this window is closed.
     */
    private void getAllPlls() {
        if (Main.autoBackup == null) {
            Main.autoBackup = new AutoOnlineBackup();
            Main.autoBackup.Start();
        }
        Main.autoBackup.restoreAllOnlinePlaylists();
        this.dispose();
    }

    /**
     * Interrupts an earlier fill that is still alive and starts a fresh worker thread on this
     * array. The reference is kept so the next reply can do the same.
     */
    private void populate(JSONArray plls) {
        if (runner != null) {
            if (runner.isAlive()) {
                try {
                    runner.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            runner = null;
        }
        runner = new Thread() {
            @Override
            public void run() {
                populateNormal(plls);
            }

        };
        runner.start();
    }

    // Builds a download of a server-relative song path into the matching genre folder.
    public static DownloadItem downloadSongFromPath(String path) {
        // A leading ../ is dropped, so ../music/Rock/a b.mp3 becomes music/Rock/a b.mp3.
        if (path.indexOf("../") == 0) {
            path = path.substring(3, path.length());
        }
        // The genre is the second path segment: music/Rock/a b.mp3 gives Rock, uppercased below to
        // ROCK. With no slash, indexOf returns -1 and the whole path becomes the genre.
        String genrename = path.substring(path.indexOf("/") + 1);
        if (genrename.contains("/")) {
            genrename = genrename.substring(0, genrename.indexOf("/"));
        }
        genrename = genrename.toUpperCase();
        // Only spaces are escaped, as %20; other characters go into the URL unchanged.
        path = "http://www.music-host.example/" + path;
        path = path.replace(" ", "%20");
        File music = new File(Main.MUSIC_FOLDER);
        if (!music.exists() || !music.isDirectory()) {
            Tools.tryCreateDir(music.getAbsolutePath(), "DownloadingQueue.gotResult01", false);
        }
        File locc = new File(Main.MUSIC_FOLDER + "\\" + genrename);
        // The file name is the URL text after its last slash, with %20 turned back into spaces.
        // The example saves as MUSIC_FOLDER\ROCK\a b.mp3, joined with backslashes.
        String target = path.substring(path.lastIndexOf("/") + 1, path.length());
        target = target.replace("%20", " ");
        target = Main.MUSIC_FOLDER + "\\" + genrename + "\\" + target;
        // Returns null when the genre folder or the target resolves outside the music folder. For
        // example, music/../x.mp3 yields the genre .., so callers must handle a null download.
        if (!isInsideFolder(music, locc) || !isInsideFolder(locc, new File(target))) {
            return null;
        }
        // The genre folder is created only after the containment check has passed.
        if (!locc.exists() || !locc.isDirectory()) {
            Tools.tryCreateDir(locc.getAbsolutePath(), "DownloadingQueue.gotResult02", true);
        }
        DownloadItem di = new DownloadItem(path, target, false, null);
        di.setState(1);
        return di;
    }

    /**
     * True when child is base itself or lies below it, comparing canonical paths. The separator
     * added to the prefix keeps a sibling such as Music2 from counting as inside Music, and any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File child) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = child.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return childPath.equals(basePath) || childPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clears and rebuilds the list on the calling thread, between setLoading(true) and
     * setLoading(false). A null array, as passed after an unusable reply, leaves the list empty.
     */
    private void populateNormal(JSONArray plls) {
        jList1.clear();
        jList1.setLoading(true, jScrollPane1);
        if (plls != null) {
            for (int i = 0; i < plls.length(); i++) {
                JSONObject pll = plls.getJSONObject(i);
                if (pll != null) {
                    JaListItem jli = new JaListItem();
                    // The title is the stored file name with every .bpl and .PLL removed, matching
                    // case, so Party.bpl shows as Party.
                    String title = pll.getString("playlist_file");
                    title = title.replace(".bpl", "");
                    title = title.replace(".PLL", "");
                    jli.setTitle(title);
                    // The id is stored as a string in the item's additional value, and
                    // propertyChange reads it back as the restore key; entries without an id carry
                    // none.
                    if (pll.has("id")) {
                        jli.setAdditionalValue(pll.get("id").toString());
                    }
                    jli.setButtonType(1);
                    jList1.addItem(jli);
                }
            }
        }
        jList1.setLoading(false, jScrollPane1);
    }

    /**
     * Replies in PropertyList form are ignored; this window reads only the JSON form.
     */
    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(JSONObject res) {
        // The list is filled only by a non-empty reply that NetQueue accepts as an internet
        // result, with result.evt equal to user_list_playlists in any case and an array under
        // result.status. Any other shape falls through to an empty list.
        if (res != null && res.length() > 0 && NetQueue.isInternet(res)) {
            if (res.has("result") && (res.get("result") instanceof JSONObject)) {
                JSONObject result = res.getJSONObject("result");
                if (result.has("evt")) {
                    if (result.getString("evt").equalsIgnoreCase("user_list_playlists")) {
                        if (result.has("status") && (result.get("status") instanceof JSONArray)) {
                            populate(result.getJSONArray("status"));
                            return;
                        }
                    }
                }
            }
        }
        populateNormal(null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A row event carries the item as its old value and an integer code as its new value. Code
        // -4 restores the playlist whose id the item holds, and the row is deselected for every
        // code.
        if (evt != null && evt.getOldValue() instanceof JaListItem && evt.getNewValue() instanceof Integer) {
            if (((Integer) evt.getNewValue()) == -4) {
                String id = (String) ((JaListItem) evt.getOldValue()).getAdditionalValue();
                Main.autoBackup.restorePlaylist(id);
                ((JaListItem) evt.getOldValue()).setSelected(false);
            } else {
                ((JaListItem) evt.getOldValue()).setSelected(false);
            }
        }
    }

}
