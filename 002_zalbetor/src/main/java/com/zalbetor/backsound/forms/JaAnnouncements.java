/*
 * Edits scheduled announcements in a window: a list of announcements on the left, and on the right
 * the selected announcement's room, sound file and weekly play times. Clicking the announcement
 * list sets selectedAnnouncement, and every side-panel action reads it. refreshAnnouncements
 * always ends by clearing the side panel, so code that needs the selection back re-selects the
 * matching row and then calls activateAnnouncement. Edits change the announcement objects held in
 * Main.appConfig and are written to Main.NEW_PROPERTY_FILE. Sound files come either from the song
 * searcher callback or from an MP3 import that is encoded on a worker thread and attached back on
 * the Swing event thread.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Codec;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaOnlineOfflineSongSearcher;
import com.zalbetor.backsound.components.uis.JaOnlineOfflineSongSearcherDelegate;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.scheduler.JaAnnouncementEventObject;
import com.zalbetor.backsound.scheduler.JaAnnouncementObject;
import com.zalbetor.backsound.scheduler.JaIntervalObject;
import com.zalbetor.backsound.scheduler.JaScheduleIntervalChooser;
import com.zalbetor.backsound.utils.Tools;
import com.zalbetor.mp3.ID3Convertor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Listens to property changes from both lists and receives the song searcher's result through the
 * delegate callback.
 */
public class JaAnnouncements extends JaAdvancedWindow implements PropertyChangeListener, JaOnlineOfflineSongSearcherDelegate {

    /**
     * Room names in the order of Main.jaRoomInstances; activateAnnouncement uses an announcement's
     * room id directly as an index here, so ids must lie in 0..size-1. The length is fixed when
     * the class loads and the slots are filled in createContent.
     */
    private static final String[] ROOMS = new String[Main.jaRoomInstances.size()];
    /**
     * One slot per ANNOUNCEMENT_TYPE constant except the first, e.g. four constants give three
     * names.
     */
    private static final String[] TYPES = new String[AppConfig.ANNOUNCEMENT_TYPE.values().length - 1];

    private JaDropDownButton roomSelector;
    private JScrollPane alistHolder;
    private JScrollPane eventHolder;
    private JaList annList;
    private JaList eventsList;
    private JButton setSSBtn;
    private JButton activateBtn;

    /**
     * The announcement the side panel edits, or null when none is selected; with null the
     * add-event and set-sound buttons do nothing and the import button shows a message.
     */
    public JaAnnouncementObject selectedAnnouncement;

    /**
     * At most one searcher is kept; opening a new one disposes the previous one first.
     */
    private JaOnlineOfflineSongSearcher songSearcher;

    /**
     * At most one interval chooser is kept; a new one closes the previous dialog first.
     */
    private JaScheduleIntervalChooser intervalDialog;


    public JaAnnouncements() {
        // Window titled from the phrase table, owned by the main form, placed at 100,100 and sized
        // 820x640.
        super(Translator.TranslateString(PhrasesConstants.PHRASES[518]), Main.jaMainForm, new Point(100, 100), new Dimension(820, 640));

        // Kept on top; the file chooser and the web-page button drop this temporarily so their
        // windows are not hidden behind it.
        this.setAlwaysOnTop(true);

        this.createContent();

        // createContent has already run refreshAnnouncements, which clears the side panel, so the
        // window opens with nothing selected.
        this.selectedAnnouncement = null;
    }

