/*
 * Renders one row of a Swing list as a label and wraps one entry: a SoundSource, a File turned
 * into one, or a JSONObject carrying a "name". The constructors pick one of five layouts from the
 * numeric type. paint draws the shared background, border and drop-target mark, then hands a
 * copied Graphics2D to the painter for that type. The painters read the flags set from outside
 * through the setters, plus the title, artist and genre strings. Those strings come from the
 * upper-cased file or URL name split at " - ". compareTo orders rows by title, with extra
 * selection and playlist rules for genre rows, and toJSON/toStringJSON export the same state.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Comparable is used raw, so compareTo receives any Object and returns -1 for anything that is not
 * a JaSongItem.
 */
public class JaSongItem extends JLabel implements Comparable {
    // item types: 1=genre, 2=library, 3=playlist, 4=rated, 5=playlists

    private boolean selected, highlighted, rated, showGenre, showRated, isPlaylist, targeted, streamed = false;
    /**
     * semihighlighted only changes the background, and only for type 3 rows; requested only
     * changes the title and artist colours in the playlist painter.
     */
    private boolean semihighlighted = false, requested = false;
    /**
     * The wrapped source; it stays null when the item was a JSONObject or of an unhandled type,
     * and most painters and getters then fall back to json.
     */
    private SoundSource path;
    /**
     * index holds different things per type: the song count for genre rows, -1 for library rows,
     * and the row position for playlist rows. In playlist rows -100 marks a special row drawn
     * without icons and in pressed colours.
     */
    private int index, itemType;
    /**
     * Cover image for genre rows. The genre painter replaces it with a shrunken copy when it is
     * larger than the row, so later paints reuse the resized image.
     */
    private BufferedImage icon;
    /**
     * The font the genre painter's shrink loop settled on; it is rebuilt on every paint.
     */
    private Font tempFont;
    /**
     * Metadata used when no SoundSource exists; the title getters read its "name" key.
     */
    private JSONObject json;

    /**
     * Accepts a SoundSource, a File wrapped with a null second argument, or a JSONObject; any
     * other object leaves both path and json null.
     */
    public JaSongItem(Object item, int showType) {
        isPlaylist = false;
        highlighted = false;
        targeted = false;
        semihighlighted = false;
        requested = false;
        this.itemType = showType;
        if (item != null) {
            if (item instanceof SoundSource) {
                path = (SoundSource) item;
            } else if (item instanceof File) {
                path = new SoundSource((File) item, null);
            } else if (item instanceof JSONObject) {
                json = (JSONObject) item;
            }
        }
        // Types 3 to 5 leave index at 0 here, so their owner is expected to assign it through
        // setIndex.
        switch (showType) {
            case 1:
                showGenre = false;
                // Genre rows need a file-backed item: checkForStreaming on the next line calls
                // path.getFile(), which throws when path is null.
                index = Tools.getSongsCount(path);
                checkForStreaming();
                showRated = false;
                break;
            case 2:
                showGenre = true;
                showRated = true;
                index = -1;
                break;
            case 3:
                showGenre = true;
                showRated = true;
                break;
            case 4:
                showGenre = false;
                break;
            case 5:
                showGenre = false;
                break;
            default:
                break;
        }
    }

    /**
     * Updates streamed only when the file is a playlist; for other files the flag keeps its
     * previous value.
     */
    public void checkForStreaming() {
        if (PlaylistObject.isFileAPlaylist(path.getFile())) {
            streamed = PlaylistObject.isPlaylistStreamed(path.getFile());
        }
    }

    /**
     * Non-playlist files always count as not hidden.
     */
    public boolean checkForHidden() {
        if (PlaylistObject.isFileAPlaylist(path.getFile())) {
            return PlaylistObject.isPlaylistHidden(path.getFile());
        }
        return false;
    }

    /**
     * Same type dispatch as the other constructor, but it can also preset the rating. Unlike the
     * other constructor, it does not run checkForStreaming for genre rows.
     */
    public JaSongItem(Object item, int showType, boolean xrated) {
        isPlaylist = false;
        this.itemType = showType;
        if (item != null) {
            if (item instanceof SoundSource) {
                path = (SoundSource) item;
                if (xrated) {
                    // Any rating above zero counts as rated; zero or negative ratings leave the
                    // star empty.
                    rated = Main.getFileRating(((SoundSource) item).asFile()) > 0;
                }
            } else if (item instanceof File) {
                path = new SoundSource((File) item, null);
                if (xrated) {
                    rated = Main.getFileRating((File) item) > 0;
                }
            } else if (item instanceof JSONObject) {
                json = (JSONObject) item;
                if (xrated) {
                    // JSON items have no file to look up, so a requested rating is always false.
                    rated = false;
                }
            }
        }
        switch (showType) {
            case 1:
                showGenre = false;
                index = Tools.getSongsCount(path);
                showRated = false;
                break;
            case 2:
                showGenre = true;
                showRated = true;
                index = -1;
                break;
            case 3:
                showGenre = true;
                showRated = true;
                break;
            case 4:
                showGenre = false;
                break;
            case 5:
                showGenre = false;
                break;
            default:
                break;
        }
    }

