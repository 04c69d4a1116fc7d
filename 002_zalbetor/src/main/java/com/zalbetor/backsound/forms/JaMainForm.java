/*
 * The main application window: a borderless frame whose content pane holds a header, a stretchable
 * middle panel and a player panel, with separate floating windows (song info, side menu, and a
 * tabbed content window) placed over the middle area at screen coordinates. Those coordinates are
 * recomputed whenever the frame moves or resizes. Side-menu clicks arrive as property-change
 * events and rebuild the tabbed pane, killing panels that are no longer shown; tab switches inside
 * the pane arrive through stateChanged. Download callbacks and the various add methods insert
 * songs into the current room's playing queue, read through static state on Main indexed by
 * Main.currentRoomId. Startup order matters: the constructor calls createContent, which shows the
 * frame and only then calls refreshPanels to create the floating windows that later methods assume
 * exist.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.html.BrowserWindow;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.DownloadListener;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.notifications.NotificationItem;
import com.zalbetor.backsound.components.objects.Cancelable;
import com.zalbetor.backsound.components.objects.CrossFadeWindow;
import com.zalbetor.backsound.components.objects.JaPlayingQueueList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.adware.AWHandler;
import com.zalbetor.backsound.components.objects.graphics.JaGlassPane;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.objects.requesting.Requester;
import com.zalbetor.backsound.components.threaded.AutoOnlineBackup;
import com.zalbetor.backsound.components.uis.JaTabbedPaneUI;
import com.zalbetor.backsound.components.visuals.PlayerDataObject;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaAIPlaylist;
import com.zalbetor.backsound.panels.JaDBPlaylists;
import com.zalbetor.backsound.panels.JaHeader;
import com.zalbetor.backsound.panels.JaNewSearch;
import com.zalbetor.backsound.panels.JaOnlinePlaylists;
import com.zalbetor.backsound.panels.PlayerPanel;
import com.zalbetor.backsound.panels.PlaylistEditor;
import com.zalbetor.backsound.panels.PlaylistQueuePanel;
import com.zalbetor.backsound.panels.SideMenuPanel;
import com.zalbetor.backsound.panels.SongInfoPanel;
import com.zalbetor.backsound.panels.StreamingPanel;
import com.zalbetor.backsound.panels.TopsPanel;
import com.zalbetor.backsound.panels.UpdatesPanel;
import com.zalbetor.backsound.scheduler.JaScheduleEditorForm;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for side-menu property changes, tab-selection changes on the tabbed content
 * pane, finished downloads and network-queue results, so most outside events that reshape the
 * visible panels pass through this one object.
 */
public class JaMainForm extends JFrame implements PropertyChangeListener, ChangeListener, DownloadListener, NetQueueListener
{
    public static final int AUTOFILL_ITEMS_SIZE = 10;
    public static final int AUTOFILL_ITEMS_SIZE_DJ_MODE = 1;
    /**
     * Lower bounds enforced by every resize method, and the size maximizeWindow restores to when
     * the frame currently fills the screen.
     */
    public static final int MINIMUM_WIDTH = 700;
    public static final int MINIMUM_HEIGHT = 500;
    /**
     * Header, player, side menu and song-info panels are public so other classes can reach them
     * through the main form; nearly every method here null-checks them, because some are only
     * created partway through startup.
     */
    public JaHeader headerPanel;
    public PlayerPanel playerPanel;
    /**
     * Middle strip of the content pane between header and player. The floating windows take their
     * screen position and height from it, and its right 10 pixels act as the drag handle for live
     * width resizing.
     */
    private JPanel midPanel;
    private JPanel backgroundPanel;
    public SideMenuPanel sideMenuPanel;
    /**
     * Floating window that holds subMenuPane. Its position and size come from
     * getTopMidWindowLocation and getTopMidWindowDimension at creation, and from the same formulas
     * in the resize and move methods afterwards.
     */
    private JaWindow topMidWindow;
    /**
     * Pop-up options menu rebuilt from scratch on each showHideSidePanel call; the fields op3 to
     * op7 point at buttons inside its latest instance.
     */
    private JaWindow sidePanel;
    private CrossFadeWindow crossfadePanel;
    public RoomsWindow roomsWindow;
    public SongInfoPanel songInfo;
    public JTabbedPane subMenuPane;
    /**
     * Final, so it is assigned once in the constructor before createContent runs and is never
     * replaced.
     */
    public final JaGlassPane glassPane;
    public PlaylistQueuePanel pqPanel;
    public TopsPanel topsPanel;
    public UpdatesPanel updatesPanel;
    private CuePlayer cuePlayer;
    /**
     * Content panels are created on demand by dispatchSideMenuEvent or setStreamingSelectorIndex
     * and set back to null after kill(), so a null field means the panel is not currently part of
     * the tabbed pane.
     */
    private JaNewSearch jaSearchPanel;
    private JaOnlinePlaylists jaOnlinePlaylists;
    private JaDBPlaylists jaDBplaylists;
    private JaAIPlaylist jaAIPlaylists;
    public PlaylistEditor playlistEditor;
    /**
     * Browser windows created by stateChanged for two fixed-title tabs; at most one of the pair is
     * kept alive, and both are disposed when the side menu changes.
     */
    private BrowserWindow browserPanel;
    private BrowserWindow radioPanel;
    private StreamingPanel streamingPanel;
    private AWHandler adsHandler;
    /**
     * Mouse position where a width drag began, inside the rightmost 10 pixels of midPanel; null
     * when no drag is in progress. resizeMainWindowByWidth reads it too, so it must be non-null
     * before that call.
     */
    private Point initialResizeClick;
    /**
     * Time in milliseconds of the last live resize step actually applied; resizeMainWindowLive
     * skips steps arriving sooner than 16 ms after it.
     */
    private long lastLiveResizeMs = 0;
    /**
     * Set to true only at the end of refreshPanels, once the floating windows and tabbed pane
     * exist.
     */
    private boolean finishedLoading;
    /**
     * True while dispatchSideMenuEvent is rebuilding the tabs; openPlaylistEditorForPlaylistFile
     * polls it from a worker thread and waits until it drops back to false.
     */
    private boolean sidePanelLoading = false;
    /**
     * Set to true by addSpecificallyONLYPLL; nothing in this class resets it.
     */
    public boolean toForceSkip = false;
    /**
     * When false, isPlaylistScrollOnTop returns false before looking at any window state.
     */
    public static boolean toShowAnalizer = true;
    /**
     * Shared insert cursor for addSongToPQIterating: reset to 0 by addSpecificallyONLYPLL and
     * incremented once per item, so consecutive batches land after one another instead of all at
     * the same position.
     */
    public static int addToPQIterator = 0;
    /**
     * Kept as fields, unlike the other menu buttons, because later calls such as
     * updateRemoteButtonStatus, onOffRequester, setRequesterStatus and the op5 listener update
     * their selected state after the menu is built.
     */
    private JButton op3;
    private JButton op4;
    private JButton op5;
    private JButton op6;
    private JButton op7;
    /**
     * Worker running addDownloadedFileToPQ for downloads not sent straight to the queue; a newer
     * download interrupts the running worker and replaces this reference.
     */
    private Thread downloadedThread;
    /**
     * Counter for queued downloads: set to 0 when a download is appended to a short queue and
     * incremented after inserts, with resetDownloadedIndex clearing it from outside.
     */
    private int downloadedIndex;
    /**
     * When true, the next download delivered with sendToPQ is inserted right after the current
     * song and skipped to; downloadedFile clears the flag as it handles that download.
     */
    public boolean playNowPending = false;
    public boolean cancelPendingSelection = false;

    public JaMainForm()
    {
        setTitle("BackSound");
        downloadedIndex = 0;
        // Background thread that waits 30 seconds after startup, then makes a single report call
        // through Main. Any exception, including an interrupt during the sleep, is printed and the
        // thread ends.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(30000);
                    Main.reportTeamViewerId();
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, "ReportTvIdAtStartup").start();
        // Background thread that waits two minutes (120000 ms) and then calls Main's daily
        // internet report once per hour (3600000 ms) with no end condition. Because the catch sits
        // outside the while loop, the first exception stops all further reports for the rest of
        // the run.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(120000);
                    while (true)
                    {
                        Main.reportInternetDaily();
                        Thread.sleep(3600000);
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, "ReportInternetDaily").start();
        // Startup progress is reported to Main with rising numbers and a text for each stage; the
        // sequence continues through createContent and refreshPanels and ends at 99.
        Main.setStatus(83, "Creating glasspane...");
        // The glass pane receives this frame and the playlist icon before any panel exists;
        // propertyChange hides it on each side-menu click.
        glassPane = new JaGlassPane(this);
        glassPane.setImage(JaTheme.PLAYLIST_ICON);
        finishedLoading = false;
        initialResizeClick = null;
        // The frame opens at the 700 by 500 minimum, centred on screen, before createContent
        // maximizes it.
        Dimension initial = new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
        this.setSize(initial);
        this.setLocationRelativeTo(null);
        this.setIconImage(new ImageIcon(getClass().getResource("/resources/icon.png")).getImage());
        // setUndecorated throws IllegalComponentStateException once a frame is displayable, so it
        // has to run before createContent, whose pack and setVisible calls make the frame
        // displayable.
        this.setUndecorated(true);
        this.setResizable(true);

