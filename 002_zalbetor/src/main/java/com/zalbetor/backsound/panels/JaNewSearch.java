/*
 * Runs a song search in a panel: a text field whose key releases either start a search (Enter),
 * hide the suggestion popup (Escape) or schedule an autocomplete lookup 200 ms later. goSearch
 * fills the result list with local matches first (by text, or by the files of a genre folder),
 * then, when online, sends a server request whose reply reaches gotResult on the network side, is
 * moved to the Swing thread and is appended by loadOnlineResults before finishSearch hides the
 * loader. The searching flag is shared state: goSearch sets it, finishSearch clears it, and it
 * decides whether a reply is taken as search results and keeps suggestions from popping up during
 * a search. Clicks on result items come back as property changes from the list and queue, play,
 * stream, download or request the song, and killed drops all later lookups and replies once kill
 * has run.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.autocomplete.S11SearchPopup;
import com.zalbetor.backsound.components.lists.JaSearchItem;
import com.zalbetor.backsound.components.lists.JaSearchList;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.DownloadItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * The SEARCH tab: a search box with autocomplete, the local and the online results;
 * a result is downloaded, streamed or added to the queue, a missing song is requested.
 */
public class JaNewSearch extends JPanel implements PropertyChangeListener, NetQueueListener {

    /**
     * Translated once, when the class loads; fireItemClicked compares popup entries to these by
     * exact text, so only an entry with this same text starts a search or clears the history.
     */
    public static final String SHOWMORESTRING = Translator.TranslateString(PhrasesConstants.PHRASES[563]);
    public static final String CLEAR_HISTORY_STRING = Translator.TranslateString(PhrasesConstants.PHRASES[420]);

    //==Play the song searched for once its download is done (read by JaMainForm)
    public static boolean playAfterDownload = false;
    /**
     * Set to true here when a download starts; nothing in this class sets it back to false.
     */
    public static boolean downloadInProcess = false;

    /**
     * Created lazily by checkAutowordsExistance the first time suggestions are shown, so it is
     * null until then and every other use checks for null.
     */
    public S11SearchPopup autoWords;

    /**
     * Its text is both the search query and the input for autocomplete; goSearch rewrites it with
     * the trimmed text.
     */
    private JaTextBoxWithCaret searchField;
    private JaSearchList list;
    private JScrollPane holder;
    /**
     * Pending autocomplete delay; replaced on each key release and cancelled by goSearch and
     * stopAllThreads.
     */
    private Timer timer;
    /**
     * Last text that suggestions were fetched for (or that was searched), so the same text is not
     * looked up twice; reset to "" when the field is emptied so retyping the same text triggers a
     * fresh lookup.
     */
    private String prevVal = "";
    /**
     * What the last search was for: the typed text, or the genre name for a genre search;
     * finishSearch offers a request for it when nothing is found.
     */
    private String searchedText = "";
    /**
     * True from goSearch until finishSearch; while true, replies are taken as search results and
     * suggestion popups are suppressed.
     */
    private boolean searching;
    /**
     * Set by kill; once true, the delayed lookup, the suggestion display and gotResult all return
     * without doing anything.
     */
    private boolean killed;

