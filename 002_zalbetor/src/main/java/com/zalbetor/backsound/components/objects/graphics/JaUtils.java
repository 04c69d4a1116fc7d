/*
 * Static helpers for the player's Swing interface, in five groups: loading, capturing, blurring
 * and merging images; lightening and darkening colours; converting colours, fonts and booleans to
 * and from the text stored in Properties files; drawing the control icons (play, pause, next,
 * volume, window buttons, arrows, check mark, star) with the theme's button text colour; and
 * building a tiled cover picture for a playlist from artist images fetched over the network. Most
 * icon setters draw into a small ARGB image and pass it to mergeImage, which centres it over the
 * component's current icon.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.soundcloud.MCQuery;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;

public class JaUtils {

    /**
     * Scale used by both darker and brighter: darker multiplies each channel by 0.7, and brighter
     * divides by it.
     */
    private static final double FACTOR = 0.7;
    public static JToolTip tip;

    /**
     * Captures the screen rectangle at p with size d. Returns null when the Robot cannot be
     * created or the capture fails, for example in a headless environment, so callers must check
     * for null.
     */
    public static BufferedImage createScreenShot(Point p, Dimension d) {
        BufferedImage bi = null;
        try {
            Robot r = new Robot();
            bi = r.createScreenCapture(new Rectangle(p, d));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bi;
    }

    /**
     * Box blur: each output pixel becomes the average of its 3x3 neighbourhood, with weight 1/9
     * per cell. EDGE_NO_OP copies the one-pixel border unchanged, because the kernel cannot be
     * centred there. filter with a null destination allocates a new image and leaves the input
     * untouched.
     */
    public static BufferedImage blurImage(BufferedImage image) {
        float ninth = 1.0f / 9.0f;
        float[] blurKernel = {
            ninth, ninth, ninth,
            ninth, ninth, ninth,
            ninth, ninth, ninth};

        Map map = new HashMap();
        map.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        map.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        map.put(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        RenderingHints hints = new RenderingHints(map);
        BufferedImageOp op = new ConvolveOp(new Kernel(3, 3, blurKernel),
                ConvolveOp.EDGE_NO_OP, hints);
        return op.filter(image, null);
    }

    /**
     * Reads an image file from disk. Any failure, including a missing or unreadable file, gives
     * null instead of an exception.
     */
    public static BufferedImage loadImage(String path) {
        BufferedImage bi;
        try {
            bi = ImageIO.read(new File(path));
        } catch (Exception e) {
            bi = null;
        }
        return bi;
    }

    /**
     * Loads an image from the class path, resolved relative to cls. getResource returns null for a
     * missing resource, ImageIO.read then throws, and the method returns null.
     */
    public static BufferedImage loadResource(String path, Class cls) {
        BufferedImage bi;
        try {
            bi = ImageIO.read(cls.getResource(path));
        } catch (Exception e) {
            bi = null;
        }
        return bi;
    }

    /**
     * Scales every channel, alpha included, by 0.7 and truncates. For example (200,100,50,255)
     * becomes (140,70,35,178), so the result also grows more transparent.
     */
    public static Color darker(Color c) {
        return new Color(Math.max((int) (c.getRed() * FACTOR), 0),
                Math.max((int) (c.getGreen() * FACTOR), 0),
                Math.max((int) (c.getBlue() * FACTOR), 0),
                Math.max((int) (c.getAlpha() * FACTOR), 0));
    }

    /**
     * Divides each channel by 0.7 and caps it at 255, keeping alpha. Small non-zero channels are
     * first raised to a floor so that repeated calls still move them.
     */
    public static Color brighter(Color c) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int a = c.getAlpha();

        /* From 2D group:
         * 1. black.brighter() should return grey
         * 2. applying brighter to blue will always return blue, brighter
         * 3. non pure color (non zero rgb) will eventually return white
         */
        int i = (int) (1.0 / (1.0 - FACTOR));
        // Pure black would stay black under division, so it becomes (3,3,3) with the original
        // alpha.
        if (r == 0 && g == 0 && b == 0) {
            return new Color(i, i, i, a);
        }
        if (r > 0 && r < i) {
            r = i;
        }
        if (g > 0 && g < i) {
            g = i;
        }
        if (b > 0 && b < i) {
            b = i;
        }

        // Example: (200,2,0) gives r = 285, capped to 255; g is lifted to 3 and becomes 4; b stays
        // 0.
        return new Color(Math.min((int) (r / FACTOR), 255),
                Math.min((int) (g / FACTOR), 255),
                Math.min((int) (b / FACTOR), 255),
                a);
    }

    /**
     * Writes props to path with header as the comment line, replacing any existing file. An
     * IOException is printed and otherwise ignored, so the caller cannot tell whether the save
     * worked.
     */
    public static void SaveProperties(Properties props, String path, String header) {
        try {
            FileOutputStream fis = new FileOutputStream(new File(path));
            props.save(fis, header);
            fis.close();
        } catch (IOException ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Always returns a Properties object: empty when the file cannot be read. A missing file is
     * created empty first, so a later save or load finds it in place.
     */
    public static Properties LoadProperties(String path) {
        Properties rezz = new Properties();
        File f = new File(path);

        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            FileInputStream fis = new FileInputStream(f);
            rezz.load(fis);
            fis.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return rezz;
    }

    /**
     * The text form is "R,G,B,A", for example "255,128,0,200", which string2Color parses back.
     */
    public static String color2String(Color clr) {
        //R,G,B,A
        return Integer.toString(clr.getRed()) + "," + Integer.toString(clr.getGreen()) + "," + Integer.toString(clr.getBlue()) + "," + Integer.toString(clr.getAlpha());
    }

    /**
     * Parses "R,G,B,A". Null or empty input gives opaque black. Input with no comma, or any part
     * that fails to parse, gives (0,0,0,0), which is fully transparent.
     */
    public static Color string2Color(String clr) {
        Color rezz = new Color(0, 0, 0, 255);
        if (clr != null && !clr.isEmpty()) {
            int r = 0, g = 0, b = 0, a = 0;

            int pl = clr.indexOf(",", 0), st = 0;
            // Each channel is read only if its comma exists. For example "10,20" gives r = 10, but
            // the second comma search fails, so g, b and a stay 0.
            if (pl != -1) {
                try {
                    r = Integer.parseInt(clr.substring(st, pl));
                    st = pl + 1;
                    pl = clr.indexOf(",", st);
                    if (pl != -1) {
                        g = Integer.parseInt(clr.substring(st, pl));
                        st = pl + 1;
                        pl = clr.indexOf(",", st);
                        if (pl != -1) {
                            b = Integer.parseInt(clr.substring(st, pl));
                            st = pl + 1;
                            // Alpha takes everything after the third comma, so "1,2,3,4,5" reaches
                            // parseInt as "4,5" and falls into the catch.
                            a = Integer.parseInt(clr.substring(st, clr.length()));
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    r = 0;
                    g = 0;
                    b = 0;
                    a = 0;
                }
            }
            // This constructor is outside the try, so a channel outside 0 to 255 makes Color throw
            // IllegalArgumentException to the caller.
            rezz = new Color(r, g, b, a);
        }
        return rezz;
    }

    /**
     * The text form is "name,style,size", with the style as the Font style bit mask (PLAIN 0, BOLD
     * 1, ITALIC 2).
     */
    public static String font2String(Font f) {
        //Font name,style,size
        return f.getFontName() + "," + Integer.toString(f.getStyle()) + "," + Integer.toString(f.getSize());
    }

    /**
     * Parses "name,style,size". The defaults are the fallback family, a PLAIN style and size 10
     * (PLAIN is 0, so 0 + 10).
     */
    public static Font string2Font(String s) {
        String fontname = "Tahoma";
        int fontstyle = Font.PLAIN, fontsize = Font.PLAIN + 10;
        if (s != null && !s.isEmpty()) {
            int st = 0, pl = 0;
            pl = s.indexOf(",");
            // With one comma only, the name is taken and the style and size keep their defaults.
            // If parsing fails after the name is read, the name is kept and the numbers keep their
            // defaults.
            if (pl != -1) {
                try {
                    fontname = s.substring(st, pl);
                    st = pl + 1;
                    pl = s.indexOf(",", st);
                    if (pl != -1) {
                        fontstyle = Integer.parseInt(s.substring(st, pl));
                        st = pl + 1;
                        fontsize = Integer.parseInt(s.substring(st, s.length()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A name containing "/resources/" is treated as a TrueType file path on the class path,
        // resolved relative to JaTheme. Only the size is applied to the loaded font, so the stored
        // style is ignored on this path.
        if (fontname.contains("/resources/")) {
            Map<TextAttribute, Object> attr = new HashMap<TextAttribute, Object>();
            attr.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);

            try {
                Font proximaNovaBold = Font.createFont(Font.TRUETYPE_FONT, JaTheme.class.getResourceAsStream(fontname));
                return proximaNovaBold.deriveFont((float) fontsize);
            } catch (Exception e) {
                // If the bundled font cannot be loaded, the fallback family is used with the
                // parsed style and size.
                return new Font("Tahoma", fontstyle, fontsize);
            }
        } else if (fontname.equals("lhicmccjhonfcjefakjdpnaplddhpjpn")) {
            Map<TextAttribute, Object> attr = new HashMap<TextAttribute, Object>();
            attr.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);

            try {
                Font proximaNovaBold = Font.createFont(Font.TRUETYPE_FONT, JaTheme.class.getResourceAsStream("/resources/ProximaNovaBold.ttf"));
                return proximaNovaBold.deriveFont((float) fontsize);
            } catch (Exception e) {
                return new Font("Tahoma", fontstyle, fontsize);
            }
        } else {
            // A system family name is passed straight to Font. Java substitutes a default family
            // for a name it does not know, without throwing.
            return new Font(fontname, fontstyle, fontsize);
        }
    }

    /**
     * Only the exact string "1" is true. Null, empty, "true" and any other text give false,
     * matching the "1"/"0" format written by boolean2String.
     */
    public static boolean string2Boolean(String s) {
        if (s != null && !s.isEmpty()) {
            return s.equals("1");
        } else {
            return false;
        }
    }

    public static String boolean2String(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * Fits s into width pixels by removing the last character one at a time until fm reports that
     * it fits. If anything was removed and more than three characters remain, the last three are
     * replaced by "...". For example, if only "Hello W" of "Hello World" fits, the result is
     * "Hell...". A width below the first character's width gives "".
     */
    public static String computeShownString(String s, FontMetrics fm, int width) {
        String rez = s;
        boolean changed = false;
        if (s == null || fm == null) {
            return null;
        }
        if (s.isEmpty()) {
            return "";
        }
        while (rez.length() > 0 && fm.stringWidth(rez) > width) {
            rez = rez.substring(0, rez.length() - 1);
            changed = true;
        }

        if (changed && rez.length() > 3) {
            rez = rez.substring(0, rez.length() - 3) + "...";
        }
        return rez;
    }

    /**
     * Null, empty or non-numeric input gives 0, so a stored 0 cannot be told apart from a bad
     * value.
     */
    public static int string2Integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The triangle fills the size minus a padding of a quarter of the smaller side on each edge.
     * For d = 40x30, padd = 7, so the image is 26x16, with vertices (0,0), (26,8) and (0,16).
     */
    public static BufferedImage createPlayIcon(Dimension d) {
        int padd = Math.min(d.width, d.height) / 4;
        BufferedImage bi = new BufferedImage(d.width - padd * 2, d.height - padd * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.getGraphics();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(JaTheme.buttonTextColor);

        g2.fillPolygon(new int[]{0, bi.getWidth(), 0}, new int[]{0, bi.getHeight() / 2, bi.getHeight()}, 3);

        g2.dispose();
        g.dispose();
        // When the theme has an empty-button background, the triangle is centred on it, so the
        // returned image takes the background's size, not the padded size.
        if (JaTheme.BUTTON_EMPTY != null) {
            bi = JaUtils.mergeBufferedImage(JaTheme.BUTTON_EMPTY, bi);
        }
        return bi;
    }

    /**
     * Uses the same padding as createPlayIcon. It draws two full-height bars with a 4-pixel gap
     * around the horizontal centre: the left bar ends at width/2 - 2 and the right one starts at
     * width/2 + 2.
     */
    public static BufferedImage createPauseIcon(Dimension d) {
        int padd = Math.min(d.width, d.height) / 4;
        BufferedImage bi = new BufferedImage(d.width - padd * 2, d.height - padd * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.getGraphics();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(JaTheme.buttonTextColor);

        g2.fillPolygon(new int[]{0, bi.getWidth() / 2 - 2, bi.getWidth() / 2 - 2, 0}, new int[]{0, 0, bi.getHeight(), bi.getHeight()}, 4);
        g2.fillPolygon(new int[]{bi.getWidth() / 2 + 2, bi.getWidth(), bi.getWidth(), bi.getWidth() / 2 + 2}, new int[]{0, 0, bi.getHeight(), bi.getHeight()}, 4);

        g2.dispose();
        g.dispose();
        if (JaTheme.BUTTON_EMPTY != null) {
            bi = JaUtils.mergeBufferedImage(JaTheme.BUTTON_EMPTY, bi);
        }
        return bi;
    }

    /**
     * The icon is sized from b.getSize(), so the button must already be laid out. A zero-size
     * button makes the BufferedImage constructor throw.
     */
    public static void setPlayIcon(JButton b) {
        if (b != null) {
            b.setIcon(new ImageIcon(createPlayIcon(b.getSize())));
        }
    }

    /**
     * Draws a play triangle that stops 5 pixels short of the right edge, then a bar from width - 4
     * to the edge, drawn the same way as the play and pause icons.
     */
    public static void setNextIcon(JButton b) {
        if (b != null) {
            int padd = Math.min(b.getWidth(), b.getHeight()) / 4;
            BufferedImage bi = new BufferedImage(b.getWidth() - padd * 2, b.getHeight() - padd * 2, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);

            g2.fillPolygon(new int[]{0, bi.getWidth() - 5, 0}, new int[]{0, bi.getHeight() / 2, bi.getHeight()}, 3);
            g2.fillRect(bi.getWidth() - 4, 0, bi.getWidth(), bi.getHeight());

            g2.dispose();
            g.dispose();
            if (JaTheme.BUTTON_EMPTY != null) {
                b.setIcon(mergeImage(JaTheme.BUTTON_EMPTY, bi));
            } else {
                b.setIcon(new ImageIcon(bi));
            }
        }
    }

    public static void setPauseIcon(JButton b) {
        if (b != null) {
            b.setIcon(new ImageIcon(createPauseIcon(b.getSize())));
        }
    }

    /**
     * Fixed 20x20 speaker: a six-point polygon for the body and two 2-pixel arcs for sound waves.
     * It is merged over the button's existing icon, or used alone when the button has none.
     */
    public static void setVolumeIcon(JButton b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);

            g2.fillPolygon(new int[]{8, 3, 0, 0, 3, 8}, new int[]{4, 7, 7, 13, 13, 15}, 6);
            g2.setStroke(new BasicStroke(2));
            g2.drawArc(11, 7, 5, 5, 110, 140);
            g2.drawArc(16, 4, 11, 11, 120, 115);
            b.setIcon(mergeImage(b.getIcon(), bi));
            g2.dispose();
        }
    }

    /**
     * A 12x12 "X" of 3-pixel strokes. The icon is applied only to a JButton or a JLabel; for any
     * other component it is drawn but not set.
     */
    public static void setCloseIcon(JComponent b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);
            g2.setStroke(new BasicStroke(3));
            g2.drawLine(0, 0, bi.getWidth(), bi.getHeight());
            g2.drawLine(bi.getWidth() - 1, 0, 0, bi.getHeight() - 1);
            if (b instanceof JButton) {
                ((JButton) b).setIcon(mergeImage(((JButton) b).getIcon(), bi));
            } else if (b instanceof JLabel) {
                ((JLabel) b).setIcon(mergeImage(((JLabel) b).getIcon(), bi));
            }
            g2.dispose();
        }
    }

    /**
     * A 12x12 rounded square outline of 3-pixel strokes. As in setCloseIcon, only a JButton or a
     * JLabel receives it.
     */
    public static void setMaximizeIcon(JComponent b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);
            g2.setStroke(new BasicStroke(3));
            g2.drawRoundRect(0, 0, bi.getWidth(), bi.getHeight(), bi.getWidth() / 4, bi.getHeight() / 4);
            if (b instanceof JButton) {
                ((JButton) b).setIcon(mergeImage(((JButton) b).getIcon(), bi));
            } else if (b instanceof JLabel) {
                ((JLabel) b).setIcon(mergeImage(((JLabel) b).getIcon(), bi));
            }
            g2.dispose();
        }
    }

    /**
     * Check mark in two strokes. For 20x20 it runs from (16,2) down to (8,19), then up to (4,10).
     */
    public static BufferedImage getAcceptImage(int width, int height, Color color) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.getGraphics();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        g2.setStroke(new BasicStroke(3));
        g2.drawLine(bi.getWidth() - 4, 2, bi.getWidth() / 2 - 2, bi.getHeight() - 1); // right line
        g2.drawLine(bi.getWidth() / 2 - 2, bi.getHeight() - 1, bi.getWidth() / 4 - 1, bi.getHeight() / 2); // left line
        g2.dispose();
        return bi;
    }

    /**
     * Paints target at its own size, then draws toAdd on it at the top-left corner, or centred
     * when target is larger in either dimension. If target is larger in only one dimension, the
     * offset for the other comes out negative and that side of toAdd is clipped. A null target
     * returns toAdd itself.
     */
    public static BufferedImage mergeBufferedImage(Icon target, BufferedImage toAdd) {
        if (target != null) {
            BufferedImage bi = new BufferedImage(target.getIconWidth(), target.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.createGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            target.paintIcon(null, g2, 0, 0);
            int xx = 0, yy = 0;
            if (bi.getWidth() > toAdd.getWidth() || bi.getHeight() > toAdd.getHeight()) {
                //centrare imagine:
                xx = (bi.getWidth() - toAdd.getWidth()) / 2;
                yy = (bi.getHeight() - toAdd.getHeight()) / 2;
            }
            g2.drawImage(toAdd, null, xx, yy);
            g2.dispose();
            g.dispose();
            return bi;
        } else {
            return toAdd;
        }
    }

    /**
     * Same compositing as mergeBufferedImage, wrapped in an ImageIcon. With a null target, toAdd
     * is wrapped as is, so icon setters still work on a component without an icon.
     */
    public static ImageIcon mergeImage(Icon target, BufferedImage toAdd) {
        if (target != null) {
            BufferedImage bi = new BufferedImage(target.getIconWidth(), target.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.createGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            target.paintIcon(null, g2, 0, 0);
            int xx = 0, yy = 0;
            if (bi.getWidth() > toAdd.getWidth() || bi.getHeight() > toAdd.getHeight()) {
                //centrare imagine:
                xx = (bi.getWidth() - toAdd.getWidth()) / 2;
                yy = (bi.getHeight() - toAdd.getHeight()) / 2;
            }
            g2.drawImage(toAdd, null, xx, yy);
            g2.dispose();
            g.dispose();
            return new ImageIcon(bi);
        } else {
            return new ImageIcon(toAdd);
        }
    }

    public static void setAcceptIcon(JButton b) {
        if (b != null) {
            b.setIcon(new ImageIcon(getAcceptImage(20, 20, JaTheme.buttonTextColor)));
        }
    }

    public static void setAcceptIcon(JLabel b) {
        if (b != null) {
            b.setIcon(new ImageIcon(getAcceptImage(20, 20, JaTheme.buttonTextColor)));
        }
    }

    public static void setMoveDownIcon(JButton b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);
            g2.setStroke(new BasicStroke(3));
            g2.drawLine(bi.getWidth() - 5, 5, bi.getWidth() / 2, bi.getHeight() - 5); // right line
            g2.drawLine(bi.getWidth() / 2, bi.getHeight() - 5, 5, 5); // left line
            b.setIcon(mergeImage(b.getIcon(), bi));
            g2.dispose();
        }
    }

    public static void setMoveUpIcon(JButton b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);
            g2.setStroke(new BasicStroke(3));
            g2.drawLine(bi.getWidth() - 5, bi.getHeight() - 5, bi.getWidth() / 2, 5); // right line
            g2.drawLine(bi.getWidth() / 2, 5, 5, bi.getHeight() - 5); // left line
            b.setIcon(mergeImage(b.getIcon(), bi));
            g2.dispose();
        }
    }

    public static void setMinimizeIcon(JButton b) {
        if (b != null) {
            BufferedImage bi = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(JaTheme.buttonTextColor);
            g2.setStroke(new BasicStroke(3));
            g2.drawLine(0, bi.getHeight() - 2, bi.getWidth(), bi.getHeight() - 2);
            b.setIcon(mergeImage(b.getIcon(), bi));
            g2.dispose();
        }
    }

    /**
     * Draws a five-pointed star outline centred on the point set by Tools.createStar from x, y,
     * wh/2 and wh/4, and fills it when perc is true. The caller's colour is restored afterwards,
     * so the star leaves the Graphics state as it found it.
     */
    public static void MakeStar(Graphics g, int x, int y, int wh, Color fill, boolean perc) {
        if (g != null) {
            Color prevColor = g.getColor();
            int[] points = Tools.createStar(x, y, wh / 2, wh / 4, 5);
            g.setColor(fill);
            Polygon pp = new Polygon();
            // The array is read as consecutive x,y pairs; a trailing odd element is skipped by the
            // length - 1 bound.
            for (int i = 0; i < points.length - 1; i = i + 2) {
                pp.addPoint(points[i], points[i + 1]);
            }
            g.drawPolygon(pp);
            if (perc) {
                g.fillPolygon(pp);
            }
            g.setColor(prevColor);
        }
    }

    /**
     * Places a window of size d near the lower right corner: inside the main form's bounds, offset
     * by the theme item height plus 7 pixels and by 60 pixels, when the form exists; otherwise at
     * the screen's right edge, 40 pixels above the bottom.
     */
    public static Point getInitialPointLocationForSize(Dimension d) {
        Point p = new Point();
        if (Main.jaMainForm != null) {
            p.x = Main.jaMainForm.getX() + Main.jaMainForm.getWidth() - d.width - JaTheme.itemHeight - 7;
            p.y = Main.jaMainForm.getY() + Main.jaMainForm.getHeight() - d.height - 60;
        } else {
            p.x = Toolkit.getDefaultToolkit().getScreenSize().width - d.width;
            p.y = Toolkit.getDefaultToolkit().getScreenSize().height - 40 - d.height;
        }
        return p;
    }

    /**
     * Paints the icon into a new ARGB image of the same size. A null component is passed to
     * paintIcon, so the icon must not need one.
     */
    public static BufferedImage imageIconToBufferedImage(ImageIcon icon) {
        BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return bi;
    }

    /**
     * Copies src row by row straight into dst's int pixel array at (dx,dy). Both images must be
     * backed by a DataBufferInt (for example TYPE_INT_ARGB), or the casts throw
     * ClassCastException. Nothing is clipped, so the whole src rectangle must lie inside dst.
     * Example: dx = 2 and dy = 3 in a 10-pixel-wide dst start at array offset 32.
     */
    public static void copySrcIntoDstAt(BufferedImage src, BufferedImage dst, int dx, int dy) {
        int[] srcbuf = ((DataBufferInt) src.getRaster().getDataBuffer()).getData();
        int[] dstbuf = ((DataBufferInt) dst.getRaster().getDataBuffer()).getData();
        int width = src.getWidth();
        int height = src.getHeight();
        int dstoffs = dx + dy * dst.getWidth();
        int srcoffs = 0;
        for (int y = 0; y < height; y++, dstoffs += dst.getWidth(), srcoffs += width) {
            System.arraycopy(srcbuf, srcoffs, dstbuf, dstoffs, width);
        }
    }

    /**
     * Builds a cover image for a playlist file and returns its path, IMAGE_FOLDER/PLL_<NAME>.PNG.
     * An image is written only when at least one artist name is found. Otherwise the path is still
     * returned but no file is created, so callers should check that it exists.
     */
    public static File createImageForPlaylistFile(File fl, Dimension size) {
        int mw = size.width;
        int mh = size.height;
        // The name is upper-cased before ".BPL" is removed, so the extension is matched whatever
        // its case. For example "Mix.bpl" gives PLL_MIX.
        String title = fl.getName().toUpperCase().replace(".bpl".toUpperCase(), "");
        title = Main.IMAGE_FOLDER + File.separator + "PLL_" + title;
        File imgf = new File(title + ".PNG");
        PlaylistObject po = new PlaylistObject(fl);
        ArrayList<String> artists = new ArrayList<String>();
        int i = 0;
        // Scans songs until four distinct artist names are collected or the list ends; null
        // entries are skipped.
        while (i < po.getSongs().size() && artists.size() < 4) {
            if (po.getSongs().get(i) != null) {
                String tit;
                // For local songs the name is the file name without ".MPB". For streamed songs it
                // is the last URL path segment with "%20" turned into spaces.
                if (!((SoundSource) po.getSongs().get(i)).isSourceStreamed()) {
                    tit = ((SoundSource) po.getSongs().get(i)).getFile().getName().toUpperCase().replace(".MPB", "");
                } else {
                    tit = ((SoundSource) po.getSongs().get(i)).getUrl().getFile().toUpperCase();
                    if (tit.contains("/")) {
                        tit = tit.substring(tit.lastIndexOf("/") + 1);
                    }
                    tit = tit.replace("%20", " ");
                }
                // The artist is the text before the first " - ". Names without that separator are
                // dropped. For example "ARTIST - TITLE" gives "ARTIST".
                if (tit.contains(" - ")) {
                    tit = tit.substring(0, tit.indexOf(" - "));
                } else {
                    tit = "";
                }
                if (!tit.isEmpty() && !artists.contains(tit)) {
                    artists.add(tit);
                }
            }
            i++;
        }
        if (artists.size() > 0) {
            // Replaces each artist name in place with an image URL from MCQuery, or null on
            // failure, pausing 100 ms between lookups.
            for (i = 0; i < artists.size(); i++) {
                String imageUrl;
                try {
                    imageUrl = MCQuery.getSpotifyArtistImage(artists.get(i));
                    if (imageUrl != null && imageUrl.contains("https")) {
                        imageUrl = imageUrl.replace("https", "http");
                    }
                } catch (Exception e) {
                    imageUrl = null;
                }
                artists.set(i, imageUrl);
                Tools.Sleep(100L);
            }
            i = 0;
            // Removes null and empty URLs. The index restarts at 0 after each removal, so every
            // remaining entry is checked again; only valid URLs survive.
            while (i < artists.size()) {
                if (artists.get(i) == null || artists.get(i).isEmpty()) {
                    artists.remove(i);
                    i = 0;
                } else {
                    i++;
                }
            }
            BufferedImage bi = new BufferedImage(mw, mh, BufferedImage.TYPE_INT_ARGB);
            Graphics g = bi.getGraphics();
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The layout depends on the count: one image fills the canvas; two are half-width side
            // by side at full height; three or four fill quadrants, with the fourth quadrant empty
            // when there are three.
            if (artists.size() > 0) {
                int prefW = mw / 2;
                int prefH = mh / 2;
                if (artists.size() == 1) {
                    prefW = mw;
                    prefH = mh;
                } else if (artists.size() == 2) {
                    prefW = mw / 2;
                    prefH = mh;
                }
                BufferedImage[] miniMe = new BufferedImage[artists.size()];
                for (i = 0; i < artists.size(); i++) {
                    try {
                        URL url = new URL(artists.get(i));
                        miniMe[i] = ImageIO.read(url);
                        miniMe[i] = Tools.resize(miniMe[i], prefW, prefH);
                    } catch (Exception ee) {
                        // A download or resize that fails leaves a transparent tile, so the other
                        // tiles keep their positions.
                        miniMe[i] = new BufferedImage(prefW, prefH, BufferedImage.TYPE_INT_ARGB);
                    }
                }
                g2.drawImage(miniMe[0], 0, 0, null);
                if (artists.size() > 1) {
                    g2.drawImage(miniMe[1], prefW, 0, null);
                }
                if (artists.size() > 2) {
                    g2.drawImage(miniMe[2], 0, prefH, null);
                }
                if (artists.size() > 3) {
                    g2.drawImage(miniMe[3], prefW, prefH, null);
                }
            } else {
                g2.setColor(JaTheme.itemSelectedColor);
                g2.fillRect(0, 0, mw, mh);
                g2.setColor(JaTheme.itemSelectedTextColor);
                g2.setFont(JaTheme.itemFont);
                String text = Translator.TranslateString(PhrasesConstants.PHRASES[107]);
                g2.drawString(text, 2, mh / 2 - 4);
            }
            try {
                // Write errors are ignored, so the returned path may not exist even after an image
                // was built.
                ImageIO.write(bi, "png", imgf);
            } catch (Exception e) {
            }
            g2.dispose();
        }
        return imgf;
    }

    /**
     * Puts the tooltip 14 pixels right of the cursor and one theme item height above it, in the
     * event's coordinate space.
     */
    public static Point getToolTipLocation(MouseEvent e, JComponent c) {
        return new Point(e.getX() + 14, (e.getY() - JaTheme.itemHeight));
    }

}
