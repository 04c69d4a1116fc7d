/*
 * Provides a window for editing the playback schedules held in Main.appConfig. A list of saved
 * schedules sits on the left, and the right side edits the selected one: room, fallback playlist,
 * day/date panel, volume, shuffle and loop toggles, and the playlists to play. Selecting a list
 * item fills the editor through activateSchedule. Save writes the editor back through
 * updateSelectedSchedules or addSchedule, writes the config to Main.NEW_PROPERTY_FILE, rebuilds
 * the list with refreshSchedules and restarts Main.schedulesManager while the scheduler is on. A
 * popup PLLSelector lists .bpl playlist files, and static helpers convert weekday index lists to
 * and from text built from Main.WEEKDAYS.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.configs.AppConfig;
import com.zalbetor.backsound.components.objects.configs.Schedule;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaDateTimePicker;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaSlider;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.scheduler.JaScheduleObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ToolTipManager;

/**
 * Receives the property-change events of its own lists and tells them apart in propertyChange by
 * the event's property name.
 */
public class JaSScheduler extends JaAdvancedWindow implements PropertyChangeListener
{
    /**
     * The shuffle, loop and scheduler buttons use their selected state as an on/off flag, which
     * the editor reads when saving.
     */
    private JButton addPllBtn, saveSchBtn, newSchBtn,
            schedulerBtn, loopedBtn, shuffledBtn;
    /**
     * Its text shows the chosen fallback playlist, and its name holds the full file name, or the
     * translated placeholder phrase 539 when none is chosen; the save paths read the name, not the
     * text.
     */
    public JButton fallbackPlaylistBtn;
    private JScrollPane jScrollPanePlls,
            jScrollPaneSch;
    private JaList schedulesList;
    /**
     * The editor's playlist entries; on save, their names are copied in list order into the
     * schedule's playlist list, replacing what was there.
     */
    public JaList playlistsList;
    /**
     * At most one popup is open at a time; null means none is shown, and closePllSelector resets
     * it to null.
     */
    private PLLSelector pllSelector;
    private JaSlider volumeSlider;
    /**
     * Holds room names from ROOMS; the save paths find the room whose name equals its text.
     */
    private JaDropDownButton jComboBox1;
    /**
     * Holds schedule type names from TYPES.
     */
    private JaDropDownButton jComboBox2;
    /**
     * Day/date panel; it is fed the selected schedule, or null to show its empty state.
     */
    private ScheduleTypeContainer stc;

    /**
     * Its length is read once when the class loads; createContent refills it by index with each
     * room's name.
     */
    private final static String[] ROOMS = new String[Main.jaRoomInstances.size()];
    /**
     * One slot per SCHEDULE_TYPE constant; createContent writes four literals into indices 0 to 3,
     * so the enum must have at least four constants.
     */
    private final static String[] TYPES = new String[AppConfig.SCHEDULE_TYPE.values().length];

    /**
     * Opens the window titled with phrase 323 and owned by the main form; createContent also makes
     * it visible, so construction alone shows the window.
     */
    public JaSScheduler()
    {
        super(Translator.TranslateString(PhrasesConstants.PHRASES[323]),
        Main.jaMainForm, new Point(100, 100), new Dimension(800, 700));

        setAlwaysOnTop(true);
        createContent();
    }

