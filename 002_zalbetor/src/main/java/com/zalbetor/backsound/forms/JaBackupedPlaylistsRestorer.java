/*
 * Shows the playlists backed up to the server, grouped into batches by backup time, and lets the
 * user restore or delete a whole batch or a single playlist. askForPlaylists either sends a list
 * request with this window as the network listener, whose reply gotResult hands to populateNormal
 * for parsing and grouping, or, when a batch is selected, fills the list with that batch's
 * playlists. propertyChange handles the list's button events: it opens a batch, asks
 * Main.autoBackup to restore, or sends remove requests. The selectedBatch field decides which of
 * the two views is showing, and goBack clears it. Restore progress reaches the status form through
 * GotStatus, because the window registers itself as the backup's status listener.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.network.playlists_backup.JaPlaylistRestorerStatusForm;
import com.zalbetor.backsound.components.network.playlists_backup.RestorerStatusListener;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Acts as the list's property listener, the network reply listener and the backup status listener,
 * so every callback lands in this one instance.
 */
public class JaBackupedPlaylistsRestorer extends JaAdvancedWindow implements NetQueueListener, PropertyChangeListener, RestorerStatusListener {

    private JaList jList1;
    private JScrollPane jScrollPane1;
    private Thread runner;
    private ArrayList<BackupGroup> groups;
    /**
     * A playlist joins the open group only while its backup time is within 10 minutes of that
     * group's first, newest playlist.
     */
    private final static long MAX_ABS_MILLIS_FOR_GROUPING = 10 * 60 * 1000;//10 minutes
    /**
     * Parses the server's in_dts strings; the constructor sets it to UTC so the literal 'Z' suffix
     * is read as UTC time.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Formats group titles in the JVM's default time zone.
     */
    private final static SimpleDateFormat RSDF = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * The one instance reused by showOnlinePlaylists.
     */
    public static JaBackupedPlaylistsRestorer bPlaylists = null;
    /**
     * Null while the group overview is shown; otherwise the group whose playlists are listed.
     */
    private BackupGroup selectedBatch;
    private JButton jButton1;
    private JaPlaylistRestorerStatusForm statusForm;

    /**
     * A new window already requests the list and makes itself visible in its constructor, so only
     * a reused window needs both steps done here.
     */
    public static void showOnlinePlaylists() {
        if (bPlaylists == null) {
            bPlaylists = new JaBackupedPlaylistsRestorer();
        } else {
            bPlaylists.askForPlaylists();
            bPlaylists.setVisible(true);
        }
    }

    public JaBackupedPlaylistsRestorer() {
        // Height is 300 for the list, two item heights, plus 20.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[78]), null, new Point(0, 0), new Dimension(680, 300 + (JaTheme.itemHeight * 2) + 20));
        // Must be set before any reply is parsed by loadFromJSON.
        SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Every restore and the status callbacks go through Main.autoBackup, so it is created and
        // started here if nothing has done so yet.
        if (Main.autoBackup == null) {
            Main.autoBackup = new AutoOnlineBackup();
            Main.autoBackup.Start();
        }
        selectedBatch = null;
        createContent();
        askForPlaylists();
        Main.autoBackup.setStatusListener(this);
    }

    /**
     * In the overview this only sends a request and the list is filled later from the reply; in a
     * batch view the list is rebuilt at once from local data.
     */
    public void askForPlaylists() {
        if (selectedBatch == null) {
            // The back button has nowhere to return to from the overview.
            jButton1.setVisible(false);
            JSONObject json = new JSONObject();
            // org.json's append stores the username wrapped in a JSON array, unlike the put used
            // for playlist_id below.
            json.append("username", Main.appConfig.getAccountUser());
            JSONQueueItem dts = new JSONQueueItem(json, this, "backups/user_list_playlists");
            Main.SendServerCommand(dts);
        } else {
            jButton1.setVisible(true);
            jList1.setLoading(true, jScrollPane1);
            jList1.clear();
            for (StoredPlaylist sp : selectedBatch.getPlaylists()) {
                JaListItem jli = new JaListItem();
                jli.setTitle(sp.getTitle());
                // propertyChange reads this id string back to know which playlist was clicked.
                jli.setAdditionalValue(Long.toString(sp.getId()));
                // Playlist rows use button type 1, group rows use 6.
                jli.setButtonType(1);
                jList1.addItem(jli);
            }
            jList1.setLoading(false, jScrollPane1);
        }
    }

