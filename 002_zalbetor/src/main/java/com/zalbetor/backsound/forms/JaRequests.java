/*
 * Shows the pending song requests held by Main.requester in an always-on-top window. The operator
 * handles them one at a time through list clicks, or all at once through the bulk actions.
 * fillUpData turns request JSON objects into list items. propertyChange reacts to clicks on single
 * items, while addAllRequests and removeAllRequests walk the whole list. Each path reports the
 * outcome through Main.setRequesterRequestStatus, drops the request from Main.requester, and tells
 * Main.remote when one exists. The AUTO button flips the saved auto-accept setting and restarts
 * the requester when it is switched on.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Registers itself as listener on its own list, so clicks on list items come back through
 * propertyChange.
 */
public class JaRequests extends JaAdvancedWindow implements PropertyChangeListener {

    /**
     * Each item carries the request id as its name and the original JSON object as its additional
     * value; propertyChange and the bulk actions read both back.
     */
    private JaList list;
    private JScrollPane holder;
    /**
     * Kept so that setAutoButtonState can bring the AUTO toggle in line when the setting changes
     * elsewhere.
     */
    private JButton autoButton;

    public JaRequests() {
        // The Point given here is replaced in createContent by a position derived from the main
        // form.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[468]), Main.jaMainForm, new Point(100, 100), new Dimension(400, 300));
        setAlwaysOnTop(true);
        createContent();
    }

    private void createContent() {
        // Lines up this 400-wide window's right edge with the main form's right edge and puts its
        // top 400 px above the main form's bottom; a main form at (100, 50) sized 800x600 gives
        // (500, 250).
        int x = (Main.jaMainForm.getLocationOnScreen().x + Main.jaMainForm.getWidth()) - 400;
        int y = (Main.jaMainForm.getLocationOnScreen().y + Main.jaMainForm.getHeight()) - 400;
        setLocation(x, y);
        list = new JaList();
        list.setButtonsType(3);
        list.setName("REQUESTER_LIST");
        // propertyChange only acts on events whose property name equals this list name, so the two
        // strings must stay in step.
        list.addPropertyChangeListener(this);

        JPanel panel = new JPanel();
        JaTheme.setPanelUI(panel);
        // Indexes 0 and 1 are square icon buttons for add-all and delete-all, and index 2 is a
        // double-width AUTO toggle; the layout below refers to them by index.
        final JButton[] buttons = new JButton[3];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JButton();
            if (i < 2) {
                buttons[i].setSize(JaTheme.itemHeight, JaTheme.itemHeight);
                buttons[i].setPreferredSize(buttons[i].getSize());
            } else {
                buttons[i].setSize(JaTheme.itemHeight * 2, JaTheme.itemHeight);
                buttons[i].setPreferredSize(buttons[i].getSize());
            }
            JaTheme.setButtonUI(buttons[i]);
        }
        buttons[0].setIcon(JaTheme.ADD_ALL_ICON);
        buttons[1].setIcon(JaTheme.DELETE_ALL_ICON);
        buttons[2].setText("AUTO");
        // The toggle starts from the saved configuration, not from the requester's current state.
        buttons[2].setSelected(Main.appConfig.isAutoAcceptRequests());
        
        autoButton=buttons[2];

        buttons[2].setRolloverEnabled(false);

