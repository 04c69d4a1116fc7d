/*
 * Provides a window where the user types a song name, gets suggestions, searches online or in the
 * local music data, and picks a result to hand to the delegate. Keystrokes schedule a debounced
 * lookup. Its answer arrives either directly from local data or later through gotResult, which
 * routes it by its command field to the suggestion popup or the results list. Enter or a popup
 * pick runs goSearch, which sets suppressAutoComplete so that late suggestions are dropped until
 * the next keystroke. Picking a list item resolves its path to a file under the music folder,
 * downloading it on a separate thread with a cancellable progress bar when it is missing, then
 * notifies the delegate and closes the window.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.autocomplete.S11SearchPopup;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTextBoxWithCaret;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaNewSearch;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Listens to property changes from the results list and the suggestion popup, and is passed as the
 * network listener to the Main request methods so that answers return through gotResult.
 */
public class JaOnlineOfflineSongSearcher extends JaAdvancedWindow implements PropertyChangeListener, NetQueueListener {

    private JLabel progressLabel;
    private JProgressBar progress;
    private JaList list;
    private JScrollPane holder;
    private JaTextBoxWithCaret searchField;
    /**
     * Debounce timer for suggestions; each keystroke replaces it and goSearch cancels it.
     */
    private java.util.Timer timer;
    /**
     * Text of the last lookup or search; autoComplete skips when the field still holds this text,
     * so setting it to "" forces the next lookup to run.
     */
    private String prevVal;
    /**
     * Armed by goSearch; the next mouse release on the field consumes it and may append a trailing
     * space.
     */
    private boolean addSpace;

    /**
     * Set by a mouse release on the progress bar and polled by the read loop in downloadFile;
     * reset on each item pick and at the start of each download.
     */
    private boolean downloadCanceled = false;
    /**
     * True from goSearch until the next delayedAutocomplete or startWorking, so suggestion answers
     * that arrive after a search has started are discarded.
     */
    private boolean suppressAutoComplete = false;

    /**
     * Receives the chosen SoundSource; stored before createContent runs, since createContent makes
     * the window visible.
     */
    private JaOnlineOfflineSongSearcherDelegate delegate;

    public JaOnlineOfflineSongSearcher(JaOnlineOfflineSongSearcherDelegate del) {
        super(Translator.TranslateString(PhrasesConstants.PHRASES[44]), Main.jaMainForm, new Point(100, 100), new Dimension(800, 600));
        setAlwaysOnTop(true);
        delegate = del;
        createContent();
    }

    public void focusSearchBox() {
        searchField.requestFocus();
        searchField.requestFocusInWindow();
        searchField.mimeClick();
    }