    /**
     * Cuts the upper-cased name at the first ".MPB", then at the first ".BPL". For example,
     * "rock.bpl" gives "ROCK" and "a.mpb.x" gives "A"; a null file gives "".
     */
    public static String createName(File fl) {
        if (fl == null) {
            return "";
        }
        String rezz = fl.getName().toUpperCase();
        if (rezz.contains(".MPB")) {
            rezz = rezz.substring(0, rezz.indexOf(".MPB"));
        }
        if (rezz.contains(".BPL")) {
            rezz = rezz.substring(0, rezz.indexOf(".BPL"));
        }
        return rezz;
    }

    /**
     * Playlist row layout: a play icon and a rating icon on the left, the name split over two
     * lines when it has " - ", and a more icon on the right while hovered or selected. A row with
     * index -100 gets none of the left icons and no more icon, and is drawn in the pressed colour.
     */
    private void paintPlaylistItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        // This number string is never drawn. It only gives a text height for the initial centred
        // baseline, and the title later replaces it.
        String nummer = Integer.toString(index + 1);
        String val = JaUtils.computeShownString(nummer, fm, getHeight() - 4);
        // Centres one text line: (row height - text height) / 2 + ascent. With a height of 40, a
        // text height of 16 and an ascent of 12, the baseline is 12 + 12 = 24.
        int yy = (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
        // Only real positions (index >= 0) get icons, which is what keeps them off the -100 row.
        if (index >= 0) {
            if (rated) {
                if (JaTheme.RATED_ICON != null) {
                    JaTheme.RATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 6, 8);
                }
            } else if (JaTheme.UNRATED_ICON != null) {
                JaTheme.UNRATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 6, 8);
            }
            if (isHighlighted() || isSelected()) {
                if (JaTheme.PLAY_ICON != null) {
                    JaTheme.PLAY_ICON.paintIcon(this, g2, 8, 8);
                }
            }
        }
        // Text starts past two icon slots: 2 * height - 8, so a 40px row starts text at x = 72.
        int xx = getHeight() + getHeight() - 8;
        if (isHighlighted() || isSelected()) {
            if (JaTheme.MORE_ICON != null) {
                if ((itemType == 3) && (index == -100)) {
                    // nothing
                } else {
                    JaTheme.MORE_ICON.paintIcon(this, g2, getWidth() - JaTheme.MORE_ICON.getIconWidth() - 5, (getHeight() - JaTheme.MORE_ICON.getIconHeight()) / 2);
                }
            }
        }

        if (getTitle() == null || getTitle().isEmpty()) {
            return;
        }
        nummer = getTitle();
        int dif = getWidth();
        // dif is the right edge for text, leaving room for the remove icon plus a 5px gap.
        if (JaTheme.REMOVE_ICON != null) {
            dif -= JaTheme.REMOVE_ICON.getIconWidth() + 5;
        }
        // "ARTIST - TITLE" names are drawn as two lines: the part after the separator goes on top
        // in a brighter colour, and the part before it goes below in a darker colour.
        if (nummer.contains(" - ")) {
            // The top line sits right under the top edge: its baseline is one text height down,
            // plus 1.
            yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
            val = nummer.substring(nummer.indexOf(" - ") + 3);
            val = JaUtils.computeShownString(val, fm, dif - xx - 2);
            // On the -100 row both lines shift 5px right, so the artist ends up 10px further right
            // than normal rows; the top line also drops 4px.
            if (index == -100) {
                g2.setColor(JaUtils.brighter(JaTheme.itemPressedColor));
                yy = yy + 4;
                xx = xx + 5;
            } else if (requested) {
                g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
            } else {
                if (isSelected()) {
                    g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
                } else if (isHighlighted()) {
                    g2.setColor(JaUtils.brighter(JaTheme.itemHoverTextColor));
                } else {
                    g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
                }
            }
            g2.drawString(val, xx, yy); // TITLE

            // The second line's baseline is one text height below the first.
            yy += (int) fm.getStringBounds(val, g2).getHeight();
            val = nummer.substring(0, nummer.indexOf(" - "));
            val = JaUtils.computeShownString(val, fm, dif - xx - 2);
            if (index == -100) {
                g2.setColor(JaUtils.darker(JaTheme.itemPressedColor));
                // On the -100 row the artist line is anchored 8px above the bottom edge instead of
                // stacked under the title.
                yy = getHeight() - ((int) fm.getStringBounds(val, g2).getHeight()) - 8 + fm.getAscent();
                xx = xx + 5;
            } else if (requested) {
                g2.setColor(JaUtils.darker(JaTheme.itemSelectedTextColor));
            } else {
                if (isSelected()) {
                    g2.setColor(JaUtils.darker(JaTheme.itemSelectedTextColor));
                } else if (isHighlighted()) {
                    g2.setColor(JaTheme.itemTextColor);
                } else {
                    g2.setColor(JaUtils.darker(JaTheme.itemTextColor));
                }
            }
            g2.drawString(val, xx, yy); // ARTIST
        } else {
            // Without a separator the whole title is drawn on one line. The -100 row switches to
            // the button font and recomputes the centred baseline with the new metrics.
            if (index == -100) {
                g2.setFont(JaTheme.buttonFont);
                fm = g2.getFontMetrics(JaTheme.buttonFont);
                yy = 0 + (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
            }
            val = JaUtils.computeShownString(nummer, fm, dif - xx - 2);
            g2.drawString(val, xx, yy); // song title || path.toString()
        }
    }

    /**
     * Library row: a rating icon at the far left, the title on the top line and the bracketed
     * folder genre on the bottom line, both starting one row-height in.
     */
    private void paintLibraryItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        if (rated) {
            if (JaTheme.RATED_ICON != null) {
                JaTheme.RATED_ICON.paintIcon(this, g2, 5, 9);
            }
        } else {
            if (JaTheme.UNRATED_ICON != null) {
                JaTheme.UNRATED_ICON.paintIcon(this, g2, 5, 9);
            }
        }
        int xx = getHeight();

        if (getTitle() != null && !getTitle().isEmpty()) {
            String nummer = getTitle();
            String val = JaUtils.computeShownString(nummer, fm, getWidth() - xx - 2);
            int yy = 5 + fm.getAscent();
            g2.drawString(val, xx, yy); // TITLE
        }

        // Streamed sources show a translated phrase here instead of a folder name.
        String gnr = "[" + getSongGenre(path) + "]";
        if (gnr != null && !gnr.isEmpty()) {
            String val = JaUtils.computeShownString(gnr, fm, getWidth() - xx - 2);
            // Bottom-line baseline: height - text height + ascent - 5, which leaves a 5px bottom
            // margin.
            int yy = getHeight() - (int) fm.getStringBounds(val, g2).getHeight() + fm.getAscent() - 5;
            g2.drawString(val, xx, yy); // GENRE
        }
    }

    /**
     * Genre row: icons are laid out right to left. xx starts at the full width and each icon
     * subtracts its width plus 5 before painting. The cover or template image sits on the left,
     * with the song count and the title after it.
     */
    private void paintGenreItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        ImageIcon del;
        int xx = getWidth();
        if (JaTheme.DELETE_ICON != null) {
            // The delete icon is rescaled to an (itemHeight - 10) square on every paint.
            del = new ImageIcon(JaTheme.DELETE_ICON.getImage().getScaledInstance(JaTheme.itemHeight - 10, JaTheme.itemHeight - 10, Image.SCALE_SMOOTH));
            xx -= del.getIconWidth() + 5;
            del.paintIcon(this, g2, xx, 7);
        }
        // Folder rows show the download icon. Playlist rows show the cloud icon when streamed and
        // the playlist icon otherwise. Every step moves left by the remove icon's width, not by
        // the painted icon's width.
        if (!isPlaylist) {
            if (JaTheme.DOWNLOAD_ICON != null) {
                xx -= JaTheme.REMOVE_ICON.getIconWidth() + 5;
                JaTheme.DOWNLOAD_ICON.paintIcon(this, g2, xx, 7);
            }
        } else {
            if (streamed) {
                if (JaTheme.CLOUD_ICON != null) {
                    xx -= JaTheme.REMOVE_ICON.getIconWidth() + 5;
                    JaTheme.CLOUD_ICON.paintIcon(labelFor, g2, xx, 7);
                }
            } else {
                if (JaTheme.PLAYLIST_ICON != null) {
                    xx -= JaTheme.REMOVE_ICON.getIconWidth() + 5;
                    JaTheme.PLAYLIST_ICON.paintIcon(labelFor, g2, xx, 7);
                }
            }
        }
        // The cover is drawn only when the current room shows genre images, the row is not the
        // offline-songs entry, and isPlaylistImageAble allows it; playlists qualify only when they
        // have an icon.
        if (!isOfflineSentinel() && icon != null && Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages() && isPlaylistImageAble()) {
            // Shrinks to a (height - 8) square. The result is stored back into icon, so a row that
            // later grows keeps the smaller image.
            if (icon.getHeight() > getHeight() - 8 || icon.getWidth() > getHeight() - 8) {
                icon = Tools.resizeImage(icon, getHeight() - 8, getHeight() - 8, Image.SCALE_SMOOTH);
            }
            g2.drawImage(icon, null, 5, 5);
        } else if (!isOfflineSentinel() && Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages() && icon == null && isPlaylistImageAble()) {
            if (JaTheme.PLAYLIST_TEMPLATE_IMAGE.getImage().getHeight(null) != getHeight()) {
                // Rescales the shared template to the row height, keeping its width, and writes it
                // back into the JaTheme static, so every row that draws the template sees the new
                // size.
                JaTheme.PLAYLIST_TEMPLATE_IMAGE = new ImageIcon(JaTheme.PLAYLIST_TEMPLATE_IMAGE.getImage().getScaledInstance(JaTheme.PLAYLIST_TEMPLATE_IMAGE.getImage().getWidth(null), getHeight(), Image.SCALE_SMOOTH));
            }
            g2.drawImage(JaTheme.PLAYLIST_TEMPLATE_IMAGE.getImage(), 5, 1, null);
        }

        // The count is shown as "(n)" and clipped to a third of the space left of the icons.
        String nummer = "(" + Integer.toString(index) + ")";
        String val = JaUtils.computeShownString(nummer, fm, xx / 3);
        // The count is bottom-aligned: its baseline is the row height minus the text height.
        int yy = getHeight() - (int) fm.getStringBounds(val, g2).getHeight();
        // Right-aligns the count 10px from the edge. Compact rows (height <= itemHeight + 6) shift
        // it a further 2 * itemHeight - 10 left to clear the icons.
        xx = getWidth() - (int) fm.getStringBounds(val, g2).getWidth() - 10;
        if (getHeight() <= JaTheme.itemHeight + 6) {
            xx -= (JaTheme.itemHeight * 2) - 10;
        }
        if (Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages()) {
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }
            g2.drawString(val, xx, yy); // GENRE NUM SONGS LABEL
        } else if (!Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages()) {
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }
            g2.drawString(val, xx, yy); // GENRE NUM SONGS LABEL
        }

        if (Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages() && isPlaylistImageAble()) {
            // shrink the font until the title fits, down to 16pt
            float sz = 18f;
            tempFont = JaTheme.getProximaNovaBlackFont(sz);
            fm = g2.getFontMetrics(tempFont);
            // Tries 18pt, then 17pt, then 16pt, and stops at the first size where the title fits
            // the available width unshortened. If none fits, the loop still decrements once more
            // and leaves a 15pt font.
            while (sz >= 16) {
                val = JaUtils.computeShownString(getTitle(), fm, xx - 40 - (JaTheme.itemHeight * 2));
                if (val.equals(getTitle())) {
                    break;
                }
                sz--;
                tempFont = JaTheme.getProximaNovaBlackFont(sz);
                fm = g2.getFontMetrics(tempFont);
            }
            g2.setFont(tempFont);
            fm = g2.getFontMetrics(tempFont);
        } else {
            g2.setFont(JaTheme.itemFont);
            fm = g2.getFontMetrics(JaTheme.itemFont);
        }
        // Centres the title line using the height of the last string measured by the loop or the
        // count.
        yy = 0 + (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();

        // Rows without a title stop here, after the icons, image and count are already drawn.
        if (getTitle() == null || getTitle().isEmpty()) {
            return;
        }
        nummer = getTitle();
        val = JaUtils.computeShownString(nummer, fm, xx - 5);
        // With images on and no icon, the title gets a blue outline, drawn four times at diagonal
        // 1px offsets around x = 10, before the real text. With an icon, the text moves right by 2
        // * itemHeight past the image and returns to the item font.
        if (Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages() && isPlaylistImageAble()) {
            int dx = 10;
            if (icon == null) {
                if (isSelected()) {
                    g2.setColor(Color.BLUE);
                } else {
                    g2.setColor(JaUtils.darker(Color.BLUE));
                }
                g2.drawString(val, 9, yy - 1);
                g2.drawString(val, 11, yy - 1);
                g2.drawString(val, 11, yy + 1);
                g2.drawString(val, 9, yy + 1); // GENRE LABEL SHADOW FOR NO IMAGE
                if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                }
                g2.drawString(val, dx, yy); // GENRE LABEL
            } else {
                dx += (JaTheme.itemHeight * 2);
                fm = g2.getFontMetrics(JaTheme.itemFont);
                g2.setFont(JaTheme.itemFont);
                val = JaUtils.computeShownString(nummer, fm, xx - 10 - (JaTheme.itemHeight * 2));
                if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                }
                // File.isFile is false for directories, so a folder genre that has an icon draws
                // no label; only playlist files do.
                if (path.getFile().isFile()) {
                    g2.drawString(val, dx, yy); // PLAYLIST LABEL
                }
            }
        } else if (!Main.jaRoomInstances.get(Main.currentRoomId).isShowGenreImages() || (isPlaylist && !isPlaylistImageAble())) {
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }
            g2.drawString(val, 10, yy); // GENRE LABEL
        }
    }

    /**
     * Rated-list row: a fixed strip of play, rating and queue icons, one itemHeight apart, then
     * title and artist in two equal columns. A remove icon appears at the right only for
     * file-backed sources.
     */
    private void paintRatedItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        if (JaTheme.PLAY_ICON != null) {
            JaTheme.PLAY_ICON.paintIcon(this, g2, 5, 5);
        }
        if (rated) {
            if (JaTheme.RATED_ICON != null) {
                JaTheme.RATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 5, 5);
            }
        } else {
            if (JaTheme.UNRATED_ICON != null) {
                JaTheme.UNRATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 5, 5);
            }
        }
        if (JaTheme.QUEUE_ICON != null) {
            JaTheme.QUEUE_ICON.paintIcon(this, g2, (JaTheme.itemHeight * 2) + 5, 5);
        }
        if (JaTheme.REMOVE_ICON != null) {
            if (path != null) {
                if (path.getFile() != null) {
                    JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight, 5);
                }
            }
        }

        // With a width of 600, a height of 40 and an itemHeight of 40: xx = 120 and ww = (600 - 40
        // - 2) / 2 - 40 = 239, so the artist column starts at 120 + 239 + 5 = 364.
        int xx = (getHeight() * 3);
        int ww = ((getWidth() - (getHeight()) - 2) / 2) - JaTheme.itemHeight;
        // The baseline is measured from getTitle, so a null title would reach getStringBounds;
        // this painter has no empty-string fallback.
        int yy = 0 + (getHeight() - (int) fm.getStringBounds(getTitle(), g2).getHeight()) / 2 + fm.getAscent();

        // JSON-backed rows take precedence over path-backed rows, but both draw the same two
        // columns.
        if (json != null) {
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
            }
            String title = JaUtils.computeShownString(getSongTitle(), fm, ww);
            g2.drawString(title, xx, yy);

            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }
            title = JaUtils.computeShownString(getSongArtist(), fm, ww);
            g2.drawString(title, xx + ww + 5, yy);
        } else {
            if (path != null) {
                if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
                }
                String title = JaUtils.computeShownString(getSongTitle(), fm, ww);
                g2.drawString(title, xx, yy);

                if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                }
                title = JaUtils.computeShownString(getSongArtist(), fm, ww);
                g2.drawString(title, xx + ww + 5, yy);
            }

        }

    }

    /**
     * Playlist-panel row: like the rated row, but the first icon shows pause while the main form
     * reports this source as playing and play otherwise. No first icon is drawn while the main
     * form is null, and the remove icon is always drawn.
     */
    private void paintPLLItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        if (rated) {
            if (JaTheme.RATED_ICON != null) {
                JaTheme.RATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 3, 5);
            }
        } else {
            if (JaTheme.UNRATED_ICON != null) {
                JaTheme.UNRATED_ICON.paintIcon(this, g2, JaTheme.itemHeight + 3, 5);
            }
        }

        if (Main.jaMainForm != null) {
            if (Main.jaMainForm.isSongPlaying(path)) {
                if (JaTheme.PAUSE_ICON != null) {
                    JaTheme.PAUSE_ICON.paintIcon(this, g2, 5, 5);
                }
            } else {
                if (JaTheme.PLAY_ICON != null) {
                    JaTheme.PLAY_ICON.paintIcon(this, g2, 5, 5);
                }
            }
        }

        if (JaTheme.QUEUE_ICON != null) {
            JaTheme.QUEUE_ICON.paintIcon(this, g2, (JaTheme.itemHeight * 2) + 5, 5);
        }
        if (JaTheme.REMOVE_ICON != null) {
            JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight, 5);
        }

        // With a width of 600, a height of 40 and an itemHeight of 40: xx = 124 and ww = (600 -
        // 124 - 2) / 2 - 40 + 10 = 207.
        int xx = (getHeight() * 3) + 4;
        int ww = ((getWidth() - xx - 2) / 2) - JaTheme.itemHeight + 10;
        // A null title becomes "" so that measuring the baseline does not receive null.
        String paintTitle = getTitle();
        if (paintTitle == null) {
            paintTitle = "";
        }
        int yy = 0 + (getHeight() - (int) fm.getStringBounds(paintTitle, g2).getHeight()) / 2 + fm.getAscent();
        if (path != null) {
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
            }
            String title = JaUtils.computeShownString(getSongTitle(), fm, ww);
            g2.drawString(title, xx, yy);

            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }
            title = JaUtils.computeShownString(getSongArtist(), fm, ww);
            g2.drawString(title, xx + ww + 5, yy);
        }
    }

    /**
     * Only delegates; all custom drawing happens in paint, which replaces the label's normal
     * paint.
     */
    @Override
    public void paintComponent(Graphics grf) {
        super.paintComponent(grf);
    }

    @Override
    public void paint(Graphics grf) {
        // Works on a copy of the Graphics so the hints, paint, colour and font set here do not
        // leak to the caller; the copy is disposed even when the row is invisible.
        Graphics2D g2 = (Graphics2D) grf.create();
        if (isVisible()) {
            g2.setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(
                    RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The default gradient runs over twice the row height, so only the first half of the
            // blend toward the brighter colour is visible.
            GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor, new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));

            g2.setColor(JaTheme.itemForegroundColor);

            // Selection takes priority over hover, and the hover tint applies only to type 3 rows.
            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedColor);
                gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor, new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
            } else if ((isHighlighted() || isSemihighlighted()) && itemType == 3) {
                g2.setColor(JaUtils.brighter(JaTheme.itemHoverColor));
                gp = new GradientPaint(new Point(0, 0), JaUtils.darker(JaTheme.itemHoverColor), new Point(0, getHeight()), JaUtils.brighter(JaTheme.itemHoverColor));
            }

            // Without gradients, the fill uses the flat colour chosen above.
            if (JaTheme.itemIsGradient) {
                g2.setPaint(gp);
            }
            if (JaTheme.itemIsRounded) {
                // The fill and border use width - 1 and height - 1 so the outline stays inside the
                // component bounds.
                g2.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
            } else {
                g2.fillRect(0, 0, getSize().width - 1, getSize().height - 1);
            }

            g2.setColor(JaTheme.itemBackgroundColor);
            if (JaTheme.itemIsRounded) {
                g2.drawRoundRect(0, 0, getSize().width - 1, getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
            } else {
                g2.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
            }

            // A drop target is marked by a 2px line across the top edge.
            if (isTargeted()) {
                g2.setColor(JaTheme.itemDropTargetColor);
                g2.drawLine(0, 0, getSize().width - 1, 0);
                g2.drawLine(0, 1, getSize().width - 1, 1);
            }

            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            }
            // This is the colour in effect for strings whose painter does not set its own colour.
            if (isHighlighted()) {
                g2.setColor(JaTheme.itemHoverTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }

            g2.setFont(JaTheme.itemFont);

            // Unknown types get only the background and border.
            switch (itemType) {
                case 1: //genres
                    paintGenreItem(g2);
                    break;
                case 2: //library
                    paintLibraryItem(g2);
                    break;
                case 3: // playlist
                    paintPlaylistItem(g2);
                    break;
                case 4: // rated
                    paintRatedItem(g2);
                    break;
                case 5:
                    paintPLLItem(g2);
                    break;
                default:
                    break;
            }
        }
        g2.dispose();
    }

    @Override
    public int compareTo(Object o) {
        boolean ispll = false;
        // Uses the current room's playlists-to-top setting, or room 0's when currentRoomId is out
        // of range.
        if (Main.currentRoomId >= 0 && Main.currentRoomId < Main.appConfig.getRooms().size()) {
            ispll = Main.appConfig.getRooms().get(Main.currentRoomId).isSortPLLsToTop();
        } else {
            ispll = Main.appConfig.getRooms().get(0).isSortPLLsToTop();
        }
        if (o instanceof JaSongItem) {
            // -1000 means no differing character was found yet; the length rule below replaces it.
            int rez = -1000;
            // Both titles must be non-null; getTitle returns null for streamed sources without a
            // URL and for sources without a file. Each call can also set isPlaylist, which the
            // checks below read.
            int len1 = this.getTitle().length();
            int len2 = ((JaSongItem) o).getTitle().length();
            int n = Math.min(len1, len2);
            char[] v1 = this.getTitle().toCharArray();
            char[] v2 = ((JaSongItem) o).getTitle().toCharArray();
            int i = 0;
            int k = i;
            int lim = n + i;
            char c1, c2;
            // Only this item's type is checked. Non-genre rows compare titles character by
            // character, in the same way as String.compareTo.
            if (this.itemType != 1) {
                while (k < lim) {
                    c1 = v1[k];
                    c2 = v2[k];
                    if (c1 != c2) {
                        rez = c1 - c2;
                        break;
                    }
                    k++;
                }
            } else {
                // For genre rows: selected rows sort before unselected ones, and playlists sort
                // after folders unless the room sorts playlists to the top. For example, a
                // playlist compared with a folder while ispll is false returns 1. Pairs of the
                // same kind fall back to title order.
                if (this.isSelected() && ((JaSongItem) o).isSelected()) {
                    while (k < lim) {
                        c1 = v1[k];
                        c2 = v2[k];
                        if (c1 != c2) {
                            rez = c1 - c2;
                            break;
                        }
                        k++;
                    }
                } else if (this.isSelected()) {
                    rez = -1;
                } else if (((JaSongItem) o).isSelected()) {
                    rez = 1;
                } else if (this.isPlaylist && ((JaSongItem) o).isPlaylist) {
                    while (k < lim) {
                        c1 = v1[k];
                        c2 = v2[k];
                        if (c1 != c2) {
                            rez = c1 - c2;
                            break;
                        }
                        k++;
                    }
                } else if (this.isPlaylist) {
                    rez = (!ispll ? 1 : -1);
                } else if (((JaSongItem) o).isPlaylist) {
                    rez = (!ispll ? -1 : 1);
                } else {

                    while (k < lim) {
                        c1 = v1[k];
                        c2 = v2[k];
                        if (c1 != c2) {
                            rez = c1 - c2;
                            break;
                        }
                        k++;
                    }
                }
            }
            // equal common prefix: shorter title sorts first
            if (rez == -1000) {
                // For example, "ROCK" against "ROCKABILLY" gives 4 - 10 = -6.
                rez = len1 - len2;
            }
            return rez;
        } else {
            return -1;
        }
    }

    /**
     * Returns the part after the first " - " in the upper-cased name with ".MPB" removed. For
     * example, "ARTIST - SONG.MPB" gives "SONG"; names without the separator give "". For streamed
     * sources it uses the last URL path segment, with only %20 decoded.
     */
    public String getSongTitle() {
        if (path != null) {
            if (path.isSourceStreamed()) {
                if (path.getUrl() != null) {
                    String tit = path.getUrl().getPath().toUpperCase();
                    if (tit.contains("/")) {
                        tit = tit.substring(tit.lastIndexOf("/") + 1);
                    }
                    tit = tit.replace(".MPB", "");
                    tit = tit.replace("%20", " ");
                    if (tit.contains(" - ")) {
                        return tit.substring(tit.indexOf(" - ") + 3);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                if (path.getFile() != null) {
                    String tit = path.getFile().getName().toUpperCase().replace(".MPB", "");
                    if (tit.contains(" - ")) {
                        return tit.substring(tit.indexOf(" - ") + 3);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        } else if (json != null) {
            // JSONObject.getString throws JSONException when the "name" key is missing.
            String tit = json.getString("name").toUpperCase().replace(".MPB", "");
            if (tit.contains(" - ")) {
                return tit.substring(tit.indexOf(" - ") + 3);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Mirror of getSongTitle returning the part before the first " - ". For example, "ARTIST -
     * SONG.MPB" gives "ARTIST".
     */
    public String getSongArtist() {
        if (path != null) {
            if (path.isSourceStreamed()) {
                if (path.getUrl() != null) {
                    String tit = path.getUrl().getPath().toUpperCase();
                    if (tit.contains("/")) {
                        tit = tit.substring(tit.lastIndexOf("/") + 1);
                    }
                    tit = tit.replace(".MPB", "");
                    tit = tit.replace("%20", " ");
                    if (tit.contains(" - ")) {
                        return tit.substring(0, tit.indexOf(" - "));
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                if (path.getFile() != null) {
                    String tit = path.getFile().getName().toUpperCase().replace(".MPB", "");
                    if (tit.contains(" - ")) {
                        return tit.substring(0, tit.indexOf(" - "));
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            }
        } else if (json != null) {
            String tit = json.getString("name").toUpperCase().replace(".MPB", "");
            if (tit.contains(" - ")) {
                return tit.substring(0, tit.indexOf(" - "));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Gives the row's display name and, as a side effect, can set isPlaylist for genre rows. The
     * offline-songs playlist file is matched case-insensitively and shown as a translated phrase.
     */
    public String getTitle() {
        if (path != null) {
            if (!path.isSourceStreamed() && path.getFile() != null && "__OFFLINE_SONGS__.bpl".equalsIgnoreCase(path.getFile().getName())) {
                return Translator.TranslateString(PhrasesConstants.PHRASES[613]);
            }
            if (path.isSourceStreamed()) {
                if (path.getUrl() != null) {
                    String tit = path.getUrl().getPath().toUpperCase();
                    if (tit.contains("/")) {
                        tit = tit.substring(tit.lastIndexOf("/") + 1);
                    }
                    tit = tit.replace("%20", " ");
                    // A streamed genre row counts as a playlist; for other types a streamed source
                    // clears the flag.
                    isPlaylist = (itemType == 1);
                    // Drops a 4-character extension, so "ROCK.BPL" becomes "ROCK"; a last segment
                    // shorter than 4 characters makes substring throw.
                    tit = tit.substring(0, tit.length() - 4);
                    return tit;
                } else {
                    return null;
                }
            } else {
                if (path.getFile() != null) {
                    String tit = path.getFile().getName().toUpperCase();
                    if (tit == null || tit.isEmpty()) {
                        // An empty file name is shown as "---" and logged as an error.
                        tit = "---";
                        Main.Logger(Main.MESSAGE_TYPE.ERROR, "Bad "+path.toString(), 0);
                    } else {
                        if (itemType != 1) {
                            // Non-genre names drop their last 4 characters; names of 4 characters
                            // or fewer are kept whole and logged.
                            if (tit.length() > 4) {
                                tit = tit.substring(0, tit.length() - 4);
                            } else {
                                Main.Logger(Main.MESSAGE_TYPE.ERROR, "Possible Bad (<4chars) "+path.toString(), 0);
                            }
                        } else {
                            // Genre rows keep folder names whole and drop the extension only for
                            // playlist files, which also marks the row as a playlist.
                            if (com.zalbetor.backsound.components.objects.PlaylistObject.isFileAPlaylist(path.getFile())) {
                                isPlaylist = true;
                                if (tit != null) {
                                    if (tit.length() > 4) {
                                        tit = tit.substring(0, tit.length() - 4);
                                    }
                                }
                            }
                        }
                    }
                    return tit;
                } else {
                    Main.Logger(Main.MESSAGE_TYPE.ERROR, "Null " + path.toString(), 0);
                    return null;
                }
            }
        } else if (json != null) {
            // JSON-only items log an error on every call and return the raw name, which, unlike
            // the other getters, is not upper-cased.
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "Null path! json content:" + json.toString(), 0);
            return json.getString("name");
        } else {
            return null;
        }
    }

    public void setSelected(boolean st) {
        selected = st;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHighlighted(boolean st) {
        highlighted = st;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public SoundSource getSoundSource() {
        return path;
    }

    public void setSoundSource(SoundSource fl) {
        if (fl != null) {
            path = fl;
        } else {
            path = null;
        }
    }

    public void setRated(boolean st, String sender) {
        rated = st;
    }

    public boolean isRated() {
        return rated;
    }

    /**
     * The meaning of the value depends on the item type; for playlist rows, -100 selects the
     * special layout.
     */
    public void setIndex(int id) {
        index = id;
    }

    public int getIndex() {
        return index;
    }

    public void setShowGenre(boolean st) {
        showGenre = st;
    }

    public boolean isShowGenre() {
        return showGenre;
    }

    public boolean isShowRated() {
        return showRated;
    }

    public void setShowRated(boolean showRated) {
        this.showRated = showRated;
    }

    /**
     * Reflects only what getTitle last set, since isPlaylist is updated there and in the
     * constructors.
     */
    public boolean isItemPlaylist() {
        return isPlaylist;
    }

    /**
     * Uses the last backslash-separated segment of the parent folder, so "C:\MUSIC\ROCK" gives
     * "ROCK"; paths without backslashes return the whole parent path. Streamed and null sources
     * get translated phrases instead.
     */
    public static String getSongGenre(SoundSource fl) {
        if (fl != null) {
            if (fl.isSourceStreamed()) {
                return Translator.TranslateString(PhrasesConstants.PHRASES[379]);
            } else {
                String pp = fl.getFile().getParent().toUpperCase();
                if (pp.contains("\\")) {
                    pp = pp.substring(pp.lastIndexOf("\\") + 1);
                }
                return pp;
            }
        } else {
            return Translator.TranslateString(PhrasesConstants.PHRASES[31]);
        }
    }

    /**
     * Hashes only path, which matches equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (this.path != null ? this.path.hashCode() : 0);
        return hash;
    }

    /**
     * Items are equal when their paths are equal, so two JSON-only items with null paths are equal
     * whatever their json holds.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JaSongItem other = (JaSongItem) obj;
        if (this.path == other.path || (this.path != null && this.path.equals(other.path))) {
            return true;
        }
        return false;
    }

    /**
     * Recounts songs for genre rows only; other types are left unchanged.
     */
    public void reReadGenreSize() {
        if (itemType == 1) {
            showGenre = false;
            index = Tools.getSongsCount(path);
            showRated = false;
        }
    }

    public void setItemType(int v) {
        this.itemType = v;
    }

    /**
     * Overloads JLabel.setIcon rather than replacing it: the image is kept only for the genre
     * painter and never becomes the label's own icon.
     */
    public void setIcon(BufferedImage icon) {
        this.icon = icon;
    }

    public BufferedImage getInternalIcon() {
        return this.icon;
    }

    public boolean isTargeted() {
        return targeted;
    }

    public void setTargeted(boolean targeted) {
        this.targeted = targeted;
    }

    public boolean isSemihighlighted() {
        return semihighlighted;
    }

    public void setSemihighlighted(boolean semihighlighted) {
        this.semihighlighted = semihighlighted;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Builds the JSON text by hand with every value as a quoted string, and leaves out genre for
     * genre rows. Streamed names pass through Tools.URLFileNameToFileName, while toJSON stores the
     * raw URL file part and writes type and index as numbers.
     */
    public String toStringJSON() {
        String rez = "{";
        if (this.getSoundSource() != null) {
            rez += "\"file\":\"";
            if (this.getSoundSource().isSourceStreamed()) {
                if (this.getSoundSource().getUrl() != null) {
                    rez += Tools.URLFileNameToFileName(this.getSoundSource().getUrl().getFile().toUpperCase()) + "\",";
                } else {
                    rez += "null\",";
                }
            } else {
                if (this.getSoundSource().getFile() != null) {
                    rez += this.getSoundSource().getFile().getName().toUpperCase() + "\",";
                } else {
                    rez += "null\",";
                }
            }
        } else {
            rez += "\"file\":\"null\",";
        }
        if (this.isHighlighted()) {
            rez += "\"highlighted\":\"1\",";
        } else {
            rez += "\"highlighted\":\"0\",";
        }
        if (this.isSelected()) {
            rez += "\"selected\":\"1\",";
        } else {
            rez += "\"selected\":\"0\",";
        }
        rez += "\"type\":\"" + Integer.toString(this.itemType) + "\",";
        if (this.itemType != 1) {
            rez += "\"genre\":\"[" + getSongGenre(path) + "]\",";
        }
        rez += "\"index\":\"" + Integer.toString(this.index) + "\",";
        if (this.isRated()) {
            rez += "\"rated\":\"1\",";
        } else {
            rez += "\"rated\":\"0\",";
        }
        if (this.isPlaylist) {
            rez += "\"playlist\":\"1\"";
        } else {
            rez += "\"playlist\":\"0\"";
        }
        rez += "}";
        return rez;
    }

    /**
     * Holds the same fields as toStringJSON. accumulate is called once per key, so each key holds
     * a single value.
     */
    public JSONObject toJSON() {
        JSONObject jso = new JSONObject();
        if (this.getSoundSource() != null) {
            if (this.getSoundSource().isSourceStreamed()) {
                if (this.getSoundSource().getUrl() != null) {
                    jso.accumulate("file", (this.getSoundSource().getUrl().getFile().toUpperCase()));
                } else {
                    jso.accumulate("file", "null");
                }
            } else {
                if (this.getSoundSource().getFile() != null) {
                    jso.accumulate("file", (this.getSoundSource().getFile().getName().toUpperCase()));
                } else {
                    jso.accumulate("file", "null");
                }
            }
        } else {
            jso.accumulate("file", "null");
        }
        if (this.isHighlighted()) {
            jso.accumulate("highlighted", "1");
        } else {
            jso.accumulate("highlighted", "0");
        }
        if (this.isSelected()) {
            jso.accumulate("selected", "1");
        } else {
            jso.accumulate("selected", "0");
        }
        jso.accumulate("type", this.itemType);
        if (this.itemType != 1) {
            jso.accumulate("genre", "[" + getSongGenre(path) + "]");
        }
        jso.accumulate("index", this.index);
        if (this.isRated()) {
            jso.accumulate("rated", "1");
        } else {
            jso.accumulate("rated", "0");
        }
        if (this.isPlaylist) {
            jso.accumulate("playlist", "1");
        } else {
            jso.accumulate("playlist", "0");
        }
        return jso;
    }

    /**
     * Folder rows can always show an image (their own or the template); playlist rows only when an
     * icon was set.
     */
    private boolean isPlaylistImageAble() {
        if (isPlaylist) {
            return (icon != null);
        } else {
            return true;
        }
    }

    /**
     * Same case-insensitive file-name test that getTitle uses to substitute the translated label.
     */
    private boolean isOfflineSentinel() {
        return path != null && !path.isSourceStreamed() && path.getFile() != null && "__OFFLINE_SONGS__.bpl".equalsIgnoreCase(path.getFile().getName());
    }

    /**
     * A row without a source is never local.
     */
    public boolean isSongLocal() {
        if (path != null) {
            return path.isSourceLocal();
        }
        return false;
    }

    public boolean isStreamed() {
        return streamed;
    }

    public void setStreamed(boolean streamed) {
        this.streamed = streamed;
    }

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

}
