/*
 * Shows the artist image, artist, title and genre of one sound source in a themed window, with a
 * clickable rating icon and a report icon drawn in the text strip. Callers set the source with
 * setLoadingSoundSource or setLoadingURL and then call startLoading. That runs run() on a new
 * thread, which parses the file or URL name into artist and title, picks a genre and loads the
 * artist image, either from a local image file or by a remote lookup that is then saved to that
 * file. The fields fileToLoad, isRated and artistImageTooltipText are shared between that thread,
 * the paint code and the mouse handlers. Clicking the image opens a screen-sized ImageWindow
 * showing the full-size image.
 */
package com.zalbetor.backsound.panels;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaLink;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaWindow;
import com.zalbetor.backsound.components.soundcloud.MCQuery;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SongInfoPanel extends JaWindow implements Runnable {

    /**
     * Height kept for the text strip below the image, which gets the rest of the window; for a
     * 200x270 size the image label is 200x200 and the strip 200x70.
     */
    private static final int INTERNAL_TEXT_PANEL_HEIGHT = 70;
    private final JLabel imagePanel;
    private final JPanel infoPanel;
    private final JaLink artist;
    private final JaLink title;
    private final JaLink genre;
    /**
     * Read by the info panel's paint to choose the rated or unrated icon; flipped by a click, set
     * by run() from the stored rating and set directly by updateRated.
     */
    private boolean isRated;
    /**
     * Source whose details run() shows; when null, run() shows placeholder data, paint draws no
     * icons and the rating click does nothing.
     */
    private SoundSource fileToLoad;
    /**
     * Loader thread started by startLoading; run() clears it when it finishes.
     */
    private Thread runner;
    /**
     * Screen-sized image window opened by clicking the image; kept so the next click disposes it
     * first and image loads can refresh it through setHTML.
     */
    private ImageWindow imager;
    /**
     * Full-size artist image last loaded; the label only shows a copy resized to its bounds, while
     * this one feeds ImageWindow and getCurrentImage.
     */
    private BufferedImage artistImageTooltipText;
    public String artistImageUrl = null;
    private SongReport songReporter;
    /**
     * Rating icons read once from the class path; each panel keeps its own scaled copies in the
     * fields below.
     */
    private static final ImageIcon RATED_SOURCE = new ImageIcon(SongInfoPanel.class.getResource("/resources/rated.png"));
    private static final ImageIcon UNRATED_SOURCE = new ImageIcon(SongInfoPanel.class.getResource("/resources/unrated.png"));
    private ImageIcon scaledRated;
    private ImageIcon scaledUnrated;
    /**
     * Size the cached scaled icon was built at; -1 means none has been built yet, so the first
     * paint always scales.
     */
    private int scaledRatedSize = -1;
    private int scaledUnratedSize = -1;
    private ImageIcon scaledThumbDown;
    private int scaledThumbDownSize = -1;

    public SongInfoPanel(Frame owner, Point location, Dimension size) {
        super(owner, location, size);

        setMaximumSize(size);
        setMinimumSize(size);
        fileToLoad = null;
        isRated = false;

        imagePanel = new JLabel();
        imagePanel.setSize(size.width, size.height - INTERNAL_TEXT_PANEL_HEIGHT);
        imagePanel.setPreferredSize(imagePanel.getSize());

        JaTheme.setLabelUI(imagePanel);

        imagePanel.setCursor(JaTheme.MOUSE_CURSOR_HAND);
        // Only a mouse release does anything; it opens the full-size image view.
        imagePanel.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Keeps at most one image window: the old one is hidden and disposed before a new
                // one is made.
                if (imager != null) {
                    imager.setVisible(false);
                    imager.dispose();
                    imager = null;
                }
                // Passes the current full-size image, which may be null; in that case the window
                // paints only its background.
                imager = new ImageWindow(Main.jaMainForm, artistImageTooltipText);
                imager.setVisible(true);
                imager.setAlwaysOnTop(true);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        artist = new JaLink("Artist");
        artist.setSize(size.width - 30, 20);
        artist.setPreferredSize(artist.getSize());
        artist.setMaximumSize(artist.getSize());
        // Artist and title are set to scroll; genre is not.
        artist.setScrollEnabled(true);

        genre = new JaLink("Genre");
        genre.setSize(size.width - 30, 20);
        genre.setPreferredSize(genre.getSize());
        genre.setMaximumSize(genre.getSize());

        title = new JaLink("Title");
        title.setLimited(20);
        title.setScrollEnabled(true);
        // Bold 16-point font built from the theme button font's name; it is applied to the artist
        // label only.
        artist.setFont(new Font(JaTheme.buttonFont.getFontName(), Font.BOLD, 16));
        title.setSize(size.width - 30, 20);
        title.setPreferredSize(title.getSize());
        title.setMaximumSize(title.getSize());
        artist.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ignores clicks while the label is empty or shows the "---" placeholder; the
                // search term comes from the link's tooltip text, upper-cased.
                if (Main.jaMainForm != null && artist.getText() != null && !artist.getText().isEmpty() && !artist.getText().equals("---")) {
                    Main.jaMainForm.searchArtistFromSongInfoClick(artist.getToolTipText().toUpperCase());
                }
            }
        });
        genre.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Main.jaMainForm != null && genre.getText() != null && !genre.getText().isEmpty()
                        && !genre.getText().equals("---")) {
                }
            }
        });
        title.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });

        // Info strip that draws the rating and thumb-down icons over its child labels, only while
        // a source is loaded.
        infoPanel = new JPanel() {
            @Override
            public void paint(Graphics g) {
                super.paint(g);

                if (fileToLoad != null) {
                    // Works on a copy of the graphics so the quality hints and the dispose below
                    // do not affect other painting.
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    
                    // Icon size follows the genre label height plus 5 (a 20 px label gives 25 px);
                    // the scaled icon is rebuilt only when that size changes.
                    int imageSize = genre.getHeight() + 5;
                    ImageIcon icn;
                    if (isRated) {
                        if (scaledRated == null || scaledRatedSize != imageSize) {
                            scaledRated = new ImageIcon(RATED_SOURCE.getImage().getScaledInstance(imageSize, imageSize, Image.SCALE_SMOOTH));
                            scaledRatedSize = imageSize;
                        }
                        icn = scaledRated;
                    } else {
                        if (scaledUnrated == null || scaledUnratedSize != imageSize) {
                            scaledUnrated = new ImageIcon(UNRATED_SOURCE.getImage().getScaledInstance(imageSize, imageSize, Image.SCALE_SMOOTH));
                            scaledUnratedSize = imageSize;
                        }
                        icn = scaledUnrated;
                    }

                    // Draws at the bottom right; with a 200x70 strip and 20 px genre label the
                    // icon lands at (170, 42), roughly matching the rating hit box used by the
                    // click handler below.
                    icn.paintIcon(this, g2, infoPanel.getWidth() - genre.getHeight() - 10,
                            infoPanel.getHeight() - genre.getHeight() - 8);
                    
                    // The thumb-down icon has a fixed 20 px size and is drawn near the top right
                    // at y = 10, the same band that opens the song report on click.
                    imageSize = 20;
                    if (JaTheme.THUMB_DOWN_IMAGE != null) {
                        if (scaledThumbDown == null || scaledThumbDownSize != imageSize) {
                            scaledThumbDown = new ImageIcon(JaTheme.THUMB_DOWN_IMAGE.getImage().getScaledInstance(imageSize, imageSize, Image.SCALE_SMOOTH));
                            scaledThumbDownSize = imageSize;
                        }
                        scaledThumbDown.paintIcon(this, g2, infoPanel.getWidth() - genre.getHeight() - 9, 10);
                    }

                    g2.dispose();
                }
            }
        };
        infoPanel.setOpaque(JaTheme.panelIsOpaque);
        infoPanel.setSize(size.width, INTERNAL_TEXT_PANEL_HEIGHT);
        infoPanel.setPreferredSize(infoPanel.getSize());
        infoPanel.setMaximumSize(infoPanel.getSize());
        infoPanel.setBackground(JaTheme.panelBackgroundColor);
        JaTheme.setPanelUI(infoPanel);
        infoPanel.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Point p = e.getPoint();
                // Hit test on the right column from width - genreHeight - 5 to width - 5, e.g. x
                // 175..195 for a 200 px strip and 20 px genre label; inside it the bottom box
                // toggles the rating and the top band opens the report.
                if (p.x >= infoPanel.getWidth() - genre.getHeight() - 5
                        && p.x <= infoPanel.getWidth() - 5) {
                    if (p.y >= infoPanel.getHeight() - genre.getHeight() - 5 && p.y <= infoPanel.getHeight() - 5) {
                        if (fileToLoad != null) {
                            // Flips the flag, stores it through Main.setFileRating as 1 or 0 and
                            // repaints, so the icon changes at once.
                            isRated = !isRated;
                            Main.setFileRating(fileToLoad.asFile(), isRated ? 1 : 0, false);
                            infoPanel.repaint();
                            
                            // When the current room's first playlist item is this same source, its
                            // row's rated mark is updated too, so the list and the panel agree.
                            if (Main.jaRoomInstances.get(Main.currentRoomId).playList != null
                                    && Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 0
                                    && ((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().get(0)).getSoundSource().equals(fileToLoad)) {
                                Main.jaRoomInstances.get(Main.currentRoomId).playList.setRatedStatusForIndex(0, isRated);
                            }
                        }
                    } else if (p.y < 30 && p.y >= 10 && Main.jaRoomInstances.get(Main.currentRoomId).playList != null) {
                        final SoundSource song = Main.jaRoomInstances.get(Main.currentRoomId).playList.getNowPlayingItem().getSoundSource();
                        if (song != null) {
                            // Closes any report opened earlier from this panel, so at most one
                            // stays open.
                            if (songReporter != null) {
                                songReporter.closePop();
                                songReporter = null;
                            }
                            
                            songReporter = new SongReport(song);
                            songReporter.setVisible(true);
                        }
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        // Stacks artist, title and genre in one column with 3 px side margins and vertical gaps of
        // 2, 1 and 4 px.
        GroupLayout jPanel1Layout = new GroupLayout(infoPanel);
        infoPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(3)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                                .addComponent(artist, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE)
                                .addComponent(genre, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE))
                        .addGap(3))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(2)
                        .addComponent(artist, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(1)
                        .addComponent(title, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(4)
                        .addComponent(genre, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        // Outer layout puts the image on top and the info strip under it inside the window's
        // content panel.
        GroupLayout backgroundPanelLayout = new GroupLayout(getPanel());
        getPanel().setLayout(backgroundPanelLayout);

        backgroundPanelLayout.setHorizontalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(infoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(imagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        backgroundPanelLayout.setVerticalGroup(
                backgroundPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(backgroundPanelLayout.createSequentialGroup()
                        .addComponent(imagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // Sizes the window from the preferred sizes set above.
        pack();
    }

    /**
     * Only the text changes; the URL is kept as the link's component name, and no image is loaded
     * here.
     */
    public void setArtist(String art, String url) {
        System.err.println("Setting artist image: " + url);
        artist.setText(art);
        artist.setName(url);
    }

    public void setTitle(String ttl, String url) {
        title.setText(ttl);
        title.setName(url);
    }

    public void setGenre(String gnr, String url) {
        genre.setText(gnr);
        genre.setName(url);
    }

    /**
     * Loads an image from a link through Tools.safelyLoadImageFromURL, with the no-photo icon as
     * fallback, shows a resized copy, keeps the full-size one and refreshes any open image window.
     * A null or empty link, or any exception, shows the no-photo icon scaled with its aspect kept
     * and returns null, leaving the previous full-size image in place. It runs on the calling
     * thread, which in run() is the loader thread.
     */
    public BufferedImage LoadImageNOW(String lnk, String artist) {
        System.err.println("Loading artist image: " + lnk);
        if (lnk != null && !lnk.isEmpty()) {
            try {
                BufferedImage bi = Tools.safelyLoadImageFromURL(lnk,
                        Tools.convertToBufferedImage(com.zalbetor.backsound.components.objects.graphics.JaTheme.NO_PHOTO_ICON.getImage()), artist, "artist");
                imagePanel.setIcon(new ImageIcon(Tools.resize(bi, imagePanel.getWidth(), imagePanel.getHeight())));
                artistImageTooltipText = bi;
                if (imager != null) {
                    imager.setHTML(bi);
                }
                return bi;
            } catch (Exception e) {
                imagePanel.setIcon(Tools.ResizeIconWithAspect(com.zalbetor.backsound.components.objects.graphics.JaTheme.NO_PHOTO_ICON, imagePanel.getSize()));
                return null;
            }
        } else {
            imagePanel.setIcon(Tools.ResizeIconWithAspect(com.zalbetor.backsound.components.objects.graphics.JaTheme.NO_PHOTO_ICON, imagePanel.getSize()));
            return null;
        }
    }
    
    /**
     * Wraps the URL in a SoundSource with a null first argument; the display changes only after
     * startLoading.
     */
    public void setLoadingURL(URL fl) {
        this.fileToLoad = new SoundSource(null, fl);
    }

    public void setLoadingSoundSource(SoundSource fl) {
        fileToLoad = fl;
    }

    public SoundSource getLoadingSoundSource() {
        return fileToLoad;
    }

    /**
     * Returns the source of the first item in the current room's playlist, or null when there is
     * no room (id below 0), no playlist, an empty list or a null source. When that source equals
     * the one already loaded, the stored instance is returned instead of the playlist's.
     */
    public SoundSource checkSongInfo() {
        if (Main.currentRoomId >= 0) {
            if (Main.jaRoomInstances.get(Main.currentRoomId).playList != null) {
                if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems() != null
                        && Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().size() > 0) {
                    final SoundSource cfile = ((JaSongItem) Main.jaRoomInstances.get(Main.currentRoomId).playList.getItems().get(0)).getSoundSource();
                    if (cfile != null) {
                        if (getLoadingSoundSource() != null) {
                            if (!cfile.equals(getLoadingSoundSource())) {
                                return cfile;
                            } else {
                                return fileToLoad;
                            }
                        } else {
                            return cfile;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Resets title and artist to "---", shows the no-photo icon and clears the lock window image;
     * genre and the stored full-size image are left as they are.
     */
    private void setNullData() {
        title.setText("---");
        artist.setText("---");
        LoadImageNOW(null, null);

        if (Main.lockWindow != null) {
            Main.lockWindow.setImage(null);
        }
    }

    public BufferedImage getCurrentImage() {
        if (artistImageTooltipText != null) {
            return artistImageTooltipText;
        }
        return null;
    }

    /**
     * Loader body: shows the loader icon, fills the labels from the source name, reads the rating,
     * then loads the artist image only when the artist changed.
     */
    @Override
    public void run() {
        // Kept so that, when the artist is unchanged, the previous image comes back after the
        // loader icon.
        Icon oldIcon = imagePanel.getIcon();

        if (JaTheme.LOADER_ICON != null) {
            imagePanel.setIcon(JaTheme.LOADER_ICON);
        }

        if (fileToLoad == null) {
            setNullData();
        } else {
            String s = "---";
            String raw = null;

            // For a streamed source the last path segment of the URL is used, upper-cased with %20
            // turned into spaces, e.g. ".../abba%20-%20sos.mpb" becomes "ABBA - SOS.MPB"; a local
            // source uses its file name upper-cased.
            if (fileToLoad.isSourceStreamed()) {
                if (fileToLoad.getUrl() != null) {
                    raw = fileToLoad.getUrl().getFile().toUpperCase();
                    if (raw.contains("/")) {
                        raw = raw.substring(raw.lastIndexOf("/") + 1);
                    }
                    raw = raw.replace("%20", " ");
                }
            } else {
                if (fileToLoad.getFile() != null) {
                    raw = fileToLoad.getFile().getName().toUpperCase();
                }
            }

            if (raw != null) {
                // Drops the last four characters when ".MPB" appears, so "ABBA - SOS.MPB" becomes
                // "ABBA - SOS".
                if (raw.contains(".MPB")) {
                    raw = raw.substring(0, raw.length() - 4);
                }
                String t;
                // Splits at the first " - ": "ABBA - SOS" gives artist "ABBA" and title "SOS";
                // with no separator the artist stays "---" and the whole name becomes the title.
                if (raw.contains(" - ")) {
                    s = raw.substring(0, raw.indexOf(" - "));
                    t = raw.substring(raw.indexOf(" - ") + 3);
                } else {
                    t = raw;
                }

                title.setText(t);

                // Genre is the parent folder name, with %20 decoded for streamed sources.
                if (fileToLoad.asFile().getParent() != null) {
                    if (fileToLoad.isSourceStreamed()) {
                        genre.setText(fileToLoad.asFile().getParentFile().getName().replace("%20", " "));
                    } else {
                        genre.setText(fileToLoad.asFile().getParentFile().getName());
                    }
                } else if (Main.jaRoomInstances.get(Main.currentRoomId).isBacksoundStreaming()
                        && Main.jaRoomInstances.get(Main.currentRoomId).getBacksoundStreamingChannel() != null) {
                    // With no parent folder, the room's streaming channel name is used,
                    // upper-cased, if the room is streaming; otherwise the translated phrase 379
                    // is used.
                    genre.setText(Main.jaRoomInstances.get(Main.currentRoomId).getBacksoundStreamingChannel().toUpperCase());
                } else {
                    genre.setText(Translator.TranslateString(PhrasesConstants.PHRASES[379]));
                }

                // Any stored rating above zero counts as rated.
                isRated = Main.getFileRating(fileToLoad.asFile()) > 0;

                // Compares the new artist with the artist link's tooltip before setting the text,
                // so the image is fetched only when the artist changes.
                if (!artist.getToolTipText().equals(s)) {
                    artist.setText(s);
                    Tools.Sleep(50);
                    // Image file path built from IMAGE_FOLDER, a backslash and
                    // "artist_<ARTIST>.jpg"; the name is upper-case because the source name was
                    // upper-cased.
                    File artistImage = new File(
                            Main.IMAGE_FOLDER + "\\artist_" + s + ".jpg");
                    // A saved image is read from disk with no remote lookup, then shown in the
                    // label, the image window and the lock window.
                    if (artistImage.exists()) {
                        try {
                            BufferedImage bi = ImageIO.read(artistImage);
                            imagePanel.setIcon(new ImageIcon(Tools.resize(bi, imagePanel.getWidth(), imagePanel.getHeight())));
                            artistImageTooltipText = bi;
                            if (imager != null) {
                                imager.setHTML(bi);
                            }
                            if (Main.lockWindow != null) {
                                Main.lockWindow.setImage(bi);
                            }
                        } catch (Exception e) {
                            LoadImageNOW(null, null);
                        }
                    } else {
                        try {
                            // With no saved image, MCQuery looks up an image URL for the artist;
                            // every "https" in it is rewritten to "http" before loading.
                            artistImageUrl = MCQuery.getSpotifyArtistImage(s);
                            Tools.Sleep(20);
                            if (artistImageUrl != null && artistImageUrl.contains("https")) {
                                artistImageUrl = artistImageUrl.replace("https", "http");
                            }
                            BufferedImage bi = LoadImageNOW(artistImageUrl, s);
                            if (bi != null) {
                                // Only a loaded image is saved as JPG; LoadImageNOW returns null
                                // on failure, so failures are never written.
                                ImageIO.write(bi, "JPG", artistImage);
                            }
                            // The lock window gets the result, and a null result clears its image.
                            if (Main.lockWindow != null) {
                                Main.lockWindow.setImage(bi);
                            }
                        } catch (Exception e) {
                            LoadImageNOW(null, null);
                        }
                    }
                } else {
                    // Same artist as before: the old image is restored over the loader icon.
                    imagePanel.setIcon(oldIcon);
                }
            } else {
                setNullData();
            }
        }

        // Drops the thread reference once loading is done.
        runner = null;
    }

    /**
     * Interrupts a loader that is still alive, drops it and starts a new thread running run()
     * against the current fileToLoad.
     */
    public void startLoading() {
        if (runner != null) {
            if (runner.isAlive()) {
                runner.interrupt();
            }
            runner = null;
        }
        runner = new Thread(this);
        runner.start();
    }
    
    /**
     * Changes only the shown icon; unlike the click handler it does not store the rating.
     */
    public void updateRated(boolean rated) {
        isRated = rated;
        infoPanel.repaint();
    }

    /**
     * Screen-sized window that shows the full artist image centered on the theme background with
     * artist and title captions; a mouse release anywhere on it closes it.
     */
    class ImageWindow extends Window {

        private JPanel img;
        private BufferedImage image;

        public ImageWindow(Frame owner, BufferedImage html) {
            super(owner);
            image = html;
            createIt();
        }

        private void createIt() {
            // Covers the whole screen size and is centered on the screen.
            setSize(Toolkit.getDefaultToolkit().getScreenSize());
            setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize());
            setLocationRelativeTo(null);
            setBackground(Color.BLACK);
            setAlwaysOnTop(true);

            img = new JPanel() {
                @Override
                public void paint(Graphics g) {
                    super.paint(g);
                    Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    g2.setColor(JaTheme.panelBackgroundColor);
                    g2.fillRect(0, 0, getWidth(), getHeight());

                    if (image != null) {
                        // Centers the image; a 600x600 image on a 1920x1080 screen is drawn at
                        // (660, 240), and images larger than the screen get negative offsets.
                        final int xx = (getWidth() - image.getWidth()) / 2;
                        final int yy = (getHeight() - image.getHeight()) / 2;
                        g2.drawImage(image, null, xx, yy);

                        g2.setColor(JaTheme.buttonTextColor);
                        g2.setFont(JaTheme.buttonFont.deriveFont(38f));

                        if (Main.currentRoomId >= 0) {
                            // Captions come from the current room's playing file name,
                            // lower-cased, with %20 decoded and ".mpb" removed, split at the first
                            // " - ", capitalized and drawn at (10, 50) and (20, 90) in 38-point
                            // type.
                            final File fl = Main.jaRoomInstances.get(Main.currentRoomId).getCurrentPlayingSource().asFile();
                            if (fl != null) {
                                String fullName = fl.getName().toLowerCase();
                                if (fullName != null) {
                                    fullName = fullName.replace("%20", " ");
                                }
                                if (fullName.contains(".mpb")) {
                                    fullName = fullName.replace(".mpb", "");
                                }
                                if (!fullName.isEmpty()) {
                                    String artist = fullName;
                                    String title = "";
                                    if (fullName.contains(" - ")) {
                                        artist = fullName.substring(0, fullName.indexOf(" - "));
                                        title = fullName.substring(fullName.indexOf(" - ") + 3);
                                    }
                                    artist = Tools.capitalizeString(artist);
                                    title = Tools.capitalizeString(title);
                                    g2.drawString(artist, 10, 50);
                                    g2.drawString(title, 20, 90);
                                }
                            }
                        }
                    }

                    g2.dispose();
                }
            };
            img.setSize(getSize());
            img.setPreferredSize(getSize());
            // Any mouse release on the image closes the window.
            img.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    disposing();
                }
            });

            add(img);
            pack();
        }

        private void disposing() {
            dispose();
        }

        /**
         * Opacity is set through JaWindow.setOpacity.
         */
        public void setOpaque(boolean st) {
            JaWindow.setOpacity(this, st);
        }

        /**
         * Swaps in a new image and repaints; the loaders call it so an open window shows the newly
         * loaded image.
         */
        public void setHTML(BufferedImage html) {
            image = html;
            img.repaint();
        }
    }
}