    private void createContent() {
        // Places the 800x600 window so that its right and bottom edges line up with the main
        // form's, e.g. a main form at x 0 with width 1280 gives x 480; a main form narrower than
        // 800 pushes the window left of it.
        int x = Main.jaMainForm.getLocationOnScreen().x + (int) (Main.jaMainForm.getWidth() - 800);
        int y = Main.jaMainForm.getLocationOnScreen().y + (int) (Main.jaMainForm.getHeight() - 600);
        setLocation(x, y);

        searchField = new JaTextBoxWithCaret(Translator.TranslateString(PhrasesConstants.PHRASES[243])) {
            @Override
            public void raiseChange(int vl) {
                // Code 1 clears prevVal, codes 2 and 3 schedule a lookup as the key listener does,
                // and code 4 empties the results and drops any pending trailing space.
                switch (vl) {
                    case 1:
                        prevVal = "";
                        break;
                    case 2:
                    case 3:
                        String val;
                        if (JaTheme.internalKeyboard != null) {
                            val = searchField.getText();
                        } else {
                            val = searchField.getText();
                        }

                        // Empty text only resets prevVal; no lookup is scheduled, so an open popup
                        // is left as it is.
                        if (val.isEmpty() || val.length() < 1) {
                            prevVal = "";
                        } else {
                            delayedAutocomplete();
                        }
                        break;
                    case 4:
                        addSpace = false;
                        clearSearchContent();
                        break;
                    default:
                        break;
                }
            }
        };
        searchField.setIconType(2);
        searchField.setWatermarkText(Translator.TranslateString(PhrasesConstants.PHRASES[480]));
        searchField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // After a search the first mouse release appends one space when the caret is at or
                // one before the end, e.g. "rock" with the caret at 3 or 4 becomes "rock " with
                // the caret at 5, ready for another word; errors from the text calls are ignored.
                if (addSpace) {
                    addSpace = false;
                    if (!searchField.getText().isEmpty() && searchField.getCaretPosition() >= searchField.getDocument().getLength() - 1) {
                        try {
                            searchField.setText(searchField.getText() + " ");
                            searchField.setCaretPosition(searchField.getDocument().getLength());
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // Enter searches at once and bypasses the 200 ms debounce; the on-screen keyboard
                // is closed first.
                if (evt != null && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (JaTheme.internalKeyboard != null) {
                        JaTheme.internalKeyboard.dispose();
                    }
                    goSearch("0");
                } else if (evt != null && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    if (JaTheme.internalKeyboard != null) {
                        JaTheme.internalKeyboard.dispose();
                    }

                    // Escape only hides the suggestion popup and leaves the text and results
                    // untouched.
                    if (autoWords != null && autoWords.isVisible()) {
                        autoWords.setVisible(false);
                    }
                } else {
                    String val;
                    if (JaTheme.internalKeyboard != null) {
                        val = searchField.getText();
                    } else {
                        val = searchField.getText();
                    }

                    // Any other key follows the same rule as codes 2 and 3: empty text resets
                    // prevVal, otherwise a lookup is scheduled.
                    if (val.isEmpty() || val.length() < 1) {
                        prevVal = "";
                    } else {
                        delayedAutocomplete();
                    }
                }
            }
        });
        searchField.setCursor(JaTheme.MOUSE_CURSOR_TEXT);

        list = new JaList();
        list.setButtonsType(1);
        // propertyChange recognises this list's events by this exact name.
        list.setName("RESULTS_LIST");
        list.addPropertyChangeListener(this);

        JPanel panel = new JPanel();
        JaTheme.setPanelUI(panel);

        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        JScrollBar sb2 = new JScrollBar(javax.swing.JScrollBar.VERTICAL);
        // The scroll bar is one item height wide, and one block scroll moves by one item.
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(javax.swing.JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        sb2.setBlockIncrement(JaTheme.itemHeight);
        holder.setVerticalScrollBar(sb2);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        holder.setViewportView(list);

        progressLabel = new JLabel();
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setSize(200, 60);
        progressLabel.setPreferredSize(progressLabel.getSize());
        progressLabel.setBorder(null);
        JaTheme.setLabelUI(progressLabel);

        progress = new JProgressBar();
        progress.setBorder(null);
        progress.setUI(new JaProgressBarUI());
        progress.setBorderPainted(false);
        progress.setStringPainted(true);
        progress.setBorder(null);
        progress.setOpaque(false);
        progress.setOrientation(JProgressBar.HORIZONTAL);
        progress.setFont(JaTheme.labelFont);
        progress.setBackground(JaTheme.labelBackgroundColor);
        progress.setForeground(JaTheme.labelForegroundColor);
        progress.setFocusable(false);
        progress.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        progress.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Releasing the mouse on the progress bar requests cancellation; downloadFile
                // checks the flag after each buffer it reads.
                downloadCanceled = true;
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        // Stacks the search field, progress label, progress bar and results pane in one column;
        // only the results pane grows vertically.
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(searchField)
                                        .addComponent(progressLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(progress, GroupLayout.DEFAULT_SIZE, 743, Short.MAX_VALUE)
                                        .addComponent(holder))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(searchField, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressLabel, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(progress, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(holder, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                                
                                .addContainerGap())
        );

        // The progress widgets stay hidden until downloadFile swaps them in for the search field
        // and list.
        progress.setVisible(false);
        progressLabel.setVisible(false);
        getContainer().setViewportView(panel);

        // The window is shown before focusSearchBox, because focus requests only take effect on a
        // displayed component.
        setVisible(true);

        focusSearchBox();
    }

    ////////////autocomplete///////////////
    private void autoComplete() {
        // Runs on the java.util.Timer background thread once the debounce delay has passed.
        String curVal = searchField.getText();
        if (!curVal.equals(prevVal)) {
            prevVal = curVal;
            // Online, the request is asynchronous and its answer comes back through gotResult;
            // offline, up to 20 local matches are shown at once.
            if (Main.hasInternetBest("JaSearch - autoComplete")) {
                Main.requestSearchAutoComplete("0|0", "0", searchField.getText(), this);
            } else {
                processAutoCompleteNormal(Main.musicData.getLocalSearchResults(curVal, 20, false));
            }
        }
    }

    /**
     * Each call cancels the pending lookup, so typing "a" then "b" within 200 ms triggers one
     * lookup for "ab". It also clears suppressAutoComplete so that suggestions appear again after
     * a search.
     */
    public void delayedAutocomplete() {
        suppressAutoComplete = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoComplete();
            }
        }, 200);
    }

    /**
     * Suggestion popup; public and created on first use by checkAutowordsExistance.
     */
    public S11SearchPopup autoWords;

    private void checkAutowordsExistance() {
        if (autoWords == null) {
            // Created with a placeholder size and origin; the processAutoCompleteNormal methods
            // move and resize it before each showing.
            autoWords = new S11SearchPopup(Main.jaMainForm, new Point(0, 0), new Dimension(100, 10)) {
                @Override
                protected void fireItemClicked(String stc) {
                    if (JaTheme.internalKeyboard != null) {
                        JaTheme.internalKeyboard.dispose();
                    }
                    setVisible(false);
                    // The show-more and search-action entries search the current text, the
                    // clear-history entry wipes the stored keywords, and any other entry replaces
                    // the field with the uppercased suggestion and searches it. prevVal is cleared
                    // first so that a later lookup is not skipped.
                    if (stc.equals(JaNewSearch.SHOWMORESTRING) || stc.equals("__SEARCH_ACTION__")) {
                        searchField.setText(searchField.getText());
                        prevVal = "";
                        goSearch("0");
                    } else if (stc.equals(JaNewSearch.CLEAR_HISTORY_STRING)) {
                        Main.clearAutocompleteList();
                    } else {
                        searchField.setText(stc.toUpperCase());
                        prevVal = "";
                        goSearch("0");
                    }

                }
            };
        }
    }

    private void processAutoCompleteNormal(ArrayList<String> raw) {
        // Drops suggestions that arrive after goSearch has started a search.
        if (suppressAutoComplete) {
            return;
        }

        // Caps the popup height at the window height minus the search field height minus 10.
        int maxH = getHeight() - searchField.getHeight() - 10;
        ArrayList<String> items = new ArrayList<String>();
        // Up to 10 stored keywords come first, and each local match after them is lowercased,
        // stripped of ".mpb", passed through Tools.capitalizeString and skipped if an equal string
        // is already listed.
        items.addAll(Main.getAutoCompleteResults(searchField.getText(), 10));
        if (raw != null && raw.size() > 0) {
            for (String vl : raw) {
                if (vl != null && !vl.isEmpty()) {
                    String val = vl.toLowerCase();
                    val = val.replace(".mpb", "");
                    val = Tools.capitalizeString(val);
                    if (!items.contains(val)) {
                        items.add(val);
                    }
                }
            }
        }

        checkAutowordsExistance();

        if (autoWords != null) {
            // Puts the popup one pixel below the search field, left-aligned with it, in screen
            // coordinates.
            autoWords.setLocation(new Point(searchField.getLocationOnScreen().x, (searchField.getLocationOnScreen().y + searchField.getHeight() + 1)));
        }

        // Height is one row of itemHeight + 10 per entry plus one extra row, e.g. itemHeight 30
        // and 5 entries give 5*40+40 = 240, cut to maxH when larger; width is fixed at 240.
        int newH = items.size() * (JaTheme.itemHeight + 10) + JaTheme.itemHeight + 10;
        if (newH > maxH) {
            newH = maxH;
        }
        if (newH != autoWords.getHeight()) {
            autoWords.setSize(240, newH);
        }

        autoWords.loadData(items);
        // An empty list hides the popup instead of showing an empty box; an open on-screen
        // keyboard is raised above the popup.
        autoWords.setVisible(items.size() > 0);
        if (autoWords.isVisible()) {
            if (JaTheme.internalKeyboard != null && JaTheme.internalKeyboard.isVisible()) {
                JaTheme.internalKeyboard.toFront();
            }
        }

        // Returns focus to the field so that typing continues while the popup is open.
        searchField.requestFocusInWindow();
    }

    /**
     * Same steps as the list overload, but the matches come from the network answer.
     */
    private void processAutoCompleteNormal(JSONObject raw) {
        if (suppressAutoComplete) {
            return;
        }

        int maxH = getHeight() - searchField.getHeight() - 10;
        ArrayList<String> items = new ArrayList<String>();
        items.addAll(Main.getAutoCompleteResults(searchField.getText(), 10));
        // Expects a "results" array of objects; each entry without a "name" is skipped.
        if (raw != null && raw.length() > 0 && raw.has("results")) {
            JSONArray results = raw.getJSONArray("results");
            if (results != null && results.length() > 0) {
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jso = results.getJSONObject(i);
                    if (jso != null && jso.has("name")) {
                        String val = jso.getString("name").toLowerCase();
                        val = val.replace(".mpb", "");
                        val = Tools.capitalizeString(val);
                        if (!items.contains(val)) {
                            items.add(val);
                        }
                    }
                }
            }
        }

        checkAutowordsExistance();

        autoWords.setLocation(new Point(searchField.getLocationOnScreen().x, (searchField.getLocationOnScreen().y + searchField.getHeight() + 1)));

        int newH = items.size() * (JaTheme.itemHeight + 10) + JaTheme.itemHeight + 10;
        if (newH > maxH) {
            newH = maxH;
        }
        if (newH != autoWords.getHeight()) {
            autoWords.setSize(240, newH);
        }

        autoWords.loadData(items);
        autoWords.setVisible(items.size() > 0);
        if (autoWords.isVisible()) {
            if (JaTheme.internalKeyboard != null && JaTheme.internalKeyboard.isVisible()) {
                JaTheme.internalKeyboard.toFront();
            }
        }

        searchField.requestFocusInWindow();
    }

    private void goSearch(String genre) {
        // Blocks any suggestion still in flight and cancels the pending lookup before starting the
        // search.
        suppressAutoComplete = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (autoWords != null && autoWords.isVisible()) {
            autoWords.setVisible(false);
        }
        addSpace = true;
        if (JaTheme.internalKeyboard != null) {
            JaTheme.internalKeyboard.dispose();
        }
        // With empty text and genre "0" nothing is requested; only the popup and keyboard are
        // closed and addSpace is armed.
        if (searchField != null && (!searchField.getText().isEmpty() || !genre.equals("0"))) {
            String src = searchField.getText();
            //test for spaces
            if (src.contains("   ")) {
                src = src.replace("   ", " ");
            } else if (src.contains("  ")) {
                src = src.replace("  ", " ");
            }
            // The keyword is stored before the search, online or offline.
            Main.storeAutocompleteKeyword(src);
            if (Main.hasInternetBest("JaSearch - goSearch")) {
                // Online, results arrive later through gotResult; offline, up to 200 local matches
                // are loaded at once.
                Main.requestSearchGoSearch(genre, "0", "0", src, this);
            } else {
                startWorking(Main.musicData.getLocalSearchResults(src, 200, false), 1);
            }

            // Writes the cleaned text back and records it in prevVal, so a lookup for the same
            // text is skipped.
            searchField.setText(src);
            prevVal = src;
        }
    }

    private void clearSearchContent() {
        list.clear();
        // Sets the list again as the viewport view after clearing it.
        holder.setViewportView(list);
    }

    private void loadResults(JSONObject result) {
        clearSearchContent();
        // Only a "results" object holding a "songs" array is loaded; any other shape just leaves
        // the list empty.
        if (result != null && result.length() > 0 && result.has("results") && result.get("results") instanceof JSONObject) {
            JSONArray sngs = result.getJSONObject("results").getJSONArray("songs");
            if (sngs != null && sngs.length() > 0) {
                for (int i = 0; i < sngs.length(); i++) {
                    JSONObject song = sngs.getJSONObject(i);

                    // Only songs with both "id" and "name" are listed. The id becomes the item's
                    // name, and the optional "path" becomes its additional value, which
                    // propertyChange later resolves to a file.
                    if (song != null && song.length() > 0 && song.has("id") && song.has("name")) {
                        JaListItem jli = new JaListItem();
                        jli.setTitle(song.getString("name"));
                        jli.setName(song.get("id").toString());
                        if (song.has("path")) {
                            jli.setAdditionalValue(song.getString("path"));
                        }

                        // Pauses between items, using Tools.Sleep when Main.isAtom is set and
                        // Tools.nanoSleep otherwise.
                        if (Main.isAtom) {
                            Tools.Sleep(10);
                        } else {
                            Tools.nanoSleep(10);
                        }
                        list.addItem(jli);
                    }
                }
            }
        }
    }

    /**
     * Re-enables suggestions, scrolls the results back to the top and loads them; the argument
     * must be a JSONObject or null, and null just clears the list.
     */
    public void startWorking(Object what, int threadNumber) {
        suppressAutoComplete = false;
        holder.getVerticalScrollBar().setValue(0);
        loadResults((JSONObject) what);
    }

    /**
     * Maps the command values of an offline answer: "6835" and "0004" to "offline", "0003" to
     * "onlineGenres", and anything else, or no command, to null.
     */
    private String mustSendResult(JSONObject json) {
        if (json.has("command")) {
            if (json.getString("command").equals("6835") || json.getString("command").equals("0004")) {
                return "offline";
            } else if (json.getString("command").equals("0003")) {
                return "onlineGenres";
            }
        }
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {
            // Popup events only return focus to the search field.
            if (evt.getPropertyName().equals("S11SearchPopup")) {
                searchField.requestFocusInWindow();
            } else if (evt.getPropertyName().equals("RESULTS_LIST") && (Integer) evt.getNewValue() == -4 && evt.getOldValue() instanceof JaListItem) {
                downloadCanceled = false;
                final JaListItem jli = (JaListItem) evt.getOldValue();
                if (jli != null && jli.getAdditionalValue() != null) {
                    try {
                        String pth = jli.getAdditionalValue().toString();
                        // Only paths starting with "../" are handled. The local file is the music
                        // path plus everything after the first eight characters, e.g.
                        // "../12345/song.mpb" gives music path + "/song.mpb".
                        if (pth.indexOf("../") == 0) {
                            String localPth = Main.appConfig.getMusicPath() + pth.substring(8);
                            File tmp = new File(localPth);
                            // A path that resolves outside the music folder ends the handling
                            // without a result.
                            if (!isInsideFolder(Main.appConfig.getMusicPath(), tmp)) {
                                return;
                            }
                            SoundSource ss;
                            if (tmp.exists()) {
                                ss = new SoundSource(tmp, null);
                            } else {
                                // For a missing file, the URL is the path without its leading
                                // "../" appended to the download address, with spaces written as
                                // %20.
                                pth = pth.substring(3, pth.length());
                                pth = "http://www.music-downloads.example/" + pth;
                                pth = pth.replace(" ", "%20");
                                //create the url;
                                ss = new SoundSource(null, new URL(pth));
                            }
                            
                            // A remote source is downloaded on a new thread into the local file;
                            // only after a successful download is the delegate given the local
                            // file and the window closed.
                            if(!ss.isSourceLocal()){                        
                                final URL from = ss.getUrl();
                                    Thread dl = new Thread(){
                                        @Override
                                        public void run() {
                                            if (downloadFile(from, tmp)) {
                                                delegate.OnlineOfflineResultFound(new SoundSource(tmp,null));
                                                closeWindow();
                                            }
                                        }
                                    };
                                    dl.start();                                                            
                            } else {
                                // An existing local file goes straight to the delegate, and the
                                // window closes.
                                if(delegate!=null){
                                    delegate.OnlineOfflineResultFound(ss);
                                    closeWindow();
                                } 
                            }                                                                              
                        }

                    } catch (Exception e) {
                        // Any failure while resolving or starting the download is printed and the
                        // window stays open.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes ".." parts and follows links, then walks up
     * the target's parent chain. For example, base /music with /music/a/b.mpb reaches /music and
     * returns true, while /music/../etc/x becomes /etc/x and returns false. Resolving a path can
     * throw IOException.
     */
    private static boolean isInsideFolder(String base, File target) throws IOException {
        File baseDir = new File(base).getCanonicalFile();
        File current = target.getCanonicalFile().getParentFile();
        while (current != null) {
            if (current.equals(baseDir)) {
                return true;
            }
            current = current.getParentFile();
        }
        return false;
    }

    /**
     * PropertyList answers are ignored; this window only handles JSON answers.
     */
    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(JSONObject result) {
        if (result != null && result.length() > 0) {

            // An answer that NetQueue reports as not online has its "--0000--" key removed and is
            // then classified by mustSendResult; this branch always returns here.
            if (NetQueue.isInternet(result) == false) {
                result.remove("--0000--");
                String resp = mustSendResult(result);
                if (resp != null) {
                    if (resp.equals("offline")) {
                        // For a search or list request made while offline, the current field text
                        // is searched locally, with up to 200 matches.
                        startWorking(Main.musicData.getLocalSearchResults(searchField.getText(), 200, false), 1);
                    } else {
                        // For "onlineGenres", an item is built from the answer's map with this
                        // window as its raiser.
                        NetQueueItem nqi = new NetQueueItem(NetQueueItem.jsonToMap(result));
                        nqi.setRaiser(this);
                    }
                }
                return;
            }

            if (result.has("command")) {
                // Online answers are dispatched by command: "6832" feeds the popup, "6835" loads
                // search results, and "0004" is wrapped first. The command key is removed before
                // each hand-off.
                if (result.getString("command").equals("6832")) {
                    //go autocomplete
                    result.remove("command");
                    processAutoCompleteNormal(result);
                } else if (result.getString("command").equals("6835")) {
                    //go search
                    result.remove("command");
                    startWorking(result, 1);
                } else if (result.getString("command").equals("0004")) {
                    result.remove("command");
                    // Wraps the answer under "results" so that loadResults finds results.songs,
                    // e.g. {"songs":[...]} becomes {"results":{"songs":[...]}}.
                    Map<String, Object> mp = new HashMap<String, Object>();
                    mp.put("results", result);
                    JSONObject jso = new JSONObject(mp);
                    startWorking(jso, 1);
                }
            }
        }
    }

    /**
     * Blocks until the download ends or fails, swapping the search field and list for the progress
     * widgets meanwhile; returns true when the file is complete.
     */
    private boolean downloadFile(URL from, File to) {
        searchField.setVisible(false);
        holder.setVisible(false);

        progress.setVisible(true);
        progressLabel.setVisible(true);
        boolean fileDownloaded = true;
        downloadCanceled = false;
        try {

            HttpURLConnection httpconn = (HttpURLConnection) from.openConnection();
            httpconn.setConnectTimeout(10000);

            // getContentLength gives -1 when the server sends no length or the length does not fit
            // in an int.
            int cl = httpconn.getContentLength();

            boolean filehasMade;
            if (to.exists()) {
                filehasMade = true;
                int flLen = (int) to.length();
                // An existing file whose size equals the announced length is reused without
                // downloading.
                if (flLen == cl) {
                    httpconn.disconnect();
                    return true;
                } else {
                    // An existing file of another size is deleted and recreated empty, with its
                    // parent folder created if needed.
                    to.delete();
                    Tools.tryCreateDir(to.getParentFile().getAbsolutePath(), "Download create new file", true);
                    filehasMade = Tools.createFile(to.getAbsolutePath());
                }
            } else {
                Tools.tryCreateDir(to.getParentFile().getAbsolutePath(), "Download create new file", true);
                filehasMade = Tools.createFile(to.getAbsolutePath());
            }

            if (filehasMade) {
                // The body is read through from.openStream(), a connection separate from httpconn,
                // using 1 MiB buffers.
                BufferedInputStream in = new BufferedInputStream(from.openStream());
                FileOutputStream fos = new FileOutputStream(to, false);
                BufferedOutputStream bout = new BufferedOutputStream(fos, 1024 * 1024);

                byte[] data = new byte[1024 * 1024];
                int count;
                int pozz = 0;

                String title = to.getName().toUpperCase();
                // The label shows the file name in upper case with its last four characters cut
                // when it contains ".MPB", e.g. "song.mpb" shows as "SONG".
                if (title.contains(".MPB")) {
                    title = title.substring(0, title.length() - 4);
                }
                progressLabel.setText(Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".");

                // Reading stops at end of stream or once a cancel is seen after the current
                // buffer; the bar shows pozz as a share of cl and stays at 0 when the length is
                // unknown.
                while ((count = in.read(data, 0, 1024 * 1024)) != -1 && downloadCanceled == false) {
                    pozz += count;
                    bout.write(data, 0, count);
                    if (cl != -1 && cl != 0) {
                        progress.setValue(Tools.computePercentIn64(pozz, cl));
                    } else {
                        progress.setValue(0);
                    }
                    Tools.nanoSleep(10);
                }
                in.close();
                httpconn.disconnect();
                bout.close();
                // a canceled download leaves an incomplete file behind
                if (downloadCanceled) {
                    // Partial data from a cancelled download is removed, and the method reports
                    // failure.
                    to.delete();
                    fileDownloaded = false;
                }
            } else {
                // If the file cannot be created, the failure is logged and a notification is
                // raised, and false is returned.
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "Could not create file: " + to.getAbsolutePath(), 0);
                fileDownloaded = false;
                Main.addAppNotification(-2, "", false);
                to.delete();
            }
        } catch (Exception e) {
            // Any exception while connecting, reading or writing deletes the target file and
            // reports failure.
            to.delete();
            fileDownloaded = false;
            if (e instanceof FileNotFoundException) {
            }
        }
        // Restores the search field and list and hides the progress widgets before returning the
        // result.
        searchField.setVisible(true);
        holder.setVisible(true);

        progress.setVisible(false);
        progressLabel.setVisible(false);
        return fileDownloaded;
    }

}
