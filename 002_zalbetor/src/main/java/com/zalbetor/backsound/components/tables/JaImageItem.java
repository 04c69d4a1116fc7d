/*
 * Paints one tile: a gradient background, then an image scaled to fit and centred, then the title
 * fitted to the width. The image comes from a class resource, a cache image or a fetch through
 * Tools.getTopImage, and each path converts it to ARGB before storing it. JaBruteImageTable drives
 * it: it calls setSelected from its cell selection, and its loader thread calls hasImage and
 * loadImage.
 */
package com.zalbetor.backsound.components.tables;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.utils.Tools;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * An image tile of a JaBruteImageTable: the image (from a resource, a cache or
 * its URI) with its title under it.
 */
public class JaImageItem extends JComponent {

    //==Current object is selected?
    private boolean selected;

    //==Displayed name
    private String title;

    //==Id of the parent item, if any
    private String childOf;

    /**
     * Null, empty or the text "null" all count as no URI, and loadImage then keeps the current
     * image.
     */
    private String imageURI;
    /**
     * Either null, while nothing is loaded, or a TYPE_INT_ARGB copy made by withAlpha; when it is
     * null, paint centres the title instead.
     */
    private BufferedImage image;
    /**
     * When false, the title is drawn only if there is no image.
     */
    private boolean showLabel;

    public JaImageItem() {
        super();
        selected = false;
    }

    @Override
    public void paint(Graphics g) {
        // Draws on a copy of the Graphics so these hints don't reach the caller; the copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Leaves a 2-pixel margin on each side: a 100x80 tile gets a 96x76 face drawn at (2,2).
        int w = getWidth() - 4;
        int h = getHeight() - 4;

        //== Background
        GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemBackgroundColor,
                new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));
        // The unselected gradient spans twice the height, so only its first half shows; the
        // selected one spans the tile height and reaches the darker shade at the bottom.
        if (selected) {
            gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                    new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
        }
        g2.setPaint(gp);
        if (JaTheme.itemIsRounded) {
            g2.fillRoundRect(2, 2, w, h, JaTheme.itemRounding, JaTheme.itemRounding);
        } else {
            g2.fillRect(2, 2, w, h);
        }

        //== Label height
        FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
        // A null title is never drawn, even with labels on.
        boolean label = (showLabel || image == null) && title != null;
        int labelHeight = label ? fm.getHeight() + 4 : 0;

        //== Image, fitted and centered
        if (image != null) {
            // Example: w=96, h=76, labelHeight=20 gives aw=88, ah=48; a 200x100 image scales by
            // min(0.44, 0.48)=0.44 to 88x44 and is drawn at (6, 8).
            int aw = w - 8;
            int ah = h - 8 - labelHeight;
            // A tile too small to hold the image skips it rather than drawing at zero or negative
            // size.
            if (aw > 0 && ah > 0) {
                double scale = Math.min((double) aw / image.getWidth(), (double) ah / image.getHeight());
                int iw = (int) (image.getWidth() * scale);
                int ih = (int) (image.getHeight() * scale);
                g2.drawImage(image, 2 + (w - iw) / 2, 6 + (ah - ih) / 2, iw, ih, null);
            }
        }

        //== Text
        if (label) {
            g2.setFont(JaTheme.itemFont);
            g2.setColor(selected ? JaTheme.itemSelectedTextColor : JaTheme.itemTextColor);
            String val = JaUtils.computeShownString(title, fm, w - 8);
            // Without an image the text is centred vertically; with one, its baseline sits 6
            // pixels plus the descent above the bottom.
            int yy = image == null ? (getHeight() - fm.getHeight()) / 2 + fm.getAscent() : getHeight() - 6 - fm.getDescent();
            g2.drawString(val, 2 + (w - fm.stringWidth(val)) / 2, yy);
        }
        g2.dispose();
    }

    /**
     * Loads the image from the item's URI (the tops images service), if it has one.
     */
    void loadImage() {
        if (imageURI == null || imageURI.isEmpty() || imageURI.equals("null")) {
            return;
        }
        try {
            // A null result keeps the old image. Exceptions are printed, not thrown, so the
            // table's loader loop goes on to the next tile.
            BufferedImage bi = Tools.getTopImage(title, imageURI);
            if (bi != null) {
                image = withAlpha(bi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImageFromResource(String path) {
        try {
            // getResource resolves the path relative to this class; a missing resource leaves the
            // image unchanged.
            URL url = getClass().getResource(path);
            if (url != null) {
                image = withAlpha(ImageIO.read(url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean hasImage() {
        return image != null;
    }

    public void setCacheImage(BufferedImage bi) {
        // A null argument clears the image, because withAlpha returns null for it.
        image = withAlpha(bi);
    }

    //==XRender draws a picture without alpha (an RGB png) blank in the translucent JaWindow: kept as ARGB
    private static BufferedImage withAlpha(BufferedImage bi) {
        // ColorConvertOp(null) draws into a new ARGB image of the same size, leaving the source
        // image untouched.
        return bi == null ? null
                : new ColorConvertOp(null).filter(bi, new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB));
    }

    public void setImageURI(String uri) {
        imageURI = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChildOf() {
        return childOf;
    }

    public void setChildOf(String childOf) {
        this.childOf = childOf;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only stores the flag; repainting is left to the caller, as JaBruteImageTable.syncSelection
     * does.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
