/*
 * Draws one notification as a rounded, gradient-filled label whose message is word-wrapped to the
 * current width, and converts it to and from the message|code line used for saving. Painting also
 * records the height the wrapped text needs, which the list renderer reads to size the cell, so a
 * cell's height follows the item's last paint. Only NONE and UPDATES have a type code, so FLASHING
 * items exist only in memory.
 */
package com.zalbetor.backsound.components.notifications;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.utils.Tools;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Common Notification Item
 *
 */
public class NotificationItem extends JLabel {
    
    
    /**
     * Margin in pixels on every side of the text, also used in the height formula.
     */
    public static final int PADDING = 10;
    
    public enum TRIGGER_TYPE{
        NONE,
        UPDATES,
        FLASHING
    }
    
    private String message;
    private TRIGGER_TYPE trigger;
    
    /**
     * Starts at the theme row height and is replaced on every visible paint by two paddings plus
     * one line height per wrapped line; three lines of 15 px give 20 + 45 = 65.
     */
    private int computed_height = JaTheme.itemHeight;
    
    public NotificationItem(String msg, TRIGGER_TYPE t){
        super(msg);
        message = msg;
        trigger = t;
    }
    
    @Override
    public void paint(Graphics grf) {
        // Works on a copy so the rendering hints and paint do not leak into the caller's Graphics;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) grf.create();

        if (isVisible()) {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The gradient runs from the theme colour at the top to a brighter one at twice the
            // item height, so the visible part only reaches halfway.
            GradientPaint gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor, new Point(0, getHeight() * 2),
                    JaUtils.brighter(JaTheme.itemForegroundColor));

            g2.setColor(JaTheme.itemForegroundColor);
            g2.setPaint(gp);

            g2.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, 6, 6);

            g2.setColor(JaTheme.itemTextColor);
            g2.setFont(JaTheme.itemFont);

            FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
            int lineHeight = fm.getHeight();

            int xx = PADDING;
            
            // Baseline of the first line of text.
            int yy = PADDING + lineHeight / 2;
            
            ArrayList<String> lines = computeTextLines(message, fm, getWidth() - PADDING * 2);

            computed_height = PADDING * 2 + lines.size()  * lineHeight;

            for (int i = 0; i < lines.size(); i++) {
                g2.drawString(lines.get(i), xx, yy);
                yy += lineHeight;
            }

        }

        g2.dispose();
    }
    
    public int getComputedHeight(){
        return computed_height;
    }
    
    /**
     * Wraps by whole words when txt is wider than width, and by characters when txt has no space.
     * A word is appended while the line plus the word plus a space stays strictly narrower than
     * width, so word-wrapped lines end with a space. With width 100 and "aa bb cc", each word plus
     * a space 40 px: "aa bb " reaches 80, adding "cc " would give 120, so the result is "aa bb "
     * and "cc ". A first word already too wide puts an empty line ahead of it.
     */
    public static ArrayList<String> computeTextLines(String txt, FontMetrics fm, int width) {
        ArrayList<String> rez = new ArrayList<String>();
        String remained = txt;

        if (fm.stringWidth(remained) > (width)) {
            String[] words = remained.split(" ");

            if (words.length > 1) {
                String line = "";
                for (String word : words) {
                    if (fm.stringWidth(line + word + " ") < (width)) {
                        line += word + " ";
                    } else {
                        rez.add(new String(line.getBytes()));
                        line = word + " ";
                    }
                }
                if (line.length() > 0) {
                    rez.add(line);
                }
            } else {
                // word is too long so split in chars
                String line = "";
                for (int i = 0; i < remained.length(); i++) {
                    if (fm.stringWidth(line + remained.charAt(i)) < (width)) {
                        line += remained.charAt(i);
                    } else {
                        rez.add(new String(line.getBytes()));
                        line = "" + remained.charAt(i);
                    }
                }
                if (line.length() > 0) {
                    rez.add(line);
                }
            }
        } else {
            // Text that fits is returned unchanged as a single line, with no trailing space.
            rez.add(txt);
        }

        return rez;
    }
    
    public TRIGGER_TYPE getTriggerType(){
        return trigger;
    }
    
    /**
     * Used to save the notification message to disk
     */
    @Override
    public String toString(){
        String rez = message + "|";
        if (trigger == TRIGGER_TYPE.NONE){
            rez += "0";
        }else if (trigger == TRIGGER_TYPE.UPDATES){
            rez += "1";
        }
        return rez;
    }
    
    /**
     * Accepts only a line with a bar whose second field is exactly 0 or 1; null, empty text, a
     * missing bar or a FLASHING line all return null.
     */
    public static NotificationItem createFromString(String s){
        if (s != null && !s.isEmpty() && s.contains("|")){
            ArrayList<String> ss = Tools.parseString(s, "|");
            if (ss != null && ss.size() > 1){
                String message = ss.get(0);
                String tpp = ss.get(1);
                if (tpp != null && !tpp.isEmpty()){
                    if (tpp.equals("0")){
                        return new NotificationItem(message, TRIGGER_TYPE.NONE);
                    }else if (tpp.equals("1")){
                        return new NotificationItem(message, TRIGGER_TYPE.UPDATES);
                    }
                }
            }
        }
        return null;
    }

}