    /**
     * Asks the server to delete one backup; gotResult does not refresh the list for this reply's
     * event.
     */
    private void removePlaylistFromServer(String pid) {
        JSONObject json = new JSONObject();
        json.append("username", Main.appConfig.getAccountUser());
        json.put("playlist_id", pid);
        JSONQueueItem dts = new JSONQueueItem(json, this, "backups/user_remove_playlist");
        Main.SendServerCommand(dts);
    }

    private void createContent() {
        jScrollPane1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar sb = new JScrollBar(SwingConstants.VERTICAL);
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
        jList1.setButtonsType(6);
        // The list reports button presses as property change events, handled by propertyChange.
        jList1.addPropertyChangeListener(this);

        jButton1 = new JButton();
        JButton jButton2 = new JButton();

        jButton1.setSize(100, JaTheme.itemHeight);
        jButton1.setPreferredSize(jButton1.getSize());
        JaTheme.setButtonUI(jButton1);

        jButton2.setSize(100, JaTheme.itemHeight);
        jButton2.setPreferredSize(jButton2.getSize());
        JaTheme.setButtonUI(jButton2);

        JPanel holder = new JPanel();
        JaTheme.setPanelUI(holder);
        GroupLayout jPanel1Layout = new GroupLayout(holder);
        holder.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(10, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                        .addContainerGap())
        );
        getContainer().setViewportView(holder);

