/*
 * A small always-on-top preview window that plays one song on its own JaCuePlayer and can hand
 * that song to the current room's playlist. loadSong opens a source in the player. The player then
 * calls back into opened, progress and stateUpdated, which fill in the title and length, start a
 * visualizer thread and switch the play/pause icon. updatePanel receives a PlayerDataObject and
 * refreshes the time label, the seek slider and the icon. The playerStatus code is shared by
 * stateUpdated, updatePanel and playPauseSong and decides what a press of play/pause does. Volume
 * and sound-card choices are written to Main.appConfig and saved to the property file on every
 * change.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaDropDownButton;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.sound.primitives.JaCuePlayer;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerController;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerEvent;
import com.zalbetor.backsound.components.sound.primitives.JaPlayerListener;
import com.zalbetor.backsound.components.uis.JaSliderUI;
import com.zalbetor.backsound.components.visuals.PlayerDataObject;
import com.zalbetor.backsound.components.visuals.ThreadedCueVisualizer;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import static com.zalbetor.backsound.components.objects.graphics.JaTheme.buttonFont;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.itemHeight;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.itemPressedColor;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.labelFont;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.panelBackgroundColor;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.setButtonUI;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.setLabelUI;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.setPanelUI;
import static com.zalbetor.backsound.components.objects.graphics.JaTheme.sliderKnobColor;
import static com.zalbetor.backsound.language.PhrasesConstants.PHRASES;

public class CuePlayer extends JaAdvancedWindow implements JaPlayerListener {

    private JLabel songTitle;

    private JLabel songStatus;

    private JButton playPauseBtn;
    private JButton sendPlayBtn;
    private JButton sendNextBtn;

    private JaDropDownButton soundCards;

    private JSlider seeker;

    private JSlider volume;

    /**
     * The window's own player, separate from any room player; its listener callbacks land in this
     * class.
     */
    private JaCuePlayer player;

    /**
     * Length read from the tags in opened; it is multiplied by 1000 before formatting in the
     * status label.
     */
    private long songLength;

    /**
     * Stays null until a loadSong call; the send buttons and seeking do nothing while it is null.
     */
    private SoundSource fileToLoad;

    /**
     * Last player state code seen, written by stateUpdated, updatePanel and playPauseSong; codes 2
     * and 5 are treated as playing and 4 as paused.
     */
    private int playerStatus;

    /**
     * True between a mouse press and its release on the seeker, so updatePanel does not pull the
     * knob away from the user.
     */
    private boolean seekIsDragging;

    /**
     * Holds only the most recently started visualizer thread; progress replaces it on every
     * callback.
     */
    private ThreadedCueVisualizer tcv;

    public CuePlayer() {
        // The superclass sizes the window to 700 by five item heights before createContent runs,
        // because the control widths below are derived from getWidth().
        super(Translator.TranslateString(PHRASES[286]), Main.jaMainForm, new Point(400, 300), new Dimension(700, itemHeight * 5));

        createContent();
    }

    //builds the mini-player's controls
    private void createContent() {
        songLength = 0;
        seekIsDragging = false;

        setAlwaysOnTop(true);

        // The listener must be registered before any song is opened, or the opened and
        // stateUpdated callbacks would not reach this window.
        player = new JaCuePlayer();
        player.setName("CUE");
        player.addJaPlayerListener(this);

        songTitle = new JLabel();
        setLabelUI(songTitle);
        songTitle.setForeground(itemPressedColor);
        songTitle.setHorizontalTextPosition(SwingConstants.CENTER);
        // Placeholder title until opened replaces it with the parsed file name.
        songTitle.setText(Translator.TranslateString(PHRASES[31]));
        songTitle.setSize(getWidth() - 20, itemHeight);
        songTitle.setPreferredSize(songTitle.getSize());

        songStatus = new JLabel();
        setLabelUI(songStatus);
        songStatus.setHorizontalTextPosition(SwingConstants.CENTER);
        songStatus.setText("00:00 / 00:00");
        // The label is sized to the measured width of the widest time text plus 20 pixels of
        // padding; for example, text measuring 80 pixels gives a 100-pixel label.
        int sz = 20 + (int) labelFont.getStringBounds(songStatus.getText(), new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth();
        songStatus.setSize(sz, itemHeight);
        songStatus.setPreferredSize(songStatus.getSize());

        playPauseBtn = new JButton();
        playPauseBtn.setSize(itemHeight, itemHeight);
        playPauseBtn.setPreferredSize(playPauseBtn.getSize());
        setButtonUI(playPauseBtn);
        JaUtils.setPlayIcon(playPauseBtn);
        playPauseBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                playPauseSong();
            }
        });

        sendPlayBtn = new JButton();
        setButtonUI(sendPlayBtn);
        sendPlayBtn.setText(Translator.TranslateString(PHRASES[406]));
        // Each send button uses the same rule: its translated text's width in buttonFont plus 20,
        // so it fits any language.
        sz = 20 + (int) buttonFont.getStringBounds(sendPlayBtn.getText(), new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth();
        sendPlayBtn.setSize(sz, itemHeight);
        sendPlayBtn.setPreferredSize(sendPlayBtn.getSize());
        sendPlayBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Mode 1 moves the song up in the playlist and skips to it; the check keeps a
                // click from doing anything before a song is loaded.
                if (fileToLoad != null) {
                    sendFileMode(1);
                }
            }
        });

        sendNextBtn = new JButton();
        setButtonUI(sendNextBtn);
        sendNextBtn.setText(Translator.TranslateString(PHRASES[467]));
        sz = 20 + (int) buttonFont.getStringBounds(sendNextBtn.getText(), new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT)).getWidth();
        sendNextBtn.setSize(sz, itemHeight);
        sendNextBtn.setPreferredSize(sendNextBtn.getSize());
        sendNextBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (fileToLoad != null) {
                    // Mode 2 only queues the song as next, without skipping.
                    sendFileMode(2);
                }
            }
        });

        seeker = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        seeker.setUI(new JaSliderUI(seeker));
        // The seeker takes whatever width the four fixed controls and 60 pixels of gaps leave; for
        // example, a 700-pixel window with 300 pixels of other controls gives it 340.
        sz = getWidth() - playPauseBtn.getWidth() - songStatus.getWidth() - sendPlayBtn.getWidth() - sendNextBtn.getWidth() - 60;
        seeker.setSize(sz, itemHeight);
        seeker.setPreferredSize(seeker.getSize());

        int minWdth = seeker.getWidth() + playPauseBtn.getWidth() + songStatus.getWidth() + sendNextBtn.getWidth() + sendPlayBtn.getWidth() + 60;
        if (minWdth + 10 > getWidth()) {
            setSize(minWdth + 10, getHeight());
        }

        //buttonul pentru soundcarduri
        soundCards = new JaDropDownButton(Tools.getSoundCards()) {

            @Override
            protected void actionTriggered(String val) {
                // This only stores the choice in the configuration; the player that is already
                // open is not reconfigured here.
                setCueSoundCard(val);
            }
        };
        soundCards.setText(Main.getCueSoundCard());
        // Spans the play button plus the seeker plus a 10-pixel gap, so it lines up under that row
        // in the layout.
        sz = playPauseBtn.getWidth() + seeker.getWidth() + 10;
        soundCards.setSize(sz, itemHeight);
        soundCards.setPreferredSize(soundCards.getSize());

        volume = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        volume.setUI(new JaSliderUI(volume));
        // Given the same width as songStatus because the two share one trailing column in the
        // layout.
        volume.setSize(songStatus.getWidth(), itemHeight);
        volume.setPreferredSize(volume.getSize());

        //when the seeker is being dragged, we don't want the sound to be updated
        seeker.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent me) {
            }

            @Override
            public void mousePressed(MouseEvent me) {
                // Raising the flag on press stops updatePanel from overwriting the value while the
                // knob is held.
                seekIsDragging = true;
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                // The seek is sent once, with the final value, before the flag is cleared, so a
                // progress update cannot snap the slider back in between.
                setSeekValue(seeker.getValue());
                seekIsDragging = false;
            }

            @Override
            public void mouseEntered(MouseEvent me) {
            }

            @Override
            public void mouseExited(MouseEvent me) {
            }
        });

        // The panel paints a speaker-style volume indicator after its children, just right of the
        // volume slider.
        JPanel holder = new JPanel() {

            @Override
            public void paint(Graphics g) {
                super.paint(g);

                //draw volume icon
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

                int borderX = volume.getLocation().x + volume.getWidth() + 2;
                int borderY = volume.getLocation().y + volume.getHeight() / 2 - 2;

                g2.setStroke(new BasicStroke(3));
                // Arcs below their threshold are drawn in the background colour, which hides them.
                // For example, volume 70 shows the middle and small arcs and hides the outer one;
                // volume 10 hides all three.
                if (volume.getValue() > 80) {
                    g2.setColor(sliderKnobColor);
                } else {
                    g2.setColor(panelBackgroundColor);
                }
                // Each arc is the right-hand half of a circle (from 270 degrees, sweeping 180).
                // The three bounding boxes share their left edge at borderX and their vertical
                // centre at borderY, so the arcs grow outward to the right.
                g2.drawArc(borderX - 8 + 8, borderY - 9, 18, 18, 270, 180);

                if (volume.getValue() > 60) {
                    g2.setColor(sliderKnobColor);
                } else {
                    g2.setColor(panelBackgroundColor);
                }
                g2.drawArc(borderX - 4 + 4, borderY - 5, 10, 10, 270, 180);

                if (volume.getValue() >= 20) {
                    g2.setColor(sliderKnobColor);
                } else {
                    g2.setColor(panelBackgroundColor);
                }
                g2.drawArc(borderX, borderY - 1, 2, 2, 270, 180);

                g2.dispose();
            }

        };
        setPanelUI(holder);
        GroupLayout layout = new GroupLayout(holder);
        holder.setLayout(layout);
        // Horizontal layout: the title spans the full width. Below it, play/pause with the seeker
        // sits above the sound-card button, then comes a trailing column with volume and time,
        // then the two send buttons.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(songTitle, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(playPauseBtn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(seeker, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addComponent(soundCards, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                .addComponent(volume, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(songStatus, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(sendPlayBtn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(sendNextBtn, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                );
        // Vertical layout: the title row is fixed at 29 pixels, then a row of transport controls
        // and time, then a row with the volume slider and the sound-card button; the remaining
        // height goes to the bottom gap.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(songTitle, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(playPauseBtn, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(seeker, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(sendNextBtn, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(sendPlayBtn, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(songStatus, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(volume, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(soundCards, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        getContainer().setViewportView(holder);

        // The stored volume is shown on the slider here, but gain is only applied to the player
        // when the user drags or releases the slider.
        volume.setValue(getCueVolume());
        volume.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseDragged(MouseEvent me) {
                try {
                    // Each drag event applies the gain, persists it and saves the property file,
                    // so a long drag writes the file many times.
                    player.setGainByPercent(volume.getValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                setCueVolume(volume.getValue());

                String ttl = Translator.TranslateString(PHRASES[441]) + " (" + Integer.toString(volume.getValue()) + "%)";
                volume.setToolTipText(ttl);
                //Manually fire the tooltip event registration
                ToolTipManager.sharedInstance().mouseMoved(me);
            }

            @Override
            public void mouseMoved(MouseEvent me) {
            }
        });
        volume.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent event) {
                try {
                    // The release handler repeats the update so that a plain click without any
                    // drag still applies and saves the volume.
                    player.setGainByPercent(volume.getValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                setCueVolume(volume.getValue());

                String ttl = Translator.TranslateString(PHRASES[441]) + " (" + Integer.toString(volume.getValue()) + "%)";
                volume.setToolTipText(ttl);
            }
        });

        setVisible(true);
    }

    //mode 1 = send and play, mode 2 = send and set as next
    private void sendFileMode(int mode) {
        // A missing song item for the current room makes the whole call a no-op.
        JaSongItem jsi = Main.musicData.getSongItem(Main.currentRoomId, fileToLoad);
        if (jsi != null) {
            boolean popSkip = false;
            // For a non-empty playlist, the song is moved only if it isn't already first. It is
            // removed and reinserted at index 1, just after the current first item, and only then
            // is a skip marked. For an empty playlist it is simply appended.
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 0) {
                //if the song isn't the first one in the playlist, move it to position 2
                if (!((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().get(0)).getSoundSource().asFile().equals(fileToLoad.asFile())) {
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(jsi);
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1, true);
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    popSkip = true;
                }
            } else {
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
            }
            // Skipping only when the song was moved means mode 1 on an already-first song, or on
            // an empty playlist, just mirrors the playlist without skipping.
            if (mode == 1 && popSkip) {
                Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("CuePlayer - sendFileMode");
            }
            // Mirroring runs for both modes and all branches once a song item was found.
            Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
        }
    }

    private void setSeekValue(int val) {
        if (fileToLoad != null) {
            // Seeking goes through the player by percent; the slider runs 0 to 100, so its value
            // maps directly.
            player.seekByPercent(val);
        } else {
            // With nothing loaded, the knob is forced back to the start.
            seeker.setValue(0);
        }
    }

    //returns volume for cueplayer
    public static int getCueVolume() {
        return Main.appConfig.getCueVolume();
    }

    //sets volume for cueplayer
    private static void setCueVolume(int val) {
        Main.appConfig.setCueVolume(val);
        // Every setter call saves the whole configuration to disk immediately.
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    //sets soundcard for cueplayer
    private static void setCueSoundCard(String val) {
        Main.appConfig.setCueSoundard(val);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
    }

    //loads song into player
    public void loadSong(SoundSource ss) {
        // The source is stored before stopping the player so that the send buttons and seeking
        // work on it even if opening throws below. playerStatus is not set here; it follows the
        // state events that the player reports.
        fileToLoad = ss;
        // Passing true asks the player to notify on stop, unlike the stop done from play/pause and
        // dispose.
        stopSound(true);
        try {
            // Streamed sources are opened by URL, and all others by file.
            if (fileToLoad.isSourceStreamed()) {
                player.open(fileToLoad.getUrl());
            } else {
                player.open(fileToLoad.getFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSong(File fl) {
        // A bare file is wrapped in a SoundSource with a null second argument and then loaded the
        // same way as the overload above.
        fileToLoad = new SoundSource(fl, null);
        stopSound(true);
        try {
            if (fileToLoad.isSourceStreamed()) {
                player.open(fileToLoad.getUrl());
            } else {
                player.open(fileToLoad.getFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //plays or pauses a song
    private void playPauseSong() {
        if (fileToLoad != null) {
            // Playing (2 or 5) pauses and goes to 4, opened (1) plays, and paused (4) resumes;
            // both of the last two go to 5. The status is changed only after the player call
            // returns, so a thrown exception leaves it unchanged.
            if (playerStatus == 2 || playerStatus == 5) {
                try {
                    player.pause();
                    playerStatus = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playerStatus == 1) {
                try {
                    player.play();
                    playerStatus = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (playerStatus == 4) {
                try {
                    player.resume();
                    playerStatus = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other code (for example, after a stop) reopens the source and leaves the
                // status at 1, so a second press is needed to actually start playback. The status
                // is reset to 0 first, so a failed open leaves it at 0.
                stopSound(false);
                try {
                    playerStatus = 0;

                    if (fileToLoad.isSourceStreamed()) {
                        player.open(fileToLoad.getUrl());
                    } else {
                        player.open(fileToLoad.getFile());
                    }

                    playerStatus = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void stopSound(boolean wnotif) {
        try {
            // The flag is forwarded unchanged to the player's stop.
            player.stop(wnotif);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // Playback is stopped before the window is disposed, and the main form's player panel is
        // repainted afterwards.
        stopSound(false);
        super.dispose();
        Main.jaMainForm.repaintPlayerPanel();
    }

    @Override
    public void opened(Object sursa, Map tags) {
        // The length is taken from the opened tags even when no source is stored.
        songLength = JaRoomInstance.calculateSongLength(tags);

        if (fileToLoad != null) {
            // The title comes from the file name, not the tags. It is uppercased and "%20" becomes
            // a space before parsing.
            String raw = fileToLoad.asFile().getName().toUpperCase();

            //curatam extensia MPB de la titlu
            raw = raw.replace("%20", " ");
            String artistName = "---";
            String titleName;

            // Any name containing ".MPB" loses its last four characters, for example "ARTIST -
            // SONG.MPB" becomes "ARTIST - SONG".
            if (raw.contains(".MPB")) {
                raw = raw.substring(0, raw.length() - 4);
            }

            //obtinem numele artistului si titlul
            if (raw.contains(" - ")) {
                // The split uses the first " - ", so "A - B - C" gives artist "A" and title "B -
                // C"; names without it keep the "---" marker and show only the title.
                artistName = raw.substring(0, raw.indexOf(" - "));
                titleName = raw.substring(raw.indexOf(" - ") + 3);
            } else {
                titleName = raw;
            }

            //"capitalize" artistName si titleName
            if (!artistName.equals("---")) {
                raw = Tools.capitalizeString(artistName) + " - " + Tools.capitalizeString(titleName);
            } else {
                raw = Tools.capitalizeString(titleName);
            }

            songTitle.setText(raw);
            // The elapsed half always starts from "0" because this runs when the song is opened,
            // before any progress.
            songStatus.setText(Tools.computeDuration("0") + " / " + Tools.computeDuration(Long.toString(songLength * 1000)));
        }
    }

    @Override
    public void progress(String name, int encodedBytes, long microsecondPosition, byte[] byteArray, Map properties) {
        // Every progress callback starts a fresh visualizer thread with the player's tags, the
        // frame properties and the current status code.
        tcv = new ThreadedCueVisualizer(player.tags, properties, playerStatus);
        tcv.start();
    }

    @Override
    public void stateUpdated(JaPlayerEvent basicplayerevent) {
        playerStatus = basicplayerevent.getCode();
        // Only codes 2 and 5 switch to the pause icon, and only 3, 4 and 8 switch to the play
        // icon; any other code leaves the icon as it is.
        if (playerStatus == 2 || playerStatus == 5) {
            JaUtils.setPauseIcon(playPauseBtn);
        } else if (playerStatus == 4 || playerStatus == 3 || playerStatus == 8) {
            JaUtils.setPlayIcon(playPauseBtn);
        }
    }

    /**
     * Required by the listener interface; the window drives its player through the player field
     * instead.
     */
    @Override
    public void setController(JaPlayerController basiccontroller) {
    }

    //updates the time label, the seeker and the play/pause button
    public void updatePanel(PlayerDataObject pdo) {
        // A null data object is ignored.
        if (pdo != null) {
            String raw = pdo.getTimeElapsed() + " / " + pdo.getTimeTotal();
            // The text is only replaced when it differs, avoiding redundant label updates on every
            // tick.
            if (!songStatus.getText().equals(raw)) {
                songStatus.setText(raw);
            }
            // While the knob is held, incoming positions are ignored so the user's drag wins.
            if (seeker.getValue() != pdo.getSliderPosition() && seekIsDragging == false) {
                seeker.setValue(pdo.getSliderPosition());
            }

            // The icon and tooltip change only on a status transition. Code 4 alone shows play,
            // and every other code shows pause. This differs from stateUpdated, and a status
            // already recorded there causes no refresh here.
            if (playerStatus != pdo.getpStatus()) {
                playerStatus = pdo.getpStatus();
                if (playerStatus == 4) {
                    JaUtils.setPlayIcon(playPauseBtn);
                    playPauseBtn.setToolTipText(Translator.TranslateString(PHRASES[116]));
                } else {
                    JaUtils.setPauseIcon(playPauseBtn);
                    playPauseBtn.setToolTipText(Translator.TranslateString(PHRASES[440]));
                }

                playPauseBtn.repaint();
            }
        }
    }

    public int getVolumePercent() {
        // Falls back to 100 while the volume slider has not been created yet.
        if (volume != null) {
            return volume.getValue();
        } else {
            return 100;
        }
    }
}
