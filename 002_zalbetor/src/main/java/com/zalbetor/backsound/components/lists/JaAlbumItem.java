/*
 * Holds one album or playlist row built from a JSON object and paints it. The constructor reads
 * id, href, a display title and the last image URL; loadImage or loadImageOptimized later fetch
 * that image into a cover icon sized to fit twice the theme item height. paint draws a gradient
 * background, optional home and playlist icons, the cover, the title with a font fallback, and
 * optionally a track count line, moving a running x offset right after each part. The icon-span
 * getters report horizontal pixel ranges of the two leading icons.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.text.Normalizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Selection lives in this flag, not in the JList selection model; JaAlbumList and its model set
 * and clear it directly.
 */
public class JaAlbumItem extends JComponent{

    //==Current object is selected?
    private boolean selected;
    
    //==Displayed name
    private String title;
    
    //==JSON data
    private String id;
    /**
     * Only set when the JSON has both "id" and "href".
     */
    private String href;
    /**
     * Raw JSON kept so the track count and owner can be read later, at paint time.
     */
    private final JSONObject content;
    
    /**
     * URL of the last entry in the "images" array; null when there is none.
     */
    private String imageURL;
    /**
     * Stays null until an image load succeeds; paint then leaves out the cover and starts the text
     * further left.
     */
    private ImageIcon icon;
    
    //==Show the track count of the list
    private boolean showMore = false;
    /**
     * When true, the home-add and playlist icons are painted before the cover, shifting everything
     * to their right.
     */
    private boolean showHomeIcon;
    
    public JaAlbumItem(JSONObject jso){
        super();
        selected = false;

        content = jso;
        
        // Without an "id" key every field except content stays null, including the title.
        if (jso != null && jso.has("id")) {
            id = jso.getString("id");

            if (jso.has("href")) {
                href = jso.getString("href");
            }

            if (jso.has("name")) {
                // "name" wins over "naam"; only "name" goes through Tools.decodeDiacritics1 with
                // NFD, while "naam" is used as is.
                title = Tools.decodeDiacritics1(jso.getString("name"), Normalizer.Form.NFD);
            }else if (jso.has("naam")) {
                title = jso.getString("naam");
            }
            
            // The instanceof check makes a non-array "images" value be ignored instead of
            // throwing.
            if (jso.has("images") && (jso.get("images") instanceof JSONArray)){
                JSONArray jsa = jso.getJSONArray("images");
                if (jsa != null && jsa.length() > 0){
                    // The last image of the array is taken.
                    JSONObject j = jsa.getJSONObject(jsa.length()-1);
                    if (j != null && j.has("url")){
                        imageURL = j.getString("url");
                    }
                }
            }
        }
    }
    
    @Override
    public void paint(Graphics g) {        
        // Create a new (identical) context; 
        // we're not allowed to modify the original context    
        Graphics2D g2 = (Graphics2D)g.create();                
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);        
        
        // The copied context is disposed even on this early exit, because it was created before
        // the check.
        if (!isVisible()){
            g2.dispose();
            return;
        }
        
        //== Background
        GradientPaint gp;
        // The unselected gradient runs over twice the height, so only its upper half shows; the
        // selected one spans exactly the row height.
        gp = new GradientPaint(new Point(0, 0), JaTheme.itemBackgroundColor,
                new Point(0, this.getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));