        // jButton1 goes back to the overview, jButton2 restores everything currently in view.
        jButton1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[368]));
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goBack();
            }
        });
        jButton2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[217]));
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getAllPlls();
            }
        });

        // The loading panel stays in place until populateNormal fills the list.
        jScrollPane1.setViewportView(JaTheme.loadingPanel);

        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setVisible(true);
    }

    private void goBack() {
        selectedBatch = null;
        askForPlaylists();
    }

    /**
     * In the overview every online playlist is restored; inside a batch each playlist is restored
     * in turn with a 400 ms pause, on the thread that handles the button click, so a batch of 5
     * takes about 2 seconds before the view returns to the overview.
     */
    private void getAllPlls() {
        popStatusForm();
        if (selectedBatch == null) {
            Main.autoBackup.restoreAllOnlinePlaylists();
        } else {
            for (StoredPlaylist sp : selectedBatch.getPlaylists()) {
                Main.autoBackup.restorePlaylist(Long.toString(sp.getId()));
                Tools.Sleep(400);
            }
            goBack();
        }
    }

    /**
     * Interrupts any earlier parsing thread and replaces it, so the latest reply is parsed off the
     * caller's thread.
     */
    private void populate(final JSONArray plls) {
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
            public void run() {
                populateNormal(plls);
            }
        };
        runner.start();
    }

    /**
     * Runs on the runner thread for a real reply, or directly from gotResult with null, which
     * leaves an empty list.
     */
    private void populateNormal(final JSONArray plls) {
        jList1.setLoading(true, jScrollPane1);
        jList1.clear();

        ArrayList<StoredPlaylist> pls = new ArrayList<StoredPlaylist>();
        if (plls != null) {
            for (int i = 0; i < plls.length(); i++) {
                JSONObject pll = plls.getJSONObject(i);
                if (pll != null) {
                    StoredPlaylist sp = new StoredPlaylist();
                    // Entries lacking id, in_dts or playlist_file, or with a date SDF cannot
                    // parse, are dropped.
                    if (sp.loadFromJSON(pll)) {
                        pls.add(sp);
                    }
                }
            }
        }
        // Newest first, so each group starts with its newest playlist.
        if (pls.size() > 1) {
            Collections.sort(pls, new Comparator<StoredPlaylist>() {//Descending
                public int compare(StoredPlaylist o1, StoredPlaylist o2) {
                    return o2.getIn_dts().compareTo(o1.getIn_dts());
                }
            });
        }
        groups = new ArrayList<BackupGroup>();
        if (pls.size() > 0) {
            // A null date marks a group that has not been started yet.
            BackupGroup currentGroup = new BackupGroup(null);
            for (StoredPlaylist sp : pls) {
                if (sp != null) {
                    if (currentGroup.getIn_dts() == null) {//start a group
                        currentGroup.setIn_dts(sp.getIn_dts());
                        currentGroup.getPlaylists().add(sp);
                    } else {
                        // Distance is measured from the group's first playlist, not the previous
                        // one: for times 12:30, 12:25 and 12:19, the 12:19 playlist is 11 minutes
                        // from 12:30 and starts a new group, although it is only 6 minutes after
                        // 12:25.
                        long marja = Math.abs(currentGroup.getIn_dts().getTime() - sp.getIn_dts().getTime());
                        if (marja <= MAX_ABS_MILLIS_FOR_GROUPING) {
                            currentGroup.getPlaylists().add(sp);
                        } else {//finish group, it must be added at the end
                            // The closed group is stored only when a playlist falls outside its
                            // window.
                            groups.add(currentGroup);
                            currentGroup = new BackupGroup(sp.getIn_dts());
                            currentGroup.getPlaylists().add(sp);
                        }
                    }
                }
            }
            // Stores the group still open after the loop; it has a date whenever at least one
            // playlist was parsed.
            if (currentGroup != null) {
                if (currentGroup.getIn_dts() != null) {
                    groups.add(currentGroup);
                }
            }
        }
        //populate present groups
        if (groups.size() > 0) {
            for (BackupGroup bg : groups) {
                JaListItem jli = new JaListItem();
                jli.setTitle(bg.generateTitle());
                // Date.toString drops milliseconds, but group starts are over 10 minutes apart, so
                // this string still identifies one group in propertyChange.
                jli.setAdditionalValue(bg.getIn_dts().toString());
                jli.setButtonType(6);
                jList1.addItem(jli);
            }
        }
        //end populating present groups
        jList1.setLoading(false, jScrollPane1);
    }

    /**
     * One backed-up playlist as described by a server list entry.
     */
    private class StoredPlaylist {

        private long id;
        private String title;
        private String filename;
        private Date in_dts;

        public StoredPlaylist(long id, String title, String filename, Date in_dts) {
            this.id = id;
            this.title = title;
            this.filename = filename;
            this.in_dts = in_dts;
        }

        /**
         * Id -1 and null fields mean nothing has been loaded yet.
         */
        public StoredPlaylist() {
            id = -1;
            title = null;
            filename = null;
            in_dts = null;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public Date getIn_dts() {
            return in_dts;
        }

        public void setIn_dts(Date in_dts) {
            this.in_dts = in_dts;
        }

        /**
         * Returns true only when id, in_dts and playlist_file are all present and the date parses;
         * fields set before a failure keep their values.
         */
        public boolean loadFromJSON(JSONObject j) {
            if (j != null) {
                try {
                    if (!j.has("id")) {
                        return false;
                    }
                    setId(j.getLong("id"));
                    if (!j.has("in_dts")) {
                        return false;
                    }
                    setIn_dts(SDF.parse(j.getString("in_dts")));
                    if (!j.has("playlist_file")) {
                        return false;
                    }
                    setFilename(j.getString("playlist_file"));
                    // The title is the file name with every ".bpl" removed, so "Rock.bpl" becomes
                    // "Rock".
                    setTitle(getFilename().replace(".bpl", ""));
                    return true;
                } catch (Exception e) {
                    // A wrong value type or unparseable date ends here and the entry is rejected.
                    e.printStackTrace();
                }
            }
            return false;
        }

    }

    /**
     * A batch of playlists backed up close together; in_dts is the time of its newest playlist.
     */
    class BackupGroup {

        private Date in_dts;
        private ArrayList<StoredPlaylist> playlists;

        public BackupGroup(Date d) {
            in_dts = d;
            playlists = new ArrayList<StoredPlaylist>();
        }

        public Date getIn_dts() {
            return in_dts;
        }

        public void setIn_dts(Date in_dts) {
            this.in_dts = in_dts;
        }

        public ArrayList<StoredPlaylist> getPlaylists() {
            return playlists;
        }

        public void setPlaylists(ArrayList<StoredPlaylist> playlists) {
            this.playlists = playlists;
        }

        /**
         * Builds the formatted time followed by the count in parentheses, so a group of 3
         * playlists ends with " (3)".
         */
        public String generateTitle() {
            String rez = "";
            if (in_dts != null) {
                rez = rez + RSDF.format(in_dts);
            }
            if (playlists != null) {
                rez = rez + " (" + Integer.toString(playlists.size()) + ")";
            }
            return rez;
        }
    }

    /**
     * Replies in PropertyList form are not used by this window.
     */
    public void gotResult(PropertyList result) {
    }

    /**
     * Only a user_list_playlists reply with a status array fills the list, on a background thread.
     * A null, empty or offline reply, or one whose result is not a JSONObject, clears the list at
     * once; a JSONObject result with any other event leaves the list unchanged.
     */
    public void gotResult(JSONObject res) {
        if (res != null && res.length() > 0) {
            if (NetQueue.isInternet(res)) {
                if (res.has("result") && res.get("result") instanceof JSONObject) {
                    JSONObject result = res.getJSONObject("result");
                    if (result.has("evt")) {
                        String evt = result.getString("evt");
                        if (evt.equalsIgnoreCase("user_list_playlists")
                                && result.has("status") && result.get("status") instanceof JSONArray) {
                            populate(result.getJSONArray("status"));
                            return;
                        }
                    }
                } else {
                    populateNormal(null);
                }
            } else {//no connectivity, show an empty list
                populateNormal(null);
            }
        } else {//no connectivity, show an empty list
            populateNormal(null);
        }
    }

    /**
     * The old value is the clicked item and the new value an action code: -6 leads to restore
     * calls, -3 to removal, and any other code opens the group.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null && evt.getOldValue() instanceof JaListItem && evt.getNewValue() instanceof Integer) {
            if (selectedBatch == null) {
                // Group rows carry their start date string, set in populateNormal.
                String sbg = (String) ((JaListItem) evt.getOldValue()).getAdditionalValue();
                BackupGroup ssbg = null;
                for (BackupGroup bg : groups) {
                    if (bg.getIn_dts().toString().equalsIgnoreCase(sbg)) {
                        ssbg = bg;
                        break;
                    }
                }
                if (ssbg != null) {
                    // Restores the whole group, pausing 40 ms between requests, without leaving
                    // the overview.
                    if (((Integer) evt.getNewValue()).intValue() == -6) {
                        popStatusForm();
                        for (StoredPlaylist sp : ssbg.getPlaylists()) {
                            Main.autoBackup.restorePlaylist(Long.toString(sp.getId()));
                            Tools.Sleep(40);
                        }
                        ((JaListItem) evt.getOldValue()).setSelected(false);
                        return;
                    }
                    // Removes every playlist of the group on the server, then asks the server for
                    // the list again since selectedBatch is still null.
                    if (((Integer) evt.getNewValue()).intValue() == -3) {
                        for (StoredPlaylist sp : ssbg.getPlaylists()) {
                            removePlaylistFromServer(Long.toString(sp.getId()));
                            Tools.Sleep(50);
                        }
                        ((JaListItem) evt.getOldValue()).setSelected(false);
                        askForPlaylists();
                        return;
                    }
                    ((JaListItem) evt.getOldValue()).setSelected(false);
                    selectedBatch = ssbg;
                    askForPlaylists();
                }
            } else {
                //one selectedbatch selected
                //the id of the playlist
                String spll = (String) ((JaListItem) evt.getOldValue()).getAdditionalValue();
                if (spll != null) {
                    if (((Integer) evt.getNewValue()).intValue() == -6) {
                        popStatusForm();
                        Main.autoBackup.restorePlaylist(spll);
                    } else if (((Integer) evt.getNewValue()).intValue() == -3) {
                        for (StoredPlaylist sp : selectedBatch.getPlaylists()) {
                            if (Long.toString(sp.getId()).equalsIgnoreCase(spll)) {
                                // The loop breaks right after this removal, so the list is not
                                // iterated again after it changes.
                                selectedBatch.getPlaylists().remove(sp);//remove from batch
                                selectedBatch.getPlaylists().trimToSize();
                                removePlaylistFromServer(Long.toString(sp.getId()));
                                break;
                            }
                        }
                        // Rebuilds the view from the local batch only; no request goes to the
                        // server.
                        askForPlaylists();
                    }
                }
                ((JaListItem) evt.getOldValue()).setSelected(false);
            }
        }
    }

    /**
     * Clears the backup's previous status before each restore run so the form shows only new
     * progress; the form is created on first use and reshown later.
     */
    private void popStatusForm() {
        Main.autoBackup.resetStatus();
        if (statusForm == null) {
            statusForm = new JaPlaylistRestorerStatusForm();
        } else {
            statusForm.setVisible(true);
        }
    }

    /**
     * Status lines are dropped when empty or before any restore has created the form.
     */
    public void GotStatus(ArrayList<String> st) {
        if (st != null && !st.isEmpty() && statusForm != null) {
            statusForm.feedStatus(st);
        }
    }

}