    private void createContent() {
        // Starts at 1 to skip the first constant, shifting each name down one slot into TYPES.
        for (int i = 1; i < AppConfig.ANNOUNCEMENT_TYPE.values().length ; i++) {
            this.TYPES[i - 1] = AppConfig.ANNOUNCEMENT_TYPE.values()[i].name();
        }

        JPanel mainPane = new JPanel();
        JPanel sidePanel = new JPanel();

        JaTheme.setPanelUI(mainPane);
        JaTheme.setPanelUI(sidePanel);

        // ROOMS keeps the index order of Main.jaRoomInstances, which is what lets a room id double
        // as an index.
        for (int i = 0; i < Main.jaRoomInstances.size(); i++)
            this.ROOMS[i] = Main.jaRoomInstances.get(i).getRoomName();
        this.roomSelector = new JaDropDownButton(this.ROOMS);
        this.alistHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.alistHolder.setBorder(null);
        this.alistHolder.setOpaque(false);
        this.alistHolder.getViewport().setOpaque(false);
        JScrollBar alistScrollBar = new JScrollBar(JScrollBar.VERTICAL);
        alistScrollBar.setSize(JaTheme.itemHeight, 100);
        alistScrollBar.setPreferredSize(alistScrollBar.getSize());
        alistScrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        alistScrollBar.setOpaque(false);
        alistScrollBar.setBorder(null);
        this.alistHolder.setVerticalScrollBar(alistScrollBar);
        this.eventHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.eventHolder.setBorder(null);
        this.eventHolder.setOpaque(false);
        this.eventHolder.getViewport().setOpaque(false);
        JScrollBar eventScrollBar = new JScrollBar(JScrollBar.VERTICAL);
        eventScrollBar.setSize(JaTheme.itemHeight, 100);
        eventScrollBar.setPreferredSize(eventScrollBar.getSize());
        eventScrollBar.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        eventScrollBar.setOpaque(false);
        eventScrollBar.setBorder(null);
        this.eventHolder.setVerticalScrollBar(eventScrollBar);
        this.setSSBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[209]));
        JaTheme.setButtonUI(this.setSSBtn);
        JButton addAnn2 = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[554]));
        JaTheme.setButtonUI(addAnn2);
        // Appends a default event to the selected announcement, saves the config and redraws the
        // event list; does nothing when no announcement is selected.
        addAnn2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (selectedAnnouncement != null) {
                    JaAnnouncementEventObject ae = new JaAnnouncementEventObject();
                    selectedAnnouncement.getEvents().add(ae);

                    storeSelectedAnnouncement();

                    refreshEvents();
                }
            }
        });
        this.setSSBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getSoundSourceForSelectedAnnouncement();
            }
        });
        JButton importMp3Btn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[596]));
        JaTheme.setButtonUI(importMp3Btn);
        importMp3Btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importMP3ForAnnouncement();
            }
        });
        JButton ttsBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[600]));
        JaTheme.setButtonUI(ttsBtn);
        // Opens an external text-to-speech web page in the browser after dropping always-on-top so
        // the browser can come to the front.
        ttsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setAlwaysOnTop(false);
                Tools.openURL("https://ttsmaker.com/nl");
            }
        });
        JButton addAnn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[551]));
        JaTheme.setButtonUI(addAnn);
        // New announcements get the current room and go to the end of the config list.
        // refreshAnnouncements rebuilds the rows in that order, so the last row is the new one.
        // Selecting it and setting selectedAnnouncement before activateAnnouncement fills the side
        // panel. This click does not write the file itself.
        addAnn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JaAnnouncementObject a = new JaAnnouncementObject();
                a.setRoomdId(Main.currentRoomId);
                Main.appConfig.getAnnouncements().add(a);

                refreshAnnouncements();
                annList.getItemAt(annList.getItemsSize() - 1).setSelected(true);
                selectedAnnouncement = a;
                activateAnnouncement();
            }
        });
        // The button label starts out matching the stored on/off flag.
        String status;
        if (Main.appConfig.isAnnouncementsOn())
            status = Translator.TranslateString(PhrasesConstants.PHRASES[555]);
        else
            status = Translator.TranslateString(PhrasesConstants.PHRASES[556]);
        this.activateBtn = new JButton(status);
        JaTheme.setButtonUI(this.activateBtn);
        this.activateBtn.setSelected(Main.appConfig.isAnnouncementsOn());
        // Flips the global announcements flag, saves the config, then updates the label and
        // selected state so the button keeps showing the current state.
        this.activateBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Main.appConfig.isAnnouncementsOn())
                    Main.appConfig.setAnnouncementsOn(false);
                else
                    Main.appConfig.setAnnouncementsOn(true);

                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                activateBtn.setText((Main.appConfig.isAnnouncementsOn() ? Translator.TranslateString(PhrasesConstants.PHRASES[555]) : Translator.TranslateString(PhrasesConstants.PHRASES[556])));
                activateBtn.setSelected(Main.appConfig.isAnnouncementsOn());
            }
        });

        // Side panel is a vertical stack: room, sound, import and web buttons at item height, the
        // event list taking the remaining height (preferred 340), and the add-event button at the
        // bottom.
        GroupLayout sidePanelLayout = new GroupLayout(sidePanel);
        sidePanel.setLayout(sidePanelLayout);
        sidePanelLayout.setHorizontalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sidePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(this.roomSelector, 0, 0, Short.MAX_VALUE)
                                        .addComponent(this.setSSBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(importMp3Btn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(ttsBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(this.eventHolder)
                                        .addGroup(sidePanelLayout.createSequentialGroup()
                                                .addComponent(addAnn2, GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        sidePanelLayout.setVerticalGroup(
                sidePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sidePanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(this.roomSelector, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(this.setSSBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(importMp3Btn, javax.swing.GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ttsBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(eventHolder, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(addAnn2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // Main layout puts the 450-wide announcement list above the add and activate buttons on
        // the left, with the side panel stretching over the rest of the width and the full height.
        GroupLayout layout = new GroupLayout(mainPane);
        mainPane.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(alistHolder, GroupLayout.PREFERRED_SIZE, 450, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(addAnn, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(activateBtn, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addComponent(sidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(alistHolder)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(addAnn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(activateBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
                .addComponent(sidePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        this.getContainer().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.getContainer().setViewportView(mainPane);


        //lists start

        annList = new JaList();
        annList.setButtonsType(2);
        // propertyChange tells the two lists apart by comparing event property names with these
        // same strings, so they must stay in step.
        annList.setName("ANN_LIST");
        annList.addPropertyChangeListener(this);
        this.alistHolder.setViewportView(annList);

        eventsList = new JaList();
        eventsList.setButtonsType(2);
        eventsList.setName("EVENT_LIST");
        eventsList.addPropertyChangeListener(this);
        this.eventHolder.setViewportView(eventsList);

        //lists end

        this.refreshAnnouncements();

        // The window is shown from the constructor, so creating the object is enough to open it.
        this.setVisible(true);

        Main.jaMainForm.showHideSidePanel();
    }

    /**
     * Replaces any open searcher with a fresh one that reports back through
     * OnlineOfflineResultFound; without a selection nothing opens.
     */
    private void getSoundSourceForSelectedAnnouncement() {
        if (selectedAnnouncement != null) {
            if (songSearcher != null) {
                songSearcher.dispose();
                songSearcher = null;
            }
            songSearcher = new JaOnlineOfflineSongSearcher(this);
        }
    }

    /**
     * Finds the config entry with the same id as selectedAnnouncement, puts selectedAnnouncement
     * in its slot and saves the whole config. Only the first match is used, and if no id matches
     * nothing is written.
     */
    public void storeSelectedAnnouncement() {
        if (selectedAnnouncement != null) {
            // store ann
            for (int i = 0; i < Main.appConfig.getAnnouncements().size(); i++) {
                if (Main.appConfig.getAnnouncements().get(i).getId() == selectedAnnouncement.getId()) {
                    Main.appConfig.getAnnouncements().set(i, selectedAnnouncement);
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                    return;
                }
            }
        }
    }

    /**
     * Returns the side panel to its empty state: room "-", the default sound label, an empty
     * component name where the sound path is otherwise kept, and no events.
     */
    private void clearSide() {
        this.roomSelector.setText("-");
        this.setSSBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[209]));
        this.setSSBtn.setName("");
        this.eventsList.clear();
        this.eventHolder.setViewportView(this.eventsList);
    }

    /**
     * Rebuilds the event rows from the selected announcement, each row carrying its event object
     * as the additional value; with no selection the list stays empty.
     */
    public void refreshEvents() {
        this.eventsList.clear();

        if (selectedAnnouncement != null) {
            // Rows follow the order AppConfig.getSortedAnnouncementEvents returns.
            for (JaAnnouncementEventObject ae : AppConfig.getSortedAnnouncementEvents(selectedAnnouncement)){
                JaListItem jli = new JaListItem(ae.asTitle());
                jli.setAdditionalValue(ae);

                this.eventsList.addItem(jli);
            }
        }

        this.eventHolder.setViewportView(this.eventsList);
    }

    /**
     * Rebuilds one row per config announcement in list order, each carrying its object, then
     * clears the side panel.
     */
    private void refreshAnnouncements() {
        this.annList.clear();

        for (JaAnnouncementObject a : Main.appConfig.getAnnouncements()) {
            JaListItem jli = new JaListItem(a.asTitle());
            jli.setAdditionalValue(a);

            this.annList.addItem(jli);
        }

        this.alistHolder.setViewportView(this.annList);

        this.clearSide();
    }

    /**
     * Requires a non-null selectedAnnouncement. A sound source with a file shows the upper-cased
     * file name on the button and stores the absolute path in the button's name; otherwise a
     * placeholder phrase and an empty name are set. The events are reloaded afterwards.
     */
    private void activateAnnouncement() {
        this.roomSelector.setText(ROOMS[selectedAnnouncement.getRoomdId()]);
        if (selectedAnnouncement.getSoundSource() != null && selectedAnnouncement.getSoundSource().asFile() != null) {
            this.setSSBtn.setText(selectedAnnouncement.getSoundSource().asFile().getName().toUpperCase());
            this.setSSBtn.setName(selectedAnnouncement.getSoundSource().asFile().getAbsolutePath());
        }
        else {
            this.setSSBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[557]));
            this.setSSBtn.setName("");
        }

        this.refreshEvents();
    }

    /**
     * Writes ae into the events slot whose index matches the first selected row of eventsList,
     * then redraws; if no row is selected only the redraw happens.
     */
    public void updateEvent(JaAnnouncementEventObject ae) {
        for (int i = 0; i < this.eventsList.getItemsSize(); i++)
            if (this.eventsList.getItemAt(i).isSelected()) {
                this.selectedAnnouncement.getEvents().set(i, ae);

                break;
            }

        this.refreshEvents();
    }

    /**
     * Handles clicks from both lists. The old value carries the clicked row and the new value an
     * int click code; a null event is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null)
            return;

        if (evt.getPropertyName().equals("ANN_LIST")) {
            // Events without a row carry nothing to act on and are skipped.
            if (evt.getOldValue() != null) {
                JaListItem jli = (JaListItem) evt.getOldValue();
                int clicks = (int) evt.getNewValue();

                // -3: delete button pressed
                if (clicks == -3) {
                    // Delete removes the row's announcement from the config by equality, saves,
                    // drops the row and clears the selection.
                    this.selectedAnnouncement = (JaAnnouncementObject) jli.getAdditionalValue();
                    Main.appConfig.getAnnouncements().remove(this.selectedAnnouncement);
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                    this.annList.removeItem(jli);
                    this.selectedAnnouncement = null;
                }
                else {
                    // For other clicks, a row that ends up selected becomes the only selection and
                    // its announcement fills the side panel; a row that ends up unselected empties
                    // the side panel.
                    if (jli.isSelected()) {
                        this.annList.clearSelection();

                        jli.setSelected(true);

                        this.selectedAnnouncement = (JaAnnouncementObject) jli.getAdditionalValue();

                        if (this.selectedAnnouncement != null)
                            this.activateAnnouncement();
                    }
                    else {
                        this.selectedAnnouncement = null;
                        this.clearSide();
                    }
                }
            }
        }
        else if (evt.getPropertyName().equals("EVENT_LIST")) {
            if (evt.getOldValue() != null) {
                JaListItem jli = (JaListItem) evt.getOldValue();
                int clicks = (int) evt.getNewValue();

                // Each event row's additional value is its event object, as set in refreshEvents.
                JaAnnouncementEventObject ae = (JaAnnouncementEventObject) jli.getAdditionalValue();

                if (ae != null && this.selectedAnnouncement != null) {
                    // Delete matches events by day of week and start time, not by identity, so
                    // every event in that slot goes. After each removal the config is saved, the
                    // list redrawn and the loop restarted from index 0 (i = -1 then i++), because
                    // removal shifts later elements. Example: [Mon 3600, Tue 0, Mon 3600] minus
                    // Mon 3600 removes index 0, restarts, then removes the match now at index 1,
                    // leaving [Tue 0].
                    if (clicks == -3) {
                        for (int i = 0; i < selectedAnnouncement.getEvents().size(); i++)
                            if (selectedAnnouncement.getEvents().get(i).getDayOfWeek() == ae.getDayOfWeek() && selectedAnnouncement.getEvents().get(i).getStartTimeInSeconds() == ae.getStartTimeInSeconds()) {
                                selectedAnnouncement.getEvents().remove(selectedAnnouncement.getEvents().get(i));
                                selectedAnnouncement.getEvents().trimToSize();

                                this.storeSelectedAnnouncement();

                                this.refreshEvents();

                                //restart loop
                                i = -1;
                            }
                    }
                    else {
                        // Any other click opens the interval chooser seeded from the clicked
                        // event; a null result leaves everything unchanged.
                        if (intervalDialog != null) {
                            intervalDialog.closeDialog();
                            intervalDialog = null;
                        }
                        intervalDialog = new JaScheduleIntervalChooser(JaIntervalObject.importIntervalFromAnnouncementEvent(ae), true);
                        JaIntervalObject jio =  intervalDialog.showDialog();
                        if (jio != null) {
                            // The clicked event takes the first chosen day and each further day
                            // becomes a new event at the same start time. Example: Mon, Wed and
                            // Fri at one start time set the clicked event to Mon and add Wed and
                            // Fri unless those slots already exist.
                            ArrayList<Integer> dows = JaIntervalObject.convertDowsToActualDoWIds(jio);
                            if (dows.size() > 0) {
                                //always put the first one on the selected event of the list
                                ae.setDayOfWeek(dows.get(0));
                                ae.setStartTimeInSeconds(jio.getStartTime());
                                // updateEvent writes the edited event into the selected row's slot
                                // only when containsAnnouncementEvent reports it absent.
                                if (!this.selectedAnnouncement.containsAnnouncementEvent(ae))
                                    this.updateEvent(ae);
                                //the rest of them will be added
                                if (dows.size() > 1) {
                                    // Extra days start at index 1 because index 0 went to the
                                    // clicked event.
                                    for (int i = 1; i < dows.size(); i++) {
                                        JaAnnouncementEventObject je = new JaAnnouncementEventObject(jio.getStartTime(), dows.get(i));
                                        if (!this.selectedAnnouncement.containsAnnouncementEvent(je))
                                            this.selectedAnnouncement.getEvents().add(je);
                                    }
                                }
                                // Duplicates are dropped before the redraw, and a timed warning
                                // appears when the schedule overlaps another announcement.
                                this.selectedAnnouncement.removeDuplicates();
                                this.refreshEvents();
                                if (Main.appConfig.announcementInterferesWithOthers(selectedAnnouncement))
                                    JaMessage.showMessageTimed(this, 2, Translator.TranslateString(PhrasesConstants.PHRASES[547]), 3);
                            }
                            // Saved whenever the chooser returned a result, even if no days were
                            // chosen.
                            this.storeSelectedAnnouncement();
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a selection shows a message; otherwise lets the user pick an MP3, encodes it on a
     * worker thread into the announcements folder and attaches the result to the announcement
     * selected at pick time.
     */
    private void importMP3ForAnnouncement() {
        if (this.selectedAnnouncement == null)
            JaMessage.showMessageTimed(this, 2, Translator.TranslateString(PhrasesConstants.PHRASES[250]), 3);
        else {
            // Dropped so the chooser is not hidden; restored once the chooser closes, whether or
            // not a file was picked.
            this.setAlwaysOnTop(false);
            JFileChooser chooser = new JFileChooser();
            // Starts in the working directory and offers only .mp3 files.
            chooser.setCurrentDirectory(new File("."));
            chooser.setDialogTitle(Translator.TranslateString(PhrasesConstants.PHRASES[597]));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setFileFilter(new FileNameExtensionFilter("MP3 files", "mp3"));
            chooser.setAcceptAllFileFilterUsed(false);

            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                final File mp3File = chooser.getSelectedFile();
                // Captured now because the selection can change while the worker runs; the
                // event-thread update compares against this object.
                final JaAnnouncementObject target = this.selectedAnnouncement;
                // The extension is checked again, case-insensitively, on the returned file, along
                // with its existence.
                if (mp3File != null && mp3File.exists() && mp3File.getName().toUpperCase().endsWith(".MP3")) {
                    // Encoding runs off the event thread so the window stays responsive; all list
                    // and button updates are posted back with invokeLater.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                //create folder
                                File destDir = new File(Main.MUSIC_FOLDER + File.separator + "Announcements");
                                Tools.tryCreateDir(destDir.getAbsolutePath(), "importMP3ForAnnouncement", true);

                                //convert mp3 tags
                                ID3Convertor.convertMP3Tags(mp3File);

                                // get mp3 tags
                                String fileName;
                                // With author and title tags the name is built from both, e.g.
                                // "Staff" and "Closing" give "STAFF - CLOSING.MPB".
                                Map mTags = Tools.getDeepMP3Tags(mp3File);
                                if (mTags != null && mTags.containsKey("author") && mTags.containsKey("title")) {
                                    fileName = mTags.get("author").toString().toUpperCase() + " - " + mTags.get("title").toString().toUpperCase() + ".MPB";
                                }
                                else {
                                    // take just the filename from mp3 name and add it to the created folder
                                    String baseName = mp3File.getName().toUpperCase().replace(".MP3", "");
                                    // Without both tags the upper-cased file name is used with
                                    // every ".MP3" removed, e.g. "promo.mp3" gives "ANNOUNCEMENT -
                                    // PROMO.MPB".
                                    fileName = "ANNOUNCEMENT - " + baseName + ".MPB";
                                }
                                final File mpbFile = new File(destDir.getAbsolutePath() + File.separator + fileName);

                                // the target file has to stay inside the announcements folder
                                String destPath = destDir.getCanonicalPath();
                                if (!destPath.endsWith(File.separator))
                                    destPath = destPath + File.separator;
                                if (!mpbFile.getCanonicalPath().startsWith(destPath))
                                    throw new IOException("Invalid announcement file name: " + fileName);

                                // The working notification posted here is cleared with code -2 on
                                // both the success path and the catch path.
                                Main.addAppNotification(0, Translator.TranslateString(PhrasesConstants.PHRASES[596]), true);

                                // create target file
                                if (!mpbFile.exists())
                                    mpbFile.createNewFile();

                                // encode song
                                Codec.EncodeBuffed(mp3File, mpbFile.getAbsolutePath(), 5, 1);

                                // cache it
                                Main.addSongToCache(mpbFile);

                                // remove working notification
                                Main.addAppNotification(-2, "", true);

                                // make this file as ann file
                                if (target != null) {
                                    // Config changes are made on the event thread. The target is
                                    // skipped if it was deleted meanwhile; otherwise it gets a
                                    // sound source if it lacks one, takes the new file and the
                                    // config is saved.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!Main.appConfig.getAnnouncements().contains(target))
                                                return;
                                            if (target.getSoundSource() == null)
                                                target.setSoundSource(new SoundSource(null, null));
                                            target.getSoundSource().setFile(mpbFile);
                                            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                                            // The side panel is updated only if the target is
                                            // still selected. Because refreshAnnouncements clears
                                            // the panel, the row with the target's id is
                                            // re-selected before activateAnnouncement.
                                            if (selectedAnnouncement != target)
                                                return;

                                            setSSBtn.setText(mpbFile.getName().toUpperCase());
                                            setSSBtn.setName(mpbFile.getAbsolutePath());

                                            refreshAnnouncements();

                                            for (int i = 0; i < annList.getItemsSize(); i++) {
                                                JaAnnouncementObject a = (JaAnnouncementObject) annList.getItemAt(i).getAdditionalValue();
                                                if (a != null && a.getId() == target.getId()) {
                                                    annList.getItemAt(i).setSelected(true);
                                                    break;
                                                }
                                            }
                                            activateAnnouncement();
                                        }
                                    });
                                }

                                // inform user
                                if (Main.jaMainForm != null)
                                    Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[598]), false);

                            } catch (Exception ex) {
                                // Any failure, including the folder check, logs the trace, shows
                                // the failure header message and clears the working notification.
                                ex.printStackTrace();

                                if (Main.jaMainForm != null)
                                    Main.jaMainForm.popFadingMessageOnHeader(Translator.TranslateString(PhrasesConstants.PHRASES[599]), true);

                                Main.addAppNotification(-2, "", true);
                            }
                        }
                    }.start();
                }
            }

            this.setAlwaysOnTop(true);
        }
    }

    /**
     * Searcher callback: results without a file are ignored. The button always shows the chosen
     * file. With a selection, the file goes into its sound source (created if missing) and is
     * saved. The list is then rebuilt and the same announcement re-selected by id, as in the
     * import path.
     */
    @Override
    public void OnlineOfflineResultFound(SoundSource ss) {
        if (ss != null && ss.getFile() != null) {
            File song = ss.getFile();

            this.setSSBtn.setText(song.getName().toUpperCase());
            this.setSSBtn.setName(song.getAbsolutePath());

            if (selectedAnnouncement != null) {
                if (selectedAnnouncement.getSoundSource() == null)
                    selectedAnnouncement.setSoundSource(new SoundSource(null, null));
                selectedAnnouncement.getSoundSource().setFile(song);
                storeSelectedAnnouncement();

                refreshAnnouncements();
                // Matched by id because refreshAnnouncements rebuilt every row and cleared the
                // side panel.
                for (int i = 0; i < annList.getItemsSize(); i++) {
                    JaAnnouncementObject a = (JaAnnouncementObject) annList.getItemAt(i).getAdditionalValue();
                    if (a != null && a.getId() == selectedAnnouncement.getId()) {
                        annList.getItemAt(i).setSelected(true);
                        break;
                    }
                }
                activateAnnouncement();
            }
        }
    }
}