    /**
     * The panel takes the given size as both its size and its preferred size; the field's focus,
     * if wanted, is deferred with invokeLater so it runs on a later turn of the event queue rather
     * than inside the constructor.
     */
    public JaNewSearch(Dimension size, boolean withFocus) {
        setSize(size);
        setPreferredSize(size);
        createContent();
        if (withFocus) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    searchField.silentFocus();
                }
            });
        }
    }

    private void createContent() {
        JaTheme.setPanelUI(this);

        // The field reports its clear icon through raiseChange with PRESSED_CLEAR, which only
        // empties the result list; other change codes are ignored.
        searchField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243])) {
            @Override
            public void raiseChange(int vl) {
                if (vl == JaTextBoxWithCaret.PRESSED_CLEAR) {
                    clearSearchContent();
                }
            }
        };
        searchField.setIconType(JaTextBoxWithCaret.ICON_KEYBOARD);
        searchField.setHasAutocomplete(true);
        searchField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[480]));
        searchField.setCursor(JaTheme.MOUSE_CURSOR_TEXT);
        // Acts on key release so getText already includes the typed character; Enter searches with
        // genre "0" (a plain text search), Escape only hides the popup, an emptied field resets
        // prevVal, and any other key schedules a lookup.
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    goSearch("0");
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    if (autoWords != null) {
                        autoWords.setVisible(false);
                    }
                } else if (searchField.getText().isEmpty()) {
                    prevVal = "";
                } else {
                    delayedAutocomplete();
                }
            }
        });

        // The list is named RESULTS_LIST because propertyChange accepts only events with that
        // property name; registering this panel as listener is how clicks on results reach it.
        list = new JaSearchList();
        list.setName("RESULTS_LIST");
        list.addPropertyChangeListener(this);

        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        // Custom vertical scrollbar, one item height wide; the unit increment below scrolls two
        // item rows per step.
        JScrollBar sb = new JScrollBar(JScrollBar.VERTICAL);
        sb.setSize(JaTheme.itemHeight, 100);
        sb.setPreferredSize(sb.getSize());
        sb.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb.setOpaque(false);
        sb.setBorder(null);
        holder.setVerticalScrollBar(sb);
        holder.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight * 2);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        holder.setViewportView(list);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(searchField)
                                .addComponent(holder))
                        .addContainerGap()
        );
        // Vertically the field is fixed at one item height and the result pane takes the rest,
        // preferring 200 px and growing without limit.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(searchField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(holder, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                        .addContainerGap()
        );
    }

    ////////////autocomplete///////////////
    private void delayedAutocomplete() {
        // Debounce: each key release cancels the pending task and starts a new Timer, so a lookup
        // runs only once 200 ms pass without another key; typing "abc" quickly gives a single
        // lookup for "abc".
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not Swing's; processAutoComplete moves the
                // display back onto the Swing thread with invokeLater.
                autoComplete();
            }
        }, 200);
    }

    private void autoComplete() {
        String curVal = searchField.getText();
        // Skips unchanged text and a killed panel. Online, the request names this panel as
        // listener so the names come back through gotResult; offline, up to 20 local names are
        // shown at once.
        if (!curVal.equals(prevVal) && !killed) {
            prevVal = curVal;
            if (Main.hasInternetBest("JaNewSearch - autoComplete")) {
                Main.requestSearchAutoComplete("0|0", "0", curVal, this);
            } else {
                processAutoComplete(Main.musicData.getLocalSearchResults(curVal, 20, false));
            }
        }
    }

    /**
     * raw may be null, which shows only the entries from Main.getAutoCompleteResults.
     */
    private void processAutoComplete(final ArrayList<String> raw) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Checked again on the Swing thread because the state may have changed while the
                // lookup ran: a reply arriving after Enter, after kill, or while the field is off
                // screen is dropped instead of covering the results.
                if (killed || searching || !searchField.isShowing()) {
                    return;
                }
                // Entries from Main.getAutoCompleteResults for the current text (at most 10 asked
                // for) come first; the raw names are appended after them.
                ArrayList<String> items = new ArrayList<String>();
                items.addAll(Main.getAutoCompleteResults(searchField.getText(), 10));
                if (raw != null) {
                    for (String vl : raw) {
                        if (vl != null && !vl.isEmpty()) {
                            // A raw name is lowercased, stripped of ".mpb" and passed through
                            // Tools.capitalizeString; it is added only when no entry already in
                            // the list matches it ignoring case and ".mpb", so "SONG.MPB" and
                            // "song.mpb" in one reply give one entry.
                            String val = Tools.capitalizeString(vl.toLowerCase().replace(".mpb", ""));
                            if (items.stream().noneMatch(it -> it.toLowerCase().replace(".mpb", "").equalsIgnoreCase(val))) {
                                items.add(val);
                            }
                        }
                    }
                }
                checkAutowordsExistance();
                // Popup height is items × (itemHeight + 10) + 2 × itemHeight + 10, capped by the
                // panel height minus the field minus 10, but the cap is never below three item
                // heights. With itemHeight 30, 5 items and a 400 px panel with a 30 px field:
                // min(max(90, 360), 270) = 270.
                int maxH = Math.max(JaTheme.itemHeight * 3, getHeight() - searchField.getHeight() - 10);
                int newH = Math.min(maxH, items.size() * (JaTheme.itemHeight + 10) + JaTheme.itemHeight * 2 + 10);
                // Placed in screen coordinates 1 px below the field and given the field's width,
                // so the popup hangs under the text box.
                autoWords.setLocation(new Point(searchField.getLocationOnScreen().x, searchField.getLocationOnScreen().y + searchField.getHeight() + 1));
                autoWords.setSize(searchField.getWidth(), newH);
                autoWords.loadData(items);
                autoWords.validate();
                // Shown only when there is at least one suggestion; the on-screen keyboard, if
                // visible, is then raised so the popup does not cover it.
                autoWords.setVisible(items.size() > 0);
                if (autoWords.isVisible() && JaTheme.internalKeyboard != null && JaTheme.internalKeyboard.isVisible()) {
                    JaTheme.internalKeyboard.toFront();
                }
            }
        });
    }

    private void checkAutowordsExistance() {
        if (autoWords == null) {
            // Owned by Main.jaMainForm; the placeholder position and size are overwritten by
            // processAutoComplete before each display.
            autoWords = new S11SearchPopup(Main.jaMainForm, new Point(0, 0), new Dimension(100, 10)) {
                @Override
                protected void fireItemClicked(String stc) {
                    setVisible(false);
                    // The popup hides first; its search entries search the current text, the clear
                    // entry clears the stored keywords, and any other entry is stripped of
                    // REQUEST_MARKER, uppercased into the field and searched.
                    if (stc.equals(SHOWMORESTRING) || stc.equals(S11SearchPopup.SEARCH_ACTION)) {
                        goSearch("0");
                    } else if (stc.equals(CLEAR_HISTORY_STRING)) {
                        Main.clearAutocompleteList();
                    } else {
                        searchField.setText(stc.replace(S11SearchPopup.REQUEST_MARKER, "").toUpperCase());
                        goSearch("0");
                    }
                }
            };
            autoWords.setShowRemoveButton(false);
        }
    }

    ////////////search///////////////
    private void goSearch(String genre) {
        // Cancelling the timer here keeps a lookup scheduled just before Enter from popping
        // suggestions over the new results.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (autoWords != null) {
            autoWords.setVisible(false);
        }
        if (JaTheme.internalKeyboard != null) {
            JaTheme.internalKeyboard.dispose();
        }
        // Trims and collapses runs of spaces, so "  a   b " becomes "a b". An empty text ends the
        // search only for a text search; a genre search proceeds with empty text.
        String src = searchField.getText().trim().replaceAll(" +", " ");
        if (src.isEmpty() && genre.equals("0")) {
            return;
        }
        searchField.setText(src);
        // prevVal now equals the searched text, so a later key release on the same text does not
        // fetch suggestions again.
        prevVal = src;
        searchedText = genre.equals("0") ? src : genre;
        if (!src.isEmpty()) {
            // Only non-empty text is stored as a keyword, so a genre search with an empty field
            // stores nothing.
            Main.storeAutocompleteKeyword(src);
        }

        // The old results are cleared before searching turns true, so replies handled from here on
        // add to an empty list.
        clearSearchContent();
        searching = true;

        //==Local results first
        ArrayList<String> local = new ArrayList<String>();
        // A text search asks for up to 200 local matches; a genre search lists the cached files of
        // the folder named by genre under MUSIC_FOLDER.
        if (genre.equals("0")) {
            ArrayList<String> found = Main.musicData.getLocalSearchResults(src, 200, false);
            if (found != null) {
                local.addAll(found);
            }
        } else {
            File[] fls = Main.musicData.getFilesFromCacheOfGenre(new File(Main.MUSIC_FOLDER, genre));
            if (fls != null) {
                for (File fl : fls) {
                    local.add(fl.getName());
                }
            }
        }
        // The local header is added only when there are local matches; each local item gets id
        // "0", the song's absolute path when Main.musicData.getSong finds it (otherwise null), and
        // is marked downloaded.
        if (local.size() > 0) {
            list.addItem(new JaSearchItem(Translator.TranslateString(PhrasesConstants.PHRASES[206])), false);
            for (String name : local) {
                File fl = Main.musicData.getSong(name);
                JaSearchItem jsi = new JaSearchItem(name, "0", fl != null ? fl.getAbsolutePath() : null, false);
                jsi.setDownloaded(true);
                list.addItem(jsi, false);
            }
        }

        //==Then the online ones
        if (Main.hasInternetBest("JaNewSearch - goSearch")) {
            // The loader stays on until finishSearch runs from gotResult; the reply is routed back
            // to this panel as listener.
            list.setLoading(true, holder);
            Main.requestSearchGoSearch(genre, "0", "0", src, this);
        } else {
            // Offline the search ends at once with only the local results.
            finishSearch();
        }
    }

    /**
     * Returns silently unless result.results is an object holding a "songs" array. Entries without
     * "id" or "name" are skipped.
     */
    private void loadOnlineResults(JSONObject result) {
        if (result == null || !result.has("results") || !(result.get("results") instanceof JSONObject)
                || !(result.getJSONObject("results").opt("songs") instanceof JSONArray)) {
            return;
        }
        JSONArray sngs = result.getJSONObject("results").getJSONArray("songs");
        boolean hdr = false;
        for (int i = 0; i < sngs.length(); i++) {
            JSONObject song = sngs.getJSONObject(i);
            if (song == null || !song.has("id") || !song.has("name")) {
                continue;
            }
            String name = song.getString("name");
            //==Songs already on disk are listed with the local results
            if (Main.musicData.getSong(name.toLowerCase().endsWith(".mpb") ? name : name + ".MPB") != null) {
                continue;
            }
            // The online header is added before the first online song only, so no header appears
            // when every online song is already local.
            if (!hdr) {
                list.addItem(new JaSearchItem(Translator.TranslateString(PhrasesConstants.PHRASES[215])), false);
                hdr = true;
            }
            // The path is optional in the reply and is passed as null when absent.
            JaSearchItem jsi = new JaSearchItem(name, song.get("id").toString(), song.optString("path", null), false);
            list.addItem(jsi, false);
            if (jsi.getItemPath().equals("Null")) {
                //==Ask the server where the song is; until found it can only be requested
                jsi.locatePath();
            } else {
                jsi.setStreamable(true);
            }
        }
    }

    /**
     * The request offer appears only when the list is completely empty (no local, header or online
     * item) and something was searched for; scrolling resets to the top for the new list.
     */
    private void finishSearch() {
        searching = false;
        list.setLoading(false, holder);
        if (list.getItemsSize() == 0 && !searchedText.isEmpty()) {
            //==Nothing found: offer a request of what was searched for
            list.addItem(new JaSearchItem(Translator.TranslateString(PhrasesConstants.PHRASES[256])), false);
            list.addItem(new JaSearchItem(searchedText, "0", null, false), false);
        }
        holder.getVerticalScrollBar().setValue(0);
        list.repaint();
    }

    /**
     * Does not touch searching, so a search that is still running keeps accepting its reply.
     */
    private void clearSearchContent() {
        list.clear();
        list.setLoading(false, holder);
    }

    /**
     * This panel only handles JSON replies; PropertyList replies are ignored.
     */
    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(final JSONObject result) {
        // Called from the network side, so the work is moved to the Swing thread; null replies and
        // replies after kill are dropped first.
        if (result == null || killed) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // When the reply reports no internet: a running search ends with what is already
                // listed, otherwise suggestions fall back to local names for the current text.
                if (!NetQueue.isInternet(result)) {
                    if (searching) {
                        finishSearch();
                    } else {
                        processAutoComplete(Main.musicData.getLocalSearchResults(searchField.getText(), 20, false));
                    }
                    return;
                }
                String cmd = result.optString("command", "");
                // Replies with command "6832" carry an array of objects whose "name" values become
                // suggestions; objects without a name are skipped.
                if (cmd.equals("6832")) {
                    ArrayList<String> names = new ArrayList<String>();
                    JSONArray results = result.optJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jso = results.optJSONObject(i);
                            if (jso != null && jso.has("name")) {
                                names.add(jso.getString("name"));
                            }
                        }
                    }
                    processAutoComplete(names);
                } else if (cmd.equals("6835") && searching) {
                    loadOnlineResults(result);
                    finishSearch();
                } else if (cmd.equals("0004") && searching) {
                    // This reply has its songs at the top level, so it is rewrapped to the shape
                    // loadOnlineResults expects: {"command":"0004","songs":[…]} becomes
                    // {"results":{"songs":[…]}}.
                    result.remove("command");
                    loadOnlineResults(new JSONObject().put("results", result));
                    finishSearch();
                }
            }
        });
    }

    ////////////results///////////////
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The list reports the clicked item as the old value and the click count as an Integer new
        // value; events of any other name or shape are ignored.
        if (!"RESULTS_LIST".equals(evt.getPropertyName()) || !(evt.getOldValue() instanceof JaSearchItem)) {
            return;
        }
        JaSearchItem it = (JaSearchItem) evt.getOldValue();
        int clicks = (Integer) evt.getNewValue();
        // Headers never react, and a single click acts only on items of type "artistLocal"; every
        // other item needs a count other than 1.
        if (it.isHeader() || clicks == 1 && !it.getItemType().equals("artistLocal")) {
            return;
        }
        // Text used to find or request the song: the name alone, or "name - title" when the title
        // is neither "Null" nor empty; name "Artist" with title "Tune" gives "Artist - Tune".
        String song = it.getItemTitle().equals("Null") || it.getItemTitle().isEmpty() ? it.getItemName() : it.getItemName() + " - " + it.getItemTitle();
        String pth = it.getItemPath();
        // The item's path is tried first; when it is "Null" or names no existing file, the library
        // is searched for the song text plus ".MPB".
        File local = pth.equals("Null") ? null : new File(pth);
        if (local == null || !local.exists()) {
            local = Main.musicData.getSong(song + ".MPB");
        }
        try {
            // Branch order matters: a file on disk always wins, then a pathless item is requested,
            // then a count of 7 streams, and only then is a download started.
            if (local != null) {
                //==On disk: the icon adds it to the queue, a double click plays it
                ArrayList<JaSongItem> itms = new ArrayList<JaSongItem>();
                // A count of 2 plays the file now; any other count reaching here adds it to the
                // playing queue.
                itms.add(new JaSongItem(new SoundSource(local, null), 3));
                if (clicks == 2) {
                    Main.jaMainForm.addSongsToPlayNow(itms);
                } else {
                    Main.jaMainForm.addSongsToPlayingQueue(itms);
                }
            } else if (pth.equals("Null")) {
                // With no file and no path the song can only be requested (type 1); its icons are
                // then removed.
                requestSong(song, null, 1, null);
                it.setNoicons(true);
            } else if (clicks == 7) {
                ArrayList<JaSongItem> itms = new ArrayList<JaSongItem>();
                // Streams from the remote path through songURL instead of downloading.
                itms.add(new JaSongItem(new SoundSource(null, new URL(songURL(pth))), 3));
                Main.jaMainForm.addSongsToPlayNow(itms);
            } else if (!it.isDownloaded()) {
                DownloadItem di = new DownloadItem(it.getItemId(), null, false, Main.jaMainForm);
                di.setInfo(song);
                di.setUrl(songURL(pth));
                // A path containing "/music/" keeps its subpath under MUSIC_FOLDER:
                // ".../music/Pop/x.MPB" is saved as MUSIC_FOLDER/Pop/x.MPB; otherwise the
                // destination is left to DownloadItem.
                if (pth.contains("/music/")) {
                    di.setDestination(new File(Main.MUSIC_FOLDER, pth.substring(pth.indexOf("/music/") + 7)).getPath());
                }
                di.setSendToPQ(true);
                Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(true);
                // A double click sets playAfterDownload; any other count clears it.
                playAfterDownload = clicks == 2;
                downloadInProcess = true;
                Main.DownloadItemNow(di);
                it.setDownloaded(true);
            }
        } catch (Exception e) {
            // A failure here, such as a malformed stream URL, is printed; the list is repainted
            // anyway.
            e.printStackTrace();
        }
        list.repaint();
    }

    /**
     * A path starting with "../" is made absolute against a fixed site root, and spaces become
     * "%20" (no other characters are encoded): "../music/My Song.MPB" ends in
     * "music/My%20Song.MPB".
     */
    private static String songURL(String pth) {
        if (pth.startsWith("../")) {
            pth = "http://www.music-downloads.example/" + pth.substring(3);
        }
        return pth.replace(" ", "%20");
    }

    /**
     * Sends a request for a song or a playlist the service does not have yet.
     * @param title what is requested.
     * @param link its link, if any (type 2: a Spotify link).
     * @param type 1 a song searched for, 2 a Spotify link.
     * @param extra not used by the callers (always null).
     */
    public static void requestSong(String title, String link, int type, Object extra) {
        // org.json's append stores each value inside a JSON array under its key; a null link is
        // sent as "".
        JSONObject json = new JSONObject();
        json.append("username", Main.appConfig.getAccountUser());
        json.append("title", title);
        json.append("link", link == null ? "" : link);
        json.append("type", Integer.toString(type));
        Main.SendServerCommand(new JSONQueueItem(json, new NetQueueListener() {
            @Override
            public void gotResult(PropertyList result) {
            }

            @Override
            public void gotResult(JSONObject result) {
                // The notification reports success only for a non-null reply that came through
                // online and holds "results"; anything else shows the failure phrase.
                boolean sent = result != null && NetQueue.isInternet(result) && result.has("results");
                Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[sent ? 251 : 250]));
            }
        }, "requests/song_request"));
    }

    ////////////called by JaMainForm///////////////
    public void focusSearchBoxWithKeyboard() {
        // Opens the field the same way a click with the on-screen keyboard would.
        searchField.mimeClickWithKeyboard();
    }

    /**
     * Unlike the field's own clear icon, this also resets prevVal, so retyping the same text
     * fetches suggestions again.
     */
    public void simulateClearButton() {
        searchField.setText("");
        prevVal = "";
        clearSearchContent();
    }

    /**
     * genre "0" gives a text search of searchString; any other value searches that genre.
     */
    public void delegateSearch(String searchString, String genre) {
        searchField.setText(searchString);
        goSearch(genre);
    }

    /**
     * A genre search empties the field first, so the genre alone is searched and becomes
     * searchedText.
     */
    public void externalSearch(String what, boolean isGenre) {
        if (isGenre) {
            searchField.setText("");
            goSearch(what);
        } else {
            searchField.setText(what);
            goSearch("0");
        }
    }

    /**
     * True while a search is waiting for its online reply.
     */
    public boolean loaderStatus() {
        return searching;
    }

    public void refreshTracksContent() {
        list.repaint();
    }

    /**
     * Stops only the pending lookup and the popup; a server reply already requested can still
     * arrive.
     */
    public void stopAllThreads() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (autoWords != null) {
            autoWords.setVisible(false);
        }
    }

    /**
     * killed is set first, so a lookup that has already fired or a reply still in flight is
     * dropped on arrival.
     */
    public void kill() {
        killed = true;
        stopAllThreads();
    }
}
