/*
 * Builds the Swing panel for one room's play queue: a now-playing strip two item rows high on top,
 * a header label, and a scrollable JaSongList of upcoming songs below it. The public add, rate and
 * insert methods treat index 0 as the now-playing slot and map any index n above 0 to position n -
 * 1 in the upcoming list. The adding paths drop a song whose file name is already playing, replace
 * an earlier queued entry with the same file name, set Requester.TO_SEND_PQ_STATUS_REQUEST and
 * push the queue to Main.remote. getNextSongSource advances the queue, either rotating it when
 * looped or topping it up from the room's library when autofill is on, and returns the source to
 * play next.
 */
package com.zalbetor.backsound.components.objects;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.ClickListener;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.lists.JaSongList;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The panel owns both the now-playing slot (nowPlaying) and the upcoming list (songs), and it
 * keeps them consistent, so a song moves between them only through the methods below.
 */
public class JaPlayingQueueList extends JPanel {

    /**
     * Renders the current song as a custom-painted label, scrolls long titles on a daemon thread
     * (Runnable), and turns a press held while dragging for 600 ms into drag mode through its
     * Swing Timer (ActionListener). Clicking the left strip toggles play and pause, and clicking
     * the right strip opens the song menu.
     */
    public class NowPlayingItem extends JLabel implements ActionListener, Runnable {

        private SoundSource _file;
        private boolean _rated;
        private boolean _highlighted;
        /**
         * Set from the requested flag passed to setSoundSource; while true, getNextSongSource does
         * not put the finished song back into the room's library.
         */
        private boolean volatil;
        private final JaPlayingQueueList _parent;
        private JaSongItemMenu _menu;
        /**
         * Clamped by setIconOpacity to at most 1.0; setBeatLevel feeds it values derived from a
         * percentage.
         */
        private float opacityLevel;
        private boolean dragging;

        /**
         * Only the upper bound is clamped: setBeatLevel(150) gives 1.5, which becomes 1.0;
         * setBeatLevel never passes a negative value because it sends 0 for anything at or below
         * zero.
         */
        public void setIconOpacity(float val) {
            opacityLevel = val;
            if (opacityLevel > 1.0f) {
                opacityLevel = 1.0f;
            }
            repaint();
        }

        /**
         * True between mouse press and release; paint shows the more icon while it or the hover
         * flag is set.
         */
        private boolean clicked;
        /**
         * Flipped on every release that does not end a drag, and forced back to false whenever
         * dragging is switched off.
         */
        private boolean selected = false;

        /**
         * Created on the first drag event and started; because a Swing Timer repeats by default,
         * it keeps firing actionPerformed every 600 ms until a click handler in createContent
         * stops it.
         */
        public Timer dragTimer;