    /**
     * Builds and wires every widget, lays them out, creates the two lists and fills the schedule
     * list from the config. It ends by showing the window and toggling the main form's side panel.
     */
    private void createContent()
    {
        for (int i = 0; i<Main.jaRoomInstances.size(); i++)
        {
            ROOMS[i] = Main.jaRoomInstances.get(i).getRoomName();
        }

        TYPES[0] = "DAILY";
        TYPES[1] = "WEEKLY";
        TYPES[2] = "MONTHLY";
        TYPES[3] = "INTERVAL";

        // Aligns this window's bottom-right corner with the main form's: a form at (200, 100)
        // sized 1000x800 gives x = 200 + 1000 - 800 = 400 and y = 100 + 800 - 700 = 200.
        // getLocationOnScreen needs the main form to be showing.
        int x = Main.jaMainForm.getLocationOnScreen().x + Main.jaMainForm.getWidth() - 800;
        int y = Main.jaMainForm.getLocationOnScreen().y + Main.jaMainForm.getHeight() - 700;
        setLocation(x, y);

        JPanel bckPanel = new JPanel();
        JaTheme.setPanelUI(bckPanel);

        volumeSlider = new JaSlider(0, JaTheme.KNOB_IMAGE);
        volumeSlider.setSize(80, 50);
        volumeSlider.setPreferredSize(volumeSlider.getSize());
        volumeSlider.setName("VOLUME_SLIDER");

        volumeSlider.setValue(0);
        // Only the release is handled: finishing a knob drag applies the whole editor to the
        // selected schedules and writes the config file straight away.
        volumeSlider.addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                updateSelectedSchedules();
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
            }
        });


        jScrollPaneSch = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jComboBox1 = new JaDropDownButton(ROOMS);
        // Anonymous subclass: after the default selection handling, the chosen type string is
        // passed to updateScheduleType.
        jComboBox2 = new JaDropDownButton(TYPES)
        {
            @Override
            protected void actionTriggered(String val)
            {
                super.actionTriggered(val);
                updateScheduleType(val);
            }
        };
        // WEEKLY is the default type shown; refreshSchedules and the deselection paths reset to
        // the same index.
        jComboBox2.setText(TYPES[1]);

        jScrollPanePlls = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        shuffledBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[483]));

        loopedBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[538]));

        fallbackPlaylistBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[539]));



        JaTheme.setButtonUI(shuffledBtn);
        JaTheme.setButtonUI(loopedBtn);
        JaTheme.setButtonUI(fallbackPlaylistBtn);

        // Opens the playlist popup in fallback mode just below the button; clicking again while a
        // popup is open closes it instead, because popPllSelector toggles.
        fallbackPlaylistBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[539]));
                Point p = ((JButton)e.getSource()).getLocationOnScreen();
                popPllSelector(p, true);
            }
            
        });

        // The button acts as a toggle; its state is read only when a schedule is saved.
        loopedBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                loopedBtn.setSelected(!loopedBtn.isSelected());
            }
        });

        shuffledBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                shuffledBtn.setSelected(!shuffledBtn.isSelected());
            }
        });


        addPllBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[513]));

        // Shows only an icon when the theme provides ADD_ICON; otherwise the button has no text or
        // icon.
        newSchBtn = new JButton();
        JaTheme.setButtonUI(newSchBtn);
        if (JaTheme.ADD_ICON != null)
        {
            newSchBtn.setIcon(JaTheme.ADD_ICON);
        }

        // Adds a blank schedule to the config at once and selects it, so Save then edits it in
        // place.
        newSchBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[323]));
                createNewSchedule();
            }
        });

        saveSchBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[521]));

        // Phrase 290 labels the on state and phrase 291 the off state; the same choice is repeated
        // in the toggle handler.
        String status;
        if (Main.appConfig.isSchedulerOn())
        {
            status = Translator.TranslateString(PhrasesConstants.PHRASES[290]);
        }
        else
        {
            status = Translator.TranslateString(PhrasesConstants.PHRASES[291]);
        }

        schedulerBtn = new JButton(status);
        schedulerBtn.setSelected(Main.appConfig.isSchedulerOn());

        stc = new ScheduleTypeContainer();

        // Save: edits the selected schedules in place or adds a new one, rebuilds the list,
        // reselects the saved schedule and restarts the manager.
        saveSchBtn.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                closePllSelector();

                // The selection is read before refreshSchedules rebuilds the list, so the saved
                // schedule can be found again afterwards.
                int selectedSchedules = schedulesList.getSelectedItems().size();
                ArrayList<JaListItem> selectedIndex = schedulesList.getSelectedItems();

                // With any selection the editor edits those schedules; with none, it tries to
                // create a schedule.
                if (selectedSchedules > 0)
                {
                    updateSelectedSchedules();
                }
                else
                {
                    addSchedule();
                }

                refreshSchedules(true);

                // NOW SELECT THE ONE SELECTED WHEN SAVING.
                if (selectedIndex != null && selectedIndex.size() > 0)
                {
                    // The rebuilt list holds new items, so the first previously selected schedule
                    // is found again with isEqualTo rather than by item identity.
                    JaScheduleObject sel = ((JaScheduleObject)selectedIndex.get(0).getAdditionalValue());
                    for (int i = 0; i<schedulesList.getItemsSize(); i++)
                    {
                        JaScheduleObject s = (JaScheduleObject)schedulesList.getItemAt(i).getAdditionalValue();
                        if (s.isEqualTo(sel))
                        {
                            schedulesList.getItemAt(i).setSelected(true);
                            activateSchedule(s);
                            break;
                        }
                    }
                }

                // RETRIGGER !!!
                if (Main.schedulesManager != null && Main.appConfig.isSchedulerOn())
                {
                    Main.schedulesManager.restart();
                }
            }
        });

        addPllBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[323]));
                Point p = ((JButton)e.getSource()).getLocationOnScreen();
                popPllSelector(p, false);
            }
        });



        // Flips the persisted scheduler flag, saves the config, then makes the label and selected
        // state match the new value.
        schedulerBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[323]));
                Main.appConfig.setSchedulerOn(!Main.appConfig.isSchedulerOn());
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

                String status;
                if (Main.appConfig.isSchedulerOn())
                {
                    status = Translator.TranslateString(PhrasesConstants.PHRASES[290]);

                }
                else
                {
                    status = Translator.TranslateString(PhrasesConstants.PHRASES[291]);
                }

                schedulerBtn.setText(status);
                schedulerBtn.setSelected(Main.appConfig.isSchedulerOn());
                closePllSelector();
            }
        });


        jScrollPaneSch.setBorder(null);
        jScrollPaneSch.setOpaque(false);
        jScrollPaneSch.getViewport().setOpaque(false);

        jScrollPanePlls.setBorder(null);
        jScrollPanePlls.setOpaque(false);
        jScrollPanePlls.getViewport().setOpaque(false);

        // Both lists get a themed vertical scroll bar one itemHeight wide instead of the default
        // one.
        JScrollBar sb1 = new JScrollBar(JScrollBar.VERTICAL);
        sb1.setSize(JaTheme.itemHeight, 100);
        sb1.setPreferredSize(sb1.getSize());
        sb1.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb1.setOpaque(false);
        sb1.setBorder(null);
        jScrollPaneSch.setVerticalScrollBar(sb1);

        
        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        jScrollPanePlls.setVerticalScrollBar(sb2);
        
        // Horizontally, the schedule list has a fixed width of 360 on the left. The right column
        // stretches the room, fallback and day/date rows and holds two fixed-width rows: slider
        // plus toggles, and new/save/add buttons with the scheduler switch pushed to the right
        // edge.
        GroupLayout layout = new GroupLayout(bckPanel);
        bckPanel.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addComponent(jScrollPaneSch, GroupLayout.PREFERRED_SIZE, 360, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jComboBox1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(fallbackPlaylistBtn, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(stc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(volumeSlider, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(shuffledBtn, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(loopedBtn, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
            .addComponent(jScrollPanePlls)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(newSchBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(saveSchBtn, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(addPllBtn, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(schedulerBtn, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        // Vertically, the schedule list fills the full height; on the right, the playlists list
        // starts at 268 and takes all extra height, while the other rows keep their sizes.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPaneSch)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(fallbackPlaylistBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(stc, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(volumeSlider, GroupLayout.DEFAULT_SIZE, 50, 50)
                .addComponent(shuffledBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, 50)
                .addComponent(loopedBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, 50))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jScrollPanePlls, GroupLayout.DEFAULT_SIZE, 268, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(addPllBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, JaTheme.itemHeight)
                .addComponent(newSchBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, JaTheme.itemHeight)
                .addComponent(saveSchBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, JaTheme.itemHeight)
                .addComponent(schedulerBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, JaTheme.itemHeight))
            .addContainerGap())
        );
        // The whole panel goes into the window's scrollable container.
        this.getContainer().setViewportView(bckPanel);

        JaTheme.setButtonUI(addPllBtn);
        JaTheme.setButtonUI(saveSchBtn);
        JaTheme.setButtonUI(schedulerBtn);

        // The lists are created after the layout and then put into the scroll panes' viewports,
        // which were empty until now.
        schedulesList = new JaList();
        schedulesList.setButtonsType(2);
        schedulesList.setName("SCHEDULES_LIST");
        // Clicks on list items come back to propertyChange; the names set here are what it
        // compares the event property names with.
        schedulesList.addPropertyChangeListener(this);
        schedulesList.setSelectionMode(0);
        jScrollPaneSch.setViewportView(schedulesList);

        playlistsList = new JaList();
        playlistsList.setButtonsType(2);
        playlistsList.setName("PLAYLISTS_LIST");
        playlistsList.addPropertyChangeListener(this);
        jScrollPanePlls.setViewportView(playlistsList);

        // false: opening the window does not restart the schedules manager.
        refreshSchedules(false);

        setVisible(true);

        Main.jaMainForm.showHideSidePanel();
    }

    /**
     * Copies the editor's state into each selected schedule and rejects any that would overlap
     * another schedule. Accepted ones are written into the config entry with the same id, and the
     * config is saved at the end even if every schedule was rejected or none was selected.
     */
    private void updateSelectedSchedules()
    {
        for (JaListItem jli : schedulesList.getSelectedItems())
        {
            JaScheduleObject orig = (JaScheduleObject)jli.getAdditionalValue();
            if (orig==null) continue;

            orig.setShuffled(shuffledBtn.isSelected());
            orig.setLooped(loopedBtn.isSelected());

            // The room id changes only when the dropdown text equals a room name; if no room
            // matches, the schedule keeps its old room id.
            String rname = jComboBox1.getText();
            for (JaRoomInstance jri : Main.jaRoomInstances)
            {

                if (rname.equals(jri.getRoomName()))
                {
                    orig.setRoomdId(jri.getID());
                    break;
                }
            }

            rname = jComboBox2.getText();

            stc.updateSchedule(orig);

            orig.setVolume(volumeSlider.getValue());
            String fbp = fallbackPlaylistBtn.getName();
            orig.setLooped(loopedBtn.isSelected());
            orig.setShuffled(shuffledBtn.isSelected());
            // Either a placeholder or an empty name means no fallback and is stored as null; any
            // other name is kept as the fallback file name.
            if (fbp != null && fbp.length() > 0 && !fbp.equals(Translator.TranslateString(PhrasesConstants.PHRASES[539])))
            {
                orig.setFallbackPlaylist(fbp);
            }
            else
            {
                orig.setFallbackPlaylist(null);
            }

            // Checks the overlap against every other schedule in the config, matched by id. Unlike
            // addSchedule, it does not also require the same room. One overlap is enough to skip
            // this schedule and show warning phrase 523.
            boolean overlapping = false;
            for (JaScheduleObject s : Main.appConfig.getSchedules())
            {
                if (s.getId() != orig.getId() && s.interferesWith(orig))
                {
                    overlapping = true;
                    break;
                }
            }

            if (overlapping)
            {
                setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[523]));
                continue;
            }

            // Writes day, times, room, volume, flags and playlists into the config entry whose id
            // matches, and shows phrase 524 when done.
            for (JaScheduleObject s : Main.appConfig.getSchedules())
            {
                if (s.getId() == orig.getId())
                {
                    s.setDayOfWeek(orig.getDayOfWeek());
                    s.setStartTimeInSeconds(orig.getStartTimeInSeconds());
                    s.setEndTimeInSeconds(orig.getEndTimeInSeconds());
                    s.setRoomdId(orig.getRoomdId());
                    s.getPlaylists().clear();
                    s.setVolume(volumeSlider.getValue());
                    s.setLooped(orig.isLooped());
                    s.setShuffled(orig.isShuffled());
                    s.getPlaylists().clear();
                    // The schedule's playlists become the editor's entries, in list order.
                    for (int i = 0; i<playlistsList.getItemsSize(); i++)
                    {
                        s.getPlaylists().add(playlistsList.getItemAt(i).getName());
                    }

                    setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[524]));
                    break;
                }
            }
        }

        // trimToSize only shrinks the ArrayList's spare capacity before the config is written.
        Main.appConfig.getSchedules().trimToSize();
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Hands the first selected schedule that has a value to the day/date panel, then saves the
     * config; the loop stops after that one item.
     */
    private void updateScheduleType(String val)
    {
        for (JaListItem jli : schedulesList.getSelectedItems())
        {
            JaScheduleObject orig = (JaScheduleObject)jli.getAdditionalValue();
            if (orig==null) continue;

            if (stc != null)
            {
                stc.setSchedule(orig);
            }
            break;
        }
        
        Main.appConfig.getSchedules().trimToSize();
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    /**
     * Builds a new schedule from the editor. Nothing happens unless the playlist list has at least
     * one entry. A clash with an unselected schedule in the same room shows a warning for three
     * seconds and aborts before anything is saved.
     */
    private void addSchedule()
    {
        boolean valid = true;
        final JaScheduleObject s = new JaScheduleObject();

        // Room lookup by exact name; if nothing matches, the new schedule keeps its default room
        // id.
        String rname = jComboBox1.getText();
        for (JaRoomInstance jri : Main.jaRoomInstances)
        {
            if (rname.equals(jri.getRoomName()))
            {
                s.setRoomdId(jri.getID());
                break;
            }
        }

        rname = jComboBox2.getText();

        s.setShuffled(shuffledBtn.isSelected());
        s.setLooped(loopedBtn.isSelected());

        String fbp = fallbackPlaylistBtn.getName();
        if (fbp != null && fbp.length() > 0 && !fbp.equals(Translator.TranslateString(PhrasesConstants.PHRASES[539])))
        {
            s.setFallbackPlaylist(fbp);
        }
        else
        {
            s.setFallbackPlaylist(null);
        }

        s.setVolume(volumeSlider.getValue());

        // An empty playlist list means no schedule is created and the list is not refreshed.
        if (playlistsList.getItemsSize() > 0 && valid)
        {
            for (int i = 0; i<playlistsList.getItemsSize(); i++)
            {
                s.getPlaylists().add(playlistsList.getItemAt(i).getName());
            }
            
            if (valid)
            {
                for (int ii = 0; ii<schedulesList.getItemsSize(); ii++)
                {                        
                    JaScheduleObject orig = (JaScheduleObject)schedulesList.getItemAt(ii).getAdditionalValue();
                    if (orig != null && !schedulesList.getItemAt(ii).isSelected())
                    {
                        // A clash needs both an interference reported by interferesWith and equal
                        // room ids; schedules in other rooms may overlap freely.
                        if (s.interferesWith(orig) && s.getRoomdId() == orig.getRoomdId())
                        {
                            // Warning message shown for 3 seconds
                            JaMessage.showMessageTimed(this,
                            2,
                            Translator.TranslateString(PhrasesConstants.PHRASES[517]), 3);

                            return;
                        }
                    }
                }
            }


            if (valid)
            {
                // Replacing by position assumes the item's index in the list lines up with the
                // config list, which refreshSchedules fills in the same sorted order.
                if (schedulesList.getSelectedItems().size() > 0)
                {
                    JaScheduleObject orig = (JaScheduleObject)schedulesList.getSelectedItems().get(0).getAdditionalValue();
                    if (orig != null)
                    {
                        int idx = schedulesList.getItemIndex(schedulesList.getSelectedItems().get(0));
                        if (idx >= 0 && idx < Main.appConfig.getSchedules().size())
                        {
                            Main.appConfig.getSchedules().set(idx, s);
                        }
                    }
                }
                else
                {
                    Main.appConfig.getSchedules().add(s);
                }
                
                Main.appConfig.getSchedules().trimToSize();
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
            }
            

            refreshSchedules(true);
        }

    }

    /**
     * Rebuilds the schedule list from the config and resets the editor. It sorts the config's own
     * list in place, so config order changes too. With the flag set and the scheduler on, it also
     * restarts Main.schedulesManager, which must then exist.
     */
    private void refreshSchedules(boolean withRefreshInScheduleManager)
    {
        closePllSelector();

        schedulesList.clear();
        final ArrayList<JaScheduleObject> schedules = Main.appConfig.getSchedules();
        
        Collections.sort(schedules);

        for (JaScheduleObject s : schedules)
        {
            if (s != null)
            {
                // Each title is "room name | playlist count", for example "Hall | 3" for a
                // schedule in room Hall with three playlists. The room id is used directly as an
                // index into Main.jaRoomInstances, so it must be within range here.
                String ttl = Main.jaRoomInstances.get(s.getRoomdId()).getRoomName() + " | ";

                ttl += Integer.toString(s.getPlaylists().size());

                JaListItem jli = new JaListItem(ttl);
                jli.setAdditionalValue(s);
                schedulesList.addItem(jli);
            }
        }
        jScrollPaneSch.setViewportView(schedulesList);


        // Clears the editor back to the first room and WEEKLY; this needs at least one room.
        jComboBox1.setText(ROOMS[0]);
        jComboBox2.setText(TYPES[1]);

        playlistsList.clear();
        resetScheduleTypeContainer();

        if (Main.appConfig.isSchedulerOn() && withRefreshInScheduleManager)
        {
            Main.schedulesManager.restart();
        }
    }

    private void resetScheduleTypeContainer()
    {
        stc.setSchedule(null);
    }

    /**
     * Closes the popup if one is open; safe to call repeatedly.
     */
    private void closePllSelector()
    {
        if (pllSelector != null)
        {
            pllSelector.dispose();
            pllSelector = null;
        }
    }

    /**
     * Toggles the popup: if one is open it is closed and no new one opens, even when the other
     * mode was requested.
     */
    private void popPllSelector(Point p, boolean fallback)
    {
        if (pllSelector != null)
        {
            pllSelector.dispose();
            pllSelector = null;
        }
        else
        {
            pllSelector = new PLLSelector(this, p, fallback);
            pllSelector.setAlwaysOnTop(true);
            pllSelector.setVisible(true);
        }
    }

    /**
     * Fills the editor from one schedule: room, day/date panel, playlists, volume, toggles and
     * fallback button. It resets the header to phrase 323.
     */
    private void activateSchedule(final JaScheduleObject s)
    {
        // A room id past the end of the room list falls back to the last room.
        if (s.getRoomdId()<Main.jaRoomInstances.size())
        {
            jComboBox1.setText(Main.jaRoomInstances.get(s.getRoomdId()).getRoomName());
        }
        else
        {
            jComboBox1.setText(Main.jaRoomInstances.get(Main.jaRoomInstances.size() - 1).getRoomName());
        }

        stc.setSchedule(s);

        playlistsList.clear();
        for (String pll : s.getPlaylists())
        {
            playlistsList.addItem(new JaListItem(pll));
        }

        volumeSlider.setValue(s.getVolume());
        shuffledBtn.setSelected(s.isShuffled());
        loopedBtn.setSelected(s.isLooped());

        String fbp = s.getFallbackPlaylist();
        if (fbp != null && fbp.length() > 0)
        {
            // Drops the last four characters and uppercases the rest, so "party.bpl" is shown as
            // "PARTY"; names of four characters or fewer are shown unchanged.
            if (fbp.length() > 4)
            {
                fallbackPlaylistBtn.setText(fbp.substring(0, fbp.length() - 4).toUpperCase());
            }
            else
            {
                fallbackPlaylistBtn.setText(fbp);
            }
            // The button's name keeps the full file name, which the save paths read back.
            fallbackPlaylistBtn.setName(fbp);
        }
        else
        {
            fallbackPlaylistBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[539]));
            fallbackPlaylistBtn.setName(Translator.TranslateString(PhrasesConstants.PHRASES[539]));
        }

        setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[323]));
    }

    /**
     * Any event closes the playlist popup first. The old value carries the source (a Point for the
     * slider, a JaListItem for the lists) and the new value carries a click code.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt != null)
        {
            closePllSelector();

            // For example, a value of 40 sets the tooltip to phrase 441 followed by " (40%)".
            if (evt.getPropertyName().equals("VOLUME_SLIDER"))
            {
                String ttl = Translator.TranslateString(PhrasesConstants.PHRASES[441]) + " (" +
                    Integer.toString(volumeSlider.getValue()) + "%)";
                volumeSlider.setToolTipText(ttl);

                Point p = (Point)evt.getOldValue();
                // A synthetic mouse-move at the point carried in the event makes the shared
                // ToolTipManager show the updated text without the real mouse moving.
                ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(volumeSlider,
                0, System.currentTimeMillis(),
                0, p.x, p.y, 1, false));
            }
            else if (evt.getPropertyName().equals("SCHEDULES_LIST"))
            {
                if (evt.getOldValue() != null)
                {
                    JaListItem jli = (JaListItem)evt.getOldValue();
                    int clicks = (int)evt.getNewValue();

                    // -3: the item's delete button was clicked
                    if (clicks == -3)
                    {
                        // Deleting removes the schedule from the config, saves the file and drops
                        // the item; the schedules manager is not restarted here.
                        Schedule s = (Schedule)jli.getAdditionalValue();
                        Main.appConfig.getSchedules().remove(s);
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                        schedulesList.removeItem(jli);
                    }
                    else if (jli.isSelected())
                    {
                        final JaScheduleObject s = (JaScheduleObject)jli.getAdditionalValue();
                        if (s != null)
                        {
                            activateSchedule(s);
                        }

                        // With several schedules selected, the editor is cleared again so it shows
                        // no single schedule's values.
                        if (schedulesList.getSelectedItems().size() > 1)
                        {
                            jComboBox1.setText(ROOMS[0]);
                            jComboBox2.setText(TYPES[1]);

                            playlistsList.clear();

                            stc.setSchedule(null);
                            volumeSlider.setValue(0);
                        }
                    }

                    else
                    {
                        // A deselected item leaves the editor in the same cleared state as
                        // refreshSchedules.
                        jComboBox1.setText(ROOMS[0]);
                        jComboBox2.setText(TYPES[1]);

                        playlistsList.clear();

                        stc.setSchedule(null);
                        volumeSlider.setValue(0);
                    }
                }
            }
            else if (evt.getPropertyName().equals("PLAYLISTS_LIST"))
            {
                if (evt.getOldValue() != null)
                {
                    JaListItem jli = (JaListItem)evt.getOldValue();

                    int clicks = (int)evt.getNewValue();

                    // -3 removes the playlist entry; any other click just deselects it, so
                    // playlist items never stay selected.
                    if (clicks == -3)
                    {
                        playlistsList.removeItem(jli);
                    }
                    else
                    {
                        jli.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Adds a blank schedule and saves the config, rebuilds the list without restarting the
     * manager, then selects the new schedule and loads it into the editor.
     */
    private void createNewSchedule()
    {
        JaScheduleObject s = new JaScheduleObject();
        Main.appConfig.getSchedules().add(s);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        refreshSchedules(false);

        // Sorting may have moved the new schedule, so it is found again by id rather than by
        // position.
        for (int i = 0; i<schedulesList.getItemsSize(); i++)
        {
            Schedule schedule = (Schedule)schedulesList.getItemAt(i).getAdditionalValue();
            if (schedule.getId() == s.getId())
            {
                schedulesList.setSelectionFor(i, true);
                activateSchedule(s);
                break;
            }
        }
    }

    /**
     * Day/date panel with two buttons: a day-of-week button shown when no schedule is set, and a
     * start-date button shown once one is. setSchedule is its entry point and switches visibility
     * through prepareComponents.
     */
    class ScheduleTypeContainer extends JPanel
    {
        /**
         * Schedule currently shown; null means the empty state.
         */
        private JaScheduleObject s = null;

        private JButton startDate;
        private JButton dowSelect;

        public ScheduleTypeContainer()
        {
            constructContainer();
        }

        private void constructContainer()
        {
            setSize(280, 140);
            setPreferredSize(getSize());

            JaTheme.setPanelUI(this);

            dowSelect = new JButton("-");
            dowSelect.setSize(250, JaTheme.itemHeight);
            JaTheme.setButtonUI(dowSelect);

            // Starts out showing the current date formatted with JaDateTimePicker.SDF.
            startDate = new JButton(JaDateTimePicker.SDF.format(new Date()));
            // In this panel, clicking either button only closes the playlist popup.
            startDate.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    closePllSelector();
                }
            });

            dowSelect.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    closePllSelector();
                }
            });

            JaTheme.setButtonUI(startDate);

            GroupLayout layout = new GroupLayout(this);
            setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(dowSelect, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(startDate, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
                .addContainerGap())
            );
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(dowSelect, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(startDate, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(5, Short.MAX_VALUE))
            );

            // Hidden at start; setSchedule(null) makes it visible.
            dowSelect.setVisible(false);
        }

        /**
         * Opens a date/time picker anchored to the sender and owned by the main form. Only the
         * TIME type gets a title (phrase 537); other types pass a null title.
         */
        private void popDateFor(JButton sender, Date from, JaDateTimePicker.DATE_PICKER_TYPE dpt)
        {
            String ttl = null;
            if (dpt == JaDateTimePicker.DATE_PICKER_TYPE.TIME)
            {
                ttl = Translator.TranslateString(PhrasesConstants.PHRASES[537]);
            }
            JaDateTimePicker jdtp = new JaDateTimePicker(sender,
            Main.jaMainForm, from, ttl, dpt);
            jdtp.show();
        }

        /**
         * With no schedule, it shows the day button labelled with phrase 520 and hides the date
         * button. With a schedule, it only shows the date button and leaves the day button's
         * visibility as it was.
         */
        private void prepareComponents()
        {
            if (s == null)
            {
                dowSelect.setVisible(true);
                startDate.setVisible(false);

                dowSelect.setText(Translator.TranslateString(PhrasesConstants.PHRASES[520]));
            }
            else
            {
                startDate.setVisible(true);
            }
        }

        public void updateSchedule(JaScheduleObject schedule)
        {
            if (schedule == null || s == null) return;
        }

        private void doDowSelection()
        {
            if (s == null) return;
        }

        /**
         * Accepts null to reset the panel; the panel holds the same object it is given.
         */
        public void setSchedule(JaScheduleObject ss)
        {
            this.s = ss;

            prepareComponents();
        }
    }

    /**
     * Undecorated popup window owned by the main form that lists the .bpl files in the playlists
     * folder. A click either appends the file to the parent's playlist list or, in fallback mode,
     * sets the fallback button and closes. It also closes when its list loses focus.
     */
    class PLLSelector extends Window implements PropertyChangeListener, FocusListener
    {
        private JaList lista;
        private final JaSScheduler parent;
        /**
         * true when the popup picks the fallback playlist instead of adding playlists.
         */
        private boolean fallbacking = false;

        public PLLSelector(JaSScheduler prnt, Point p, boolean fallback)
        {
            super(Main.jaMainForm);

            parent = prnt;
            fallbacking = fallback;
            createContent(p);
        }

        /**
         * Places the 300x300 popup just below the anchor point, kept on screen. On a 1920x1080
         * screen with itemHeight 30 and an anchor at (1800, 900), x becomes 1920 - 301 = 1619 and
         * y becomes 1080 - 301 - 30 = 749. It then fills the list with the matching files.
         */
        private void createContent(Point p)
        {
            setAlwaysOnTop(true);
            Point orig = new Point(p.x, p.y);
            final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

            if (p.x + 300 >= screen.width)
            {
                orig.x = (screen.width - 300 - 1);
            }

            // If the popup fits below the anchor it opens itemHeight lower, just under the clicked
            // button; otherwise it is pushed up so its bottom stays on screen.
            if (p.y + 300 + JaTheme.itemHeight > screen.height)
            {
                orig.y = (screen.height - 300 - 1 - JaTheme.itemHeight);
            }
            else
            {
                orig.y = (p.y + JaTheme.itemHeight);
            }
            setLocation(orig);

            setSize(300, 300);

            lista = new JaList();
            lista.setName("PLL_SELECTOR");
            lista.setButtonsType(0);
            lista.addPropertyChangeListener(this);
            lista.addFocusListener(this);

            JScrollPane holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
             holder.setBorder(null);

            JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
            sb2.setSize(JaTheme.itemHeight, 100);
            sb2.setPreferredSize(sb2.getSize());
            sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
            sb2.setOpaque(false);
            sb2.setBorder(null);
            holder.setVerticalScrollBar(sb2);

            holder.setOpaque(false);
            holder.getViewport().setOpaque(false);

            
            holder.setViewportView(lista);
            add(holder);
            pack();


            // Accepts existing regular files whose names end in .bpl in any letter case; both
            // sides are uppercased before comparing.
            File[] plls = new File(Main.PLAYLISTS_FOLDER).listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File pathname)
                {
                    if (pathname != null &&
                    pathname.exists() && pathname.isFile() &&
                    pathname.getName().toUpperCase().endsWith(".bpl".toUpperCase()))
                    {
                        return true;
                    }

                    return false;
                }
            });

            // listFiles returns null when the playlists folder is missing
            if (plls == null)
            {
                return;
            }

            // Files are listed in the order listFiles returns them, which File does not guarantee
            // to be sorted.
            for (File pll : plls)
            {
                JaListItem jli = new JaListItem(pll.getName());

                lista.addItem(jli);
            }

        }

        /**
         * Handles a click on a file. The clicked item is deselected so it can be picked again, and
         * a new item is built from its title and name. In add mode the copy is appended and the
         * popup stays open, so several files, duplicates included, can be added in one visit.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt != null && evt.getPropertyName().equals("PLL_SELECTOR") && evt.getOldValue() != null)
            {
                JaListItem cjli = (JaListItem)evt.getOldValue();
                JaListItem jli = new JaListItem(cjli.getTitle());
                jli.setName(cjli.getName());

                cjli.setSelected(false);

                if (fallbacking)
                {
                    String ttl = cjli.getTitle();

                    // The same display rule as activateSchedule: "party.bpl" becomes "PARTY", and
                    // the full title goes into the button's name for saving.
                    if (ttl != null && ttl.length() > 4)
                    {
                        ttl = ttl.substring(0, ttl.length() - 4).toUpperCase();
                    }

                    parent.fallbackPlaylistBtn.setText(ttl);
                    parent.fallbackPlaylistBtn.setName(cjli.getTitle());
                    dispose();
                }
                else
                {
                    parent.playlistsList.addItem(jli);
                }
            }
        }

        @Override
        public void focusGained(FocusEvent e)
        {
        }

        /**
         * Losing focus closes the popup through the outer window, which also clears its reference.
         */
        @Override
        public void focusLost(FocusEvent e)
        {
            closePllSelector();
        }
    }

    /**
     * Joins the weekday names for the schedule's day indices, each followed by one space; for
     * example, days [0, 2] give WEEKDAYS[0] + " " + WEEKDAYS[2] + " ". No days gives phrase 522,
     * and a null schedule gives an empty string. Every index must be valid for Main.WEEKDAYS.
     */
    public static String ScheduleToDowPrint(Schedule s)
    {
        if (s != null)
        {
            String text = "";
            if (s.getDow().size() > 0)
            {
                for (int i : s.getDow())
                {
                    text += Main.WEEKDAYS[i] + " ";
                }
            }
            else
            {
                text = Translator.TranslateString(PhrasesConstants.PHRASES[522]);
            }

            return text;
        }
        else
        {
            return "";
        }
    }

    /**
     * Same space-terminated format as ScheduleToDowPrint, using the day indices that
     * JaDateTimePicker.DateToDOW derives from the date.
     */
    public static String DateToDowPrint(Date dt)
    {
        String rez = "";

        ArrayList<Integer> dows = JaDateTimePicker.DateToDOW(dt);

        for (int i : dows)
        {
            rez += Main.WEEKDAYS[i] + " ";
        }

        return rez;
    }

    /**
     * Reverse of the print helpers: the trimmed text is split on single spaces and each token is
     * mapped to the index of the first equal entry in Main.WEEKDAYS. Unknown tokens are dropped
     * and repeats are kept, so a printed string gives back its original index list.
     */
    public static ArrayList <Integer> DowPrintToArray(String s)
    {
        ArrayList <Integer>dows = new ArrayList<>();

        if (s == null  || s.isEmpty()) return dows;

        String[]days = s.trim().split(" ");

        if (days != null && days.length > 0)
        {
            for (int i = 0; i<days.length; i++)
            {
                for (int j = 0; j<Main.WEEKDAYS.length; j++)
                {
                    if (days[i].equals(Main.WEEKDAYS[j]))
                    {
                        dows.add(j);
                        break;
                    }
                }
            }

        }

        return dows;
    }
}
