/*
 * Paints each combo box cell on a new anonymous panel built on every call. The panel reads value
 * and isSelected from the call that created it. It fills a themed background, plain or rounded,
 * and then draws the value's text in the theme font.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class JaComboBoxRenderer implements ListCellRenderer{
    public JaComboBoxRenderer(){
    }
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A new panel is built for every call, so no painting state is shared between cells.
            JPanel pann = new JPanel(){
                @Override
                public void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The value must be a String, or this cast throws ClassCastException when the
                    // panel paints.
                    String text = (String) value;
                    Point origin = new Point(0,0);
                    if(isVisible() && g!=null){
                        if(isSelected){
                            g.setColor(JaTheme.itemSelectedColor);
                        }else{
                            g.setColor(JaTheme.itemBackgroundColor);
                        }
                        if(JaTheme.itemIsRounded){
                            // Using width and height minus one keeps the filled shape inside the
                            // panel's bounds.
                            g.fillRoundRect(origin.x, origin.y, getSize().width-1, getSize().height-1,JaTheme.labelRounding,JaTheme.labelRounding);
                        }else{
                            g.fillRect(origin.x, origin.y, getSize().width-1, getSize().height-1);
                        }
                        if(isSelected){
                            g.setColor(JaTheme.itemSelectedTextColor);
                        }else{
                            g.setColor(JaTheme.itemTextColor);
                        }
                        g.setFont(JaTheme.itemFont);
                        // A null or empty value draws only the background.
                        if(text!=null && !text.isEmpty()){
                            FontMetrics fm = g.getFontMetrics(JaTheme.itemFont);
                            // The text is passed through JaUtils.computeShownString together with
                            // the panel width before it is drawn.
                            String val = JaUtils.computeShownString(text, fm, getSize().width);
                            // Centres the text vertically: for a 30 px high panel and 16 px string
                            // bounds, the top offset is (30-16)/2 = 7, and the ascent is added to
                            // get the baseline.
                            int yy = origin.y+(getSize().height-(int) fm.getStringBounds(val, g).getHeight())/2+fm.getAscent();
                            // The text starts 10 px in from the left edge.
                            g.drawString(val, origin.x+10, yy);
                        }
                    }
                }

                @Override
                public Dimension getPreferredSize() {
                    // The width is the list width minus 10 but never below 10: a 200 px list gives
                    // 190, and an 8 px list gives 10.
                    if(list.getWidth()>=10){
                        return new Dimension(list.getWidth()-10, JaTheme.itemHeight);
                    }else{
                        return new Dimension(10, JaTheme.itemHeight);
                    }
                }
                
            };
            pann.setBorder(null);
            pann.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return pann;
    }
}
