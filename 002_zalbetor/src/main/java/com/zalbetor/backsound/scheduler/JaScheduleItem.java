/*
 * Defines one row of the schedule list, which is either a plain text label or an entry bound to a
 * JaScheduleObject whose title is its start–end time range. The selected flag lives on the item
 * itself: JaScheduleList toggles it on mouse release, JaScheduleModel sets or clears it in bulk,
 * and paint reads it to choose colours. Painting follows JaTheme settings for fill, gradient,
 * rounding, border and font. Items compare by schedule id.
 */
package com.zalbetor.backsound.scheduler;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class JaScheduleItem extends JComponent implements Comparable {

    /**
     * For schedule items this is computed once in the constructor, and setSchedule does not
     * regenerate it.
     */
    private String title;//label ca sa poata sa fie si un text simplu (de ex.: "Weekdays")
    private JaScheduleObject schedule;
    /**
     * Kept here rather than in the JList selection model, so it is what the renderer and the
     * model's selection queries see.
     */
    private boolean selected;
    private boolean isItemALabel;//de ex.: el poate fii pe "Weekdays" sau sa fie un banal controller pentru start-stop

    /**
     * A label item has no schedule, and paint draws its text 10 px from the left on the panel
     * background.
     */
    public JaScheduleItem(String title) {
        this.title = title;
        schedule = null;
        selected = false;
        isItemALabel = true;
    }

    public JaScheduleItem(JaScheduleObject schedule) {
        this.schedule = schedule;
        // If the schedule is null the title becomes "---" rather than a time range.
        this.title = generateLabelFromSchedule(schedule);
        selected = false;
        isItemALabel = false;
    }

    @Override
    public void paint(Graphics grf) {
        // Works on a copy so the hints and paint set below don't leak into the caller's Graphics;
        // the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) grf.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (isVisible()) {
            if (!isItemALabel) {
                g2.setColor(JaTheme.itemForegroundColor);
                GradientPaint gp;

                if (this.isSelected()) {
                    g2.setColor(JaTheme.itemSelectedColor);
                    // The selected gradient runs from the theme colour at the top edge to its
                    // darker shade at the bottom edge.
                    gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor, new Point(0, this.getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
                } else {
                    g2.setColor(JaTheme.itemForegroundColor);
                    // The gradient end point is twice the height, so only its first half is
                    // visible: for a 30 px row it ends at y=60, and the bottom edge is only about
                    // halfway to the brighter colour.
                    gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor, new Point(0, this.getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));
                }

                // setPaint replaces the solid colour set above; with gradients off, that solid
                // colour is the fill.
                if (JaTheme.itemIsGradient) {
                    g2.setPaint(gp);
                }
            } else {
                // Labels are filled with the panel background, so they show no item box.
                g2.setColor(JaTheme.panelBackgroundColor);
            }

            if (JaTheme.itemIsRounded) {
                // Width and height are reduced by 1 so the shape fits inside the component bounds.
                g2.fillRoundRect(0, 0, this.getSize().width - 1, this.getSize().height - 1,
                        JaTheme.itemRounding, JaTheme.itemRounding);
            } else {
                g2.fillRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
            }

            //draw item border 
            g2.setColor(JaTheme.itemBackgroundColor);
            if (JaTheme.itemIsRounded) {
                g2.drawRoundRect(0, 0, this.getSize().width - 1, this.getSize().height - 1,
                        JaTheme.itemRounding, JaTheme.itemRounding);
            } else {
                g2.drawRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
            }

            //write the text on item
            if (this.isSelected()) {
                g2.setColor(JaTheme.itemSelectedTextColor);
            } else {
                g2.setColor(JaTheme.itemTextColor);
            }

            // Null or empty titles skip text drawing, leaving only the box and border.
            if (this.getTitle() != null && !this.getTitle().isEmpty()) {
                g2.setFont(JaTheme.itemFont);
                FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
                String tmp = this.getTitle();
                // Centres the text vertically: for height 30, string bounds 16 and ascent 12, the
                // baseline is (30-16)/2+12 = 19.
                int yy = ((this.getSize().height) - (int) fm.getStringBounds(tmp, g2).getHeight()) / 2 + fm.getAscent();
                // Schedule entries are indented 40 px and labels 10 px.
                g2.drawString(tmp, (isItemALabel ? 10 : 40), yy);
            }
        }

        g2.dispose();
    }

    public static String generateLabelFromSchedule(JaScheduleObject s) {
        if (s != null) {
            return JaScheduleObject.generateTimeFromIntSeconds(s.getStartTimeInSeconds()) + " - "
                    + JaScheduleObject.generateTimeFromIntSeconds(s.getEndTimeInSeconds());
        } else {
            return "---";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JaScheduleObject getSchedule() {
        return schedule;
    }

    public void setSchedule(JaScheduleObject schedule) {
        this.schedule = schedule;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isIsItemALabel() {
        return isItemALabel;
    }

    public void setIsItemALabel(boolean isItemALabel) {
        this.isItemALabel = isItemALabel;
    }

    @Override
    public int compareTo(Object o) {
        if (o instanceof JaScheduleItem) {
            long oid = ((JaScheduleItem) o).getSchedule().getId();
            if (oid == this.getSchedule().getId()) {
                return 0;
            } else {
                if (oid > this.getSchedule().getId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            return 0;
        }
    }

}