        buttons[0].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addAllRequests();
            }
        });

        buttons[1].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeAllRequests();
            }
        });
        
        buttons[2].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Flips the setting and saves it to the property file at once, so the new value
                // outlasts a restart.
                Main.appConfig.setAutoAcceptRequests(!Main.appConfig.isAutoAcceptRequests());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                Object sender =e.getSource();
                if(sender instanceof JButton){
                    ((JButton)sender).setSelected(Main.appConfig.isAutoAcceptRequests());
                    if(Main.appConfig.isAutoAcceptRequests()){
                        // The count is read before any requester is created, so it shows "0" when
                        // none exists yet.
                        Main.jaMainForm.setRequesterStatus(Main.requester != null ? Integer.toString(Main.requester.collectRequests().size()) : "0", Main.isRequesterModuleOn());
                        if (Main.requester == null) {
                            Main.requester = new Requester();
                        } else {
                            // An existing requester is stopped and given 200 ms before Start is
                            // called again on the same instance.
                            Main.requester.Stop();
                            Tools.Sleep(200L);
                        }
                        Main.requester.Start();
                    }
                }
                // The remote side is told the requester status after every toggle, whether the
                // setting went on or off.
                if(Main.remote!=null){
                    Main.remote.sendRequesterStatus();
                }
            }
        });

        // Only vertical scrolling is allowed; the custom bar's width follows JaTheme.itemHeight.
        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        holder.setVerticalScrollBar(sb2);

        holder.setOpaque(false);
        // Both the scroll pane and its viewport are made non-opaque, so the themed panel behind
        // them shows through.
        holder.getViewport().setOpaque(false);
        holder.setViewportView(list);

        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(holder)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttons[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttons[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttons[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(5, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(holder, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(buttons[0], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttons[1], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(buttons[2], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap()));
        getContainer().setViewportView(panel);
        // The two bulk buttons are laid out but hidden, leaving only AUTO reachable; their
        // listeners to addAllRequests and removeAllRequests stay attached.
        buttons[0].setVisible(false);
        buttons[1].setVisible(false);
        // Current requests are loaded only when a requester exists; otherwise the list starts
        // empty.
        if (Main.requester != null) {
            fillUpData(Main.requester.collectRequests());
        }
        setVisible(true);
    }
    
    /**
     * Does nothing while the button has not been created.
     */
    public void setAutoButtonState(boolean auto){
        if(autoButton!=null){
            autoButton.setSelected(auto);
        }
    }

    /**
     * Rebuilds the list from scratch. Each JSON object becomes an item named by its id, titled
     * from its song, and carrying the whole object for later use. For example, a song of
     * "MY_TUNE.MPB" becomes "my_tune.mpb", then "my_tune", and is then passed through
     * Tools.capitalizeString. Objects with an empty song are skipped, and a null argument simply
     * leaves the list empty.
     */
    public void fillUpData(ArrayList<JSONObject> dta) {
        list.clear();
        if (dta != null) {
            for (JSONObject key : dta) {
                JaListItem jli = new JaListItem();
                jli.setName(key.get("id").toString());
                String val = key.getString("song");
                if (val != null && !val.isEmpty()) {
                    val = val.toLowerCase();
                    // Lowercasing first lets the replace catch the extension whatever its letter
                    // case.
                    val = val.replace(".mpb", "");
                    val = Tools.capitalizeString(val);
                    jli.setTitle(val);
                    jli.setAdditionalValue(key);
                    list.addItem(jli);
                }
            }
        }
        // Hides the window when no item is left to show.
        if (list.getItemsSize() < 1) {
            setVisible(false);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The old value carries the clicked item and the new value an Integer click code; only the
        // codes -4 and -3 are acted on, and any other code is ignored.
        if (evt != null && evt.getPropertyName().equals("REQUESTER_LIST") && evt.getOldValue() instanceof JaListItem) {
            JaListItem jli = (JaListItem) evt.getOldValue();
            int clicks = (Integer) evt.getNewValue();
            // The -4 path sets status "1" and then queues the song for its room. A local file
            // found by Main.musicData goes straight to Requester.addSongToPQ; otherwise
            // Requester.downloadSong fetches it by name.
            if (clicks == -4) {
                if (jli.getName() != null && !jli.getName().isEmpty()) {
                    Main.setRequesterRequestStatus("1", jli.getName(), null);
                }
                if (jli.getAdditionalValue() != null) {
                    JSONObject jso = (JSONObject) jli.getAdditionalValue();
                    String song = jso.getString("song");
                    int roomID;
                    try {
                        // Reading through toString accepts both numeric and string JSON values;
                        // anything that cannot be read or parsed falls back to room -1.
                        roomID = Integer.parseInt(jso.get("room_id").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        roomID = -1;
                    }
                    if (song != null && !song.isEmpty()) {
                        // The lookup uses the unstripped JSON song, adding the .mpb extension only
                        // when it is absent.
                        if (!song.toLowerCase().contains(".mpb")) {
                            song = song + ".mpb";
                        }
                        File fl = Main.musicData.getSong(song);
                        if (fl != null) { // The song exists
                            Requester.addSongToPQ(roomID, fl);
                        } else {
                            Requester.downloadSong(song, roomID);
                        }
                    }
                }
                // For both click codes the request is removed from the list, the requester and the
                // remote side, keyed by the item name, which holds the request id.
                list.removeItem(jli);
                if (Main.requester != null) {
                    Main.requester.removeRequestById(jli.getName());
                }
                if (Main.remote != null) {
                    Main.remote.sendRequestResolved(jli.getName(), "1");
                }
            } else if (clicks == -3) {
                if (jli.getName() != null && !jli.getName().isEmpty()) {
                    Main.setRequesterRequestStatus("2", jli.getName(), null);
                }
                list.removeItem(jli);
                if (Main.requester != null) {
                    Main.requester.removeRequestById(jli.getName());
                }
                if (Main.remote != null) {
                    Main.remote.sendRequestResolved(jli.getName(), "2");
                }
            }
        }
    }

    /**
     * Handles every listed item like the -4 click path, pausing 50 ms between items. It then
     * empties the requester's collection and the list in one go instead of removing ids one by
     * one, and resets the main form's counter to "0". Remote notifications are sent only after the
     * loop, for ids that were non-empty; an item with an empty name still has its song handled but
     * is not reported.
     */
    private void addAllRequests() {
        ArrayList<String> resolvedIds = new ArrayList<String>();
        for (int i = 0; i < list.getItemsSize(); i++) {
            String val = list.getItemAt(i).getName();
            if (val != null && !val.isEmpty()) {
                Main.setRequesterRequestStatus("1", val, null);
                resolvedIds.add(val);
            }
            if (list.getItemAt(i).getAdditionalValue() != null) {
                JSONObject jso = (JSONObject) list.getItemAt(i).getAdditionalValue();
                String song = jso.getString("song");
                int roomID;
                try {
                    // A room_id that cannot be read as a string or parsed as a number leaves room
                    // -1.
                    roomID = Integer.parseInt(jso.getString("room_id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    roomID = -1;
                }
                if (song != null && !song.isEmpty()) {
                    if (!song.toLowerCase().contains(".mpb")) {
                        song = song + ".mpb";
                    }
                    File fl = Main.musicData.getSong(song);
                    if (fl != null) { // The song exists
                        Requester.addSongToPQ(roomID, fl);
                    } else {
                        Requester.downloadSong(song, roomID);
                    }
                }
            }
            Tools.Sleep(50L);
        }
        if (Main.requester != null) {
            Main.requester.collectRequests().clear();
        }
        list.clear();
        if (Main.jaMainForm != null) {
            Main.jaMainForm.setRequesterStatus("0", Main.isRequesterModuleOn());
        }
        if (Main.remote != null) {
            for (String id : resolvedIds) {
                Main.remote.sendRequestResolved(id, "1");
            }
        }
    }

    /**
     * Follows the same steps as addAllRequests with status "2" and no song handling, and it also
     * hides the window once the list is empty.
     */
    private void removeAllRequests() {
        ArrayList<String> resolvedIds = new ArrayList<String>();
        for (int i = 0; i < list.getItemsSize(); i++) {
            String val = list.getItemAt(i).getName();
            if (val != null && !val.isEmpty()) {
                Main.setRequesterRequestStatus("2", val, null);
                resolvedIds.add(val);
            }
            Tools.Sleep(50L);
        }
        if (Main.requester != null) {
            Main.requester.collectRequests().clear();
        }
        list.clear();
        if (Main.jaMainForm != null) {
            Main.jaMainForm.setRequesterStatus("0", Main.isRequesterModuleOn());
        }
        setVisible(false);
        if (Main.remote != null) {
            for (String id : resolvedIds) {
                Main.remote.sendRequestResolved(id, "2");
            }
        }
    }
}
