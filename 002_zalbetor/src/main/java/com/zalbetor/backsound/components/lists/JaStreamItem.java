/*
 * Shows one stream entry described by a JSONObject, using its "naam", "path" and "picture" keys,
 * as a custom-painted JLabel. paintComponent draws the themed background and border. It then hands
 * off to playlist or library drawing depending on itemType. generateImage loads the picture on a
 * separate thread, and setImage then repaints and fires a property change. Titles order the items
 * in reverse through compareTo.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import org.json.JSONObject;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/**
 * Uses the raw Comparable, so compareTo accepts any Object and returns -1 for anything that is not
 * a JaStreamItem.
 */
public class JaStreamItem extends JLabel implements Comparable {

    // <editor-fold defaultstate="collapsed" desc="Properties">
    private JSONObject jso;
    /**
     * In playlist painting, row 0 gets the play icon and the pressed colour, and index + 1 is the
     * number shown.
     */
    private int index;
    private boolean selected;
    private int itemType;
    /**
     * Stays null until the background load finishes, and is null again after a failed load.
     */
    private BufferedImage bi;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public JaStreamItem(JSONObject js, int itype) {
        itemType = itype;
        jso = js;
        bi = null;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Painting methods">
    public void generateImage() {
        // getPicturePath returns an empty string when there is no picture, so nothing is loaded in
        // that case; loading is asynchronous.
        String ppath = getPicturePath();
        if (ppath != null && !ppath.isEmpty()) {
            loadImage(ppath);
        }
    }

    public String getTitle() {
        if (jso != null) {
            if (jso.has("naam")) {
                return jso.getString("naam");
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public URL getURL() {
        if (jso != null) {
            try {
                if (!jso.has("path")) {
                    return null;
                }
                String pth = jso.getString("path");
                // Only spaces are encoded before parsing; any other malformed text makes the URL
                // constructor throw, and the catch turns that into null.
                pth = pth.replace(" ", "%20");
                URL u = new URL(pth);
                return u;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getPicturePath() {
        if (jso != null) {
            if (jso.has("picture")) {
                String p = jso.getString("picture");
                // A value of "none" in any letter case counts as no picture.
                if (p != null && !p.isEmpty() && !p.equalsIgnoreCase("none")) {
                    return p;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private void loadImage(final String imgp) {
        // Each call starts a new thread, and setImage runs on it rather than on the Swing event
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    setImage(ImageIO.read(new URL(imgp)));
                } catch (Exception e) {
                    setImage(null);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setImage(BufferedImage img) {
        bi = img;
        repaint();
        // Fires after a failed load as well; listeners can watch the property name "JaStreamItem".
        firePropertyChange("JaStreamItem", "ImageLoaded", Boolean.valueOf(true));
    }

    private void paintLibraryItem(Graphics2D g2) {
        Font f = JaTheme.itemFont.deriveFont(18f);
        g2.setFont(f);
        FontMetrics fm = g2.getFontMetrics(f);
        // Text starts one row-height in from the left when there is no image. Otherwise it starts
        // at 10 + image width + 10; a 48-pixel image puts it at x 68. The image is drawn unscaled
        // at (5, 5).
        int xx = getHeight();
        if (bi != null) {
            g2.drawImage(bi, null, 5, 5);
            xx = 10 + bi.getWidth() + 10;
        }
        if (getTitle() != null && !getTitle().isEmpty()) {
            String nummer = getTitle();
            String val = JaUtils.computeShownString(nummer, fm, getWidth() - xx - 2);
            // Centres the text vertically: with height 40, text height 20 and ascent 15, the
            // baseline is (40 - 20) / 2 + 15 = 25.
            int yy = (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
            g2.drawString(val, xx, yy);
        }
    }

    private void paintPlaylistItem(Graphics2D g2) {
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        String nummer = Integer.toString(index + 1);
        String val = JaUtils.computeShownString(nummer, fm, getHeight() - 4);

        int yy = (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();

        if (index > 0) {
        }

        int xx = 10;
        // The first playlist row gets the play icon at (5, 8), and its text starts one row-height
        // in, in the pressed colour.
        if (index == 0) {
            if (JaTheme.PLAY_ICON != null) {
                JaTheme.PLAY_ICON.paintIcon(this, g2, 5, 8);
            }
            xx = getHeight();
            g2.setColor(JaTheme.itemPressedColor);
        }
        if (getTitle() != null && !getTitle().isEmpty()) {
            nummer = getTitle();
            int dif = getWidth();
            // Keeps room at the right edge for the remove icon plus 5 pixels.
            if (JaTheme.REMOVE_ICON != null) {
                dif -= JaTheme.REMOVE_ICON.getIconWidth() + 5;
            }
            // A title like "A - B" is split at the first " - ". B is drawn on the top line in a
            // brighter colour, starting one number-string height from the top, and A is drawn
            // below it in the normal colour.
            if (nummer.contains(" - ")) {
                yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                val = nummer.substring(nummer.indexOf(" - ") + 3);
                val = JaUtils.computeShownString(val, fm, dif - xx - 2);
                if (index == 0) {
                    g2.setColor(JaUtils.brighter(JaTheme.itemPressedColor));
                } else if (isSelected()) {
                    g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
                } else {
                    g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
                }
                g2.drawString(val, xx, yy);
                yy += (int) fm.getStringBounds(val, g2).getHeight();
                val = nummer.substring(0, nummer.indexOf(" - "));
                val = JaUtils.computeShownString(val, fm, dif - xx - 2);
                if (index == 0) {
                    g2.setColor(JaTheme.itemPressedColor);
                } else if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                }
                g2.drawString(val, xx, yy);
            } else {
                // A first row without a separator switches to the button font and centres the
                // title again for that font.
                if (index == 0) {
                    g2.setFont(JaTheme.buttonFont);
                    fm = g2.getFontMetrics(JaTheme.buttonFont);
                    yy = (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
                }
                val = JaUtils.computeShownString(nummer, fm, dif - xx - 2);
                g2.drawString(val, xx, yy);
            }
        }
    }

    @Override
    public void paintComponent(Graphics grf) {
        super.paintComponent(grf);
        Graphics2D g2 = (Graphics2D) grf.create();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (isVisible()) {
            // Normal rows fade over twice the height, while selected rows fade over one height
            // into a darker shade. The gradient is applied only when the theme enables it, and
            // flat colour is used otherwise.
            GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor,
                    new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));
            g2.setColor(JaTheme.itemForegroundColor);

            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedColor);
                gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                        new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
            }
            if (JaTheme.itemIsGradient) {
                g2.setPaint(gp);
            }
            if (JaTheme.itemIsRounded) {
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

            if (isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }

            g2.setFont(JaTheme.itemFont);

            // Type 2 draws the playlist layout and type 1 the library layout; any other value
            // shows only the background and border.
            if (itemType == 2) {
                paintPlaylistItem(g2);
            } else if (itemType == 1) {
                paintLibraryItem(g2);
            }
        }

        // Disposes only the copy made by create(), so the caller's Graphics is left unchanged.
        g2.dispose();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Misc.">
    @Override
    public int compareTo(Object o) {
        if (o instanceof JaStreamItem) {
            // Compares the other title with this one, so sorting puts titles in descending order:
            // "A" against "B" gives a positive result, placing A after B.
            return ((JaStreamItem) o).getTitle().compareTo(getTitle());
        }
        return -1;
    }

    public JSONObject getJSON() {
        return jso;
    }

    public void setJSON(JSONObject js) {
        jso = js;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    // </editor-fold>
}
