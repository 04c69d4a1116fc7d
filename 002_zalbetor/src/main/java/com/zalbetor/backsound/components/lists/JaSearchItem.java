/*
 * Draws one row of a search-result list as a Swing component. A row is either a header, drawn as
 * plain text or as a filled button when its title carries the marker, or an item backed by a JSON
 * object whose "type" field picks the layout in paint. The item accessors read keys from that JSON
 * and return the text "Null" when the row is a header, the data is missing or empty, or the key is
 * absent, and paint and compareTo test for that text rather than for null. For local songs,
 * locatePath sends a lookup through Main.SendServerCommand with this row as listener; gotResult
 * stores the returned path, marks the row streamable, schedules repaints and clears the locating
 * flag. compareTo and the static Sort order rows by header status, popularity, whether a path is
 * known, and name.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Implements the raw Comparable so that any Object can be compared, and NetQueueListener so that
 * server replies to the path lookup come back to this same instance.
 */
public class JaSearchItem extends JComponent implements Comparable, NetQueueListener {

    /**
     * A header whose title begins with this prefix is painted as a filled button, with the text
     * after the prefix centred on it.
     */
    public static final String SHOW_HIDDEN_MARKER = "##SHOWHIDDEN##";
    /**
     * Backing JSON for item rows; it stays null for headers and for rows built from a null or
     * empty title.
     */
    private JSONObject data;
    private boolean header;
    private boolean selected;    
    /**
     * Set by locatePath before the request is sent and cleared at the end of every gotResult call,
     * including replies that carry no path.
     */
    private boolean locating;
    private String title;
    private ImageIcon icon;
    /**
     * Defaults to 0; Sort and compareTo place higher values earlier.
     */
    private int popularity;
    private boolean free;
    /**
     * When true, songLocal rows skip the request text and all right-side and play icons.
     */
    private boolean noicons;
    
    /**
     * Set by callers or by gotResult once a path arrives. When true, paint reserves left-hand
     * space for the play icon.
     */
    private boolean streamable;
    
    /**
     * Chooses between the checked icon and the queue icon on located songLocal rows.
     */
    private boolean downloaded;

    /**
     * Wraps existing JSON as an item row. The title field stays null here, so getTitle returns
     * null for such rows; selected, free and icon keep their defaults.
     */
    public JaSearchItem(JSONObject jso) {
        data = jso;
        header = false;
        locating = false;
        noicons = false;
        popularity = 0;
        streamable = false;
        downloaded = false;
    }

    /**
     * The flag decides between storing the text as a header title and parsing it into local-item
     * JSON. The downloaded field keeps its Java default of false.
     */
    public JaSearchItem(String title, String id, String path, boolean ishdr) {
        if (ishdr) {
            data = null;
            this.title = title;
            header = true;
        } else {
            header = false;
            // A null or empty title yields null data, so every item accessor then returns "Null".
            data = createNewJSONObjectFromString(title, id, path);
        }
        popularity = 0;
        noicons = false;
        locating = false;
        streamable = false;
    }

    /**
     * Header-only constructor; it matches the first branch of the four-argument constructor.
     */
    public JaSearchItem(String title) {
        data = null;
        this.title = title;
        header = true;
        locating = false;
        noicons = false;
        popularity = 0;
        streamable = false;
    }
    
    public void setStreamable(boolean st) {
        streamable = st;
    }
    
    public boolean isStreamable() {
        return streamable;
    }

