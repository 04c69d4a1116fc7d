/*
 * Builds and runs an undecorated window for editing the weekly playback schedules of one room at a
 * time. The room button picks which room is shown. The left list shows seven day headers, each
 * followed by that room's schedules for the day. Clicking a schedule loads a working copy into the
 * right-hand controls: time interval, volume, shuffle and playlists. Saving validates that copy
 * and writes it into Main.appConfig, adding one extra copy for each further day chosen in the
 * interval dialog, and then persists the config file. Property-change events from the slider and
 * both lists drive most of the state changes. A background thread repaints a clock in the custom
 * title bar.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.objects.graphics.JaComponentResizer;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaSlider;
import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaToolTipComponent;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class JaScheduleEditorForm extends JFrame implements PropertyChangeListener {

    /**
     * Upper bound for the window size. When the main form exists, each side is also capped at the
     * main form's size minus 40.
     */
    private static final Dimension MAX_SCREEN_SIZE = new Dimension(780, 580);
    /**
     * Shared by all instances and sized once, when the class loads, from the room count at that
     * moment. createContent refills it on each construction and expects at least one room, because
     * ROOMS[0] is read at once.
     */
    private static final String[] ROOMS = new String[Main.jaRoomInstances.size()];

    /**
     * Scroll pane around the schedules list on the left.
     */
    private JScrollPane holder;
    /**
     * Scroll pane around the playlists of the selected schedule on the right.
     */
    private JScrollPane listHolder;

    private JaDropDownButton jComboBox1;
    private JButton loopBtn;
    private JButton shuffleBtn;
    private JButton enableBtn;
    private JButton intervalBtn;
    private JButton addPllBtn;
    private JButton saveBtn;
    private JButton removeBtn;
    private JaSlider volSlider;
    private JLabel volLabel;
    private JaTextField titleField;
    private JaScheduleList schedulesList;
    private JaList playlistsList;

    /**
     * Mouse position inside windowLabel at the last press. dragFrame measures drag distance from
     * it, so a press must come before any drag.
     */
    private Point initialClick;

    /**
     * Working schedule shown in the editor, or null when nothing is selected. It comes from
     * duplicateSchedule or from createNewSchedule, and is matched to stored schedules by id rather
     * than by reference.
     */
    private JaScheduleObject selectedSchedule;
    /**
     * Interval edited through the chooser. It is kept alongside selectedSchedule because it can
     * carry several days of the week, while the schedule holds only one.
     */
    private JaIntervalObject selectedInterval;

    private JaScheduleIntervalChooser intervalDialog;
    private PLLSelector pllSelector;

    /**
     * Once true, closeWindow restarts the schedules manager so saved edits take effect.
     */
    private boolean changesMade;

    /**
     * Size and location from before maximizeWindow filled the screen. maximizeWindow uses them to
     * restore the frame on the next toggle.
     */
    private Dimension previousDimension;
    private Point previousPoint;
    private Thread clockThread;
    /**
     * Static, so it is shared by every instance. The clock thread writes it and windowLabel's
     * paint reads it.
     */
    private static String clockTime = "clock";
    private JLabel windowLabel;

    /**
     * Short date and short time in the application locale, used for the title-bar clock.
     */
    private static final DateFormat CDF = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Main.APPLOCALE);

    /**
     * Creates, lays out and shows the window. createContent already calls setVisible and
     * refreshSchedules, so the frame is on screen before changesMade is reset and resizing is
     * enabled.
     */
    public JaScheduleEditorForm() {

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // No native title bar is shown. windowLabel and the three small buttons built in
        // createContent take its place for dragging, minimizing, maximizing and closing.
        setUndecorated(true);

        if (Main.jaMainForm != null) {
            
            // Example: main form 900x600 at (100,50) gives maxW 860 and maxH 560. The window
            // becomes 780x560, and its position is (100+60, 50+20) = (160,70), which centers it on
            // the main form.
            int maxW = Main.jaMainForm.getWidth() - 40;
            int maxH = Main.jaMainForm.getHeight() - 40;
            
            int w = Math.min(MAX_SCREEN_SIZE.width, maxW);
            int h = Math.min(MAX_SCREEN_SIZE.height, maxH);
            
            setSize(w, h);
            
            int x = Main.jaMainForm.getLocationOnScreen().x + (Main.jaMainForm.getWidth() - w) / 2;
            int y = Main.jaMainForm.getLocationOnScreen().y + (Main.jaMainForm.getHeight() - h) / 2;
            
            setLocation(x, y);
            
        } else {
            
            setSize(MAX_SCREEN_SIZE);
            setLocationRelativeTo(null);
        
        }

        setTitle(Translator.TranslateString(PhrasesConstants.PHRASES[334]));
        createContent();

        changesMade = false;

        enableResize();

    }

    /**
     * Enables resizing of this undecorated frame.
     */
    private void enableResize() {
        JaComponentResizer resizer = new JaComponentResizer();
        resizer.registerComponent(this);
    }

    /**
     * Builds every control, wires the listeners, lays out two nested GroupLayouts inside the
     * content pane, starts the clock, and then shows the window and loads the first room's
     * schedules.
     */
    private void createContent() {

        JPanel mainPanel = new JPanel();
        JaTheme.setPanelUI(mainPanel);

        for (int i = 0; i < Main.jaRoomInstances.size(); i++) {
            ROOMS[i] = Main.jaRoomInstances.get(i).getRoomName();
        }

        // Choosing another room reloads the schedules list, which also resets the right-hand
        // editor.
        jComboBox1 = new JaDropDownButton(ROOMS) {
            @Override
            protected void actionTriggered(final String val) {
                super.actionTriggered(val);
                refreshSchedules();
            }
        };

        jComboBox1.setText(ROOMS[0]);

        enableBtn = createToggleButton();
        // Starts from the saved scheduler flag, and stays off if no config is loaded.
        enableBtn.setSelected(Main.appConfig != null ? Main.appConfig.isSchedulerOn() : false);

        final JLabel pLabel = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[172]));
        JaTheme.setLabelUI(pLabel);

        shuffleBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[483]));
        loopBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[538]));
        intervalBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[537]));
        addPllBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[550]));
        saveBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[521]));

        final JButton newBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[551]));

        removeBtn = new JButton(Translator.TranslateString(PhrasesConstants.PHRASES[165]));

        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listHolder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Title entry field. saveSchedule copies its text into the schedule.
        titleField = new JaTextField(null);

        schedulesList = new JaScheduleList();
        schedulesList.setName("SCHEDULES_LIST");
        schedulesList.addPropertyChangeListener(this);

        playlistsList = new JaList();
        // The playlists list uses button type 2, whose items can report a remove click. That click
        // arrives in propertyChange with the value -3.
        playlistsList.setButtonsType(2);
        playlistsList.setName("PLAYLISTS_LIST");
        playlistsList.addPropertyChangeListener(this);

        volSlider = new JaSlider(0, JaTheme.KNOB_IMAGE);
        volSlider.setSize(80, 50);
        volSlider.setPreferredSize(volSlider.getSize());
        volSlider.setName("VOLUME_SLIDER");
        volSlider.setValue(0);

        volLabel = new JLabel("0%");
        JaTheme.setLabelUI(volLabel);
        volLabel.setHorizontalAlignment(JLabel.CENTER);
        volLabel.setSize(38, JaTheme.itemHeight);
        volLabel.setPreferredSize(volLabel.getSize());
        volSlider.addPropertyChangeListener(this);
        // Commits the slider value when the mouse is released. The property-change path in
        // propertyChange also commits it while dragging.
        volSlider.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (selectedSchedule != null) {
                    selectedSchedule.setVolume(volSlider.getValue());
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });

        JaTheme.setButtonUI(shuffleBtn);
        JaTheme.setButtonUI(loopBtn);
        JaTheme.setButtonUI(newBtn);
        JaTheme.setButtonUI(addPllBtn);
        JaTheme.setButtonUI(removeBtn);
        JaTheme.setButtonUI(enableBtn);
        // The enable toggle draws its own green or grey look in createToggleButton, so a repaint
        // is enough to show a state change.
        updateToggleAppearance();
        JaTheme.setButtonUI(intervalBtn);
        JaTheme.setButtonUI(saveBtn);

        titleField.setText(Translator.TranslateString(PhrasesConstants.PHRASES[541]));
        // JButton keeps no selected state of its own here, so the release handler flips it. It
        // then stores the flag in the config and saves the file. With no config, the button is
        // forced back off.
        enableBtn.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                enableBtn.setSelected(!enableBtn.isSelected());
                if (Main.appConfig != null) {
                    Main.appConfig.setSchedulerOn(enableBtn.isSelected());
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                } else {
                    enableBtn.setSelected(false);
                }
                updateToggleAppearance();
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });

        newBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createNewSchedule();
            }
        });

        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // changesMade is set even when saveSchedule returns early on a validation failure.
                // Closing the window then restarts the schedules manager either way.
                saveSchedule();
                changesMade = true;
            }
        });

        loopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The toggle only sticks while a schedule is selected. Otherwise the button snaps
                // back to unselected.
                loopBtn.setSelected(!loopBtn.isSelected());
                if (selectedSchedule != null) {
                    selectedSchedule.setLooped(loopBtn.isSelected());
                } else {
                    loopBtn.setSelected(false);
                }
            }
        });
        shuffleBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                shuffleBtn.setSelected(!shuffleBtn.isSelected());
                if (selectedSchedule != null) {
                    selectedSchedule.setShuffled(shuffleBtn.isSelected());
                } else {
                    shuffleBtn.setSelected(false);
                }

            }
        });
        // A mouse listener is used instead of an action listener. The isEnabled check keeps the
        // chooser from opening while editing is disabled.
        intervalBtn.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {

                if (!intervalBtn.isEnabled()) {
                    return;
                }

                popIntervalSelection();
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });
        // Opens or closes the playlist picker. The picker is anchored 580 pixels left of the
        // button's screen position, and PLLSelector then clamps that position to the screen.
        addPllBtn.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {

                if (!addPllBtn.isEnabled()) {
                    return;
                }

                Point p = ((JButton) e.getSource()).getLocationOnScreen();
                p.x -= 580;
                popPllSelector(p);

            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });

        removeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doDeleteCurrentSchedule();
            }
        });

        // Borders and opaque backgrounds are removed so the themed panel shows through behind both
        // lists.
        holder.setBorder(null);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);

        listHolder.setBorder(null);
        listHolder.setOpaque(false);
        listHolder.getViewport().setOpaque(false);

        // Each scroll pane gets its own themed vertical bar, one item-height wide.
        JScrollBar sb1 = new JScrollBar(JScrollBar.VERTICAL);
        sb1.setSize(JaTheme.itemHeight, 100);
        sb1.setPreferredSize(sb1.getSize());
        sb1.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb1.setOpaque(false);
        sb1.setBorder(null);
        holder.setVerticalScrollBar(sb1);

        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        listHolder.setVerticalScrollBar(sb2);

        final JPanel panel = new JPanel();
        JaTheme.setPanelUI(panel);
        final GroupLayout jPanel2Layout = new GroupLayout(panel);

        panel.setLayout(jPanel2Layout);
        // Top row: room button across the full width. Middle row: the schedules pane on the left,
        // beside a column holding the interval button, the volume/shuffle/loop row, the playlist
        // header row and the playlists pane. Bottom row: the enable toggle, a stretchable gap,
        // then new, save and remove.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                .addComponent(enableBtn, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 810, Short.MAX_VALUE)
                                                .addComponent(newBtn, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(saveBtn, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(removeBtn, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jComboBox1, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                                                .addComponent(holder)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(intervalBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                                                .addComponent(volSlider, GroupLayout.DEFAULT_SIZE, 185, Short.MAX_VALUE)
                                                                .addGap(2)
                                                                .addComponent(volLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(shuffleBtn, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(loopBtn, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                                                .addComponent(pLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addPllBtn, GroupLayout.PREFERRED_SIZE, 210, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(listHolder))))
                                .addContainerGap())
        );
        // Vertical order: room button 42 px high, then the schedules pane beside the stacked right
        // column, then an 18 px gap and the row of action buttons, one item-height tall.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(holder)
                                .addGroup(jPanel2Layout.createSequentialGroup()
                                        .addComponent(intervalBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(loopBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                                .addComponent(shuffleBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                                .addComponent(volSlider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(volLabel, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(addPllBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(pLabel, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(listHolder, GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE)))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(newBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(removeBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(saveBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(enableBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                        .addContainerGap())
        );

        // Paints the clock text at (5,20) on top of the label's own centered text. The same phrase
        // supplies the frame title.
        windowLabel = new JLabel(Translator.TranslateString(PhrasesConstants.PHRASES[334])) {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                
                final Graphics2D g2 = (Graphics2D) g.create();

                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g2.setColor(JaTheme.labelForegroundColor);
                g2.setFont(JaTheme.labelFont);

                g2.drawString(clockTime, 5, 20);
             
                g2.dispose();
                
            }
        };
        JaTheme.setLabelUI(windowLabel);
        windowLabel.setHorizontalAlignment(JLabel.CENTER); // the clock is painted at its left

        final JButton iconifyBtn = new JButton();
        final JButton maximizeBtn = new JButton();
        final JButton closeBtn = new JButton();

        JaTheme.setButtonUI(iconifyBtn);
        JaTheme.setButtonUI(maximizeBtn);
        JaTheme.setButtonUI(closeBtn);

        JaUtils.setMaximizeIcon(maximizeBtn);
        JaUtils.setMinimizeIcon(iconifyBtn);
        JaUtils.setCloseIcon(closeBtn);

        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });

        iconifyBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                minimizeWindow();
            }
        });

        maximizeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                maximizeWindow();
            }
        });

        // The press and drag pair below moves the whole frame, because the undecorated window has
        // no native title bar to drag.
        windowLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                initialClick = e.getPoint();
            }
        });

        windowLabel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                dragFrame(e.getPoint());
            }
        });

        final GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);

        // Title-bar row: the label stretches and the three square buttons sit at the right. The
        // content panel below spans the full width.
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(windowLabel, GroupLayout.DEFAULT_SIZE, 737, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(iconifyBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(maximizeBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(closeBtn, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE))
                .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGap(1)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(iconifyBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(maximizeBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(closeBtn, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE)
                                .addComponent(windowLabel, GroupLayout.DEFAULT_SIZE, JaTheme.itemHeight, Short.MAX_VALUE))
                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane holds only mainPanel, which grows with the frame.
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        startClock();
        
        // The loop toggle is created and wired but kept hidden; only shuffle is shown.
        loopBtn.setVisible(false);

        // Starts with an empty, disabled editor until a schedule is picked or created.
        enableEditing(false);

        // Repeats the constructor's sizing now that all content exists. With no main form, only
        // the size is set here and the earlier centering stays.
        if (Main.jaMainForm != null) {
            
            int maxW = Main.jaMainForm.getWidth() - 40;
            int maxH = Main.jaMainForm.getHeight() - 40;
            
            int w = Math.min(MAX_SCREEN_SIZE.width, maxW);
            int h = Math.min(MAX_SCREEN_SIZE.height, maxH);
            
            setSize(w, h);
            
            int x = Main.jaMainForm.getLocationOnScreen().x + (Main.jaMainForm.getWidth() - w) / 2;
            int y = Main.jaMainForm.getLocationOnScreen().y + (Main.jaMainForm.getHeight() - h) / 2;
            
            setLocation(x, y);
            
        } else {
            
            setSize(MAX_SCREEN_SIZE);
        
        }

        setVisible(true);
        // Runs after setVisible so the room button already has its laid-out width, which the popup
        // copies.
        jComboBox1.setNewPopupWidth(ROOMS, jComboBox1.getWidth());
        
        if (Main.jaMainForm != null) {
            // The main form gives way while the editor is open. closeWindow restores it.
            Main.jaMainForm.showHideSidePanel();
            Main.jaMainForm.minimizeWindow();
        }
        
        refreshSchedules();

    }

    /**
     * Toggle maximize frame. If frame is maximized, it restores frame to its
     * previous dimension or resizes frame to full screen dimension.
     */
    private void maximizeWindow() {
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (getWidth() >= screenSize.width && getHeight() >= screenSize.height) {
            if (previousDimension == null) {
                setSize(screenSize.width - 10, screenSize.height - 10);
                previousDimension = getSize();
            } else {
                setSize(previousDimension);
                if (previousPoint != null) {
                    setLocation(previousPoint);
                }
            }
            setLocation(0, 0);
        } else {
            // Saves the current bounds before filling the screen, so the next toggle can restore
            // them.
            previousDimension = getSize();
            previousPoint = getLocation();
            setSize(screenSize);
            setLocation(0, 0);
        }
    }

    private void minimizeWindow() {
        setState(ICONIFIED);
    }

    /**
     * After confirmation, removes the first stored schedule whose id matches the working copy. The
     * working copy is a duplicate, so an identity match would not find it. The file is saved and
     * the list reloaded. A schedule that was never saved has no match, and only the reload
     * happens.
     */
    private void doDeleteCurrentSchedule() {

        if (selectedSchedule != null) {
            // showMessage with type 1 counts any result above zero as confirmation.
            if (JaMessage.showMessage(this, 1, Translator.TranslateString(PhrasesConstants.PHRASES[546])) > 0) {
                for (int i = 0; i < Main.appConfig.getSchedules().size(); i++) {
                    if (Main.appConfig.getSchedules().get(i) != null && Main.appConfig.getSchedules().get(i).getId() == selectedSchedule.getId()) {
                        Main.appConfig.getSchedules().remove(i);
                        Main.appConfig.getSchedules().trimToSize();
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                        break;
                    }
                }
                refreshSchedules();
            }
        }
    }

    private void updateToggleAppearance() {
        enableBtn.repaint();
    }

    /**
     * Builds the scheduler on/off toggle, which paints itself entirely. A filled rounded
     * rectangle, green when selected and grey otherwise, sits behind one of two phrases centered
     * in the button.
     */
    private JButton createToggleButton() {

        JButton btn = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {

                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int arc = JaTheme.buttonIsRounded ? JaTheme.buttonRounding : 0;

                if (isSelected()) {
                    g2.setColor(new Color(46, 125, 50));
                } else {
                    g2.setColor(new Color(80, 80, 80));
                }

                g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);

                g2.setFont(JaTheme.buttonFont);
                g2.setColor(isSelected() ? Color.WHITE : new Color(180, 180, 180));

                String txt = isSelected() ? Translator.TranslateString(PhrasesConstants.PHRASES[552]) : Translator.TranslateString(PhrasesConstants.PHRASES[553]);
                FontMetrics fm = g2.getFontMetrics();

                // Centers the text. Example: width 140, text width 60 and height 30, font height
                // 16, ascent 12 give tx = 40 and ty = 7 + 12 = 19, the baseline position.
                int tx = (getWidth() - fm.stringWidth(txt)) / 2;
                int ty = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

                g2.drawString(txt, tx, ty);
                g2.dispose();
            }
        };

        // The default fill, border and focus ring are turned off so only the custom painting
        // shows.
        btn.setContentAreaFilled(false);
        btn.setBorderPainted(false);
        btn.setFocusPainted(false);
        btn.setOpaque(false);

        return btn;
    }

    /**
     * Turns the right-hand editor on or off. Turning it off also clears every field and drops both
     * the working schedule and the interval. Turning it on changes only the enabled state;
     * refreshRightSide fills the values.
     */
    private void enableEditing(final boolean st) {

        if (!st) {

            playlistsList.clear();
            titleField.setText("");
            volSlider.setValue(0);
            volLabel.setText("0%");
            intervalBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[554]));
            loopBtn.setSelected(false);
            shuffleBtn.setSelected(false);
            selectedSchedule = null;
            selectedInterval = null;
            listHolder.setViewportView(playlistsList);

        }

        addPllBtn.setEnabled(st);
        loopBtn.setEnabled(st);
        shuffleBtn.setEnabled(st);
        volSlider.setEnabled(st);
        titleField.setEnabled(st);
        titleField.setEditable(st);
        intervalBtn.setEnabled(st);
        playlistsList.setEnabled(st);
        saveBtn.setEnabled(st);
        removeBtn.setEnabled(st);

    }

    /**
     * Finds the room whose name matches the room button's text, ignoring case, and returns its ID,
     * or -1 when none matches. The first match wins if names repeat.
     */
    private int getCurrentRoomId() {
        int roomId = -1;
        for (int i = 0; i < Main.jaRoomInstances.size(); i++) {
            if (jComboBox1.getText().toUpperCase().equals(Main.jaRoomInstances.get(i).getRoomName().toUpperCase())) {
                roomId = Main.jaRoomInstances.get(i).getID();
                break;
            }
        }

        return roomId;

    }

    /**
     * Rebuilds the schedules list for the current room. Days are numbered 1 to 7 and start at
     * JaScheduleObject's first day of the week. Example: a first day of 2 gives the order
     * 2,3,4,5,6,7,1. Each day adds a header item followed by that day's schedules in sorted order.
     * With no matching room the list stays empty and the editor state is left as it was.
     */
    private void refreshSchedules() {

        int roomId = getCurrentRoomId();
        schedulesList.clear();

        if (roomId >= 0) {

            int currDay = JaScheduleObject.getFirstDayOfWeek();
            for (int i = 0; i < 7; i++) {
                JaScheduleItem jsi = new JaScheduleItem(JaScheduleObject.dayName(currDay));
                schedulesList.addItem(jsi);
                ArrayList<JaScheduleObject> sortedSchedules = Main.appConfig.getSortedSchedules(roomId, currDay);
                for (JaScheduleObject s : sortedSchedules) {
                    schedulesList.addItem(new JaScheduleItem(s));
                }
                if (++currDay > 7) {
                    currDay = 1;
                }
            }

            // Clears any selection and the right side, since the working schedule may no longer be
            // in the rebuilt list.
            enableEditing(false);
        }

        holder.setViewportView(schedulesList);
    }

    /**
     * Allows this frame to be dragged.
     *
     * @param p Mouse coordinates.
     */
    private void dragFrame(final Point p) {

        final int thisX = this.getLocation().x;
        final int thisY = this.getLocation().y;

        // Determine how much the mouse moved since the initial click.
        final int xMoved = (thisX + p.x) - (thisX + initialClick.x);
        final int yMoved = (thisY + p.y) - (thisY + initialClick.y);

        // Move window to this position.
        final int X = thisX + xMoved;
        final int Y = thisY + yMoved;
        this.setLocation(X, Y);
    }

    /**
     * Interrupts the thread and clears the field. The run loop tests this field, so it ends at its
     * next check, after the current sleep.
     */
    private void stopClock() {

        if (clockThread != null) {
            if (clockThread.isAlive()) {
                try {
                    clockThread.interrupt();
                } catch (Exception e) {
                }
            }
            clockThread = null;
        }

    }

    /**
     * Any earlier clock thread is stopped first. The loop then formats the time every 500 ms and
     * passes the repaint to the event dispatch thread, because Swing components must be touched
     * there.
     */
    private void startClock() {

        stopClock();

        clockThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (clockThread != null && clockThread.isAlive()) {

                    clockTime = CDF.format(new Date());

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (windowLabel != null) {
                                windowLabel.repaint();
                            }
                        }
                    });

                    Tools.Sleep(500);
                }
            }
        };
        clockThread.start();
    }

    /**
     * Restarts the schedules manager only when a save was attempted. The clock is stopped before
     * dispose so its thread stops repainting a closed window.
     */
    private void closeWindow() {

        if (changesMade && Main.schedulesManager != null) {
            Main.schedulesManager.restart();
        }

        stopClock();
        this.dispose();

        if (Main.jaMainForm != null) {
            Main.jaMainForm.restoreWindow();
        }

    }

    /**
     * Starts an unsaved schedule for the current room with shuffle on, enables the editor, and
     * opens the interval chooser at once. Nothing is stored until saveSchedule runs.
     */
    private void createNewSchedule() {

        selectedSchedule = new JaScheduleObject();
        selectedSchedule.setRoomdId(getCurrentRoomId());
        selectedSchedule.setShuffled(true);

        selectedInterval = new JaIntervalObject();
        selectedInterval.importIntervalFromSchedule(selectedSchedule);

        enableEditing(true);
        refreshRightSide();

        popIntervalSelection();

    }

    /**
     * Copies the working schedule into the controls. Both selectedSchedule and selectedInterval
     * must be non-null. An interval with start and end both 0 is treated as unset and shows the
     * placeholder phrase instead of a time range.
     */
    private void refreshRightSide() {

        titleField.setText(selectedSchedule.getTitle());
        volSlider.setValue(selectedSchedule.getVolume());
        volLabel.setText(volSlider.getValue() + "%");
        loopBtn.setSelected(selectedSchedule.isLooped());
        shuffleBtn.setSelected(selectedSchedule.isShuffled());

        if (selectedInterval.getStartTime() == 0 && selectedInterval.getEndTime() == 0) {
            intervalBtn.setText(Translator.TranslateString(PhrasesConstants.PHRASES[554]));
        } else {
            intervalBtn.setText(JaIntervalObject.generateIntervalString(selectedInterval));
        }

        playlistsList.clear();

        for (String pll : selectedSchedule.getPlaylists()) {
            playlistsList.addItem(new JaListItem(pll));
        }

        listHolder.setViewportView(playlistsList);
    }

    /**
     * Any open chooser is closed first, so only one exists. A null result leaves everything as it
     * was. Only the first chosen day goes into the schedule; saveSchedule adds the others as
     * separate schedules. The schedule is saved at once only if it is already stored under its id;
     * new schedules wait for the save button.
     */
    private void popIntervalSelection() {

        if (intervalDialog != null) {
            intervalDialog.closeDialog();
            intervalDialog = null;
        }

        intervalDialog = new JaScheduleIntervalChooser(selectedInterval);
        JaIntervalObject jio = intervalDialog.showDialog();
        if (jio != null) {
            selectedInterval = jio;
            intervalBtn.setText(JaIntervalObject.generateIntervalString(selectedInterval));

            if (selectedSchedule != null) {
                selectedSchedule.setStartTimeInSeconds(selectedInterval.getStartTime());
                selectedSchedule.setEndTimeInSeconds(selectedInterval.getEndTime());

                ArrayList<Integer> dows = JaIntervalObject.convertDowsToActualDoWIds(selectedInterval);
                if (dows != null && dows.size() > 0) {
                    selectedSchedule.setDayOfWeek(dows.get(0));
                }

                if (Main.appConfig.getScheduleById(selectedSchedule.getId()) != null) {
                    saveSchedule();
                    changesMade = true;
                }
            }
        }

    }

    /**
     * Toggles the picker: a second click on the add button closes it instead of opening another.
     */
    private void popPllSelector(final Point p) {
        if (pllSelector != null) {
            pllSelector.dispose();
            pllSelector = null;
        } else {
            pllSelector = new PLLSelector(this, p);
            pllSelector.setVisible(true);
            pllSelector.setAlwaysOnTop(true);
        }
    }

    /**
     * Every event first closes the playlist picker. Each branch is keyed by the component name set
     * with setName, which these components report as the property name. The old value carries the
     * clicked item. The schedules branch loads a duplicate of the clicked schedule; a day header
     * clears the selection and the editor instead.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt != null) {

            closePllSelector();

            if (evt.getPropertyName().equals("VOLUME_SLIDER")) {
                volLabel.setText(volSlider.getValue() + "%");
                if (selectedSchedule != null) {
                    selectedSchedule.setVolume(volSlider.getValue());
                } else {
                    // With no schedule selected, the slider is held at 0.
                    volSlider.setValue(0);
                }
            } else if (evt.getPropertyName().equals("SCHEDULES_LIST")) {

                if (evt.getOldValue() != null) {

                    JaScheduleItem jli = (JaScheduleItem) evt.getOldValue();

                    schedulesList.clearSelection();
                    if (!jli.isIsItemALabel()) {
                        jli.setSelected(true);
                        selectedSchedule = JaScheduleObject.duplicateSchedule(jli.getSchedule());
                        if (selectedInterval == null) {
                            selectedInterval = new JaIntervalObject();
                        }
                        selectedInterval.importIntervalFromSchedule(selectedSchedule);
                        enableEditing(true);
                        refreshRightSide();
                    } else {
                        schedulesList.clearSelections();
                        selectedInterval = null;
                        selectedSchedule = null;
                        enableEditing(false);
                    }
                }
            } else if (evt.getPropertyName().equals("PLAYLISTS_LIST")) {
                if (evt.getOldValue() != null) {

                    JaListItem jli = (JaListItem) evt.getOldValue();
                    int clicks = (Integer) evt.getNewValue();

                    // -3 signals the item's remove button
                    if (clicks == -3) {
                        playlistsList.removeItem(jli);
                        removePlaylistFromSchedule(jli.getName());
                    } else {
                        jli.setSelected(false);

                    }
                }
            }
        }
    }

    private void closePllSelector() {

        if (pllSelector != null) {
            pllSelector.dispose();
            pllSelector = null;
        }

    }

    /**
     * Called by PLLSelector. A playlist is added only if its name is not already present, compared
     * with equals. Unlike removal, the change stays in the working copy until saveSchedule runs.
     */
    public void addPlaylistToSchedule(String pll) {
        if (selectedSchedule != null && pll != null) {
            boolean found = false;
            for (String p : selectedSchedule.getPlaylists()) {
                if (pll.equals(p)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                selectedSchedule.getPlaylists().add(pll);
                playlistsList.addItem(new JaListItem(pll));
            }
        }
    }

    /**
     * Removes the playlist from the working copy and from the stored schedule with the same id,
     * then saves the file at once. A schedule not yet stored only loses it in memory, apart from
     * the file write.
     */
    private void removePlaylistFromSchedule(String pll) {
        if (selectedSchedule != null && pll != null) {
            selectedSchedule.getPlaylists().remove(pll);
            selectedSchedule.getPlaylists().trimToSize();

            for (int i = 0; i < Main.appConfig.getSchedules().size(); i++) {
                if (Main.appConfig.getSchedules().get(i) != null && Main.appConfig.getSchedules().get(i).getId() == selectedSchedule.getId()) {
                    Main.appConfig.getSchedules().get(i).getPlaylists().remove(pll);
                    Main.appConfig.getSchedules().get(i).getPlaylists().trimToSize();
                    break;
                }
            }

            Main.appConfig.getSchedules().trimToSize();
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

        }
    }

    /**
     * The save button stays disabled while checks run and is re-enabled on every early return. The
     * checks are: at least one playlist, isScheduleValid, and no interference with any stored
     * schedule. Each failure except validity shows a message for 3 seconds.
     */
    private void saveSchedule() {

        if (selectedSchedule != null) {

            saveBtn.setEnabled(false);

            if (selectedSchedule.getPlaylists().size() < 1) {

                JaMessage.showMessageTimed(this, 2, Translator.TranslateString(PhrasesConstants.PHRASES[543]), 3);
                saveBtn.setEnabled(true);
                return;
            }

            if (!JaScheduleObject.isScheduleValid(selectedSchedule)) {

                saveBtn.setEnabled(true);
                return;
            }

            selectedSchedule.setTitle(titleField.getText());

            boolean interferes = false;
            for (JaScheduleObject j : Main.appConfig.getSchedules()) {
                if (selectedSchedule.interferesWith(j)) {
                    interferes = true;
                    break;
                }
            }

            if (interferes) {
                JaMessage.showMessageTimed(this, 2, Translator.TranslateString(PhrasesConstants.PHRASES[517]), 3);
                saveBtn.setEnabled(true);
                return;
            }

            //The schedule will be added, and if it has more than 1 day scheduled
            //it will be replicated
            Main.appConfig.AddOrReplaceSchedule(JaScheduleObject.duplicateSchedule(selectedSchedule));

            // Example: days [2,4,6]. The working copy already holds day 2 from
            // popIntervalSelection. New schedules are then built for days 4 and 6, each with the
            // current time in milliseconds as its id and its own copy of the playlist list. A copy
            // that overlaps an existing schedule is skipped with a message.
            ArrayList<Integer> dows = JaIntervalObject.convertDowsToActualDoWIds(selectedInterval);
            if (dows != null && dows.size() > 1) {
                for (int i = 1; i < dows.size(); i++) {
                    JaScheduleObject jaso = new JaScheduleObject(
                            System.currentTimeMillis(),
                            selectedSchedule.getRoomdId(),
                            selectedSchedule.getTitle(),
                            selectedSchedule.getStartTimeInSeconds(),
                            selectedSchedule.getEndTimeInSeconds(),
                            dows.get(i),
                            selectedSchedule.getFallbackPlaylist(),
                            new ArrayList<String>(selectedSchedule.getPlaylists()),
                            selectedSchedule.getVolume(),
                            selectedSchedule.isShuffled(),
                            selectedSchedule.isLooped()
                    );

                    if (!Main.appConfig.isScheduleOverlapsOthers(jaso)) {
                        Main.appConfig.getSchedules().add(jaso);
                        // Spaces out the millisecond timestamps used as ids, so the next copy gets
                        // a later value.
                        Tools.Sleep(100);
                    } else {
                        JaMessage.showMessageTimed(this, 2, Translator.TranslateString(PhrasesConstants.PHRASES[517]), 3);
                    }
                }
            }

            Main.appConfig.getSchedules().trimToSize();
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);

            // The editor is emptied after a successful save; refreshSchedules reloads the list and
            // disables editing.
            selectedSchedule = null;
            refreshSchedules();
        }
    }

    /**
     * Popup window listing the .bpl playlist files. Clicking one adds it to the parent's working
     * schedule. It closes through the outer class when its list loses focus.
     */
    class PLLSelector extends Window implements PropertyChangeListener, FocusListener {

        private JaList lista;
        private final JaScheduleEditorForm parent;

        /**
         * The window is owned by the main form, not by this editor.
         */
        public PLLSelector(final JaScheduleEditorForm prnt, final Point p) {
            super(Main.jaMainForm);
            parent = prnt;
            createContent(p);
        }

        private void createContent(final Point p) {

            setAlwaysOnTop(true);

            final Point orig = new Point(p.x, p.y);
            final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

            // Keeps the 300-pixel popup on screen. Example: screen 1920x1080, item height 30,
            // anchor (1700,900). Then x becomes 1619, and since 900+300+30 > 1080, y becomes 749.
            // Otherwise the popup opens one item-height below the anchor.
            if (p.x + 300 >= screen.width) {
                orig.x = screen.width - 300 - 1;
            }

            if (p.y + 300 + JaTheme.itemHeight > screen.height) {
                orig.y = screen.height - 300 - 1 - JaTheme.itemHeight;
            } else {
                orig.y = p.y + JaTheme.itemHeight;
            }

            setLocation(orig);
            setSize(300, 300);
            lista = new JaList();
            lista.setName("PLL_SELECTOR");
            lista.setButtonsType(0);
            lista.addPropertyChangeListener(this);
            lista.addFocusListener(this);

            final JScrollPane holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            holder.setBorder(null);
            final JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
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
            // pack runs after setSize, so the window ends up at the packed preferred size.
            pack();

            // Matches .bpl files in the playlists folder regardless of case. listFiles returns
            // null when the folder cannot be read, and the list then stays empty.
            final File[] plls = new File(Main.PLAYLISTS_FOLDER).listFiles(new FileFilter() {
                @Override
                public boolean accept(final File pathname) {
                    if (pathname != null && pathname.exists() && pathname.isFile()) {
                        if (pathname.getName().toUpperCase().endsWith(".bpl".toUpperCase())) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            if (plls != null) {
                for (File pll : plls) {

                    final JaListItem jli = new JaListItem(pll.getName());
                    lista.addItem(jli);

                }
            }

        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt != null) {
                // Passes the clicked item's title to the parent and clears the item's highlight so
                // it can be clicked again.
                if (evt.getPropertyName().equals("PLL_SELECTOR")) {
                    if (evt.getOldValue() != null) {
                        final JaListItem cjli = (JaListItem) evt.getOldValue();
                        final JaListItem jli = new JaListItem(cjli.getTitle());
                        jli.setName(cjli.getName());
                        cjli.setSelected(false);
                        parent.addPlaylistToSchedule(cjli.getTitle());
                    }
                }
            }
        }

        @Override
        public void focusGained(FocusEvent e) {

        }

        /**
         * Focus leaving the list closes the picker and clears the outer pllSelector field, so the
         * next add click opens a fresh one.
         */
        @Override
        public void focusLost(FocusEvent e) {
            closePllSelector();
        }

    }

    /**
     * Shows a tooltip with the given text at screen point p.
     */
    private void popToolTip(final String ttl, final Point p) {
        JaToolTipComponent.ShowOwnToolTip(p, ttl);
    }
}