        Main.setStatus(84, "Preparing main window...");
        // Builds the whole layout, shows the frame and creates the floating windows, so midPanel
        // exists for the listeners attached below.
        createContent();
        midPanel.addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
            }

            // Only a press whose x lies in the last 10 pixels of midPanel starts a width drag;
            // with midPanel 1720 pixels wide, x values from 1710 to 1720 qualify. Any other press
            // clears a stale drag anchor.
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (e.getX() >= midPanel.getWidth() - 10 && e.getX() <= midPanel.getWidth())
                {
                    initialResizeClick = e.getPoint();
                } else
                {
                    initialResizeClick = null;
                }
            }

            // Only a release that ends a width drag runs the full relayout, including the layout
            // rebuild and divider repositioning that live steps skip.
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (initialResizeClick != null)
                {
                    finalizeMainWindowResize();
                }
                initialResizeClick = null;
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
        midPanel.addMouseMotionListener(new MouseMotionListener()
        {
            // The difference is start x minus current x, and resizeMainWindowLive subtracts it
            // from the width: dragging 30 pixels to the right gives dif -30 and a frame 30 pixels
            // wider. The anchor only moves when a step is applied, so movements dropped by the 16
            // ms throttle add up against the old anchor and are applied on the next accepted step.
            @Override
            public void mouseDragged(MouseEvent e)
            {
                if (initialResizeClick != null)
                {
                    int dif = (int) (initialResizeClick.getX() - e.getX());
                    if (resizeMainWindowLive(dif, 0))
                    {
                        initialResizeClick = e.getPoint();
                    }
                }
            }

            @Override
            public void mouseMoved(MouseEvent e)
            {
                // Switches to the width-resize cursor over the same 10-pixel edge that
                // mousePressed accepts, and back to the normal cursor elsewhere.
                if (e.getButton() == MouseEvent.NOBUTTON)
                {
                    if (e.getX() >= midPanel.getWidth() - 10 && e.getX() <= midPanel.getWidth())
                    {
                        midPanel.setCursor(JaTheme.MOUSE_CURSOR_RESIZE_WIDTH);
                    } else
                    {
                        midPanel.setCursor(JaTheme.MOUSE_CURSOR_NORMAL);
                    }
                }
            }
        });
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // The shutdown sequence stops the ads handler and the requester before saving the
                // configuration and ending the application through Main.shutDown, so their threads
                // are stopped before the final save.
                final Runnable doShutdown = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (adsHandler != null)
                        {
                            adsHandler.Stop();
                        }
                        if (Main.requester != null)
                        {
                            Main.requester.Stop();
                        }
                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                        Main.shutDown("User shutdown.");
                    }
                };

                // If a feedback dialog is due, Main receives the shutdown runnable and the window
                // stays open here; only when no dialog is shown does shutdown run at once on this
                // event.
                boolean shown = Main.showFeedbackDialogIfDue(doShutdown);
                if (!shown)
                {
                    doShutdown.run();
                }
            }

            @Override
            public void windowIconified(WindowEvent e)
            {
            }

            @Override
            public void windowDeiconified(WindowEvent e)
            {
            }

            @Override
            public void windowDeactivated(WindowEvent e)
            {
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
            }
        });
        // In lite mode the current room is forced to show genre directories, and the change is
        // saved straight away.
        if (Main.isLite() && !Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs())
        {
            Main.appConfig.getRooms().get(Main.currentRoomId).setShowGenreDirs(true);
            Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        }
        // A backup copy of the configuration is written on every start, after any lite-mode change
        // above has been applied.
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE_BACKUP);
    }

    public void setSkipBlinking(boolean st)
    {
        if (playerPanel != null)
        {
            playerPanel.setSkipBlinking(st);
        }
    }

    public void resetPlayPanelButtons()
    {
        if (playerPanel != null)
        {
            playerPanel.resetButtons();
        }
    }

    private void createContent()
    {
        Main.setStatus(85, "Creating player panel...");
        // The player panel gets a fixed 80-pixel height request; its width follows the frame width
        // through the layout below.
        playerPanel = new PlayerPanel(new Dimension(getWidth(), 80));
        backgroundPanel = new JPanel();
        backgroundPanel.setName("backgroundPanel");
        backgroundPanel.setSize(getSize());
        JaTheme.setPanelUI(backgroundPanel);

        Main.setStatus(85, "Creating header panel...");

        // Header height is 60 plus one item height plus 20, so with an item height of 30 the
        // header is 110 pixels tall.
        headerPanel = new JaHeader(new Dimension(getWidth(), 60 + JaTheme.itemHeight + 20));
        headerPanel.setSize(getWidth(), 60 + JaTheme.itemHeight + 20);
        headerPanel.setPreferredSize(headerPanel.getSize());
        Main.setStatus(87, "Creating mid panel...");
        //mid panel
        midPanel = new JPanel();
        midPanel.setName("midPanel");
        // midPanel gets whatever height remains after the header and player heights reported at
        // this point, minus 4; the layout below then lets it absorb any extra height.
        midPanel.setSize(getWidth(), getHeight() - headerPanel.getHeight() - playerPanel.getHeight() - 4);
        midPanel.setPreferredSize(midPanel.getSize());
        JaTheme.setPanelUI(midPanel);

        GroupLayout backgroundLayout = new GroupLayout(backgroundPanel);
        backgroundPanel.setLayout(backgroundLayout);
        // All three panels stretch to the full width; vertically the header and player stay at
        // their preferred heights and midPanel takes every remaining pixel.
        backgroundLayout.setHorizontalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(playerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(midPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        backgroundLayout.setVerticalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, backgroundLayout.createSequentialGroup().addComponent(headerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(midPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(playerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)));
        getContentPane().setBackground(JaTheme.panelBackgroundColor);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // pack makes the frame displayable and applies the preferred sizes set above.
        pack();
        //set all to not dj mode
        if (Main.appConfig != null && Main.appConfig.getRooms() != null)
        {
            for (int i = 0; i < Main.appConfig.getRooms().size(); i++)
            {
                Main.appConfig.getRooms().get(i).setDjMode(false);
            }
        }

        Main.setStatus(88, "Starting ads panel...");
        // The ads handler draws into the header and is published on Main.awWorker before being
        // started; the window-closing handler and gotResult stop it later.
        adsHandler = new AWHandler(headerPanel);
        Main.awWorker = adsHandler;
        adsHandler.Start();

        // Showing the frame must come before refreshPanels, because that method calls
        // midPanel.getLocationOnScreen, which throws IllegalComponentStateException for a
        // component not yet on screen.
        this.setVisible(true);
        refreshPanels();

        Main.setStatus(96, "Maximizing...");
        // At this point the frame is not yet screen-sized, so maximizeWindow takes its maximize
        // branch and then relayouts all floating windows.
        maximizeWindow();
        Main.setStatus(97, "Activating backup thread...");
        // The online backup worker is created and started only after the window is laid out.
        Main.autoBackup = new AutoOnlineBackup();
        Main.autoBackup.Start();
        //refresh pq
        Main.setStatus(98, "Refreshing panels content...");
        Tools.Sleep(100);
        Main.setStatus(99, "Refreshing playlist queue...");
        // pqPanel is used here without a null check, so it must already have been created by the
        // side-menu selection made in refreshPanels.
        pqPanel.refreshPQPanel();
        // The requester is created and started at startup; onOffRequester later creates one lazily
        // if none exists, and the window-closing handler stops it.
        Main.requester = new Requester();
        Main.requester.Start();
        if (Main.mainLoader != null)
        {
            Main.mainLoader.fadeOut();
        }
        // The schedules manager starts last, after the loader fades out and every panel exists.
        Main.schedulesManager.start();
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // Each call that shows the frame also brings it in front of other windows.
            this.toFront();
        }
    }

    public void updateSongInfoPanelFromStreaming(final SoundSource fl)
    {
        if (songInfo != null)
        {
            songInfo.setLoadingSoundSource(fl);
            // Runs the song-info refresh synchronously on the caller's thread, unlike
            // updateSongInfoPanel, which queues its work on the event thread.
            songInfo.run();
        }
    }

    public SoundSource getLoadedSong()
    {
        if (songInfo != null)
        {
            // Returns what the song-info panel is loading or showing, or null before that panel
            // exists.
            return songInfo.getLoadingSoundSource();
        } else
        {
            return null;
        }
    }

    public void updateSongInfoPanel(final URL fl)
    {
        // Queued on the event thread; the task polls every 100 ms until songInfo exists, then
        // loads the URL and refreshes the panel.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                while (songInfo == null)
                {
                    Tools.Sleep(100);
                }
                if (songInfo != null)
                {
                    songInfo.setLoadingURL(fl);
                    songInfo.run();
                }
            }
        });
    }

    public void directTryLoadSong(final JaSongItem jsi)
    {
        // Reloads the player only when the item's file differs from what is already playing, so
        // reselecting the current song does not restart it. A null item, or one with no sound
        // source, clears both the player and the song-info panel instead.
        if (songInfo != null && playerPanel != null)
        {
            if (jsi != null && jsi.getSoundSource() != null)
            {
                if (!jsi.getSoundSource().asFile().equals(playerPanel.getPlayingSongFile()))
                {
                    playerPanel.loadPlayingSongFile(jsi.getSoundSource());
                }
            } else
            {
                playerPanel.loadPlayingSongFile(null);
                songInfo.setLoadingSoundSource(null);
                songInfo.startLoading();
            }
        }
    }

    public void TryLoadSong(final JaSongItem jsi)
    {
        // Defers directTryLoadSong to the event thread, so it may be called from download or
        // worker threads.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                directTryLoadSong(jsi);
            }
        });
    }

    public Point getTopMidWindowLocation()
    {
        // The content window starts 6 pixels right of the side menu and 2 pixels below midPanel's
        // top edge on screen; for a frame at x 0 with a 200-pixel side menu it begins at x 206.
        // resizeAndPositionComponentsAfterMainResize repeats this formula, so the two must change
        // together.
        return new Point(this.getX() + 6 + sideMenuPanel.getWidth(), midPanel.getLocationOnScreen().y + 2);
    }

    public Dimension getTopMidWindowDimension()
    {
        // Width is the frame width minus 10 and the side menu width, height is midPanel's minus 4;
        // a 1920-pixel frame with a 200-pixel menu gives a 1710-pixel-wide content window.
        return new Dimension(this.getWidth() - 10 - sideMenuPanel.getWidth(), midPanel.getHeight() - 4);
    }

    private void refreshPanels()
    {
        Main.setStatus(89, "Creating song info panel...");

        //song info
        songInfo = new SongInfoPanel(this, new Point(this.getX() + 3, this.getY() + this.getHeight() - playerPanel.getHeight() - 270), new Dimension(200, 270));
        songInfo.setVisible(true);
        songInfo.setArtist("---", "---");
        songInfo.setTitle("---", "---");
        songInfo.LoadImageNOW(null, null);
        Main.setStatus(90, "Creating side menu...");
        //side panel
        sideMenuPanel = new SideMenuPanel(this, new Point(this.getX() + 3, midPanel.getLocationOnScreen().y + 2), new Dimension(200, midPanel.getHeight() - 274));
        // Registers this form for the side menu's property-change events, which propertyChange
        // turns into tab rebuilds.
        sideMenuPanel.addPropertyChangeListener(this);
        Main.setStatus(91, "Creating container...");
        //sub panel
        topMidWindow = new JaWindow(this, this.getTopMidWindowLocation(), this.getTopMidWindowDimension());
        // The content window stays hidden until dispatchSideMenuEvent fills it and shows it.
        topMidWindow.setVisible(false);
        Main.setStatus(92, "Refreshing menus...");

        subMenuPane = new JTabbedPane(JTabbedPane.TOP)
        {
            public Dimension getPrefferedSize()
            {
                return new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 10);
            }
        };
        // The tabbed pane is sized 10 pixels smaller than the content window in each direction.
        subMenuPane.setSize(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 10);
        // The GroupLayout holds the tabbed pane at its preferred size;
        // resizeAndPositionComponentsAfterMainResize rebuilds this layout after non-live resizes
        // so the new size takes effect.
        GroupLayout backgroundPanelLayout = new GroupLayout(topMidWindow.getPanel());
        topMidWindow.getPanel().setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(subMenuPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
        backgroundPanelLayout.setVerticalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(subMenuPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
        subMenuPane.setBorder(null);
        subMenuPane.setBackground(JaTheme.panelBackgroundColor);
        subMenuPane.setFont(JaTheme.buttonFont);
        subMenuPane.setForeground(JaTheme.labelForegroundColor);
        subMenuPane.setFocusable(false);
        // JaTabbedPaneUI decides whether the tab strip is drawn; dispatchSideMenuEvent and
        // stateChanged toggle it through setShowTab.
        subMenuPane.setUI(new JaTabbedPaneUI());
        // Selecting the first side-menu entry triggers the initial build of the tabbed pane;
        // finishedLoading is only set after this call.
        sideMenuPanel.setSelectedIndex(0);
        Main.setStatus(93, "Checking room(s)...");
        finishedLoading = true;
        Main.setStatus(94, "Checking for remote option...");
        // The remote is started only when it is enabled in the configuration.
        if (Main.isRemoteOn())
        {
            Main.remote.startRemote();
        }
        Main.setStatus(95, "Checking available space...");
        Tools.checkFreeSpace();
    }

    public void setStreamingPanelSelection(final int idx, boolean toWait)
    {
        // With toWait set, the calling thread blocks in 100 ms steps until the streaming panel
        // exists; without it, the call is skipped while the panel is missing.
        if (toWait)
        {
            while (streamingPanel == null)
            {
                Tools.Sleep(100);
            }
            streamingPanel.setIndex(idx);
        } else
        {
            if (streamingPanel != null)
            {
                streamingPanel.setIndex(idx);
            }
        }
    }

    public void tryLoadOnlinePlaylistsDefaults()
    {
        if (jaDBplaylists != null)
        {
            jaDBplaylists.backToSearchMain();
        }
    }

    /**
     * Each index keeps one streaming content panel and kills the others. The AI panel survives a
     * switch away while it is generating or holds a result, so an ongoing generation is not lost.
     * streamingPanel is used without checks, so it must exist before this is called.
     */
    public void setStreamingSelectorIndex(int index)
    {
        switch (index)
        {
            case 0:
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                // The AI panel is killed only when it is neither generating nor holding a result.
                if (jaAIPlaylists != null && !jaAIPlaylists.isGenerating() && !jaAIPlaylists.hasResult())
                {
                    jaAIPlaylists.kill();
                    jaAIPlaylists = null;
                }
                if (jaDBplaylists == null)
                {
                    // The database panel is created at the content holder's size or, when reused,
                    // resized to it, then reset to its search start page.
                    jaDBplaylists = new JaDBPlaylists(streamingPanel.getContentHolderSize(), false);
                } else
                {
                    jaDBplaylists.setSize(streamingPanel.getContentHolderSize());
                    jaDBplaylists.setPreferredSize(streamingPanel.getContentHolderSize());
                }
                streamingPanel.setContentHolderView(jaDBplaylists);
                jaDBplaylists.backToSearchMain();
                break;
            case 1:
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                if (jaAIPlaylists != null && !jaAIPlaylists.isGenerating() && !jaAIPlaylists.hasResult())
                {
                    jaAIPlaylists.kill();
                    jaAIPlaylists = null;
                }
                if (jaOnlinePlaylists == null)
                {
                    jaOnlinePlaylists = new JaOnlinePlaylists(streamingPanel.getContentHolderSize());
                } else
                {
                    jaOnlinePlaylists.setSize(streamingPanel.getContentHolderSize());
                    jaOnlinePlaylists.setPreferredSize(streamingPanel.getContentHolderSize());
                }
                streamingPanel.setContentHolderView(jaOnlinePlaylists);
                break;
            case 2:
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                if (jaAIPlaylists == null)
                {
                    // Index 2 is the only case that keeps or creates the AI panel; the database
                    // and online panels are always killed here.
                    jaAIPlaylists = new JaAIPlaylist(streamingPanel.getContentHolderSize());
                } else
                {
                    jaAIPlaylists.setSize(streamingPanel.getContentHolderSize());
                    jaAIPlaylists.setPreferredSize(streamingPanel.getContentHolderSize());
                }
                streamingPanel.setContentHolderView(jaAIPlaylists);
                break;
            // Any other index, 3 included, clears the content view after killing the panels that
            // are idle.
            default:
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                if (jaAIPlaylists != null && !jaAIPlaylists.isGenerating() && !jaAIPlaylists.hasResult())
                {
                    jaAIPlaylists.kill();
                    jaAIPlaylists = null;
                }
                streamingPanel.setContentHolderView(null);
                break;
        }
        // The logical index is stored on the streaming panel before the visible selector row is
        // moved.
        streamingPanel.setIndex(index);
        if (streamingPanel.streamingSelector != null)
        {
            // Logical indexes map to selector rows 0→0, 1→2, 2→3 and 3→4, so row 1 is never picked
            // from here; other values such as 5 pass through unchanged.
            int visualIndex = index;
            switch (index)
            {
                case 0:
                    visualIndex = 0;
                    break;
                case 1:
                    visualIndex = 2;
                    break;
                case 2:
                    visualIndex = 3;
                    break;
                case 3:
                    visualIndex = 4;
                    break;
            }
            streamingPanel.streamingSelector.setSelectedIndex(visualIndex);
        }
    }

    /**
     * Rebuilds the tabbed pane for the side-menu entry named by eventOldValue. Names are compared
     * with translated phrases, so a match depends on the current language. Each branch creates or
     * reuses the panels it needs and kills the rest, keeping the stored references in line with
     * what is shown.
     */
    public void dispatchSideMenuEvent(String eventOldValue, boolean withFocus)
    {
        if (subMenuPane != null)
        {
            ((JaTabbedPaneUI) subMenuPane.getUI()).setShowTab(false);
        }
        // Raised for the whole rebuild so worker threads such as the one in
        // openPlaylistEditorForPlaylistFile wait for it to finish.
        sidePanelLoading = true;
        if (JaTheme.internalKeyboard != null)
        {
            JaTheme.internalKeyboard.dispose();
        }
        if (topMidWindow != null && subMenuPane != null)
        {
            // The change listener is removed before removeAll and the tab adds, so stateChanged
            // does not react to the intermediate selections; it is added back once the rebuild is
            // done.
            subMenuPane.removeChangeListener(this);
            subMenuPane.removeAll();
            // Rooms, browser and radio windows are disposed on every side-menu change, whichever
            // entry is chosen.
            if (roomsWindow != null)
            {
                roomsWindow.dispose();
                roomsWindow = null;
            }
            if (browserPanel != null)
            {
                browserPanel.dispose();
                browserPanel = null;
            }
            if (radioPanel != null)
            {
                radioPanel.dispose();
                radioPanel = null;
            }
            if (eventOldValue.equals(Translator.TranslateString(PhrasesConstants.PHRASES[463])))
            {
                // This branch builds the playing-queue tab; the queue panel is the only content
                // panel never killed here, so it survives every side-menu switch once created. Its
                // height leaves one item height plus 20 pixels for the tab strip.
                if (pqPanel == null)
                {
                    pqPanel = new PlaylistQueuePanel(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - JaTheme.itemHeight - 20));
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[426]), pqPanel);
                subMenuPane.setSelectedIndex(0);
                ((JaTabbedPaneUI) subMenuPane.getUI()).setShowTab(false);
                if (playlistEditor != null)
                {
                    playlistEditor.kill();
                    playlistEditor = null;
                }
                if (jaSearchPanel != null)
                {
                    if (jaSearchPanel.autoWords != null)
                    {
                        jaSearchPanel.autoWords.dispose();
                    }
                    jaSearchPanel.kill();
                    jaSearchPanel = null;
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                if (topsPanel != null)
                {
                    topsPanel.kill();
                    topsPanel = null;
                }
                if (updatesPanel != null)
                {
                    updatesPanel.kill();
                    updatesPanel = null;
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                // Every branch except the streaming one drops streamingPanel, which lets the check
                // after the branches stop an active stream once its panel is no longer shown.
                streamingPanel = null;
            } else if (eventOldValue.equals(Translator.TranslateString(PhrasesConstants.PHRASES[428])))
            {
                if (playlistEditor == null)
                {
                    // The playlist editor is created at the content size minus 40 pixels in
                    // height, the same inset used for the search, tops and updates panels.
                    playlistEditor = new PlaylistEditor(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[428]), playlistEditor);
                if (playlistEditor != null)
                {
                    // The left-side refresh flag is set before refresh(2), so a reused editor
                    // reloads its left side too.
                    playlistEditor.torefreshLeft = true;
                    playlistEditor.refresh(2);
                }
                if (topsPanel != null)
                {
                    topsPanel.kill();
                    topsPanel = null;
                }
                if (updatesPanel != null)
                {
                    updatesPanel.kill();
                    updatesPanel = null;
                }
                if (jaSearchPanel != null)
                {
                    if (jaSearchPanel.autoWords != null)
                    {
                        jaSearchPanel.autoWords.dispose();
                    }
                    jaSearchPanel.kill();
                    jaSearchPanel = null;
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                streamingPanel = null;
            } else if (eventOldValue.equals(Translator.TranslateString(PhrasesConstants.PHRASES[485])))
            {
                if (jaSearchPanel == null)
                {
                    // This branch builds three tabs in order: search, the literal "TOPS" tab and
                    // updates. stateChanged matches the "TOPS" title literally, so it must stay
                    // untranslated in both places.
                    jaSearchPanel = new JaNewSearch(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40), withFocus);
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[243]), jaSearchPanel);
                
                if (topsPanel == null)
                {
                    topsPanel = new TopsPanel(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                }
                subMenuPane.add("TOPS", topsPanel);
                
                if (updatesPanel == null)
                {
                    updatesPanel = new UpdatesPanel(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[427]), updatesPanel);
                ((JaTabbedPaneUI) subMenuPane.getUI()).setShowTab(false);
                subMenuPane.setSelectedIndex(0);
                if (playlistEditor != null)
                {
                    playlistEditor.kill();
                    playlistEditor = null;
                }
                streamingPanel = null;
                if (topsPanel != null)
                {
                    // Tops data is requested as soon as the tabs are built, not only when the tops
                    // tab is selected.
                    topsPanel.askForTops();
                }
                if (jaSearchPanel != null && withFocus)
                {
                    jaSearchPanel.focusSearchBoxWithKeyboard();
                }
            } else if (eventOldValue.equals(Translator.TranslateString(PhrasesConstants.PHRASES[243])))
            {
                ((JaTabbedPaneUI) subMenuPane.getUI()).setShowTab(true);
                if (jaSearchPanel == null)
                {
                    jaSearchPanel = new JaNewSearch(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40), withFocus);
                } else
                {
                    if (jaSearchPanel.autoWords != null)
                    {
                        jaSearchPanel.autoWords.dispose();
                        jaSearchPanel.autoWords = null;
                    }
                    jaSearchPanel.simulateClearButton();
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[243]), jaSearchPanel);
                
                if (topsPanel == null)
                {
                    topsPanel = new TopsPanel(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                }
                subMenuPane.add("TOPS", topsPanel);
                
                if (updatesPanel == null)
                {
                    updatesPanel = new UpdatesPanel(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[427]), updatesPanel);
                subMenuPane.setSelectedIndex(0);
                if (playlistEditor != null)
                {
                    playlistEditor.kill();
                    playlistEditor = null;
                }
                streamingPanel = null;
                if (jaSearchPanel != null && withFocus)
                {
                    jaSearchPanel.focusSearchBoxWithKeyboard();
                }
            } else if (eventOldValue.equals(Translator.TranslateString(PhrasesConstants.PHRASES[379])))
            {
                // The streaming panel is reused if present; every other content panel is killed
                // here.
                if (streamingPanel == null)
                {
                    streamingPanel = new StreamingPanel();
                    streamingPanel.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
                    streamingPanel.setPreferredSize(streamingPanel.getSize());
                }
                subMenuPane.add(Translator.TranslateString(PhrasesConstants.PHRASES[379]), streamingPanel);
                if (topsPanel != null)
                {
                    topsPanel.kill();
                    topsPanel = null;
                }
                if (updatesPanel != null)
                {
                    updatesPanel.kill();
                    updatesPanel = null;
                }
                if (playlistEditor != null)
                {
                    playlistEditor.kill();
                    playlistEditor = null;
                }
                if (jaSearchPanel != null)
                {
                    if (jaSearchPanel.autoWords != null)
                    {
                        jaSearchPanel.autoWords.dispose();
                    }
                    jaSearchPanel.kill();
                    jaSearchPanel = null;
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                    jaOnlinePlaylists = null;
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.kill();
                    jaDBplaylists = null;
                }
                // If the current room is already streaming, its stream panel is put straight into
                // the content holder.
                if (Main.jaRoomInstances.get(Main.currentRoomId).isBacksoundStreaming())
                {
                    streamingPanel.setContentHolderView(Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel());
                }
                streamingPanel.makeFirstTabSelected();
                // After the first tab is selected, both the selector index and the first table row
                // are reset to 0 so the selection shown matches the first entry.
                if (streamingPanel != null && streamingPanel.streamingSelector != null)
                {
                    streamingPanel.streamingSelector.setSelectedIndex(0);
                    streamingPanel.streamingSelector.table.changeSelection(0, 0, true, false);
                }
            }
            // Leaving the streaming entry while the current room streams stops that stream and
            // clears the room's streaming flag, so no stream runs without its panel.
            if (streamingPanel == null && Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel() != null && Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel().getStreamPlayer() != null && Main.jaRoomInstances.get(Main.currentRoomId).isBacksoundStreaming())
            {
                Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel().stopBacksoundStreaming(true);
                Main.jaRoomInstances.get(Main.currentRoomId).setBacksoundStreaming(false);
            }
            // The window is shown and the listener restored only after all tabs exist, so the
            // first stateChanged sees the finished pane.
            topMidWindow.setVisible(true);
            subMenuPane.addChangeListener(this);
        }
        sidePanelLoading = false;
    }

    /**
     * Stops the work of every content panel but keeps the references; unlike
     * dispatchSideMenuEvent, nothing is set to null and the queue and streaming panels are left
     * alone.
     */
    public void killAllPanelsProcesses()
    {
        if (jaOnlinePlaylists != null)
        {
            jaOnlinePlaylists.kill();
        }
        if (topsPanel != null)
        {
            topsPanel.kill();
        }
        if (updatesPanel != null)
        {
            updatesPanel.kill();
        }
        if (jaSearchPanel != null)
        {
            if (jaSearchPanel.autoWords != null)
            {
                jaSearchPanel.autoWords.dispose();
            }
            jaSearchPanel.kill();
        }
        if (jaOnlinePlaylists != null)
        {
            jaOnlinePlaylists.kill();
        }
        if (jaDBplaylists != null)
        {
            jaDBplaylists.kill();
        }
        if (playlistEditor != null)
        {
            playlistEditor.kill();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Only selection changes on the tabbed pane are handled; the index is range-checked so an
        // empty pane gives an empty title, which matches no branch.
        if (e.getSource().equals(subMenuPane))
        {
            int nIdx = subMenuPane.getSelectedIndex();
            // Any open search suggestion pop-up is closed on every tab change.
            if (jaSearchPanel != null)
            {
                if (jaSearchPanel.autoWords != null)
                {
                    jaSearchPanel.autoWords.dispose();
                }
            }
            String tabTitle = "";
            if (nIdx >= 0 && nIdx < subMenuPane.getTabCount())
            {
                tabTitle = subMenuPane.getTitleAt(nIdx);
            }
            if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[421])))
            {
                // Tab 0's icon switches between the plain and the selected search icon, depending
                // on whether the newly selected tab is the one titled with phrase 243.
                subMenuPane.setIconAt(0, JaTheme.SEARCH_TAB_ICON);
                if (JaTheme.internalKeyboard != null)
                {
                    JaTheme.internalKeyboard.dispose();
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.backToSearchMain();
                }
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[426])))
            {
                if (pqPanel != null)
                {
                    pqPanel.repaint();
                }
            } else if (tabTitle.equals("TOPS"))
            {
                subMenuPane.setIconAt(0, JaTheme.SEARCH_TAB_ICON);
                if (JaTheme.internalKeyboard != null)
                {
                    JaTheme.internalKeyboard.dispose();
                }
                if (topsPanel != null)
                {
                    topsPanel.askForTops();
                }
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[477])))
            {
                if (JaTheme.internalKeyboard != null)
                {
                    JaTheme.internalKeyboard.dispose();
                }
                if (jaOnlinePlaylists != null)
                {
                    jaOnlinePlaylists.kill();
                }
                if (jaDBplaylists != null)
                {
                    jaDBplaylists.backToSearchMain();
                }
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[427])))
            {
                subMenuPane.setIconAt(0, JaTheme.SEARCH_TAB_ICON);
                if (JaTheme.internalKeyboard != null)
                {
                    JaTheme.internalKeyboard.dispose();
                }
                if (updatesPanel != null)
                {
                    // Selecting the updates tab always asks for a fresh list, unlike
                    // tryRefreshUpdates, which asks only when nothing is selected in the panel.
                    updatesPanel.askForUpdates(true, "JaMainForm - stateChanged");
                }
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[243])))
            {
                subMenuPane.setIconAt(0, JaTheme.SEARCH_TAB_ICON_SELECTED);
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[172])))
            {
                if (JaTheme.internalKeyboard != null)
                {
                    JaTheme.internalKeyboard.dispose();
                }
                if (playlistEditor != null)
                {
                    playlistEditor.refresh(2);
                }
            } else if (tabTitle.equals(Translator.TranslateString(PhrasesConstants.PHRASES[379])))
            {
                // Choosing the tab titled with phrase 379 disposes both browser windows and clears
                // their references.
                if (browserPanel != null)
                {
                    browserPanel.dispose();
                }
                browserPanel = null;
                if (radioPanel != null)
                {
                    radioPanel.dispose();
                }
                radioPanel = null;
            } else if (tabTitle.equals("MIXCLOUD"))
            {
                // The two fixed-title browser tabs each open a BrowserWindow at a fixed web
                // address. The window sits one item height plus 4 pixels below the content
                // window's top, so the tab strip stays visible: with item height 30 and the window
                // at y 150, 700 tall, the browser sits at y 184 with height 666. Only one of the
                // pair is kept; the other is disposed first.
                if (radioPanel != null)
                {
                    radioPanel.dispose();
                }
                radioPanel = null;
                browserPanel = new BrowserWindow("http://www.mixcloud.com", new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4), new Dimension(topMidWindow.getSize().width, topMidWindow.getSize().height - JaTheme.itemHeight - 4));
            } else if (tabTitle.equals("RADIO"))
            {
                if (browserPanel != null)
                {
                    browserPanel.dispose();
                }
                browserPanel = null;
                radioPanel = new BrowserWindow("http://www.nederland.fm/", new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4), new Dimension(topMidWindow.getSize().width, topMidWindow.getSize().height - JaTheme.itemHeight - 4));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt != null)
        {
            // Only side-menu clicks are handled. New value 0 or 1 rebuilds the tabs for the entry
            // named in the old value, with 1 asking for keyboard focus in the search box; -1
            // instead resets the panel already shown for that entry.
            if (evt.getPropertyName().equals("SideMenuItemClicked"))
            {
                // Suggestion pop-ups and the glass pane are hidden on every side-menu click,
                // before anything else runs.
                hidePQAutoWordsIfVisible();
                if (glassPane != null)
                {
                    glassPane.setVisible(false);
                }
                if (((Integer) evt.getNewValue()) == 1 || ((Integer) evt.getNewValue()) == 0)
                {
                    sideMenuPanel.validate();
                    if (evt.getOldValue() != null)
                    {
                        String event = evt.getOldValue().toString();
                        dispatchSideMenuEvent(event, ((Integer) evt.getNewValue()) == 1);
                    }
                } else if (((Integer) evt.getNewValue()) == -1)
                {
                    if (evt.getOldValue().equals(Translator.TranslateString(PhrasesConstants.PHRASES[463])))
                    {
                        // Tab 0 is selected only when the pane holds more than one component; each
                        // reset branch below uses the same guard.
                        if (subMenuPane != null && subMenuPane.getComponentCount() > 1)
                        {
                            subMenuPane.setSelectedIndex(0);
                        }
                        // Outside DJ mode, the queue panel is resized to the content window minus
                        // one item height in width and 5 pixels taller, its dividers repositioned
                        // and its list scrolled to the top.
                        if (!Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode())
                        {
                            if (pqPanel != null)
                            {
                                pqPanel.setSize(new Dimension(topMidWindow.getWidth() - JaTheme.itemHeight, topMidWindow.getHeight() + 5));
                                pqPanel.repositionDividers();
                                pqPanel.setPQScrollOnTop();
                            }
                        }
                    } else if (evt.getOldValue().toString().trim().equals(Translator.TranslateString(PhrasesConstants.PHRASES[485]).trim()))
                    {
                        if (subMenuPane != null && subMenuPane.getComponentCount() > 1)
                        {
                            subMenuPane.setSelectedIndex(0);
                        }
                        if (jaSearchPanel != null)
                        {
                            if (jaSearchPanel.autoWords != null)
                            {
                                jaSearchPanel.autoWords.dispose();
                                jaSearchPanel.autoWords = null;
                            }
                            // The search panel is cleared as if its clear button had been pressed.
                            // The internal keyboard is shown in a later event-thread task, after
                            // the clearing has finished.
                            jaSearchPanel.simulateClearButton();
                            javax.swing.SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (JaTheme.internalKeyboard != null)
                                    {
                                        JaTheme.internalKeyboard.setVisible(true);
                                    }
                                }
                            });
                        }
                    } else if (evt.getOldValue().toString().trim().equals(Translator.TranslateString(PhrasesConstants.PHRASES[379]).trim()))
                    {
                        if (subMenuPane != null && subMenuPane.getComponentCount() > 1)
                        {
                            subMenuPane.setSelectedIndex(0);
                        }
                        if (jaDBplaylists != null)
                        {
                            // The database and online playlist panels are reset in place rather
                            // than recreated.
                            jaDBplaylists.resetSearch();
                        }
                        if (jaOnlinePlaylists != null)
                        {
                            jaOnlinePlaylists.reset();
                        }
                        javax.swing.SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (JaTheme.internalKeyboard != null)
                                {
                                    JaTheme.internalKeyboard.setVisible(true);
                                }
                            }
                        });
                    } else if (evt.getOldValue().equals(Translator.TranslateString(PhrasesConstants.PHRASES[428])))
                    {
                        if (subMenuPane != null && subMenuPane.getComponentCount() > 1)
                        {
                            subMenuPane.setSelectedIndex(0);
                        }
                        if (playlistEditor != null)
                        {
                            // The playlist editor returns to its start view.
                            playlistEditor.goHome();
                        }
                    }
                }
            }
        }
    }

    public void closeRoomWindow()
    {
        // The window is disposed but the reference is kept, so isPlaylistScrollOnTop still sees a
        // rooms window and answers from its visibility.
        if (roomsWindow != null)
        {
            roomsWindow.dispose();
        }
    }

    public void showHideSidePanel()
    {
        // Toggles the options menu: a visible menu is closed, otherwise a new one is built with
        // all its buttons. It sits 3 pixels inside the frame's right edge, is 200 pixels wide and
        // twelve item heights tall, 360 pixels with an item height of 30.
        if (sidePanel != null && sidePanel.isVisible())
        {
            sidePanel.closePop();
        } else
        {
            sidePanel = new JaWindow(this, new Point(this.getX() + this.getWidth() - 203, this.getY() + 20 + JaTheme.itemHeight), new Dimension(200, JaTheme.itemHeight * 12));
            sidePanel.setAlwaysOnTop(true);
            JLabel lbl1 = new JLabel();
            JLabel lbl2 = new JLabel();
            lbl2.setForeground(JaTheme.itemTextColor);
            lbl2.setHorizontalAlignment(JLabel.CENTER);
            // The bottom label shows the running Java version from the java.version system
            // property.
            lbl2.setText(System.getProperty("java.version"));
            JaTheme.setLabelUI(lbl1);
            lbl1.setText(Main.appConfig.getAccountUser());
            JButton op1 = new JButton();
            op1.setSize(140, JaTheme.itemHeight);
            op1.setPreferredSize(op1.getSize());
            JaTheme.setButtonUI(op1);
            op1.setRolloverEnabled(false);
            op1.setText(Translator.TranslateString(PhrasesConstants.PHRASES[152]));
            op1.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Each menu action closes the menu first; this one then replaces any existing
                    // rooms window with a new one kept on top.
                    if (sidePanel != null && sidePanel.isVisible())
                    {
                        sidePanel.closePop();
                    }
                    if (roomsWindow != null)
                    {
                        roomsWindow.dispose();
                        roomsWindow = null;
                    }
                    roomsWindow = new RoomsWindow();
                    roomsWindow.setVisible(true);
                    roomsWindow.setAlwaysOnTop(true);
                }
            });
            
            JButton op8 = new JButton();
            op8.setSize(140, JaTheme.itemHeight);
            op8.setPreferredSize(op8.getSize());
            JaTheme.setButtonUI(op8);
            op8.setRolloverEnabled(false);
            op8.setText(Translator.TranslateString(PhrasesConstants.PHRASES[526]));
            op8.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (sidePanel != null && sidePanel.isVisible())
                    {
                        sidePanel.closePop();
                    }
                    // Minimizes the main window, launches an external executable through
                    // Tools.SimpleExecute and, on a separate named thread, repeats the startup
                    // report call after 5 seconds.
                    Main.jaMainForm.setState(JFrame.ICONIFIED);
                    Tools.SimpleExecute("BACKSOUND_QUICKSUPPORT.exe");
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(5000);
                                Main.reportTeamViewerId();
                            } catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }, "ReportTvIdAfterSupport").start();
                }
            });

            JButton op2 = new JButton();
            op2.setSize(140, JaTheme.itemHeight);
            op2.setPreferredSize(op2.getSize());
            JaTheme.setButtonUI(op2);
            op2.setRolloverEnabled(false);
            op2.setText(Translator.TranslateString(PhrasesConstants.PHRASES[75]));
            op2.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (sidePanel != null && sidePanel.isVisible())
                    {
                        sidePanel.closePop();
                    }
                    // Builds a portal address from the configured account values, opens it in the
                    // browser and minimizes the main window.
                    String tosend = "https://www.client-portal.example/login/pages/auto_login.php?hash=" + Tools.MD5(Main.appConfig.getAccountUser()) + Main.appConfig.getAccountPassword() + "&username=" + Main.appConfig.getAccountUser();
                    Tools.openURL(tosend);
                    Main.jaMainForm.setState(JaMainForm.ICONIFIED);
                }
            });
            
            op3 = new JButton();
            op3.setSize(140, JaTheme.itemHeight);
            op3.setPreferredSize(op3.getSize());
            JaTheme.setButtonUI(op3);
            op3.setRolloverEnabled(false);
            op3.setText(Translator.TranslateString(PhrasesConstants.PHRASES[340]));
            op3.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Toggling goes through onOffRemote, which flips and saves the stored flag;
                    // the button's initial state reflects whether the remote is currently on.
                    onOffRemote();
                }
            });
            op3.setSelected(Main.isRemoteOn());
            
            op4 = new JButton();
            op4.setSize(140, JaTheme.itemHeight);
            op4.setPreferredSize(op4.getSize());
            JaTheme.setButtonUI(op4);
            op4.setRolloverEnabled(false);
            op4.setText(Translator.TranslateString(PhrasesConstants.PHRASES[468]));
            op4.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onOffRequester();
                }
            });
            // Initial selection reflects the requester module; onOffRequester and
            // setRequesterStatus keep it in sync later.
            op4.setSelected(Main.isRequesterModuleOn());
            
            op5 = new JButton();
            op5.setSize(140, JaTheme.itemHeight);
            op5.setPreferredSize(op5.getSize());
            JaTheme.setButtonUI(op5);
            op5.setRolloverEnabled(false);
            op5.setText(Translator.TranslateString(PhrasesConstants.PHRASES[505]));
            op5.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Flips the current room's genre-directory flag, saves it, syncs the button
                    // from the stored value and reprocesses the room's genre list so the change
                    // shows at once.
                    Main.appConfig.getRooms().get(Main.currentRoomId).setShowGenreDirs(!Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                    op5.setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("GENRE DIRS ON/OFF");
                }
            });
            op5.setSelected(Main.appConfig.getRooms().get(Main.currentRoomId).isShowGenreDirs());
            op6 = new JButton();
            op6.setSize(140, JaTheme.itemHeight);
            op6.setPreferredSize(op6.getSize());
            JaTheme.setButtonUI(op6);
            op6.setRolloverEnabled(false);
            op6.setText(Translator.TranslateString(PhrasesConstants.PHRASES[323]));
            op6.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Any open schedule editor is closed before a new editor form is created.
                    if (Main.scheduleEditor != null)
                    {
                        Main.scheduleEditor.closePop();
                    }
                    new JaScheduleEditorForm();
                }
            });
            op7 = new JButton();
            op7.setSize(140, JaTheme.itemHeight);
            op7.setPreferredSize(op7.getSize());
            JaTheme.setButtonUI(op7);
            op7.setRolloverEnabled(false);
            op7.setText(Translator.TranslateString(PhrasesConstants.PHRASES[518]));
            op7.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The announcements editor is stored on Main, so a second click closes the
                    // previous one first.
                    if (Main.announcementsEditor != null)
                    {
                        Main.announcementsEditor.closePop();
                    }
                    Main.announcementsEditor = new JaAnnouncements();
                }
            });

            JButton op9 = new JButton();
            op9.setSize(140, JaTheme.itemHeight);
            op9.setPreferredSize(op9.getSize());
            JaTheme.setButtonUI(op9);
            op9.setRolloverEnabled(false);
            // A one-element array lets the anonymous icon and the refresh runnable share a
            // changing colour, since captured locals must be effectively final.
            final Color[] iqHolder = {new Color(130, 130, 130)};
            op9.setIcon(new Icon()
            {
                @Override
                public int getIconWidth()
                {
                    return 12;
                }

                @Override
                public int getIconHeight()
                {
                    return 12;
                }

                @Override
                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    // Paints a 12-pixel filled circle in the current quality colour on a copy of
                    // the graphics context, which is disposed so the antialiasing hint does not
                    // affect the rest of the button.
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setColor(iqHolder[0]);
                    g2.fillOval(x, y, 12, 12);
                    g2.dispose();
                }
            });
            final Runnable refreshOp9 = new Runnable()
            {
                @Override
                public void run()
                {
                    // Maps the network queue's quality value to a label and a dot colour: GOED
                    // gives green and is the only state that marks the button selected; MATIG
                    // gives orange, SLECHT red, anything else a grey testing state.
                    NetQueue.InternetQuality q = NetQueue.getInternetQuality();
                    String txt;
                    if (q == NetQueue.InternetQuality.GOED)
                    {
                        txt = "INTERNET: GOOD";
                        iqHolder[0] = new Color(30, 215, 96);
                        op9.setSelected(true);
                    } else if (q == NetQueue.InternetQuality.MATIG)
                    {
                        txt = "INTERNET: FAIR";
                        iqHolder[0] = new Color(255, 165, 0);
                        op9.setSelected(false);
                    } else if (q == NetQueue.InternetQuality.SLECHT)
                    {
                        txt = "INTERNET: POOR";
                        iqHolder[0] = new Color(220, 60, 60);
                        op9.setSelected(false);
                    } else
                    {
                        txt = "INTERNET: TESTING";
                        iqHolder[0] = new Color(130, 130, 130);
                        op9.setSelected(false);
                    }
                    op9.setText(txt);
                    op9.setToolTipText(NetQueue.getInternetQualitySummary());
                    op9.repaint();
                }
            };
            // Runs once at once so the button is correct on first display, before the timer's
            // first tick.
            refreshOp9.run();
            // Refreshes the quality button every 2 seconds while the menu is visible, and stops
            // itself on the first tick after the menu is hidden. Every menu opening creates its
            // own timer.
            final Timer iqTimer = new Timer(2000, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (sidePanel != null && sidePanel.isVisible())
                    {
                        refreshOp9.run();
                    } else
                    {
                        ((Timer) e.getSource()).stop();
                    }
                }
            });
            iqTimer.start();
            op9.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    if (sidePanel != null && sidePanel.isVisible())
                    {
                        sidePanel.closePop();
                    }
                    // Opens the internet speed test window after closing the menu.
                    new JaInternetSpeedtest().setVisible(true);
                }
            });

            // Stacks the controls in one column in this order: account label, rooms, support,
            // genre directories, portal, remote, requester, schedules, announcements, internet
            // quality, Java version.
            GroupLayout backgroundPanelLayout = new GroupLayout(sidePanel.getPanel());
            sidePanel.getPanel().setLayout(backgroundPanelLayout);
            backgroundPanelLayout.setHorizontalGroup(
                    backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(backgroundPanelLayout.createSequentialGroup().addContainerGap().addGroup(backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbl1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op8, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op5, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op3, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op4, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op6, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op7, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(op9, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE).addComponent(lbl2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)).addContainerGap()));
            backgroundPanelLayout.setVerticalGroup(
                    backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(backgroundPanelLayout.createSequentialGroup().addContainerGap().addComponent(lbl1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op8, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op5, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op3, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op4, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op6, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op7, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(op9, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(lbl2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
            sidePanel.setVisible(true);
            // The menu closes itself after 10 units as measured by JaWindow.enableAutoClose.
            sidePanel.enableAutoClose(10);
        }
    }

    public void minimizeWindow()
    {
        // Minimize and restore act on the global Main.jaMainForm instance, not on this object
        // directly.
        Main.jaMainForm.setState(JFrame.ICONIFIED);
    }

    public void restoreWindow()
    {
        Main.jaMainForm.setState(JFrame.NORMAL);
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    public void popUitleg()
    {
        if (sidePanel != null && sidePanel.isVisible())
        {
            sidePanel.closePop();
        }
        // Closes the options menu if open, opens the help address in the browser and minimizes the
        // main window.
        String tosend = "https://www.vendor-site.example/help/";
        Tools.openURL(tosend);
        Main.jaMainForm.setState(JaMainForm.ICONIFIED);
    }

    public JScrollPane getPlayingQueueGenreHolder()
    {
        // The three holder getters return null until the queue panel exists; switchToRoom only
        // uses them after checking that pqPanel is set.
        if (pqPanel != null)
        {
            return pqPanel.getGenreHolder();
        }
        return null;
    }

    public JScrollPane getPlayingQueueLibraryHolder()
    {
        if (pqPanel != null)
        {
            return pqPanel.getLibraryHolder();
        }
        return null;
    }

    public JScrollPane getPlayingQueuePlaylistHolder()
    {
        if (pqPanel != null)
        {
            return pqPanel.getPlaylistHolder();
        }
        return null;
    }

    public void stopStreamingPlayer()
    {
        if (playerPanel != null)
        {
            playerPanel.stopStreaming();
        }
    }

    public void StreamingLoadTrackID(String id)
    {
        if (playerPanel != null)
        {
            playerPanel.loadStreamingId(id);
        }
    }

    public boolean isStreamingPlayerPlaying()
    {
        if (playerPanel != null)
        {
            return playerPanel.isStreamingPlayerPlaying();
        }
        return false;
    }

    public void updateCuePlayerStatus(PlayerDataObject pdo)
    {
        // Cue-player updates and loads are dropped unless the cue window exists and is visible.
        if (isCuePlayerOn())
        {
            cuePlayer.updatePanel(pdo);
        }
    }

    public void updatePlayerPanelStatus(PlayerDataObject pdo)
    {
        // Player updates without data, or before the player panel exists, are ignored.
        if (pdo != null && playerPanel != null)
        {
            playerPanel.updatePanel(pdo);
        }
    }

    public void popCrossFade()
    {
        // Toggles the crossfade window: an open one is disposed; otherwise a 200 by 60 window is
        // placed at the frame's right edge, 60 pixels above the player panel.
        if (crossfadePanel != null)
        {
            crossfadePanel.dispose();
            crossfadePanel = null;
        } else
        {
            crossfadePanel = new CrossFadeWindow(this, new Point(this.getX() + this.getWidth() - 200, this.getY() + this.getHeight() - playerPanel.getHeight() - 60), new Dimension(200, 60));
            crossfadePanel.setAlwaysOnTop(true);
            crossfadePanel.setVisible(true);
        }
    }

    public void checkSilentlyIfPlaylistHasOfflineSongs(JaSongItem pll)
    {
        if (adsHandler != null)
        {
            // Passes the chosen playlist item to the ads handler, if one exists.
            adsHandler.aPlaylistHasBeenSelected(pll);
        }
    }

    /**
     * Both no-argument forms run the full relayout; only resizeMainWindowLive uses the cheaper
     * live form.
     */
    private void resizeAndPositionComponentsAfterMainResize()
    {
        resizeAndPositionComponentsAfterMainResize(false);
    }

    public void finalizeMainWindowResize()
    {
        resizeAndPositionComponentsAfterMainResize(false);
    }

    /**
     * Repositions and resizes every floating window after the frame changes size. midPanel is
     * sized first because the side menu and content window take their screen position and height
     * from it. In live mode, used during drags, the layout rebuild, tops and updates redraws, the
     * 50 ms pause and the queue divider update are all skipped so each step stays cheap.
     */
    private void resizeAndPositionComponentsAfterMainResize(boolean live)
    {
        songInfo.setLocation(new Point(this.getX() + 3, this.getY() + this.getHeight() - playerPanel.getHeight() - 270));
        // midPanel is given the frame width minus 200 and the height left between header and
        // player.
        midPanel.setSize(getWidth() - 200, getHeight() - headerPanel.getHeight() - playerPanel.getHeight());
        midPanel.setPreferredSize(midPanel.getSize());
        sideMenuPanel.setLocation(new Point(this.getX() + 3, midPanel.getLocationOnScreen().y + 2));
        sideMenuPanel.setSize(new Dimension(200, midPanel.getHeight() - 274));
        if (sidePanel != null && sidePanel.isVisible())
        {
            sidePanel.setLocation(new Point(this.getX() + this.getWidth() - 203, this.getY() + 20 + JaTheme.itemHeight));
            // Here the options menu takes the side menu's height (midPanel minus 274), not the
            // twelve item heights it was created with.
            sidePanel.setSize(new Dimension(200, midPanel.getHeight() - 274));
        }
        // Uses the same formulas as getTopMidWindowLocation and getTopMidWindowDimension, applied
        // after sideMenuPanel has been resized.
        topMidWindow.setLocation(new Point(this.getX() + 6 + sideMenuPanel.getWidth(), midPanel.getLocationOnScreen().y + 2));
        topMidWindow.setSize(new Dimension(this.getWidth() - 10 - sideMenuPanel.getWidth(), midPanel.getHeight() - 4));
        if (subMenuPane != null)
        {
            // The tabbed pane takes the content window's full size here, not the 10-pixel inset
            // used when it was created.
            subMenuPane.setSize(topMidWindow.getSize());
            subMenuPane.setPreferredSize(subMenuPane.getSize());
            if (!live)
            {
                // A fresh GroupLayout is installed after a finished resize so the tabbed pane's
                // new preferred size takes effect.
                GroupLayout backgroundPanelLayout = new GroupLayout(topMidWindow.getPanel());
                topMidWindow.getPanel().setLayout(backgroundPanelLayout);
                backgroundPanelLayout.setHorizontalGroup(
                        backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(subMenuPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
                backgroundPanelLayout.setVerticalGroup(
                        backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(subMenuPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
            }
            
        }
        if (topsPanel != null)
        {
            topsPanel.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
            topsPanel.setPreferredSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
            if (!live)
            {
                topsPanel.redrawBottom();
            }
        }
        
        if (updatesPanel != null)
        {
            updatesPanel.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
            if (!live)
            {
                updatesPanel.repositionShit();
            }
        }
        if (jaSearchPanel != null)
        {
            jaSearchPanel.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
        }
        if (playlistEditor != null)
        {
            playlistEditor.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
        }
        if (browserPanel != null)
        {
            // Browser windows are kept one item height plus 4 pixels below the content window's
            // top, as when stateChanged created them.
            browserPanel.setLocation(new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4));
            browserPanel.setSize(new Dimension(topMidWindow.getSize().width, topMidWindow.getSize().height - JaTheme.itemHeight - 4));
        }
        if (radioPanel != null)
        {
            radioPanel.setLocation(new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4));
            radioPanel.setSize(new Dimension(topMidWindow.getSize().width, topMidWindow.getSize().height - JaTheme.itemHeight - 4));
        }
        if (crossfadePanel != null)
        {
            // The crossfade window is moved to stay anchored above the player at the right edge;
            // its size is not changed.
            crossfadePanel.setLocation(this.getX() + this.getWidth() - 200, this.getY() + this.getHeight() - playerPanel.getHeight() - 60);
        }
        if (streamingPanel != null)
        {
            streamingPanel.setSize(new Dimension(topMidWindow.getWidth() - 10, topMidWindow.getHeight() - 40));
        }
        if (headerPanel != null)
        {
            // The header clock is laid out again for the new frame width.
            headerPanel.refreshClock(getWidth());
        }
        if (pqPanel != null)
        {
            // The queue panel is set to the content window minus one item height in width and
            // minus 30 in height. After a finished resize it waits 50 ms before repositioning its
            // dividers.
            pqPanel.setSize(new Dimension(topMidWindow.getWidth() - JaTheme.itemHeight, topMidWindow.getHeight() - 30));
            if (!live)
            {
                Tools.Sleep(50);
                pqPanel.repositionDividers();
            }
            repositionAnalyzer();
        }
    }

    /**
     * Moves the frame and the floating windows by the same offset without resizing anything.
     * midPanel's position on screen is read again after setLocation, so the side menu and content
     * window follow the frame.
     */
    public void setNewLocation(int X, int Y)
    {
        this.setLocation(X, Y);
        songInfo.setLocation(new Point(this.getX() + 3, this.getY() + this.getHeight() - playerPanel.getHeight() - 270));
        sideMenuPanel.setLocation(new Point(this.getX() + 3, midPanel.getLocationOnScreen().y + 2));
        if (sidePanel != null && sidePanel.isVisible())
        {
            sidePanel.setLocation(new Point(this.getX() + this.getWidth() - 203, this.getY() + 20 + JaTheme.itemHeight));
        }
        if (browserPanel != null)
        {
            browserPanel.setLocation(new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4));
        }
        if (radioPanel != null)
        {
            radioPanel.setLocation(new Point(topMidWindow.getLocation().x, topMidWindow.getLocation().y + JaTheme.itemHeight + 4));
        }
        topMidWindow.setLocation(new Point(this.getX() + 6 + sideMenuPanel.getWidth(), midPanel.getLocationOnScreen().y + 2));
        if (pqPanel != null)
        {
            repositionAnalyzer();
        }
    }

    public boolean isWindowMaximized()
    {
        // Counts as maximized only when the frame is exactly the screen size; a frame one pixel
        // smaller is treated as not maximized.
        Dimension initial = Toolkit.getDefaultToolkit().getScreenSize();
        if (this.getWidth() == initial.getWidth() && this.getHeight() == initial.getHeight())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void maximizeWindow()
    {
        Dimension initial = Toolkit.getDefaultToolkit().getScreenSize();
        // Toggles: a screen-sized frame returns to 700 by 500 centred; any other size fills the
        // screen from the top-left corner. A full relayout follows either way.
        if (this.getWidth() == initial.getWidth() && this.getHeight() == initial.getHeight())
        {
            initial = new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
            this.setSize(initial);
            this.setLocationRelativeTo(null);
        } else
        {      //maximize
            this.setSize(initial);
            this.setLocation(0, 0);
        }
        resizeAndPositionComponentsAfterMainResize();
    }

    public void resizeMainWindowByHeight(Point inic, Point p)
    {
        // Difference between the start and current y; dragging down by 50 gives dif -50, so a
        // 600-pixel frame grows to 650, and any result below 500 is clamped to 500.
        int dif = (int) (inic.getY() - p.getY());
        if (this.getHeight() - dif < MINIMUM_HEIGHT)
        {
            this.setSize(this.getWidth(), MINIMUM_HEIGHT);
        } else
        {
            this.setSize(this.getWidth(), this.getHeight() - dif);
        }
        resizeAndPositionComponentsAfterMainResize();
    }

    public void resizeMainWindowByWidth(Point p)
    {
        // Reads the drag anchor field, so a width drag must have started; the width is clamped at
        // 700 the same way heights are.
        int dif = (int) (initialResizeClick.getX() - p.getX());
        if (this.getWidth() - dif < MINIMUM_WIDTH)
        {
            this.setSize(MINIMUM_WIDTH, this.getHeight());
        } else
        {
            this.setSize(this.getWidth() - dif, this.getHeight());
        }
        resizeAndPositionComponentsAfterMainResize();
    }

    public void resizeMainWindowByWidthAndHeight(Point inic, Point p)
    {
        // Width and height are changed together, each clamped to its minimum; a frame of 800 by
        // 600 dragged 200 pixels left and 200 pixels up would give 600 and 400, which become 700
        // and 500.
        int newW = Math.max(MINIMUM_WIDTH, this.getWidth() - (int) (inic.getX() - p.getX()));
        int newH = Math.max(MINIMUM_HEIGHT, this.getHeight() - (int) (inic.getY() - p.getY()));
        this.setSize(newW, newH);
        resizeAndPositionComponentsAfterMainResize();
    }

    public boolean resizeMainWindowLive(int difW, int difH)
    {
        long now = System.currentTimeMillis();
        // Returns false for steps arriving within 16 ms of the last applied one, so callers keep
        // their drag anchor and the movement counts in a later step.
        if (now - lastLiveResizeMs < 16) // ~60fps throttle
        {
            return false;
        }
        lastLiveResizeMs = now;
        // A zero difference leaves that dimension as it is, without the clamp, so a pure width
        // drag never touches the height.
        int newW = difW != 0 ? Math.max(MINIMUM_WIDTH, this.getWidth() - difW) : this.getWidth();
        int newH = difH != 0 ? Math.max(MINIMUM_HEIGHT, this.getHeight() - difH) : this.getHeight();
        this.setSize(newW, newH);
        // Live relayout skips the expensive steps; finalizeMainWindowResize runs the full version
        // when the drag ends.
        resizeAndPositionComponentsAfterMainResize(true);
        return true;
    }

    public void updateRatingInSongInfo(boolean st)
    {
        if (songInfo != null)
        {
            songInfo.updateRated(st);
        }
    }

    public boolean isFinishedLoading()
    {
        return finishedLoading;
    }

    public void setSeekTraced(int st)
    {
        if (playerPanel != null)
        {
            playerPanel.setSeekTraced(st);
        }
    }

    public void showMoreOfGenre(String genre)
    {
        ShowMoreGenre.showMoreOfGenre(genre);
    }

    /**
     * Header notifications are dropped while the header panel does not exist.
     */
    public void setProperNofication(final String message, final NotificationItem.TRIGGER_TYPE t)
    {
        if (headerPanel != null)
        {
            headerPanel.longPopFade(message, t);
        }
    }

    public void addCancelableNotif(int val, String msg, boolean now, Cancelable sender)
    {
        if (headerPanel != null)
        {
            headerPanel.addCancelableNotif(val, msg, now, sender);
        }
    }

    public void addNotifHeader(int val, String msg, boolean now)
    {
        if (headerPanel != null)
        {
            headerPanel.addNotif(val, msg, now);
        }
    }

    public void resetDownloadedIndex()
    {
        downloadedIndex = 0;
    }

    public void popFadingMessageOnHeader(String message, boolean toStay)
    {
        if (headerPanel != null)
        {
            headerPanel.showFadingMessage(message, toStay);
        }
    }

    /**
     * Runs on the downloadedThread worker and inserts a finished download into the current room's
     * queue as a new type-3 requested item. With moved-to-next and single-download both set, the
     * song goes just after the current one; otherwise it is appended. An empty queue means the
     * song is loaded for playback, and played if the search panel asked for that.
     */
    private void addDownloadedFileToPQ(JaSongItem jsii)
    {
        Main.musicData.addDownloadedFile(Main.currentRoomId, jsii);
        JaSongItem jsi = new JaSongItem(jsii.getSoundSource(), 3, true);
        jsi.setRequested(true);
        if (Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext() && Main.jaRoomInstances.get(Main.currentRoomId).isSingleDownload())
        {
            // The single-download flag is cleared at once, so only one download per request takes
            // the moved-to-next path.
            Main.jaRoomInstances.get(Main.currentRoomId).setSingleDownload(false);
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() >= 1)
            {
                Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().clearSelection();
                // With exactly one item the song is appended after it and downloadedIndex ends at
                // 1 (reset to 0, then incremented); with more, it is inserted at position 1, right
                // after the current song.
                if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                {
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1, false);
                } else
                {
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    downloadedIndex = 0;
                }
                downloadedIndex++;
                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
            } else
            {
                // Empty queue: the item is added selected and, after a 500 ms pause, loaded for
                // playback. A pending play-after-download request is consumed and play pressed
                // after another 800 ms.
                jsi.setSelected(true);
                jsi.setIndex(Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size());
                jsi.setItemType(3);
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                if (Main.currentRoomId >= 0)
                {
                    Tools.Sleep(500);
                    Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(jsi.getSoundSource());
                    if (jaSearchPanel != null)
                    {
                        if (JaNewSearch.playAfterDownload)
                        {
                            JaNewSearch.playAfterDownload = false;
                            Tools.Sleep(800);
                            Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                        }
                    }
                }
            }
            // When the song list asks for a remote refresh, the queue is reindexed, sent to the
            // remote once, and the request marker is set back to -1.
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().toRefreshAlsoOnRemote != -1)
            {
                Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                if (Main.remote != null)
                {
                    Main.remote.sendPQ(Main.jaRoomInstances.get(Main.currentRoomId), 1);
                }
                Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().toRefreshAlsoOnRemote = -1;
            }
            if (jaSearchPanel != null)
            {
                // The search panel's download-in-progress flag is cleared once the download is in
                // the queue.
                JaNewSearch.downloadInProcess = false;
            }
        } else
        {
            // Without moved-to-next, a non-empty queue gets the song appended at the end, selected
            // and with its index set to the old queue length.
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() >= 1)
            {
                Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().clearSelection();
                jsi.setSelected(true);
                jsi.setIndex(Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size());
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
            } else
            {
                jsi.setSelected(true);
                jsi.setIndex(Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size());
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                if (Main.currentRoomId >= 0)
                {
                    Tools.Sleep(500);
                    Main.jaRoomInstances.get(Main.currentRoomId).loadSoundSourceToPlay(jsi.getSoundSource());
                    if (jaSearchPanel != null)
                    {
                        if (JaNewSearch.playAfterDownload)
                        {
                            JaNewSearch.playAfterDownload = false;
                            Tools.Sleep(800);
                            Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                        }
                    }
                }
            }
        }
        // Queue mirroring always runs at the end; in DJ mode the library selection is cleared, and
        // the queue-added pop-up is shown after a delay.
        Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
        if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode())
        {
            Main.jaRoomInstances.get(Main.currentRoomId).libraryList.clearSelection();
        }
        Main.popQueueAddedDelayed();
    }

    /**
     * Handles a successful download only when the file exists and the current room has a queue.
     * With sendToPQ the song is queued on the caller's thread; otherwise it is queued on a worker,
     * and only if its genre is selected or no genre is selected at all.
     */
    @Override
    public void downloadedFile(File fl, boolean status, boolean sendToPQ)
    {
        if (status && fl != null && fl.exists())
        {
            if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null && Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems() != null)
            {
                // Looks up the song item for this file in the current room's music data.
                final JaSongItem jsi = Main.musicData.getSongItem(Main.currentRoomId, fl);
                if (sendToPQ)
                {
                    Main.musicData.addDownloadedFile(Main.currentRoomId, jsi);
                    JaSongItem jsii = new JaSongItem(jsi.getSoundSource(), 3, true);
                    jsii.setRequested(true);
                    jsii.setSelected(true);
                    // Whether the queue was empty and the player idle is captured before
                    // inserting; a song arriving into that state is loaded for playback right
                    // after insertion.
                    boolean playlistWasEmpty = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().isEmpty();
                    boolean playerIsIdle = !Main.jaRoomInstances.get(Main.currentRoomId).isPlayingOrPaused() && !Main.jaRoomInstances.get(Main.currentRoomId).isBacksoundStreaming();
                    // A pending play-now request is consumed here: the song goes to position 1,
                    // right after the current one (or into the empty queue), and the room skips to
                    // it.
                    if (playNowPending)
                    {
                        playNowPending = false;
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 0)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsii, 1, false);
                        } else
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsii, false);
                        }
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                        Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - downloadedFile playNow");
                    } else
                    {
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                        {
                            if (Main.jaRoomInstances.get(Main.currentRoomId).isDownloadedMovedToNext())
                            {
                                // The song is placed after the last selected or requested item,
                                // searched from the end down to position 1. For a queue [A, B
                                // requested, C, D] the scan checks 3 and 2, finds B at 1 and
                                // inserts at 2, between B and C; when no item matches it goes to
                                // position 1.
                                int insertPos = 1;
                                ArrayList<JaSongItem> pqItems = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems();
                                for (int pi = pqItems.size() - 1; pi >= 1; pi--)
                                {
                                    if (pqItems.get(pi).isSelected() || pqItems.get(pi).isRequested())
                                    {
                                        insertPos = pi + 1;
                                        break;
                                    }
                                }
                                int maxPos = pqItems.size();
                                // If the match is the last item, the insert position equals the
                                // queue size and the song is appended instead.
                                if (insertPos >= maxPos)
                                {
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsii, false);
                                } else
                                {
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsii, insertPos, false);
                                }
                                downloadedIndex++;
                            } else
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsii, false);
                            }
                        } else
                        {
                            // With at most one item the song is simply appended and the download
                            // counter reset.
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsii, false);
                            downloadedIndex = 0;
                        }
                    }
                    if (playlistWasEmpty && playerIsIdle && !playNowPending)
                    {
                        final JaSongItem toLoad = jsii;
                        // TryLoadSong queues its own task on the event thread as well, so loading
                        // happens two event-queue passes later, after the reindexing below.
                        javax.swing.SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                TryLoadSong(toLoad);
                            }
                        });
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    jsii.setSelected(true);
                    // Same remote-refresh handshake as addDownloadedFileToPQ: send the queue once,
                    // then set the marker to -1.
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().toRefreshAlsoOnRemote != -1)
                    {
                        if (Main.remote != null)
                        {
                            Main.remote.sendPQ(Main.jaRoomInstances.get(Main.currentRoomId), 1);
                        }
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().toRefreshAlsoOnRemote = -1;
                    }
                    if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode())
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).libraryList.clearSelection();
                    }
                    Main.popQueueAddedDelayed();
                } else
                {
                    // A song whose genre is not selected is still added when the room has no
                    // genres selected at all; a null item is never added.
                    boolean toAdd = Main.musicData.isSongsGenreSelected(Main.currentRoomId, jsi);
                    if (jsi != null && !toAdd)
                    {
                        if (Main.musicData.selectedGenresCount(Main.currentRoomId) == 0)
                        {
                            toAdd = true;
                        }
                    }
                    if (jsi != null && toAdd)
                    {
                        // A still-running earlier worker is interrupted and its reference
                        // replaced, so only the newest download's worker is tracked.
                        if (downloadedThread != null)
                        {
                            if (downloadedThread.isAlive())
                            {
                                try
                                {
                                    downloadedThread.interrupt();
                                } catch (Exception e)
                                {
                                }
                            }
                            downloadedThread = null;
                        }
                        downloadedThread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                addDownloadedFileToPQ(jsi);
                            }
                        };
                        downloadedThread.start();
                    }
                }
            }
            // Called for every successful download on either branch; it may return the side menu
            // to its first entry.
            checkReturningsFromDownloadingOptions(false);
        }
    }

    public void checkReturningsFromDownloadingOptions(boolean forced)
    {
        // Does nothing when the side menu is already on its first entry. Otherwise search threads
        // are stopped and the menu returns there when forced, or when the current room asks to go
        // home after a searched download.
        if (sideMenuPanel.getSelectedIndex() != 0)
        {
            if (forced)
            {
                if (jaSearchPanel != null)
                {
                    jaSearchPanel.stopAllThreads();
                }
                if (pqPanel != null)
                {
                }
                sideMenuPanel.setSelectedIndex(0);
            } else
            {
                if (Main.jaRoomInstances.get(Main.currentRoomId).isAutoHomeAfterSearchedDownload())
                {
                    if (jaSearchPanel != null)
                    {
                        jaSearchPanel.stopAllThreads();
                    }
                    if (pqPanel != null)
                    {
                    }
                    sideMenuPanel.setSelectedIndex(0);
                }
            }
        }
    }

    public void tryRefreshUpdates(String val, String caller)
    {
        if (subMenuPane != null)
        {
            int nIdx = subMenuPane.getSelectedIndex();
            if (nIdx >= 0)
            {
                // Acts only while the updates tab is selected. A null value requests a fresh list,
                // but only when no update is selected in the panel; any other value removes that
                // update from the list.
                if (subMenuPane.getTitleAt(nIdx).equals(Translator.TranslateString(PhrasesConstants.PHRASES[427])))
                {
                    if (updatesPanel != null)
                    {
                        if (val == null)
                        {
                            if (updatesPanel.selectedUpdate == null || updatesPanel.selectedUpdate.isEmpty())
                            {
                                updatesPanel.askForUpdates(true, "JaMainForm - tryRefreshUpdates");
                            }
                        } else
                        {
                            updatesPanel.tryRemoveUpdate(val);
                        }
                    }
                }
            }
        }
    }

    public void setDownloadingUpdateId(String id)
    {
        if (subMenuPane != null)
        {
            int nIdx = subMenuPane.getSelectedIndex();
            if (nIdx >= 0)
            {
                // The downloading id is passed on only while the updates tab is selected.
                if (subMenuPane.getTitleAt(nIdx).equals(Translator.TranslateString(PhrasesConstants.PHRASES[427])))
                {
                    if (updatesPanel != null)
                    {
                        updatesPanel.setDownloadingId(id);
                    }
                }
            }
        }
    }

    /**
     * Returns true in every case except one: when the updates tab is selected and its panel
     * exists, the panel's own readiness decides.
     */
    public boolean isUpdatePanelReadyToShow()
    {
        if (subMenuPane != null)
        {
            int nIdx = subMenuPane.getSelectedIndex();
            if (nIdx >= 0)
            {
                if (subMenuPane.getTitleAt(nIdx).equals(Translator.TranslateString(PhrasesConstants.PHRASES[427])))
                {
                    if (updatesPanel != null)
                    {
                        return updatesPanel.isReadyToShow();
                    } else
                    {
                        return true;
                    }
                } else
                {
                    return true;
                }
            } else
            {
                return true;
            }
        } else
        {
            return true;
        }
    }

    public void notifyGenresForSong(final File fl)
    {
        // The genre recount runs on the event thread; the genre list is then set again as the
        // viewport view so the queue panel shows the new counts.
        if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).genreList != null && fl != null)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    Main.jaRoomInstances.get(Main.currentRoomId).genreList.recountFilesInGenreForSong(fl);
                    if (pqPanel != null)
                    {
                        pqPanel.genreHolder.setViewportView(Main.jaRoomInstances.get(Main.currentRoomId).genreList);
                    }
                }
            });
        }
    }

    public void refreshGenreHolder()
    {
        if (pqPanel != null)
        {
            pqPanel.genreHolder.setViewportView(Main.jaRoomInstances.get(Main.currentRoomId).genreList);
        }
    }

    public boolean refreshEditorIfCase(SoundSource ss)
    {
        // Returns whether the playlist editor existed and was refreshed for the given source.
        if (playlistEditor != null)
        {
            playlistEditor.refreshList2ForSoundSource(ss);
            return true;
        }
        return false;
    }

    public void setPlaylistEditorInternalMessage(String msg)
    {
        if (playlistEditor != null)
        {
            playlistEditor.setInternalFadingMessage(msg);
        }
    }

    public void openPlaylistEditorForPlaylistFile(final File fl)
    {
        // Switches the side menu to its fourth entry, then waits on a worker thread before
        // selecting the file. The first 500 ms pause gives the side-menu rebuild time to start;
        // the worker then waits until the rebuild and the editor's loading are both done.
        sideMenuPanel.setSelectedIndex(3);
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                Tools.Sleep(500);
                while (sidePanelLoading)
                {
                    Tools.Sleep(50);
                }
                // If the rebuild produced no playlist editor, the file is not selected.
                if (playlistEditor != null)
                {
                    while (playlistEditor.isLoading())
                    {
                        Tools.Sleep(50);
                    }
                    playlistEditor.setSelectedPlaylist(fl);
                }
            }
        };
        t.start();
    }

    public void addSongsToPlayNow(final ArrayList<JaSongItem> itms)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    // A single song that is already playing just toggles play and pause. Otherwise
                    // any equal queued item is removed and the song put at position 1, or appended
                    // to a queue of one item; the room then skips when playing and presses play
                    // otherwise.
                    if (itms.size() == 1)
                    {
                        if (isSongPlaying(itms.get(0).getSoundSource()))
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                        } else
                        {
                            JaSongItem jsi = new JaSongItem(itms.get(0).getSoundSource(), 3, true);
                            jsi.setIndex(1);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(jsi);
                            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1, true);
                            } else
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                            }
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.repaint();
                            if (Main.jaRoomInstances.get(Main.currentRoomId).isPlaying())
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - addSongsToPlayNow(1)");
                            } else
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                            }
                        }
                    } else
                    {
                        // Multiple songs replace everything after the current song: removal runs
                        // from the last index down to 1 so indexes stay valid, e.g. a queue of 4
                        // loses indexes 3, 2 and 1. The skip only happens when something was
                        // removed; a queue of one or none gets play pressed instead.
                        boolean toskip = true;
                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                        {
                            for (int i = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() - 1; i > 0; i--)
                            {
                                Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().remove(i);
                            }
                        } else
                        {
                            toskip = false;
                        }
                        for (JaSongItem song : itms)
                        {
                            JaSongItem jsi = new JaSongItem(song.getSoundSource(), 3);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                        }
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                        if (toskip)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - addSongsToPlayNow(2)");
                        } else
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                        }
                    }
                }
                // Mirroring runs even when the room check above failed.
                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
            }
        });
    }

    public void addItemsToPlayNow(final ArrayList<JaListItem> itms)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    boolean toskip = true;
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                    {
                        // Same replace-after-current rule as addSongsToPlayNow, using removeItem
                        // and building each song from the list item's name as a file path.
                        for (int i = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() - 1; i > 0; i--)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.removeItem(i);
                        }
                    } else
                    {
                        toskip = false;
                    }
                    for (JaListItem song : itms)
                    {
                        JaSongItem jsi = new JaSongItem(new File(song.getName()), 3);
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    if (toskip)
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - addItemsToPlayNow");
                    } else
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                    }
                }
                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
            }
        });
    }

    public void addSongsToPlayingQueue(final ArrayList<JaSongItem> itms)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    // Appends each song to the end of the current room's queue as a new type-3
                    // item, then reindexes and mirrors the queue.
                    for (JaSongItem song : itms)
                    {
                        JaSongItem jsi = new JaSongItem(song.getSoundSource(), 3);
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                }
            }
        });
    }

    public void addItemsToPlayingQueue(final ArrayList<JaListItem> itms)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    for (JaListItem song : itms)
                    {
                        // List items are turned into sound sources from their names as file paths,
                        // with no second source value.
                        JaSongItem jsi = new JaSongItem(new SoundSource(new File(song.getName()), null), 3);
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                }
            }
        });
    }
    
    public void addSpecificallyONLYPLL(File name)
    {
        // Makes a playlist file the room's only selected genre: clears all selections, resets the
        // shared insert cursor, selects the file and empties the queue. The room is marked as
        // emptied and a forced skip requested; the genre list and queue are then reprocessed.
        if(Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).genreList != null)
        {
            Main.musicData.clearAllGenreSelections(Main.currentRoomId);
            addToPQIterator = 0;
            Main.musicData.selectGenre(Main.currentRoomId, name, false, "JaMainForm");
            Main.jaRoomInstances.get(Main.currentRoomId).playList.clear();
            Main.jaRoomInstances.get(Main.currentRoomId).genreHasBeenEmptied = true;
            this.toForceSkip = true;
            // In DJ mode the queue is filled directly from the playlist file's songs before
            // processing restarts.
            if (Main.appConfig.getRooms().get(Main.currentRoomId).isDjMode())
            {
                PlaylistObject po = new PlaylistObject(name);
                for (SoundSource ss : po.getSongs())
                {
                    JaSongItem jsi = new JaSongItem(ss, 3, true);
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                }
                Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
            }
            Main.jaRoomInstances.get(Main.currentRoomId).genreList.startProcessing("JaMainForm.addSpecificallyONLYPLL");
            Main.jaRoomInstances.get(Main.currentRoomId).playList.startProcessing("JMainForm - addSpecificallyONLYPLL");
        }
    }
    
    public void addPLLtoPlayNow(final File name)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The playlist file is read before the room check, on the event thread; everything
                // after the current song is then replaced by its songs, as in addSongsToPlayNow.
                PlaylistObject po = new PlaylistObject(name);
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    boolean toskip = true;
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 1)
                    {
                        for (int i = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() - 1; i > 0; i--)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().remove(i);
                        }
                    } else
                    {
                        toskip = false;
                    }
                    for (SoundSource ss : po.getSongs())
                    {
                        JaSongItem jsi = new JaSongItem(ss, 3, true);
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    if (toskip)
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - addPLLtoPlayNow");
                    } else
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).PlayPauseFromButton();
                    }
                    // Finds the playlist in the genre list by comparing files, selects it,
                    // re-sorts the list and stops at the first match.
                    for (int i = 0; i < Main.jaRoomInstances.get(Main.currentRoomId).genreList.getItems().size(); i++)
                    {
                        if (((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).genreList.getItems().get(i)).getSoundSource().getFile().equals(name))
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).genreList.setSelectionFor(i, true);
                            Main.jaRoomInstances.get(Main.currentRoomId).genreList.Sort();
                            break;
                        }
                    }
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                }
            }
        });
    }

    public void addPLLtoPlayingQueue(final File name)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Appends every song of the playlist file to the end of the queue without touching
                // what is already there.
                PlaylistObject po = new PlaylistObject(name);
                if (Main.currentRoomId >= 0 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                {
                    for (SoundSource ss : po.getSongs())
                    {
                        JaSongItem jsi = new JaSongItem(ss, 3);
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                    }
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                }
            }
        });
    }

    public boolean isSongPlaying(SoundSource fl)
    {
        // Returns false when no room is selected (negative id).
        if (Main.currentRoomId >= 0)
        {
            return Main.jaRoomInstances.get(Main.currentRoomId).isPlayingSong(fl);
        } else
        {
            return false;
        }
    }

    public void saveCurrentEditedPlaylist()
    {
        if (playlistEditor != null)
        {
            playlistEditor.saveCurrentPlaylist();
        }
    }

    public void updateRatingInPQ(final File fl)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The rating is refreshed in both the library and the queue of the current room,
                // on the event thread.
                if (Main.currentRoomId >= 0)
                {
                    if (Main.jaRoomInstances.get(Main.currentRoomId).libraryList != null)
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).libraryList.updateRatingForFile(fl);
                    }
                    if (Main.jaRoomInstances.get(Main.currentRoomId).playList != null)
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.updateRatingForFile(fl);
                    }
                }
            }
        });
    }

    public boolean getSearchLoaderStatus()
    {
        if (jaSearchPanel != null)
        {
            return jaSearchPanel.loaderStatus();
        } else
        {
            return false;
        }
    }

    public void tryChangeOptionsCurrentTabTitle(String tit)
    {
        if (roomsWindow != null)
        {
            roomsWindow.setSelectedTabTitle(tit);
        }
        if (headerPanel != null)
        {
            headerPanel.refreshRoomsCombo();
        }
    }

    public void refreshHeaderCombo()
    {
        if (headerPanel != null)
        {
            headerPanel.refreshRoomsCombo();
        }
    }

    public void switchToRoom(JaRoomInstance jri)
    {
        // The current room id is changed first because everything below, including the volume
        // read, goes through Main.currentRoomId. A streaming room also moves the side menu to its
        // fourth entry.
        Main.currentRoomId = jri.getID();
        if (jri.isBacksoundStreaming())
        {
            sideMenuPanel.setSelectedIndex(3);
        }
        
        if (pqPanel != null)
        {
            // The queue panel's three scroll holders are pointed at the new room's genre, library
            // and queue lists.
            this.getPlayingQueueGenreHolder().setViewportView(jri.genreList);
            this.getPlayingQueueLibraryHolder().setViewportView(jri.libraryList);
            this.getPlayingQueuePlaylistHolder().setViewportView(jri.playList);
            pqPanel.refreshPQPanel();
        }
        if (songInfo != null)
        {
            // Song info shows the stream's source for a streaming room; otherwise the head of the
            // queue, or nothing for an empty queue.
            if (jri.isBacksoundStreaming())
            {
                songInfo.setLoadingSoundSource(jri.getStreamPlayingSoundSource());
                songInfo.startLoading();
            } else
            {
                if (jri.playList.getItems() != null && jri.playList.getItems().size() > 0)
                {
                    songInfo.setLoadingSoundSource(jri.playList.getItems().get(0).getSoundSource());
                } else
                {
                    songInfo.setLoadingSoundSource(null);
                }
                songInfo.startLoading();
            }
        }
        if (playerPanel != null)
        {
            // The player's volume control is set from the new room's stored volume level.
            playerPanel.setVolumeValue(Main.jaRoomInstances.get(Main.currentRoomId).getVolumeLevel());
            playerPanel.refresh();
        }
    }

    public void setCurrentRoomVolume(int val)
    {
        // Volume is stored on the current room first and then mirrored to the player control.
        Main.jaRoomInstances.get(Main.currentRoomId).setVolume(val);
        if (playerPanel != null)
        {
            playerPanel.setVolumeValue(val);
            playerPanel.refresh();
        }
    }

    public void tryRefreshSearchTracks()
    {
        if (jaSearchPanel != null)
        {
            jaSearchPanel.refreshTracksContent();
        }
    }

    /**
     * Finds the deepest visible component at a screen point. The parent's bounds are inclusive on
     * both edges, so a parent at x 100 and 50 wide accepts x from 100 to 150; a point outside
     * returns null.
     */
    public static Component getDeepestComponentAt(Component parent, int x, int y)
    {
        if (parent.getLocationOnScreen().x <= x && parent.getLocationOnScreen().x + parent.getWidth() >= x && parent.getLocationOnScreen().y <= y && parent.getLocationOnScreen().y + parent.getHeight() >= y)
        {
            if (parent instanceof Container)
            {
                Component components[] = ((Container) parent).getComponents();

                // Children are tried in getComponents order, and the first one giving a visible
                // hit wins. Containers are searched recursively with screen coordinates, other
                // components through getComponentAt with coordinates relative to that child.
                for (Component comp : components)
                {
                    if (comp != null && comp.isVisible())
                    {
                        Point loc = comp.getLocationOnScreen();
                        if (comp instanceof Container)
                        {
                            comp = getDeepestComponentAt(comp, x, y);
                        } else
                        {
                            comp = comp.getComponentAt(x - loc.x, y - loc.y);
                        }

                        if (comp != null && comp.isVisible())
                        {
                            return comp;
                        }
                    }
                }
            }
            // When no child matches, the parent itself is the answer.
            return parent;
        }
        return null;
    }

    public Component getComponentAtLocation(Point p)
    {
        // The point is in screen coordinates and the search starts from the selected tab's
        // component.
        return getDeepestComponentAt(subMenuPane.getSelectedComponent(), p.x, p.y);
    }

    private void onOffRemote()
    {
        // Acts on the current remote state first, then flips and saves the stored flag and updates
        // the menu button.
        if (Main.isRemoteOn())
        {
            Main.closeAllRemotesWithError(null);
        } else
        {
            Main.remote.startRemote();
        }
        Main.appConfig.setRemoteOn(!Main.appConfig.isRemoteOn());
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        updateRemoteButtonStatus();
    }

    private void onOffRequester()
    {
        // The new state is computed from the stored flag and saved before the requester is started
        // or stopped. A requester is created here only if none exists, and the remote is told the
        // new status.
        boolean newState = !Main.appConfig.isRequesterOn();
        Main.appConfig.setRequesterOn(newState);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        op4.setSelected(newState);
        if (pqPanel != null)
        {
            pqPanel.setRequestButtonStatus("0", newState);
        }
        if (newState)
        {
            if (Main.requester == null)
            {
                Main.requester = new Requester();
            }
            Main.requester.Start();
        } else
        {
            if (Main.requester != null)
            {
                Main.requester.Stop();
            }
        }
        if (Main.remote != null)
        {
            Main.remote.sendRequesterStatus();
        }
    }

    public void refreshSchedulerButtonStatus()
    {
    }

    @Override
    public void gotResult(PropertyList result)
    {
    }

    @Override
    public void gotResult(JSONObject result)
    {
        // When the result shows no internet, pending network requests are cleared, a running ads
        // handler is stopped and an active remote is switched off and saved, so it stays off after
        // a restart.
        boolean isInternet = NetQueue.isInternet(result);
        if (!isInternet)
        {
            if (Main.NQ != null)
            {
                Main.NQ.clearAll();
            }
            if (adsHandler != null)
            {
                if (adsHandler.isAlive())
                {
                    adsHandler.Stop();
                }
            }
            if (Main.isRemoteOn())
            {
                if (Main.appConfig != null)
                {
                    Main.appConfig.setRemoteOn(false);
                    Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                }
                Main.closeAllRemotesWithError(null);
                this.updateRemoteButtonStatus();
            }
        }
        if (result != null && result.length() > 0 && result.has("command"))
        {
        }
    }

    public void updateRemoteButtonStatus()
    {
        // op3 exists only after the options menu has been built once; before that there is nothing
        // to update.
        if (op3 != null)
        {
            op3.setSelected(Main.isRemoteOn());
        }
    }

    public void updateClock()
    {
        if (headerPanel != null)
        {
            headerPanel.repaint();
        }
    }

    public boolean isCuePlayerOn()
    {
        // The cue player counts as on only while its window is visible; a hidden one is treated
        // like a missing one.
        if (cuePlayer != null && cuePlayer.isVisible())
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void popCuePlayer()
    {
        // A new cue player is created only when none is visible; this method never closes one.
        if (!isCuePlayerOn())
        {
            cuePlayer = new CuePlayer();
        }
    }

    public void repaintPlayerPanel()
    {
        playerPanel.repaint();
    }

    public void loadToCue(SoundSource fl)
    {
        if (isCuePlayerOn())
        {
            cuePlayer.loadSong(fl);
        }
    }

    public void loadToCue(File fl)
    {
        if (isCuePlayerOn())
        {
            cuePlayer.loadSong(fl);
        }
    }

    public int getCueVolumePercent()
    {
        if (isCuePlayerOn())
        {
            return cuePlayer.getVolumePercent();
        } else
        {
            // Without a visible cue player the volume is reported as 100 percent.
            return 100;
        }
    }

    public void adHitted()
    {
        if (adsHandler != null)
        {
            adsHandler.adwareAreaHitted();
        }
    }

    public void setRequesterStatus(String val, boolean st)
    {
        if (pqPanel != null)
        {
            pqPanel.setRequestButtonStatus(val, st);
        }
        // op4 is assigned together with sidePanel, so it is only touched once the options menu has
        // been built.
        if (sidePanel != null)
        {
            op4.setSelected(st);
        }
    }

    public void setRequesterData(ArrayList<JSONObject> dta)
    {
        if (pqPanel != null)
        {
            pqPanel.setRequesterData(dta);
        }
    }

    public void updateGenreButtons()
    {
        if (pqPanel != null)
        {
            pqPanel.updateButtons();
        }
    }

    public void deleteGenre(final File genre, final int roomId)
    {
        // A room id of 0 or more deletes the genre at once on the event thread and sends the
        // room's genre list to the remote. A negative id first shows a timed confirmation, and
        // only an answer of 1 deletes; since roomId stays negative there, no remote update is sent
        // in that path.
        if (roomId >= 0)
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Main.musicData != null)
                    {
                        Main.musicData.deleteGenre(new SoundSource(genre, null));
                        if (roomId >= 0)
                        {
                            if (Main.remote != null)
                            {
                                Main.remote.sendGP(Main.jaRoomInstances.get(roomId), 1);
                            }
                        }
                    }
                }
            });
        } else
        {
            int s = JaMessage.showMessageTimed(this, 1, Translator.TranslateString(PhrasesConstants.PHRASES[110]), 5);
            if (s == 1)
            {
                javax.swing.SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (Main.musicData != null)
                        {
                            Main.musicData.deleteGenre(new SoundSource(genre, null));
                            if (roomId >= 0)
                            {
                                if (Main.remote != null)
                                {
                                    Main.remote.sendGP(Main.jaRoomInstances.get(roomId), 1);
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    public void startBacksoundStreaming()
    {
        // Blocks the calling thread in 100 ms steps until the side menu exists, then selects its
        // third entry; lite mode waits a further second.
        while (sideMenuPanel == null)
        {
            if (Main.isLite())
            {
                Tools.Sleep(100);
            } else
            {
                Tools.Sleep(100);
            }
        }
        sideMenuPanel.setSelectedIndex(2);
        if (Main.isLite())
        {
            Tools.Sleep(1000);
        }
        // Only when the streaming panel exists at this point does a worker wait for it to finish
        // loading, polling every 300 ms in lite mode and 100 ms otherwise. The worker then
        // installs the room's stream panel, clears the room's streaming flag, preselects its
        // channel id and requests the channel list.
        if (streamingPanel != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    while (streamingPanel == null || !streamingPanel.isLoaded())
                    {
                        if (Main.isLite())
                        {
                            Tools.Sleep(300);
                        } else
                        {
                            Tools.Sleep(100);
                        }
                    }
                    streamingPanel.setContentHolderView(Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel());
                    Main.jaRoomInstances.get(Main.currentRoomId).setBacksoundStreaming(false);
                    Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel().setTemporarSelectionId(Main.jaRoomInstances.get(Main.currentRoomId).getBacksoundStreamingChannelId());
                    Main.askForStreamChannels(Main.jaRoomInstances.get(Main.currentRoomId).getStreamPanel());
                }
            }.start();
        }
    }

    public void refillStreamSelector()
    {
        // Sends the streaming panel back to its home view, if one exists.
        if (streamingPanel != null)
        {
            streamingPanel.setToHome();
        }
    }

    public void repositionAnalyzer()
    {
    }

    /**
     * The checks run in order: analyzer flag off or frame minimized gives false. A rooms window
     * reference, even a disposed one, makes the answer just whether that window is hidden.
     * Otherwise the answer is true only when the first tab is selected, carries the queue title
     * and the queue panel reports its list scrolled to the top.
     */
    public boolean isPlaylistScrollOnTop()
    {
        if (!toShowAnalizer)
        {
            return false;
        }
        if (this.getState() == ICONIFIED)
        {
            return false;
        }
        if (roomsWindow != null)
        {
            return !roomsWindow.isVisible();
        }
        if (subMenuPane != null)
        {
            if (subMenuPane.getSelectedIndex() == 0)
            {
                if (subMenuPane.getTitleAt(0).equals(Translator.TranslateString(PhrasesConstants.PHRASES[426])))
                {
                    if (pqPanel != null)
                    {
                        return pqPanel.isPlaylistScrollOnTop();
                    } else
                    {
                        return false;
                    }
                } else
                {
                    return false;
                }
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    public void delegateSearch(String searchString, String s)
    {
        // Rebuilds the search tabs without focus, selects the first tab and clears the side-menu
        // selection with -1. The search itself runs only when both strings are non-null and
        // non-empty.
        dispatchSideMenuEvent(Translator.TranslateString(PhrasesConstants.PHRASES[243]), false);
        if (subMenuPane != null)
        {
            subMenuPane.setSelectedIndex(0);
        }
        if (sideMenuPanel != null)
        {
            sideMenuPanel.setSelectedIndex(-1);
        }
        if (jaSearchPanel != null)
        {
            if (searchString != null && !searchString.isEmpty())
            {
                if (s != null && !s.isEmpty())
                {
                    jaSearchPanel.delegateSearch(searchString, s);
                }
            }
        }
    }

    public void searchArtistFromSongInfoClick(final String artist)
    {
        // A worker thread posts the tab rebuild, sleeps 500 ms off the event thread, then posts
        // the artist search, so the search runs only after the rebuilt panel has had time to
        // settle. Side-menu entry 1 is selected with the second argument false.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatchSideMenuEvent(Translator.TranslateString(PhrasesConstants.PHRASES[485]), false);
                        if (subMenuPane != null)
                        {
                            subMenuPane.setSelectedIndex(0);
                        }
                        if (sideMenuPanel != null)
                        {
                            sideMenuPanel.setSelectedIndex(1, false);
                            
                        }
                    }
                });
                Tools.Sleep(500);
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (jaSearchPanel != null)
                        {
                            jaSearchPanel.externalSearch(artist, false);
                            jaSearchPanel.revalidate();
                            jaSearchPanel.repaint();
                        }
                    }
                });
            }
        });
        t.start();
    }

    public void searchGenreFromSongInfoClick(final String genre)
    {
        // Unlike the artist search, rebuild and genre search run in one event-thread task, with
        // the search's second argument set to true.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                dispatchSideMenuEvent(Translator.TranslateString(PhrasesConstants.PHRASES[243]), false);
                if (subMenuPane != null)
                {
                    subMenuPane.setSelectedIndex(0);
                }
                if (sideMenuPanel != null)
                {
                    sideMenuPanel.setSelectedIndex(-1);
                }
                if (jaSearchPanel != null)
                {
                    jaSearchPanel.externalSearch(genre, true);
                }
            }
        });
    }

    public void showMoreOnSelectedTop(String title)
    {
        // Passes the chosen title to the tops panel's show-more view, if the panel exists.
        if (topsPanel != null)
        {
            topsPanel.activateShowMore(title);
        }
    }

    public void streamSelectedTop(int page)
    {
        if (topsPanel != null)
        {
            // The page is set on the tops panel before the stream or download action, so the
            // action applies to that page.
            topsPanel.page = page;
            topsPanel.streamTopPressed();
        }
    }

    public void downloadSelectedTop(int page)
    {
        if (topsPanel != null)
        {
            topsPanel.page = page;
            topsPanel.button0Pressed();
        }
    }

    public void updatePlayingBarStatus()
    {
        if (playerPanel != null)
        {
            playerPanel.repaint();
        }
    }

    /**
     * Places songs into the queue at the shared insert cursor. With at least two queued items,
     * each song first advances the cursor; a song already queued further down is moved up to the
     * cursor, and a new one is inserted there. E.g. with the cursor at 0 and Z at index 3, Z is
     * moved to 1; a following new W is inserted at 2.
     */
    public void addSongToPQIterating(ArrayList<JaSongItem> lst)
    {
        if (lst != null && lst.size() > 0)
        {
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() >= 2)
            {
                for (final JaSongItem jsi : lst)
                {
                    addToPQIterator++;
                    jsi.setSelected(false);
                    final JaSongItem jsiToSelect = jsi;
                    final JaPlayingQueueList pqRef = Main.jaRoomInstances.get(Main.currentRoomId).playList;
                    if (jsi.getSoundSource() != null)
                    {
                        // The item's rated flag is refreshed from the stored rating of its file
                        // before it is placed.
                        jsi.setRated(Main.getFileRating(jsi.getSoundSource().getFile()) > 0, "sendFromPlaylistEditorToPQ");
                    }
                    int idd = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().indexOf(jsi);
                    if (idd >= 0 && idd < Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size())
                    {
                        // A song already at or before the cursor stays where it is.
                        if (idd > addToPQIterator)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.setSelectionFor(idd, true);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.moveSelectedItemsToIndex(addToPQIterator);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                        }
                    } else
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, addToPQIterator, false);
                    }
                    // Selection is re-applied in a later event-thread task, after placement and
                    // reindexing, and any exception there is ignored.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                jsiToSelect.setSelected(true);
                                pqRef.getSongList().repaint();
                            } catch (Exception ex)
                            {
                            }
                        }
                    });
                }
            } else
            {
                // With fewer than two queued items, songs are appended in order, though the cursor
                // still advances once per song.
                for (final JaSongItem jsi : lst)
                {
                    addToPQIterator++;
                    jsi.setSelected(false);
                    final JaSongItem jsiToSelect2 = jsi;
                    final JaPlayingQueueList pqRef2 = Main.jaRoomInstances.get(Main.currentRoomId).playList;
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                jsiToSelect2.setSelected(true);
                                pqRef2.getSongList().repaint();
                            } catch (Exception ex)
                            {
                            }
                        }
                    });
                }
            }
            Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
        }
    }

    public void sendFromPlaylistEditorToPQ(ArrayList<JaSongItem> lst, int opt)
    {
        // Option 1 with more than two queued items places songs from position 1 on. A song already
        // queued further down is moved up to the current position without advancing it; a new song
        // is inserted there and the position moves one on. With a shorter queue the songs are
        // appended.
        if (opt == 1)
        {
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 2)
            {
                int idx = 1;
                for (JaSongItem jsi : lst)
                {
                    jsi.setSelected(false);
                    jsi.setRated(Main.getFileRating(jsi.getSoundSource().getFile()) > 0, "sendFromPlaylistEditorToPQ");
                    int idd = Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().indexOf(jsi);
                    if (idd >= 0 && idd < Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size())
                    {
                        if (idd > idx)
                        {
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.setSelectionFor(idd, true);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.moveSelectedItemsToIndex(idx);
                            Main.jaRoomInstances.get(Main.currentRoomId).playList.clearSelection();
                        }
                    } else
                    {
                        Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, idx, false);
                        idx++;
                    }
                }
                Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
            } else
            {
                for (JaSongItem jsi : lst)
                {
                    jsi.setSelected(false);
                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, false);
                }
            }
        } else if (opt == 2)
        {
            // Option 2 inserts each song at position 1 in turn, so a list [A, B, C] ends up as C,
            // B, A right after the current song, and the room then skips to C. Other option values
            // only run the mirroring.
            for (JaSongItem jsi : lst)
            {
                jsi.setSelected(false);
                Main.jaRoomInstances.get(Main.currentRoomId).playList.addItemAt(jsi, 1, false);
            }
            Main.jaRoomInstances.get(Main.currentRoomId).SkipFromButton("JaMainForm - sendFromPlaylistEditorToPQ");
        }
        Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
    }

    public void TryRefreshPlaylistEditorPlayPause(JaRoomInstance jri)
    {
        // The editor's play and pause state is refreshed only for events from the current room.
        if (playlistEditor != null && Main.currentRoomId >= 0)
        {
            if (jri != null)
            {
                if (jri.getID() == Main.currentRoomId)
                {
                    playlistEditor.checkAndRefreshPlayPause();
                }
            }
        }
    }

    public void deselectRated()
    {
        if (pqPanel != null)
        {
            pqPanel.deselectRatedToAllIntances();
        }
    }

    public String getArtistUrlImage()
    {
        if (songInfo != null)
        {
            // Returns the literal "none" when there is no song-info panel or no image address.
            String vl = songInfo.artistImageUrl;
            if (vl == null || vl.isEmpty())
            {
                vl = "none";
            }
            return vl;
        } else
        {
            return "none";
        }
    }

    public void refreshInYourPlaylistsPanel()
    {
        if (playlistEditor != null)
        {
            // Shows the translated phrase 422 as a fading message in the playlist editor, if it
            // exists.
            playlistEditor.setInternalFadingMessage(Translator.TranslateString(PhrasesConstants.PHRASES[422]));
        }
    }

    public void hidePQAutoWordsIfVisible()
    {
        if (pqPanel != null)
        {
            pqPanel.hideAutoWordsIfVisible();
        }
    }

    public void refreshHeader()
    {
        if (headerPanel != null)
        {
            headerPanel.invalidate();
        }
    }

    public void selectOnlineOwnPlaylistsTab()
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (sideMenuPanel != null)
                {
                    // Selects the side menu's second entry, then the fifth tab, in one
                    // event-thread task; the tab index assumes the rebuild for that entry created
                    // at least five tabs.
                    sideMenuPanel.setSelectedIndex(1);
                    if (subMenuPane != null)
                    {
                        subMenuPane.setSelectedIndex(4);
                    }
                }
            }
        });
    }

    public void selectTopsTab()
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (sideMenuPanel != null)
                {
                    // Rebuilds the search tabs, deselects every side-menu link and selects the tab
                    // titled "TOPS" by its literal title rather than by index.
                    dispatchSideMenuEvent(Translator.TranslateString(PhrasesConstants.PHRASES[243]), false);
                    if (sideMenuPanel.links != null)
                    {
                        for (int i = 0; i < sideMenuPanel.links.length; i++)
                        {
                            sideMenuPanel.links[i].setSelected(false);
                        }
                    }
                    if (subMenuPane != null)
                    {
                        // Find the TOPS tab and select it
                        for (int i = 0; i < subMenuPane.getTabCount(); i++)
                        {
                            if ("TOPS".equals(subMenuPane.getTitleAt(i)))
                            {
                                subMenuPane.setSelectedIndex(i);
                                // Hide tab bar
                                ((JaTabbedPaneUI) subMenuPane.getUI()).setShowTab(false);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches the side menu to its fourth entry.
     */
    public void selectMyMusicTab()
    {
        // Runs on the event thread and does nothing when the side menu does not exist yet.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (sideMenuPanel != null)
                {
                    sideMenuPanel.setSelectedIndex(3);
                    if (subMenuPane != null)
                    {
                    }
                }
            }
        });
    }

    /**
     * Switches the side menu to its second entry and selects the sixth tab.
     */
    public void selectSpotifyPlaylistsTab()
    {
        // Same pattern as selectOnlineOwnPlaylistsTab, but with tab index 5.
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (sideMenuPanel != null)
                {
                    sideMenuPanel.setSelectedIndex(1);
                    if (subMenuPane != null)
                    {
                        subMenuPane.setSelectedIndex(5);
                    }
                }
            }
        });
    }

    public void kill()
    {
    }
    public void showOrHideInternetStatus(boolean st)
    {
        if (headerPanel != null)
        {
            // The header is changed and invalidated only when the requested no-internet state
            // differs from the one it shows.
            if (headerPanel.isShowNoInternet() != st)
            {
                headerPanel.setShowNoInternet(st);
                headerPanel.invalidate();
            }
        }
    }

    /**
     * Passes the room name to the header, which performs the switch, if the header exists.
     */
    public void changeRoom(String roomname)
    {
        if (headerPanel != null)
        {
            headerPanel.changeToRoom(roomname);
        }
    }
}