        public NowPlayingItem(JaPlayingQueueList jpql) {
            _parent = jpql;
            _file = null;
            opacityLevel = 1.0f;
            volatil = false;
            setCursor(JaTheme.MOUSE_CURSOR_HAND);
            addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    clicked = true;
                    repaint();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    clicked = false;
                    if (!dragging) {
                        selected = !selected;
                    }

                    repaint();

                    // The local point is used to hit-test the icon zones and the screen point is
                    // used to place the popup menu.
                    checkForMenu(e.getPoint(), e.getLocationOnScreen());

                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // Only this item looks hovered, because the highlights in the upcoming list
                    // are cleared on entry.
                    _highlighted = true;
                    ((NowPlayingItem) e.getSource()).repaint();
                    _parent.clearHighlights();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    _highlighted = false;
                    ((NowPlayingItem) e.getSource()).repaint();
                }
            });
        }

        /**
         * Drives the drag state: until the timer has fired, each drag event only makes sure the
         * 600 ms timer runs; once actionPerformed has set dragging, every further drag event asks
         * the current room to test for a drop target under the pointer's screen position.
         */
        private void checkDragging(MouseEvent e) {
            if (isDragging()) {
                // The current room may be missing from Main.jaRoomInstances, so the lookup is
                // checked before use.
                if (Main.jaRoomInstances.get(Main.currentRoomId) != null) {
                    Main.jaRoomInstances.get(Main.currentRoomId).checkForDropTarget(e.getLocationOnScreen());
                }

            } else {
                if (dragTimer == null) {
                    dragTimer = new Timer(600, this);
                    dragTimer.start();
                } else {
                    if (!dragTimer.isRunning()) {
                        dragTimer.start();
                    }
                }
            }
        }

        /**
         * Maps a release point to an action. With a width of 300 and itemHeight 40, x in [260,
         * 295) opens the song menu and x in [5, 40) toggles play and pause through the room; every
         * other x does nothing. Any menu this item opened earlier is hidden first, so it never has
         * two open at once.
         */
        private void checkForMenu(Point p, Point op) {
            if (p.x >= getSize().width - JaTheme.itemHeight) {
                if (p.x < getSize().width - 5) {
                    if (_menu != null) {
                        _menu.setVisible(false);
                        _menu = null;
                    }

                    // Wraps the current source in a JaSongItem with the same type code 3 that
                    // createContent uses for the upcoming JaSongList.
                    _menu = new JaSongItemMenu(op, new JaSongItem(_file, 3), true);
                }
            } else {
                if (p.x >= 5 && p.x < JaTheme.itemHeight) {
                    _parent.getPQRoom().PlayPauseFromButton();
                }
            }

        }

        public SoundSource getSoundSource() {
            return _file;
        }

        /**
         * The offsets are shared between the scroll thread, which increments them, and paint,
         * which reads them and resets them when the text has scrolled past its end.
         */
        private int scrollOffsetTitle = 0;
        private int scrollOffsetArtist = 0;
        private boolean scrollRunning = false;
        private Thread scrollThread;

        /**
         * Resets both offsets to zero, interrupts any previous scroll thread that is still alive,
         * and starts a fresh thread on run(). The thread is a daemon, so it does not keep the JVM
         * alive.
         */
        private void startScrolling() {
            scrollOffsetTitle = 0;
            scrollOffsetArtist = 0;
            if (scrollThread != null && scrollThread.isAlive()) {
                scrollThread.interrupt();
            }
            scrollRunning = true;
            scrollThread = new Thread(this);
            scrollThread.setDaemon(true);
            scrollThread.start();
        }

        /**
         * Clearing scrollRunning ends the loop in run; the offsets go back to zero so the next
         * title starts unshifted.
         */
        private void stopScrolling() {
            scrollRunning = false;
            scrollOffsetTitle = 0;
            scrollOffsetArtist = 0;
            if (scrollThread != null) {
                scrollThread.interrupt();
                scrollThread = null;
            }
        }

        /**
         * Waits 1.5 s, then advances both offsets by one pixel every 30 ms, about 33 pixels per
         * second, and queues each repaint on the event thread, because Swing painting must happen
         * there.
         */
        @Override
        public void run() {
            // Pause before scrolling starts
            Tools.Sleep(1500);
            while (scrollRunning) {
                Tools.Sleep(30);
                scrollOffsetTitle++;
                scrollOffsetArtist++;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        repaint();
                    }
                });
            }
        }

        /**
         * Replaces the current song. Scrolling is stopped so the new title starts at offset 0.
         */
        public void setSoundSource(SoundSource _file, boolean volat) {
            // Reset scrolling when song changes
            stopScrolling();
            // This reads the outer nowPlaying field, which createContent sets to this item, so it
            // still returns the outgoing song; the call must stay before _file is reassigned or
            // the cleanup would target the new song.
            Main.musicData.removeDownloadedFileIfPlayed(_parent.getPQRoom(), JaPlayingQueueList.this.nowPlaying.getSoundSource());

            volatil = volat;
            this._file = _file;
            repaint();
            if (_parent != null) {
                checkForAutoPlay();
            }
        }

        /**
         * Sets the source only: there is no scroll reset, download cleanup, volatile flag, repaint
         * or auto-play check.
         */
        public void setNormalSoundSource(SoundSource ss) {
            this._file = ss;
        }

        private boolean isVolatile() {
            return volatil;
        }

        /**
         * Builds the displayed name from a file name in upper case. If ".MPB" occurs anywhere in
         * the name, the last four characters are cut; a regular file whose name ends in ".BPL"
         * loses that extension. For example "song.mpb" becomes "SONG". A null file yields the
         * translated phrase twice joined by " - ", which paint then splits over two lines.
         */
        private String getTitleFromFile(File fl) {
            if (fl != null) {
                String tit = fl.getName().toUpperCase();
                if (tit.contains(".MPB")) {
                    tit = tit.substring(0, tit.length() - 4);
                }
                if (fl.isFile()) {
                    if (fl.getName().toUpperCase().lastIndexOf((".bpl").toUpperCase()) == fl.getName().length() - (".bpl").length()) {
                        tit = tit.substring(0, tit.length() - 4);
                    }
                }
                return tit;
            } else {
                return Translator.TranslateString(PhrasesConstants.PHRASES[31]) + " - " + Translator.TranslateString(PhrasesConstants.PHRASES[31]);
            }
        }

        /**
         * Takes URL.getFile(), keeps the part after the last slash, decodes only %20 to a space
         * and strips the same extensions. A file part of "/music/Artist%20-%20Song.mpb" becomes
         * "ARTIST - SONG".
         */
        private String getTitleFromURL(URL u) {
            if (u != null) {
                String tit = u.getFile().toUpperCase();
                if (tit.contains("/")) {
                    tit = tit.substring(tit.lastIndexOf("/") + 1);
                }
                tit = tit.replace("%20", " ");
                if (tit.contains(".MPB")) {
                    tit = tit.substring(0, tit.length() - 4);
                }
                if (u.getFile().toUpperCase().lastIndexOf((".bpl").toUpperCase()) == u.getFile().length() - (".bpl").length()) {
                    tit = tit.substring(0, tit.length() - 4);
                }
                return tit;
            } else {
                return Translator.TranslateString(PhrasesConstants.PHRASES[31]) + " - " + Translator.TranslateString(PhrasesConstants.PHRASES[31]);
            }
        }

        /**
         * Streamed sources are named from their URL and all others from their file; with no
         * source, the null-file fallback is used.
         */
        public String getTitle() {
            if (getSoundSource() != null) {
                if (getSoundSource().isSourceStreamed()) {
                    return getTitleFromURL(getSoundSource().getUrl());
                } else {
                    return getTitleFromFile(getSoundSource().getFile());
                }
            } else {
                return getTitleFromFile(null);
            }

        }

        public boolean isRated() {
            return _rated;
        }

        public void setRated(boolean _rated) {
            this._rated = _rated;
        }

        public boolean isHighlighted() {
            return _highlighted;
        }

        public void setHighlighted(boolean _highlighted) {
            this._highlighted = _highlighted;
        }

        /**
         * Paints the whole item itself on a copy of the Graphics, which is disposed at the end.
         * The fill color picks the first match among selected, dragging, hovered and default, and
         * the gradient replaces it only when the theme enables gradients.
         */
        @Override
        public void paint(Graphics grf) {

            Graphics2D g2 = (Graphics2D) grf.create();

            if (isVisible()) {
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor,
                        new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));

                g2.setColor(JaTheme.itemForegroundColor);

                if (selected) {
                    g2.setColor(JaTheme.itemSelectedColor);
                    gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                            new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
                } else if (dragging) {
                    g2.setColor(JaTheme.itemSelectedColor);
                    gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                            new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
                } else if (isHighlighted()) {
                    g2.setColor(JaUtils.brighter(JaTheme.itemHoverColor));
                    gp = new GradientPaint(new Point(0, 0), JaUtils.darker(JaTheme.itemHoverColor),
                            new Point(0, getHeight()), JaUtils.brighter(JaTheme.itemHoverColor));
                }

                if (JaTheme.itemIsGradient) {
                    g2.setPaint(gp);
                }

                if (JaTheme.itemIsRounded) {
                    g2.fillRoundRect(0, 0, getSize().width - 1,
                            getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
                } else {
                    g2.fillRect(0, 0, getSize().width - 1, getSize().height - 1);
                }

                g2.setColor(JaTheme.itemBackgroundColor);
                if (JaTheme.itemIsRounded) {
                    g2.drawRoundRect(0, 0, getSize().width - 1,
                            getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
                } else {
                    g2.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
                }

                g2.setColor(JaTheme.itemTextColor);
                if (_highlighted) {
                    g2.setColor(JaTheme.itemHoverTextColor);
                }

                g2.setFont(JaTheme.itemFont);
                FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);

                // The string "1" serves only as a sample for measuring text height; xx starts at
                // itemHeight so the text clears the speaker icon drawn at the left.
                String nummer = Integer.toString(1);
                String val = JaUtils.computeShownString(nummer, fm, getHeight() - 4);
                int xx = JaTheme.itemHeight;

                // Two-line titles use a 26 pt font; the single-line branch below switches to the
                // button font.
                g2.setFont(JaTheme.getProximaNovaBlackFont(26f));
                fm = g2.getFontMetrics();

                g2.setColor(JaTheme.itemPressedColor);
                // The more icon appears only while hovered or pressed, 5 px from the right edge
                // and vertically centred, over the zone that checkForMenu maps to the menu.
                if (_highlighted || clicked) {
                    if (JaTheme.MORE_ICON != null) {

                        JaTheme.MORE_ICON.paintIcon(this, g2, getWidth() - JaTheme.MORE_ICON.getIconWidth() - 5, (getHeight() - JaTheme.MORE_ICON.getIconHeight()) / 2);
                    }

                }
                if (getTitle() != null && !getTitle().isEmpty()) {
                    nummer = getTitle();
                    // The text window is the width minus the remove icon and its 5 px gap, minus
                    // the left indent, minus 2. With width 300, a 24 px icon and itemHeight 40,
                    // that gives 300 - 29 - 40 - 2 = 229.
                    int dif = getWidth();
                    if (JaTheme.REMOVE_ICON != null) {
                        dif = dif - (JaTheme.REMOVE_ICON.getIconWidth() + 5);
                    }

                    int availW = dif - xx - 2;

                    // Text in the "ARTIST - TITLE" form is drawn on two lines
                    if (nummer.contains(" - ")) {
                        String titlePart = nummer.substring(nummer.indexOf(" - ") + 3);
                        String artistPart = nummer.substring(0, nummer.indexOf(" - "));

                        // DRAW TITLE
                        int yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                        yy += 1;
                        xx += 5;
                        g2.setColor(JaUtils.brighter(JaTheme.itemPressedColor));
                        if (_highlighted) {
                            g2.setColor(JaUtils.brighter(JaTheme.itemHoverTextColor));
                        }

                        int titleW = fm.stringWidth(titlePart);
                        // Marquee: the text is clipped to its window and shifted left by the
                        // offset. With titleW 400 and availW 229, the offset wraps once it passes
                        // 191 and restarts at -114, so the text re-enters 114 px in from the left
                        // edge. The first overflow starts the scroll thread; within this file only
                        // setSoundSource stops it again.
                        if (titleW > availW) {
                            g2.setClip(xx, 0, availW, getHeight());
                            g2.drawString(titlePart, xx - scrollOffsetTitle, yy);
                            if (scrollOffsetTitle > titleW - availW + 20) {
                                scrollOffsetTitle = -availW / 2;
                            }
                            g2.setClip(null);
                            if (!scrollRunning) {
                                startScrolling();
                            }
                        } else {
                            g2.drawString(titlePart, xx, yy);
                        }

                        // DRAW ARTIST (shift yy down)
                        yy = getHeight() - (int) fm.getStringBounds(artistPart, g2).getHeight() - 8 + fm.getAscent();
                        g2.setColor(JaTheme.itemTextColor);
                        if (_highlighted) {
                            g2.setColor(JaTheme.itemHoverTextColor);
                        }

                        int artistW = fm.stringWidth(artistPart);
                        // The artist line uses its own width for the wrap test but advances in
                        // step with the title offset, so the two lines restart at different
                        // moments.
                        if (artistW > availW) {
                            g2.setClip(xx, 0, availW, getHeight());
                            g2.drawString(artistPart, xx - scrollOffsetArtist, yy);
                            if (scrollOffsetArtist > artistW - availW + 20) {
                                scrollOffsetArtist = -availW / 2;
                            }
                            g2.setClip(null);
                        } else {
                            g2.drawString(artistPart, xx, yy);
                        }
                    } else {

                        // Single-line drawing for simple names
                        g2.setFont(JaTheme.buttonFont);
                        fm = g2.getFontMetrics(JaTheme.buttonFont);
                        // Centres the single line vertically: half the leftover height plus the
                        // ascent.
                        int yy = 0 + (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();

                        int w = fm.stringWidth(nummer);
                        if (w > availW) {
                            g2.setClip(xx, 0, availW, getHeight());
                            g2.drawString(nummer, xx - scrollOffsetTitle, yy);
                            if (scrollOffsetTitle > w - availW + 20) {
                                scrollOffsetTitle = -availW / 2;
                            }
                            g2.setClip(null);
                            if (!scrollRunning) {
                                startScrolling();
                            }
                        } else {
                            g2.drawString(nummer, xx, yy);
                        }
                    }
                }

                // The speaker icon sits at x 5 and y itemHeight / 2 + 5, inside the zone that
                // triggers play and pause. While playing, the hover state picks the off icon and
                // the normal state picks the normal icon; while paused, the on icon shows in both
                // states.
                if (_highlighted) {
                    if (_parent.getPQRoom().isPlaying()) {
                        if (JaTheme.SPEAKER_OFF_ICON != null) {
                            JaTheme.SPEAKER_OFF_ICON.paintIcon(this, g2, 5, (JaTheme.itemHeight / 2) + 5);
                        }
                    } else {
                        if (JaTheme.SPEAKER_ON_ICON != null) {
                            JaTheme.SPEAKER_ON_ICON.paintIcon(this, g2, 5, (JaTheme.itemHeight / 2) + 5);
                        }
                    }
                } else {
                    if (_parent.getPQRoom().isPlaying()) {
                        if (JaTheme.SPEAKER_NORMAL_ICON != null) {
                            JaTheme.SPEAKER_NORMAL_ICON.paintIcon(this, g2, 5, (JaTheme.itemHeight / 2) + 5);
                        }
                    } else {
                        if (JaTheme.SPEAKER_ON_ICON != null) {
                            JaTheme.SPEAKER_ON_ICON.paintIcon(this, g2, 5, (JaTheme.itemHeight / 2) + 5);
                        }
                    }
                }
            }

            g2.dispose();

        }

        public boolean isDragging() {
            return dragging;
        }

        /**
         * Leaving drag mode also clears the selection, so a finished drag leaves the item
         * unselected.
         */
        public void setDragging(boolean dragging) {
            this.dragging = dragging;
            if (!dragging) {
                selected = false;
            }
            repaint();
        }

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }

        /**
         * Fired by dragTimer once the pointer has been dragged for 600 ms, which switches the item
         * into drag mode.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            setDragging(true);
        }

    }

    /**
     * The number of local queue songs handleNoInternetAI needs before it skips the fallback to all
     * local songs of the selected genres.
     */
    private static final int MINIMUM_LOCAL_SONGS = 5;

    private JaSongList songs;
    private JScrollPane holder;
    private final JaRoomInstance _room;
    private NowPlayingItem nowPlaying;
    /**
     * Set while a load is posted to the event thread; startProcessing ignores calls until that
     * load has finished.
     */
    private boolean isInProcess = false;
    private Random rand = new Random();

    public JaPlayingQueueList(JaRoomInstance jri) {
        _room = jri;
        createContent();
    }

    /**
     * Pins preferred and maximum size to the new size, then re-sets the viewport so the list is
     * laid out again.
     */
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        setPreferredSize(new Dimension(w, h));
        setMaximumSize(getSize());
        if (songs != null && holder != null) {
            holder.setViewportView(songs);
        }
        repaint();
    }

    public JaSongList getJaSongListComponent() {
        return songs;
    }

    /**
     * Compares sound sources by equals, and only against the upcoming list, not the now-playing
     * slot; a null item or a missing list gives false.
     */
    public boolean hasItem(JaSongItem jsi) {
        if (songs != null) {
            if (jsi != null) {
                boolean hasIt = false;
                for (JaSongItem ji : songs.getItems()) {
                    if (jsi.getSoundSource().equals(ji.getSoundSource())) {
                        return true;
                    }
                }
                return hasIt;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private void createContent() {
        JaTheme.setPanelUI(this);

        songs = new JaSongList(3, _room);
        songs.setName("PLAY_LIST");

        JLabel header1 = new JLabel();
        JLabel header2 = new JLabel();

        nowPlaying = new NowPlayingItem(this);

        header1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[465]));
        header2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[28]));

        JaTheme.setLabelUI(header1);
        JaTheme.setLabelUI(header2);

        header1.setHorizontalTextPosition(SwingConstants.LEFT);
        header2.setHorizontalTextPosition(SwingConstants.LEFT);

        // The list never scrolls sideways. The custom vertical bar is one item wide and moves ten
        // item heights per unit step.
        holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        holder.setBorder(null);
        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight, 100);

        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        sb2.setUnitIncrement(JaTheme.itemHeight * 10);

        holder.setVerticalScrollBar(sb2);
        holder.setOpaque(false);
        holder.getViewport().setOpaque(false);
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(nowPlaying, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(header2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(holder));
        // The now-playing strip is fixed at two item heights and the header at one; the scroll
        // pane takes the remaining height, with 291 as its preferred size.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(nowPlaying, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight * 2, GroupLayout.PREFERRED_SIZE)
                        .addComponent(header2, GroupLayout.PREFERRED_SIZE, JaTheme.itemHeight, GroupLayout.PREFERRED_SIZE)
                        .addComponent(holder, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE)
                )
        );

        holder.setViewportView(songs);
        // A drop ends here: hiding the glass pane, stopping the drag timer and, if the item was
        // dragging, leaving drag mode and handing the pointer's screen point to
        // Main.directDragRaised.
        nowPlaying.addMouseListener(new ClickListener(300) {

            @Override
            public void singleClick(MouseEvent e) {
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.glassPane.setVisible(false);
                }
                if (nowPlaying.dragTimer != null) {
                    nowPlaying.dragTimer.stop();
                }

                if (nowPlaying.isDragging()) {
                    nowPlaying.setDragging(false);
                    Main.directDragRaised(nowPlaying, e.getLocationOnScreen());
                }
            }

            @Override
            public void doubleClick(MouseEvent e) {
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.glassPane.setVisible(false);
                }
                nowPlaying.setDragging(false);
                if (nowPlaying.dragTimer != null) {
                    nowPlaying.dragTimer.stop();
                }

                if (nowPlaying.isDragging()) {

                    nowPlaying.setDragging(false);
                    Main.directDragRaised(nowPlaying, e.getLocationOnScreen());
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {

            }

        });

        // While dragging, the glass pane shows the queue icon 20 px up and to the left of the
        // pointer, and the playlist editor highlights the playlist under the pointer.
        nowPlaying.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                nowPlaying.checkDragging(e);
                if (Main.jaMainForm != null) {
                    if (nowPlaying.isDragging()) {
                        if (JaTheme.QUEUE_ICON != null) {
                            Main.jaMainForm.glassPane.setImage(JaTheme.QUEUE_ICON);
                        }
                        Main.jaMainForm.glassPane.setVisible(true);
                        Point p = e.getLocationOnScreen();
                        p.x -= 20;
                        p.y -= 20;
                        Main.jaMainForm.glassPane.setPoint(p);
                        Main.jaMainForm.glassPane.repaint();
                        if (Main.jaMainForm.playlistEditor != null) {
                            Main.jaMainForm.playlistEditor.highlightPlaylistByScreenPoint(e.getLocationOnScreen());
                        }

                    }
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {

            }
        });
    }

    /*
     * Rebuilds the queue from the music data of the room when it is not in DJ mode.
     */
    public void forceRefreshPQ() {
        // Runs only outside DJ mode. The upcoming list is cleared, and CLRPressed is called when
        // fewer than one genre is selected. Each queue song from the music data then fills the
        // now-playing slot if it is empty, or is appended unless its source equals the now-playing
        // one. With the rated-only view, unrated songs are skipped entirely.
        if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
            songs.Clear();
            if (Main.musicData.selectedGenresCount(_room.getID()) < 1) {
                Main.musicData.CLRPressed(_room.getID());
            }

            ArrayList<JaSongItem> pqi = Main.musicData.getPQSongs(_room);
            for (JaSongItem jsi : pqi) {
                if (_room.isLibraryShowingOnlyRated()) {
                    if (jsi.isRated()) {
                        if (_room.playList.getNowPlayingItem().getSoundSource() == null) {
                            if (jsi.getSoundSource() != null) {
                                _room.playList.getNowPlayingItem().setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                            }
                        } else {
                            if (jsi.getSoundSource() != null && !jsi.getSoundSource().equals(_room.playList.getNowPlayingItem().getSoundSource())) {
                                songs.addItem(jsi, false);
                            }
                        }
                    }
                } else {
                    if (_room.playList.getNowPlayingItem().getSoundSource() == null) {
                        _room.playList.getNowPlayingItem().setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                    } else {
                        if (jsi.getSoundSource() != null && !jsi.getSoundSource().equals(_room.playList.getNowPlayingItem().getSoundSource())) {
                            songs.addItem(jsi, false);
                        }
                    }
                }

            }
            // Reindexing after the batch of adds keeps item indexes matching list positions.
            songs.reIndexItems();
        }
    }

    /**
     * The name and property listeners are applied to the inner song list, not to this panel.
     */
    @Override
    public void setName(String name) {
        songs.setName(name);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        songs.addPropertyChangeListener(listener);
    }

    /**
     * Returns a new list with the now-playing song first and the upcoming items after it, which
     * matches the index-0 convention of add and addItemAt; changing the returned list does not
     * change the queue.
     */
    public ArrayList<JaSongItem> getItems() {
        ArrayList<JaSongItem> rez = new ArrayList<>();
        if (nowPlaying.getSoundSource() != null) {

            rez.add(new JaSongItem(nowPlaying.getSoundSource(), 3)); // A new item wraps the now playing source
        }
        rez.addAll(songs.getItems());

        return rez;
    }

    /**
     * Returns a copy of the upcoming items only, or an empty list if there are none.
     */
    public ArrayList<JaSongItem> getUpcomingItems() {
        ArrayList<JaSongItem> rez = new ArrayList<>();

        if (songs != null && songs.getItems() != null) {
            rez.addAll(songs.getItems());
        }
        return rez;
    }

    /**
     * Both steps are deferred to the event thread, so the refresh happens after the current event
     * finishes.
     */
    public void refreshViewport() {
        if (holder != null && songs != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    songs.reIndexItems();
                    holder.setViewportView(songs);
                }
            });

        }

    }

    /**
     * The flag is raised before posting and cleared only after internallyLoadPlaylistQueue
     * returns, so calls made while a load is pending are dropped. Any exception thrown while
     * posting is logged as fatal and the flag is cleared.
     */
    public void startProcessing(final String reason) {
        if (!isInProcess) {
            isInProcess = true;
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        songs.internallyLoadPlaylistQueue(reason);
                        isInProcess = false;

                    }
                });

            } catch (Exception ex) {
                Main.Logger(Main.MESSAGE_TYPE.FATAL, ex.toString(), _room.getID());
                isInProcess = false;
            }
        }
    }

    // Check if playlist contains a song by its file name (without path)
    public boolean containsSongByFileName(String fileName) {
        if (fileName == null) {
            return false;
        }

        // Check NowPlaying item
        if (nowPlaying.getSoundSource() != null) {
            String npName = nowPlaying.getSoundSource().getFileName();
            if (npName != null && npName.equalsIgnoreCase(fileName)) {
                return true;
            }
        }

        // Check upcoming items
        if (songs != null && songs.getItems() != null) {
            // The loop walks a snapshot copy, so it does not see changes made to the list while it
            // runs.
            for (JaSongItem item : new ArrayList<>(songs.getItems())) {
                if (item != null && item.getSoundSource() != null) {
                    String itemName = item.getSoundSource().getFileName();
                    if (itemName != null && itemName.equalsIgnoreCase(fileName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // Returns true if the given filename is currently playing in the NowPlaying slot
    private boolean isNowPlaying(String fileName) {
        if (fileName == null || nowPlaying.getSoundSource() == null) {
            return false;
        }
        String npName = nowPlaying.getSoundSource().getFileName();
        return npName != null && npName.equalsIgnoreCase(fileName);
    }

    // Removes a song from the upcoming list by file name
    private void removeSongByFileName(String fileName) {
        if (fileName == null || songs == null || songs.getItems() == null) {
            return;
        }
        for (int i = songs.getItems().size() - 1; i >= 0; i--) {
            JaSongItem item = songs.getItems().get(i);
            if (item.getSoundSource() != null) {
                String itemName = item.getSoundSource().getFileName();
                if (itemName != null && itemName.equalsIgnoreCase(fileName)) {
                    songs.getItems().remove(i);
                    return;
                }
            }
        }
    }

    // Notify remote listeners that PQ content has changed
    private void notifyPQChanged() {
        if (Main.remote != null && _room != null) {
            Main.remote.sendPQ(_room, 1);
        }
    }

    /**
     * Returns the list index from songs.addItem, or -1 when the item is rejected or goes into the
     * now-playing slot, so -1 does not always mean failure. A non-unique add appends directly; a
     * unique add passes true to the list only in DJ mode, and otherwise appends unless the source
     * equals the now-playing one.
     */
    public int addItem(JaSongItem itm, boolean unique) {
        if (itm == null || itm.getSoundSource() == null) {
            return -1;
        }
        // Prevent adding a song that is currently playing
        String newFileName = itm.getSoundSource().getFileName();
        if (newFileName != null && isNowPlaying(newFileName)) {
            return -1;
        }
        // If song already exists in queue, remove old entry and replace with the new one
        if (newFileName != null && containsSongByFileName(newFileName)) {
            removeSongByFileName(newFileName);
        }
        // Only when both the slot and the list are empty does the new song start playing position
        // rather than queue position.
        if (nowPlaying.getSoundSource() == null && songs.getItems().size() < 1) {
            nowPlaying.setSoundSource(itm.getSoundSource(), itm.isRequested());
            nowPlaying.setRated(itm.isRated());
        } else {
            if (!unique) {
                int idxResult = songs.addItem(itm, false);
                notifyPQChanged();
                return idxResult;
            }
            if (Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
                int idxResult = songs.addItem(itm, true);
                notifyPQChanged();
                return idxResult;
            } else {
                if (!itm.getSoundSource().equals(nowPlaying.getSoundSource())) {
                    int idxResult = songs.addItem(itm, false);
                    notifyPQChanged();
                    return idxResult;
                }
            }

        }
        // Reached after filling the now-playing slot, or when a unique non-DJ item equals the
        // current source.
        Requester.TO_SEND_PQ_STATUS_REQUEST = true;
        notifyPQChanged();
        return -1;
    }

    /// Adds an item straight to the upcoming list, never to the now playing slot
    public void addItemDirectlyToPQ(JaSongItem itm, boolean unique) {
        // Unlike addItem, this path never returns an index, and it notifies remote listeners even
        // when the unique check added nothing.
        if (itm == null || itm.getSoundSource() == null || songs == null) {
            return;
        }
        // Prevent adding a song that is currently playing
        String newFileName = itm.getSoundSource().getFileName();
        if (newFileName != null && isNowPlaying(newFileName)) {
            return;
        }
        // If song already exists in queue, remove old entry and replace with the new one
        if (newFileName != null && containsSongByFileName(newFileName)) {
            removeSongByFileName(newFileName);
        }
        if (unique) {
            if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
                if (!itm.getSoundSource().equals(nowPlaying.getSoundSource())) {
                    songs.addItem(itm, false);
                }
            } else {
                songs.addItem(itm, true);
            }
        } else {
            songs.addItem(itm, false);
        }
        notifyPQChanged();
    }

    public void reIndexItems() {
        songs.reIndexItems();
    }

    public JaSongList getSongList() {
        return songs;
    }

    public JScrollPane getHolder() {
        return holder;
    }

    public boolean checkDropTarget(Point p) {
        return songs.checkDropTarget(p);
    }

    /**
     * Index 0 replaces the now-playing song and n above 0 inserts at list position n - 1; negative
     * indexes are ignored, and no status flag or notification is sent.
     */
    public void add(int idx, JaSongItem jsi) {
        if (idx == 0) { // Now playing
            nowPlaying.setSoundSource(jsi.getSoundSource(), jsi.isRequested());
            nowPlaying.setRated(jsi.isRated());
        } else {
            if (idx > 0) {
                songs.add(idx - 1, jsi);
            }
        }
    }

    public ArrayList<JaSongItem> getSelectedItems() {
        return songs.getSelectedItems();
    }

    public void setSelectionFor(int idx, boolean st) {
        songs.setSelectionFor(idx, st);
    }

    public int getFixedCellHeight() {
        return songs.getFixedCellHeight();
    }

    public void removeSelectedSongs() {
        songs.removeSelectedSongs();
        notifyPQChanged();
    }

    public void moveSelectedItemsUp() {
        songs.moveSelectedItemsUp();
    }

    public void moveSelectedItemsDown() {
        songs.moveSelectedItemsDown();
    }

    public void moveSelectedItemsToIndex(int index) {
        songs.moveSelectedItemsToStartingIndex(index);
    }

    public void deleteSelectedSongs() {
        songs.deleteSelectedSongs();
    }

    public void clearSelection() {
        songs.clearSelection();
    }

    public void clearHighlights() {
        songs.clearHighlights();
    }

    public void clearDropTargets() {
        songs.clearDropTargets();
    }

    public void setIndexForSong(int idx, File sng) {
        songs.setIndexForSong(idx, sng);
    }

    /**
     * Items without a file-backed source are rejected. Index 0 replaces the now-playing song
     * unless the source is the same, in which case it returns false; any other index goes to the
     * list shifted by one, so idx 3 lands at upcoming position 2.
     */
    public boolean addItemAt(JaSongItem jsi, int idx, boolean unique) {
        if (jsi == null || jsi.getSoundSource() == null || jsi.getSoundSource().asFile() == null) {
            return false;
        }
        // Prevent adding a song that is currently playing
        String newFileName = jsi.getSoundSource().getFileName();
        if (newFileName != null && isNowPlaying(newFileName)) {
            return false;
        }
        // If song already exists in queue, remove old entry and replace with the new one
        if (newFileName != null && containsSongByFileName(newFileName)) {
            removeSongByFileName(newFileName);
        }
        if (idx == 0) {
            if (!jsi.getSoundSource().equals(nowPlaying.getSoundSource())) {
                nowPlaying.setSoundSource(jsi.getSoundSource(), jsi.isRequested());
                nowPlaying.setRated(jsi.isRated());
                Requester.TO_SEND_PQ_STATUS_REQUEST = true;
                notifyPQChanged();
                return true;
            } else {
                return false;
            }
        } else {
            Requester.TO_SEND_PQ_STATUS_REQUEST = true;
            boolean result = songs.addItemAt(jsi, idx - 1, unique);
            notifyPQChanged();
            return result;
        }
    }

    /**
     * Same index mapping as add: 0 is the now-playing slot and n is list position n - 1.
     */
    public void setRatedStatusForIndex(int idx, boolean rated) {
        if (idx == 0) { // Now playing item
            nowPlaying.setRated(rated);
        } else {
            songs.setRatedStatusForIndex(idx - 1, rated);
        }
    }

    /**
     * If the file is the now-playing song, its rated flag becomes Main.getFileRating > 0;
     * otherwise the update goes to the upcoming list only.
     */
    public void updateRatingForFile(File fl) {
        if (fl == null) {
            return;
        }

        if (nowPlaying.getSoundSource() != null) {
            if (fl.equals(nowPlaying.getSoundSource().asFile())) {
                nowPlaying.setRated(Main.getFileRating(fl) > 0);
            } else {
                songs.updateRatingForFile(fl);
            }
        } else {
            songs.updateRatingForFile(fl);
        }
    }

    /**
     * When the slot is empty, the first element starts playing and is removed from the caller's
     * list, so the argument is changed; lst must then be non-empty, since get(0) would throw
     * IndexOutOfBoundsException.
     */
    public void addAll(ArrayList<JaSongItem> lst) {
        if (nowPlaying.getSoundSource() == null) {
            nowPlaying.setSoundSource(lst.get(0).getSoundSource(), lst.get(0).isRequested());
            nowPlaying.setRated(lst.get(0).isRated());
            lst.remove(0);
            songs.addAll(lst);
        } else {
            songs.addAll(lst);
        }
        Requester.TO_SEND_PQ_STATUS_REQUEST = true;
        notifyPQChanged();
    }

    /*
     * Removing the now playing item promotes the first upcoming item into its place.
     */
    public void removeItem(JaSongItem jsi) {
        // Nothing happens for a null item or one whose source has no file.
        if (jsi != null && jsi.getSoundSource().asFile() != null) {
            if (jsi.getSoundSource().equals(nowPlaying.getSoundSource())) {
                if (songs.getItems() != null && !songs.getItems().isEmpty()) {

                    nowPlaying.setSoundSource(songs.getItems().get(0).getSoundSource(), songs.getItems().get(0).isRequested());
                    nowPlaying.setRated(songs.getItems().get(0).isRated());
                    songs.getItems().remove(0);
                    songs.reIndexItems();
                } else {
                    nowPlaying.setSoundSource(null, false); // Just cleanup

                    nowPlaying.setRated(false);
                }
            } else {
                songs.removeItem(jsi);
                songs.reIndexItems();
            }

            Requester.TO_SEND_PQ_STATUS_REQUEST = true;
            notifyPQChanged();
            // After any removal, the room gets a chance to top up while offline through
            // checkOfflineDeepFill.
            if (_room != null) {
                _room.checkOfflineDeepFill();
            }
        }
    }

    /**
     * The index goes to the list unshifted, unlike add and addItemAt; negative indexes are
     * ignored.
     */
    public void moveItemTo(int idx, JaSongItem jsi) {
        if (idx >= 0) {
            songs.moveItemTo(idx, jsi);
            songs.reIndexItems();
            Requester.TO_SEND_PQ_STATUS_REQUEST = true;
            notifyPQChanged();
        }
    }

    /**
     * No reindex, status flag or notification follows the swap.
     */
    public void swapItem(int fromIndex, int toIndex) {
        songs.swapItem(fromIndex, toIndex);
    }

    /**
     * The target is 10 upcoming songs, or 1 in DJ mode. The result can be negative: with 12
     * upcoming songs, normal mode returns -2, which makes the refill loops stop at once.
     */
    private int getSongCountToRefill() {
        if (!Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
            return 10 - songs.getItems().size();
        } else {
            return 1 - songs.getItems().size();
        }

    }

    /**
     * Moves songs from the room's library into the upcoming list until the target is reached; it
     * returns at once when Main.noNetCheck is set. In DJ mode the count is capped at 1, and it is
     * raised to 1 when the room's play list is empty.
     */
    private void refillPlaylist(int number_of_songs) {
        if (Main.noNetCheck) {
            return;
        }
        int tofill = number_of_songs;

        if (Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
            if (tofill > 1) {
                tofill = 1;
            } else {
                if (_room.playList.getItems().size() < 1) {
                    tofill = 1;
                }
            }
        }
        int libIdx = 0;
        boolean recycleLoad = false;
        // The scan starts at the library position of the last queued item, except with DJ shuffle.
        // recycleLoad lets that scan wrap back to 0 at the end of the library; a last item not
        // found in the library starts the scan at 0 without wrapping.
        if (songs.getItems().size() > 0) {
            if (Main.appConfig.getRooms().get(_room.getID()).isDjMode() && Main.appConfig.getRooms().get(_room.getID()).isPlaylistShuffleOn()) {
                libIdx = 0; // Just take the first one
            } else {
                libIdx = _room.libraryList.getItems().indexOf(songs.getItems().get(songs.getItems().size() - 1));
                recycleLoad = true;
                if (libIdx < 0) {
                    libIdx = 0;
                    recycleLoad = false;
                }
            }
        }
        if (Main.appConfig.getRooms().get(_room.getID()).isDjMode()) {
            // The DJ refill runs only while at most one song is upcoming.
            if (songs.getItems().size() <= 1) {
                while (tofill > 0 && _room.libraryList.getItems().size() > 0
                        && libIdx < _room.libraryList.getItems().size()) {
                    if (!songs.getItems().contains(_room.libraryList.getItems().get(libIdx))) {
                        File fl = _room.libraryList.getItems().get(libIdx).getSoundSource().asFile();
                        // Library entries whose absolute path contains "/JINGLE" or "\JINGLE"
                        // (case-sensitive) are never queued.
                        if (fl.getAbsolutePath().contains("/JINGLE") || fl.getAbsolutePath().contains("\\JINGLE")) {
                            libIdx++;
                        } else {
                            // The library entry is copied into a new queue item with the same
                            // source, an index equal to its new position and the same rating, and
                            // then removed from the library, so the library shrinks as the queue
                            // grows.
                            JaSongItem jsi = new JaSongItem(_room.libraryList.getItems().get(libIdx).getSoundSource(), 3);
                            jsi.setIndex(songs.getItems().size());
                            jsi.setRated(_room.libraryList.getItems().get(libIdx).isRated(), "JaPlayingQueueList - refillPlaylist 1");
                            songs.addItem(jsi, true);

                            songs.getItems().trimToSize();
                            _room.libraryList.getItems().remove(libIdx);

                            // The target is recomputed after each move and the scan restarts at 0.
                            // With 7 upcoming songs in normal mode: 3, then 2, then 1, then 0
                            // stops the loop.
                            tofill = getSongCountToRefill();
                            libIdx = 0;
                        }
                    } else {
                        libIdx++;
                    }
                    if (recycleLoad) {
                        if (libIdx >= _room.libraryList.getItems().size()) {
                            recycleLoad = false;
                            libIdx = 0;
                        }
                    }
                }
            }
        } else {
            // Blocks the calling thread, polling every 100 ms, until the upcoming list finishes
            // loading.
            while (songs.isLoading()) {
                Tools.Sleep(100);
            }
            while (tofill > 0 && _room.libraryList.getItems().size() > 0 && libIdx < _room.libraryList.getItems().size()) {
                if (!songs.getItems().contains(_room.libraryList.getItems().get(libIdx))) {
                    File fl = _room.libraryList.getItems().get(libIdx).getSoundSource().asFile();
                    if (fl.getAbsolutePath().contains("/JINGLE") || fl.getAbsolutePath().contains("\\JINGLE")) {
                        libIdx++;
                    } else {
                        JaSongItem jsi = new JaSongItem(_room.libraryList.getItems().get(libIdx).getSoundSource(), 3);
                        jsi.setIndex(songs.getItems().size());
                        jsi.setRated(_room.libraryList.getItems().get(libIdx).isRated(), "JaPlayingQueueList - refillPlaylist 2");
                        songs.addItem(jsi, true);
                        songs.getItems().trimToSize();
                        _room.libraryList.getItems().remove(libIdx);

                        tofill = getSongCountToRefill();
                        libIdx = 0;

                    }
                } else {
                    libIdx++;
                }
                if (recycleLoad) {
                    if (libIdx >= _room.libraryList.getItems().size()) {
                        recycleLoad = false;
                        libIdx = 0;
                    }
                }
            }
        }

        Requester.TO_SEND_PQ_STATUS_REQUEST = true;
    }

    public SoundSource getCurrentSoundSource() {
        if (nowPlaying != null) {
            return nowPlaying.getSoundSource();
        } else {
            return null;
        }

    }

    /**
     * Advances the queue and returns the source to play next, or null when nothing is available. A
     * requested song at the head is first removed from the music data's queue.
     */
    public SoundSource getNextSongSource() {
        SoundSource fl = null;
        if (Main.musicData != null && songs != null && songs.getItems() != null && songs.getItems().size() > 0 && songs.getItems().get(0) != null) {
            if (songs.getItems().get(0).isRequested()) {
                Main.musicData.removeSongFromPQ(songs.getItems().get(0).getSoundSource(), _room.getID());
            }
        }

        if (_room.isPlaylistLooped()) {
            if (getItems().size() <= 1) { // Only the now playing item is left, so it is played again
                // With no songs at all, fl stays null.
                if (getItems().size() == 1) {
                    fl = nowPlaying.getSoundSource();
                }
            } else {
                // Looped rotation: the head becomes the now-playing song and goes back to the end
                // of the list, unless it was requested, in which case it plays only once.
                fl = songs.getItems().get(0).getSoundSource();
                JaSongItem jsi = songs.getItems().get(0);
                songs.getItems().remove(0);
                if (!jsi.isRequested()) {
                    songs.getItems().add(jsi);

                }

                nowPlaying.setSoundSource(fl, jsi.isRequested());
                nowPlaying.repaint();
                songs.reIndexItems();

            }
        } else {

            // With 10 or fewer upcoming songs and autofill on, the list is topped up before the
            // head is taken, but only if the genre list has a selection.
            if (songs.getItems().size() <= 10) {
                if (_room.isPlaylistAutofill()) {
                    if (_room.genreList.getSelectedItems().size() > 0) {
                        refillPlaylist(getSongCountToRefill());
                        songs.reIndexItems();
                    }

                    if (songs.getItems().size() >= 1) {
                        fl = songs.getItems().get(0).getSoundSource();
                    }
                } else {
                    if (songs.getItems().size() >= 1) {
                        fl = songs.getItems().get(0).getSoundSource();
                    }
                }

            } else { // It means we have got many songs
                // With more than 10 upcoming songs the head is taken first; the refill count then
                // gets +1, so 11 upcoming songs give -1 + 1 = 0 in normal mode.
                fl = songs.getItems().get(0).getSoundSource();
                if (_room.isPlaylistAutofill()) {
                    refillPlaylist(getSongCountToRefill() + 1);
                }
            }

            // The finished song goes back to the library when autofill is on
            if (_room.isPlaylistAutofill() && (_room.genreList.getSelectedItems().size() > 0 || _room.genreList.getSelectedItems().size() > 0)) {
                // The song that just finished goes back to the library as a type 2 item with its
                // rating, unless its volatile flag is set.
                if (nowPlaying.getSoundSource() != null) {
                    if (!nowPlaying.isVolatile()) {
                        JaSongItem jsi = new JaSongItem(nowPlaying.getSoundSource(), 2);
                        jsi.setRated(nowPlaying.isRated(), "JaPlayingQueueList - getNextSongSource");
                        _room.libraryList.addItem(jsi, true);
                    }
                }
            }
            // The head becomes the now-playing song with its requested and rated flags, and is
            // then removed from the list.
            if (songs.getItems().size() > 0) {
                nowPlaying.setSoundSource(fl, songs.getItems().get(0).isRequested());
                if (songs.getItems().size() > 0) {
                    nowPlaying.setRated(songs.getItems().get(0).isRated());
                    songs.getItems().remove(0);
                }

            }

            // If the list is now below target, it is refilled; when fl is still null because the
            // queue was empty, the first refilled song is promoted to now playing.
            if (songs.getItems().size() < getSongCountToRefill()) {

                if (_room.isPlaylistAutofill() || _room.isPlaylistLooped()) {
                    refillPlaylist(getSongCountToRefill());
                    if (songs.getItems().size() > 0 && fl == null) {
                        fl = songs.getItems().get(0).getSoundSource();
                        nowPlaying.setSoundSource(fl, songs.getItems().get(0).isRequested());
                        nowPlaying.setRated(songs.getItems().get(0).isRated());
                        songs.getItems().remove(0);
                    }
                }
            }

            songs.reIndexItems();
        }

        // Every path ends by flagging the status request, notifying remote listeners and letting
        // the room check the offline top-up.
        Requester.TO_SEND_PQ_STATUS_REQUEST = true;
        notifyPQChanged();
        if (_room != null) {
            _room.checkOfflineDeepFill();
        }
        return fl;
    }

    /**
     * The scroll pane gets the full width and the height minus four item heights; with a height of
     * 600 and itemHeight 40, it gets 440. holder must already exist, which the constructor
     * ensures.
     */
    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        holder.setSize(new Dimension((int) getSize().width, (int) getSize().height - (JaTheme.itemHeight * 4)));
        songs.setSize(holder.getSize());
        holder.setViewportView(songs);
    }

    /**
     * After the list is shuffled, the music data mirrors the new order through playlistMirroring.
     */
    public void shuffle() {
        songs.Shuffle();

        Main.musicData.playlistMirroring(_room);
    }

    /**
     * Converts a percentage to opacity: 50 gives 0.5, and anything at or below 0 gives 0.
     */
    public void setBeatLevel(float val) {
        if (val > 0) {
            nowPlaying.setIconOpacity(val / 100f);
        } else {
            nowPlaying.setIconOpacity(0);
        }
    }

    public JaRoomInstance getPQRoom() {
        return _room;
    }

    public void refreshNowPlaying() {
        if (nowPlaying != null) {
            nowPlaying.repaint();
        }
    }

    /**
     * Clears only the upcoming list; the now-playing song stays.
     */
    public void clear() {
        songs.Clear();
        holder.setViewportView(songs);
    }

    public void trimToSize() {
        songs.getItems().trimToSize();
    }

    /**
     * The index refers to the upcoming list directly, not the shifted index-0 convention, and no
     * reindex follows.
     */
    public void removeItem(int idx) {
        songs.getItems().remove(idx);
        notifyPQChanged();
    }

    public NowPlayingItem getNowPlayingItem() {
        return nowPlaying;
    }

    public void checkForAutoPlay() {
    }

    /**
     * Fallback used without internet access: returns false while any schedule runs for the room.
     * It prefers the queue's local songs when there are at least five, and otherwise uses all
     * local songs from the selected genres. One random pick is inserted at upcoming position 1.
     * For example, three local queue songs are not enough, so a 40-song genre list is used and the
     * method returns true.
     */
    public boolean handleNoInternetAI() {
        // Don't interfere with a running schedule
        if (Main.schedulesManager.isAlive() && Main.schedulesManager.isAnyScheduleRunning(_room.getID())) {
            return false;
        }
        // Collect the local songs of the queue
        ArrayList<JaSongItem> selectedSongs = Main.musicData.getPQSongs(_room);
        ArrayList<JaSongItem> sngs = new ArrayList();
        for (int i = 0; i < selectedSongs.size(); i++) {
            if (selectedSongs.get(i).isSongLocal()) {
                sngs.add(selectedSongs.get(i));
            }
        }
        boolean found = sngs.size() >= MINIMUM_LOCAL_SONGS;

        if (!found) {
            // Fall back to all local songs from selected genres
            sngs = Main.musicData.getAllLocalSongsFromSelectedGenres(_room);
            found = !sngs.isEmpty();
        }
        if (found || sngs.size() >= 1) {
            if (Main.appConfig.getRooms().get(_room.getID()).isPlaylistShuffleOn()) {
                // Shuffling only applies when playlist shuffle is on; the random index below picks
                // one song either way.
                Collections.shuffle(sngs);
            }
            int i = rand.nextInt(sngs.size());

            if (i >= 0 && i < sngs.size()) {
                songs.add(1, sngs.get(i));
            } else {

                songs.add(1, sngs.get(0));
            }

            // Reindexing and re-setting the viewport make the inserted song appear with correct
            // positions.
            songs.reIndexItems();
            holder.setViewportView(songs);
        }
        return found;
    }

}