        if (this.isSelected()) {
            gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor,
                    new Point(0, this.getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
        }

        g2.setPaint(gp);
        
        if (JaTheme.itemIsRounded) {
            g2.fillRoundRect(0, 0, this.getSize().width - 1, this.getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
        } else {
            g2.fillRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
        }

        //==Icons for home if any
        int xx = 4;
        if (showHomeIcon && JaTheme.HOME_ADD_ICON != null){
            int iy = (this.getHeight() - JaTheme.HOME_ADD_ICON.getIconHeight()) / 2 + 4;
            JaTheme.HOME_ADD_ICON.paintIcon(this, g2, xx, iy);
            // Example with 24 px icons: the home icon sits at 4, the playlist icon at 4+24+8=36,
            // and the cover at 36+24+14=74.
            xx += JaTheme.HOME_ADD_ICON.getIconWidth() + 8;
        }
        
        if (showHomeIcon && JaTheme.PLAYLIST_ICON != null){
            int iy = (this.getHeight() - JaTheme.PLAYLIST_ICON.getIconHeight()) / 2 + 4;
            JaTheme.PLAYLIST_ICON.paintIcon(this, g2, xx, iy);
            xx += JaTheme.PLAYLIST_ICON.getIconWidth() + 14;
        }
        
        //==Top Icon
        if (icon != null){
            // Loaded covers are 2*itemHeight-4 px tall and JaAlbumList rows are 2*itemHeight tall,
            // so y=2 leaves a 2 px margin above and below.
            icon.paintIcon(this, g2, xx, 2);
            xx += icon.getIconWidth() + 12;
        }
                       
        //== Text
        if (isSelected()) {
            g2.setColor(JaTheme.itemSelectedTextColor);
        } else {
            g2.setColor(JaTheme.itemTextColor);
        }
        
        Font displayFont = JaTheme.itemFont;

        //==Fall back to a font able to show all characters of the title
        if (title != null) {
                // canDisplayUpTo returns -1 only when every character can be drawn; otherwise
                // "Arial Unicode MS" is tried, and the family check catches the case where the
                // platform substituted another font, which falls back to the Dialog logical font.
                if (displayFont.canDisplayUpTo(title) != -1) {
                    Font arialUnicode = new Font("Arial Unicode MS", Font.PLAIN, displayFont.getSize());
                    if (arialUnicode.getFamily().equals("Arial Unicode MS")) {
                        displayFont = arialUnicode;
                    } else {
                        displayFont = new Font(Font.DIALOG, Font.PLAIN, displayFont.getSize());
                    }
                }

            }
        
        g2.setFont(displayFont);
        FontMetrics fm = g2.getFontMetrics(displayFont);
        // The title is fitted into the width left after the icons, getWidth() - xx.
        String val = JaUtils.computeShownString(title, fm,
                (int) (this.getWidth() - xx));

        // Centres the text line vertically: with height 60, text height 20 and ascent 15, the
        // baseline is (60-20)/2+15=35.
        int yy = (this.getSize().height - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
        g2.drawString(val, xx, yy);
        
        if (showMore){
            g2.setColor(JaUtils.darker(g2.getColor()));
            // Places the count line near the bottom, using the title's text height: 60-20+15-3=52
            // for the same numbers.
            yy = this.getSize().height - (int) fm.getStringBounds(val, g2).getHeight() + fm.getAscent() - 3;
            // Shows phrase 9 followed by the value of tracks.total.
            val = Translator.TranslateString(PhrasesConstants.PHRASES[9]) + ": " + this.getPlaylistTracksNumber();
            g2.drawString(val, xx, yy);
        }

        g2.dispose();
        
    }
    
    /**
     * Reads tracks.total from the JSON; missing keys or a null content keep "0", with the
     * exception printed.
     */
    private String getPlaylistTracksNumber(){
        String rez = "0";
        if (content != null){
            try{
                rez = Integer.toString(content.getJSONObject("tracks").getInt("total"));
            }catch(Exception e){
                e.printStackTrace();
                
            }
        }
        
        return rez;
    }

    /**
     * Reads owner.id from the JSON, keeping "-" when it is missing.
     */
    private String getPlaylistOwner(){
        String rez = "-";
        if (content != null){
            try{
                rez = content.getJSONObject("owner").getString("id");
            }catch(Exception e){
                e.printStackTrace();
                
            }
        }
        
        return rez;
    }

    /**
     * Scales the image so its longer side equals targetSize while keeping its aspect ratio; a null
     * image or a size of zero or less returns the input unchanged.
     */
    private BufferedImage resize(BufferedImage src, int targetSize) {

        if (targetSize <= 0){
            return src;
        }

        if (src == null){
            return src;
        }
    
        int targetWidth = targetSize;
        int targetHeight = targetSize;
    
        // Example with target 56: a 300x200 image has ratio 0.667, giving 56x38 (ceil of 37.33); a
        // 200x300 image has ratio 1.5, giving 37x56 (round of 37.33).
        float ratio = ((float) src.getHeight() / (float) src.getWidth());
    
        if (ratio <= 1) { // square or landscape-oriented image
            targetHeight = (int) Math.ceil((float) targetWidth * ratio);
    
        } else { // portrait image
            targetWidth = Math.round((float) targetHeight / ratio);
        }
    
        // ARGB keeps any transparency of the source.
        BufferedImage bi = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.drawImage(src, 0, 0, targetWidth, targetHeight, null);
        g2d.dispose();
    
        return bi;
    }

    /**
     * Fetches the cover through Tools.safelyLoadImageFromURL, passing NO_ARTIST_IMAGE, the artist
     * and "album", and fits it inside a 2*itemHeight-4 px square with its aspect ratio kept; on a
     * null result or an exception the old icon stays.
     */
    public void loadImageOptimized(String artist){
        if (imageURL == null || imageURL.isEmpty()){
            return;
        }
    
        try {
            BufferedImage bi = Tools.safelyLoadImageFromURL(imageURL, JaTheme.NO_ARTIST_IMAGE, artist, "album");
            if (bi != null) {
                bi = resize(bi, (JaTheme.itemHeight * 2) - 4);
                icon = new ImageIcon(bi);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Like loadImageOptimized, but stretches the image to a full square, so non-square covers are
     * distorted; an exception replaces the icon with NO_PHOTO_ICON scaled to the same square.
     */
    public void loadImage(String artist){
        if (imageURL == null || imageURL.isEmpty()){
            return;
        }
    
        try {
            BufferedImage bi = Tools.safelyLoadImageFromURL(imageURL, JaTheme.NO_ARTIST_IMAGE, artist, "album");
            if (bi != null) {

                ImageIcon tmp = new ImageIcon(bi);
                icon = new ImageIcon(tmp.getImage().getScaledInstance(
                (JaTheme.itemHeight * 2) - 4, (JaTheme.itemHeight * 2) - 4,
                        java.awt.Image.SCALE_SMOOTH));                
                
            }
        }catch(Exception e){
            e.printStackTrace();
            
            icon = JaTheme.NO_PHOTO_ICON;
            
            icon = new ImageIcon(icon.getImage().getScaledInstance(
            (JaTheme.itemHeight * 2) - 4, (JaTheme.itemHeight * 2) - 4,
                    java.awt.Image.SCALE_SMOOTH));
        }
    }
    
    public String getHREF(){
        return href;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle(){
        return title;
    }

    public String getID(){
        return id;
    }

    /**
     * @return the showMore
     */
    public boolean isShowMore() {
        return showMore;
    }

    /**
     * @param showMore the showMore to set
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }   
    
    /**
     * @param show 
     */
    public void setShowHomeIcon(boolean show) {
        this.showHomeIcon = show;
    }

    /**
     * @return showHomeIcon
     */
    public boolean isShowHomeIcon() {
        return showHomeIcon;
    }
    
    /**
     * Width of the home icon
     * @return pixelwidth
     */
    public int getHomeIconWidth(){
        // Example with a 24 px home icon: 4+24+6=34; zero when the icons are hidden or the theme
        // has no home icon.
        if (showHomeIcon && JaTheme.HOME_ADD_ICON != null){
            return 4 + JaTheme.HOME_ADD_ICON.getIconWidth() + 6;
        }
        return 0;
    }
    
    public int getPlaylistIconStart(){
        return getHomeIconWidth();
    }
    
    public int getPlaylistIconEnd(){
        if (showHomeIcon && JaTheme.PLAYLIST_ICON != null){
            // Ends the playlist icon span one icon width plus 10 px after its start; with 24 px
            // icons the span is 34 to 68, and it is empty when that icon is not shown.
            return getPlaylistIconStart() + JaTheme.PLAYLIST_ICON.getIconWidth() + 10;
        }
        return getPlaylistIconStart();
    }
    
    public JSONObject getContent(){
        return content;
    }
}