    @Override
    public void paint(Graphics g) {
        // Works on a copy so that the hints, paint and font changes do not reach the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (isVisible()) {
            if (isHeader()) {
                if (getTitle() != null && getTitle().startsWith(SHOW_HIDDEN_MARKER)) {
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                    // The gradient runs from the selected button colour at the top to an opaque
                    // darker variant at the bottom edge; it is used only when the theme asks for
                    // gradients.
                    GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.buttonSelectedColor,
                            new Point(0, getHeight()), new Color(JaUtils.darker(JaTheme.buttonSelectedColor).getRed(), JaUtils.darker(JaTheme.buttonSelectedColor).getGreen(), JaUtils.darker(JaTheme.buttonSelectedColor).getBlue(), 255));
                    if (JaTheme.buttonIsGradient) {
                        g2.setPaint(gp);
                    } else {
                        g2.setColor(JaTheme.buttonSelectedColor);
                    }
                    if (JaTheme.buttonIsRounded) {
                        g2.fill(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, JaTheme.buttonRounding, JaTheme.buttonRounding));
                    } else {
                        g2.fill(new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1));
                    }
                    g2.setColor(JaTheme.buttonTextColor);
                    g2.setFont(JaTheme.buttonFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.buttonFont);
                    // Strips the marker before the text is fitted to the full component width.
                    String val = getTitle().substring(SHOW_HIDDEN_MARKER.length());
                    val = JaUtils.computeShownString(val, fm, getWidth());
                    // The baseline is (height - text height) / 2 + ascent, which centres the text
                    // box. For example, height 30, text height 16 and ascent 12 give 7 + 12 = 19.
                    int yy = (getHeight() - (int) fm.getStringBounds(val, g2).getHeight()) /2 + fm.getAscent();
                    g2.drawString(val, (getWidth() - fm.stringWidth(val)) / 2, yy);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    String val = JaUtils.computeShownString(getTitle(), fm, getWidth()-8);
                    // The plain header text sits near the bottom edge with a 4 px inset on the
                    // left: height - text height + ascent - 2. With height 30, text 16 and ascent
                    // 12 this gives 24. Fitting uses width - 8 to keep a margin on both sides.
                    int yy = getSize().height - (int) fm.getStringBounds(val, g2).getHeight() + fm.getAscent() - 2;
                    g2.drawString(val, 4, yy);
                }
            } else {
                // The gradient ends at twice the row height, so only the first half of the colour
                // blend appears inside the row.
                GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemBackgroundColor,
                        new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));
                if (isSelected()) {
                    gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                            new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
                }
                g2.setPaint(gp);
                if (JaTheme.itemIsRounded) {
                    g2.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
                } else {
                    g2.fillRect(0, 0, getSize().width - 1, getSize().height - 1);
                }
                // xx is the left edge of the text and moves right past any icon drawn at the left.
                int xx = 4;
                // Nothing is drawn here. The play icon itself is painted later at x = 10, and only
                // in the songLocal branch. With itemHeight 40, for example, text starts at 10 + 40
                // + 14 = 64.
                if (streamable && JaTheme.PLAY_ICON != null) {
                    xx = 10 + JaTheme.itemHeight + 14;
                }                               
                else if (isFree() && JaTheme.FREE_MUSIC != null) {
                    JaTheme.FREE_MUSIC.paintIcon(this, g2, xx, 2);
                    xx += JaTheme.FREE_MUSIC.getIconWidth() + 4;
                }
                else if (icon != null) {
                    icon.paintIcon(this, g2, xx, 2);
                    xx += icon.getIconWidth() + 4;
                }
                // Headers never reach this point. A missing type gives "Null", which matches no
                // branch below, so only the background and left icon are drawn.
                String itemType = getItemType();
                if (isSelected()) {
                    g2.setColor(JaTheme.itemSelectedTextColor);
                } else {
                    g2.setColor(JaTheme.itemTextColor);
                }
                if (itemType.equalsIgnoreCase("artist")) {
                    //paint artist found
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    String val = JaUtils.computeShownString(getItemName(), fm, getWidth() - xx);
                    // The single artist line is centred vertically with the same formula as the
                    // button header.
                    int yy = (getSize().height - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
                    g2.drawString(val, xx, yy);
                } else if (itemType.equalsIgnoreCase("track")) {
                    //paint track found                    
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    String val = JaUtils.computeShownString(getItemName(), fm, getWidth() - xx);
                    // The first track line has its baseline at 1 + text height. Later lines step
                    // down from there.
                    int yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                    g2.drawString(val, xx, yy);
                    // The second baseline is yy + (yy - 2); a first baseline of 17 gives 32.
                    yy = yy + (yy-2);
                    g2.setFont(JaTheme.itemFont);
                    fm = g2.getFontMetrics(JaTheme.itemFont);
                    val = "Artist(s): ";
                    // Track data is expected to hold artists, album and duration_ms, because the
                    // org.json getters used here throw when a key is absent.
                    JSONArray artists = data.getJSONArray("artists");
                    if (artists != null && artists.length() > 0) {
                        for (int i = 0; i < artists.length(); i++) {
                            JSONObject jso = artists.getJSONObject(i);
                            if (jso != null) {
                                // Each artist name is followed by two spaces, and the joined text
                                // is then cut to the available width.
                                val += jso.getString("name") + "  ";
                            }
                        }
                    }
                    val = JaUtils.computeShownString(val, fm, getWidth() - xx);
                    g2.drawString(val, xx, yy);
                    yy = yy + 2 + (int) fm.getStringBounds(val, g2).getHeight();
                    val = "Album: ";
                    JSONObject album = data.getJSONObject("album");
                    if (album != null) {
                        val += album.getString("name");
                    }
                    val = JaUtils.computeShownString(val, fm, getWidth() - xx);
                    g2.drawString(val, xx, yy);
                    yy = yy + 2 + (int) fm.getStringBounds(val, g2).getHeight();
                    val = "Duration: ";
                    int ms = data.getInt("duration_ms")*1000;
                    val += Tools.computeDuration(Integer.toString(ms));
                    val = JaUtils.computeShownString(val, fm, getWidth() - xx);
                    g2.drawString(val, xx, yy);
                } else if (itemType.equalsIgnoreCase("album")) {
                    //paint album found
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    String val = JaUtils.computeShownString(getItemName(), fm, getWidth() - xx);
                    // Album rows show only the name, on a single line at the top.
                    int yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                    g2.drawString(val, xx, yy);
                } else if (itemType.equalsIgnoreCase("artistLocal")) {
                    //paint local artist
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    String val = JaUtils.computeShownString(getItemName(), fm, getWidth() - xx);
                    int yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                    g2.drawString(val, xx, yy);
                } else if (itemType.equalsIgnoreCase("songLocal")) {
                    //paint local song
                    if (isSelected()) {
                        // Local songs draw the title in a stronger colour and the artist line
                        // below it in a darker one.
                        g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
                    } else {
                        g2.setColor(JaTheme.itemHoverTextColor);
                    }
                    g2.setFont(JaTheme.itemFont);
                    FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                    // The fit width subtracts itemHeight and adds back 10, which leaves room for
                    // the icon painted at the right edge.
                    String val = JaUtils.computeShownString(getItemTitle(), fm, getWidth() - xx - JaTheme.itemHeight + 10);
                    int yy = 1 + (int) fm.getStringBounds(val, g2).getHeight();
                    g2.drawString(val, xx, yy);
                    yy = yy + (yy-2);
                    if (isSelected()) {
                        g2.setColor(JaUtils.darker(JaTheme.itemSelectedTextColor));
                    } else {
                        g2.setColor(JaUtils.darker(JaTheme.itemTextColor));
                    }
                    val = JaUtils.computeShownString(getItemName(), fm, getWidth() - xx - JaTheme.itemHeight + 10);
                    g2.drawString(val, xx, yy);
                    // A path of "Null" means the song has not been located yet. A translated
                    // phrase is drawn in smaller, translucent grey just left of the icon area.
                    if (!noicons && getItemPath().equals("Null")) {
                        g2.setColor(new Color(180, 180, 180, 160));
                        g2.setFont(JaTheme.itemFont.deriveFont((float) (JaTheme.itemFont.getSize() - 2)));
                        FontMetrics fm2 = g2.getFontMetrics();
                        String reqText = Translator.TranslateString(PhrasesConstants.PHRASES[582]);
                        int reqX = getWidth() - fm2.stringWidth(reqText) - JaTheme.itemHeight - 5;
                        // The baseline (height + ascent - descent) / 2 centres the visible glyphs
                        // vertically.
                        int reqY = (getHeight() + fm2.getAscent() - fm2.getDescent()) / 2;
                        g2.drawString(reqText, reqX, reqY);
                    }
                    if (!noicons) {
                        if (getItemPath().equals("Null")) {
                            if (JaTheme.REQUEST_ICON != null) {
                                // Right-side icons sit at x = width - itemHeight + 5, y = (height
                                // - itemHeight) / 2 + 5. For width 300, height 40 and itemHeight
                                // 40 this is (265, 5).
                                JaTheme.REQUEST_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, (getHeight() - JaTheme.itemHeight) / 2 + 5);
                            }
                        } else {
                            if (isDownloaded()) {
                                if (JaTheme.CHECKED_ICON != null) {
                                    JaTheme.CHECKED_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, (getHeight() - JaTheme.itemHeight) / 2 + 5);
                                }
                            } else {
                                if (JaTheme.DOWNLOAD_ICON != null) {
                                    JaTheme.QUEUE_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, (getHeight() - JaTheme.itemHeight) / 2 + 5);
                                }
                            }
                            // The play icon is drawn only for located, streamable rows, into the
                            // left space reserved where xx was set.
                            if (JaTheme.PLAY_ICON != null && streamable) {
                                JaTheme.PLAY_ICON.paintIcon(this, g2, 10, (getHeight() - JaTheme.itemHeight) / 2 + 5);
                            }
                        }
                    }
                }
            }
        }
        // Releases the copy made at the start of paint.
        g2.dispose();
    }

    /**
     * Parses local-file text into item JSON. The text is split at the first " - " into artist and
     * title, both lowercased, and ".mpb" is removed from the title before Tools.capitalizeString
     * runs. For example, "Foo Bar - Baz.mpb" becomes type songLocal with name from "foo bar" and
     * title from "baz". Text without the separator becomes artistLocal with an empty title.
     */
    public static JSONObject createNewJSONObjectFromString(String st, String id, String path) {
        if (st != null && !st.isEmpty()) {
            Map<String, Object> mp = new HashMap<>();
            String tip = "artistLocal";
            String artist = st.toLowerCase();
            String title = "";
            if (st.contains(" - ")) {
                tip = "songLocal";
                artist = st.substring(0, st.indexOf(" - ")).toLowerCase();
                title = st.substring(st.indexOf(" - ") + 3).toLowerCase().replace(".mpb", "");
            }
            mp.put("type", tip);
            mp.put("name", Tools.capitalizeString(artist));
            mp.put("title", Tools.capitalizeString(title));
            // The path key is added only when a path is given. Without it, getItemPath returns
            // "Null", which paint shows as a song still to be requested.
            if (path != null && !path.isEmpty()) {
                mp.put("path", path);
            }
            mp.put("id", id);
            return new JSONObject(mp);
        } else {
            return null;
        }
    }

    /**
     * Adds the ".mpb" extension unless it is already present in any letter case. The org.json
     * append call stores the name inside an array under the key. The reply arrives in
     * gotResult(JSONObject) because this row is passed as the listener.
     */
    private void askForFileUrl(String itm) {
        if (!itm.toLowerCase().contains(".mpb")) {
            itm += ".mpb";
        }
        JSONObject json = new JSONObject();
        json.append("naam", itm);
        JSONQueueItem dts = new JSONQueueItem(json, this, "songs/get_song_details_by_naam");
        Main.SendServerCommand(dts);
    }

    /**
     * The lookup key is built as "artist - title", the same shape createNewJSONObjectFromString
     * splits on. replace collapses non-overlapping double spaces once, so three spaces become two,
     * and a single trailing space is then dropped. The name is expected to be non-empty, since
     * charAt reads its last character.
     */
    public void locatePath() {
        locating = true;
        String rts = getItemName().replace("  ", " ");
        if (rts.charAt(rts.length() - 1) == ' ') {
            rts = rts.substring(0, rts.length() - 1);
        }
        askForFileUrl(rts + " - " + getItemTitle());
    }

    /**
     * The item getters share one pattern: header rows, null or empty data, and a missing key or
     * failed read all return "Null".
     */
    public String getItemTitle() {
        if (header) {
            return "Null";
        } else {
            if (data != null && data.length() > 0) {
                try {
                    return data.getString("title");
                } catch (Exception e) {
                    return "Null";
                }
            } else {
                return "Null";
            }
        }
    }

    public String getItemPath() {
        if (header) {
            return "Null";
        } else {
            if (data != null && data.length() > 0) {
                try {
                    return data.getString("path");
                } catch (Exception e) {
                    return "Null";
                }
            } else {
                return "Null";
            }
        }
    }

    public String getItemId() {
        if (header) {
            return "Null";
        } else {
            if (data != null && data.length() > 0) {
                try {
                    return data.getString("id");
                } catch (Exception e) {
                    return "Null";
                }
            } else {
                return "Null";
            }
        }
    }

    /**
     * Header rows return their stored title unchanged, which may be null. Item names are passed
     * through Tools.deAccent before being returned.
     */
    public String getItemName() {
        if (header) {
            return title;
        } else {
            if (data != null && data.length() > 0) {
                try {
                    return Tools.deAccent(data.getString("name"));
                } catch (Exception e) {
                    return "Null";
                }
            } else {
                return "Null";
            }
        }
    }

    /**
     * Headers report "Header", which no paint branch for item types matches.
     */
    public String getItemType() {
        if (header) {
            return "Header";
        } else {
            if (data != null && data.length() > 0) {
                try {
                    return data.getString("type");
                } catch (Exception e) {
                    return "Null";
                }
            } else {
                return "Null";
            }
        }
    }

    /**
     * Image arrays live in different places depending on the type. Artist-like rows use "images"
     * or else "visuals.avatar". Tracks use the album's images, printing any failure and returning
     * null. Playlists and albums read "images" directly. Non-header rows with null data report
     * type "Null", so they reach the final return null without touching data.
     */
    public JSONArray getImages() {
        if (header) {
            return null;
        }
        String type = getItemType();
        if (type.equalsIgnoreCase("artist") || type.equalsIgnoreCase("artistLocal") || type.equalsIgnoreCase("songLocal")) {
            if (data.has("images")) {
                return data.getJSONArray("images");
            } else if (data.has("visuals")) {
                JSONObject visuals = data.getJSONObject("visuals");
                if (visuals.has("avatar")) {
                    return visuals.getJSONArray("avatar");
                }
            }
        } else if (type.equalsIgnoreCase("track")) {
            try {
                JSONObject jso = data.getJSONObject("album");
                return jso.getJSONArray("images");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else if (type.equalsIgnoreCase("playlist")) {
            return data.getJSONArray("images");
        } else if (type.equalsIgnoreCase("album")) {
            return data.getJSONArray("images");
        }
        return null;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Header rows rank ahead of items, and equal data gives 0. Equal popularity falls back to name
     * order. Otherwise a row with a known path ranks ahead of one without, and only then does
     * higher popularity rank first. For example, popularity 5 without a path ranks after
     * popularity 3 with a path.
     */
    @Override
    public int compareTo(Object o) {
        if (o != null) {
            if (o instanceof JaSearchItem) {
                JaSearchItem jsi = (JaSearchItem) o;
                if (jsi.isHeader()) {
                    return 1;
                } else if (isHeader()) {
                    return -1;
                } else {
                    if (getData().equals(jsi.getData())) {
                        return 0;
                    } else {
                        if (getPopularity() == jsi.getPopularity()) {
                            return getItemName().compareTo(jsi.getItemName());
                        } else {
                            if (!jsi.getItemPath().equals("Null") && getItemPath().equals("Null")) {
                                return 1;
                            } else if (jsi.getItemPath().equals("Null") && !getItemPath().equals("Null")) {
                                return -1;
                            } else {
                                if (getPopularity() > jsi.getPopularity()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        }
                    }
                }
            } else {
                // Null or foreign objects rank after this row.
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Property-list replies are not used by this row.
     */
    @Override
    public void gotResult(PropertyList result) {
    }

    /**
     * Handles the reply to askForFileUrl. The "command" key is removed, and only the first element
     * of "results" is read. The putOnce call throws if data already has a path; that exception is
     * caught and printed, and streamable then stays false. Repaints go through invokeLater so that
     * they run on the Swing event thread.
     */
    @Override
    public void gotResult(JSONObject res) {
        if (res != null && res.length() > 0) {
            res.remove("command");
            if (res.has("results") && res.get("results") instanceof JSONArray) {
                JSONArray results = res.getJSONArray("results");
                if (results.length() > 0) {
                    JSONObject jso = results.getJSONObject(0);
                    if (jso != null && jso.has("path")) {
                        String path = jso.getString("path");
                        if (data != null) {
                            try {
                                data.putOnce("path", path);
                                streamable = true;
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        JaSearchItem.this.repaint();
                                        if (JaSearchItem.this.getParent() != null) {
                                            // The parent is repainted as well, so that the list
                                            // around the row reflects the new state.
                                            JaSearchItem.this.getParent().repaint();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An empty results array is printed to standard error. A reply with no results
                    // array at all passes through silently.
                    System.err.println(res.toString());
                }
            }
        }
        // This repaint, the main-form refresh and the clearing of locating happen on every reply,
        // whether or not a path was found.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JaSearchItem.this.repaint();
            }
        });
        if (Main.jaMainForm != null) {
            Main.jaMainForm.tryRefreshSearchTracks();
        }
        locating = false;
    }

    public boolean isLocating() {
        return locating;
    }

    public void setLocating(boolean locating) {
        this.locating = locating;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    /**
     * Sorts in place over n - 1 passes of adjacent pairs. A pair is swapped when the left row has
     * lower popularity, or otherwise when compareTo ranks the left row after the right one. For
     * example, popularities [1, 5] are swapped on the first pass. Lists of size 0 or 1 skip the
     * loops.
     */
    public static void Sort(ArrayList<JaSearchItem> items) {
        //bubble sort
        for (int j = 0; j < items.size() - 1; j++) {
            for (int i = 0; i < items.size() - 1; i++) {
                if (items.get(i).getPopularity() < items.get(i + 1).getPopularity()) {
                    JaSearchItem swp = items.get(i);
                    items.set(i, items.get(i + 1));
                    items.set(i + 1, swp);
                } else if (items.get(i).compareTo(items.get(i + 1)) > 0) {
                    JaSearchItem swp = items.get(i);
                    items.set(i, items.get(i + 1));
                    items.set(i + 1, swp);
                }
            }
        }
    }

    /**
     * Read and written by callers; paint consults it only for songLocal rows.
     */
    public boolean isNoicons() {
        return noicons;
    }

    public void setNoicons(boolean noicons) {
        this.noicons = noicons;
    }

    /**
     * Only paint reads this, and only for songLocal rows that have a path.
     */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
