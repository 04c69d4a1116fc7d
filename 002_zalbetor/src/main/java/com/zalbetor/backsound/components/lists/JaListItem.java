/*
 * Paints one row of a custom Swing list: a background, a fill that shows selection or
 * drag-and-drop highlighting, the title text in one of three layouts, an optional leading icon,
 * and action button icons chosen by an integer button type. Setters only store state and paint
 * reads all of it on each call; no setter asks for a repaint, so callers must repaint after
 * changing a row. The text width is first reduced by the space the buttons and icon take, and
 * JaUtils.computeShownString then shortens the text to that width. compareTo orders rows by title,
 * and JaListModel uses it both for sorting and for its duplicate check.
 */
package com.zalbetor.backsound.components.lists;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.utils.Tools;

import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class JaListItem extends JComponent implements Comparable
{

    /**
     * Text drawn in the row and the sort key for compareTo; in update mode it is split at its last
     * space into two lines.
     */
    private String title;
    private boolean selected;
    /**
     * Chooses which action icons paint draws and how much width they take from the text; 0 and any
     * value outside 1 to 9 draw no button.
     */
    private int buttonType = 0;
    private ImageIcon icon;
    /**
     * When set, the row fill gets a darker-to-brighter selected-colour gradient and a visible
     * border, and this takes priority over normal selection.
     */
    private boolean isDragAndDropHighlighted = false;
    /**
     * Switches paint to the two-line update layout, but only when the title also contains " +++".
     */
    private boolean showAsUpdate;
    /**
     * Together with a non-null icon, this stops all text from being drawn, so only the icon and
     * buttons appear.
     */
    private boolean showAsGenre;
    /**
     * Puts the title on the upper line and the song count alone on a lower line, instead of
     * appending the count to the title.
     */
    private boolean doubleRow;
    /**
     * Payload that is only stored and returned here; paint never reads it.
     */
    private Object additionalValue = null;
    /**
     * Shown in parentheses with the title; null or empty means no count is drawn.
     */
    private String songCount;
    /**
     * Only stored and returned here; paint does not read it.
     */
    private boolean free = false;
    /**
     * For button type 5, selects the checked icon instead of the queue icon.
     */
    private boolean downloaded = false;

    /**
     * Starts with an empty title and uses the theme item text colour as the foreground.
     */
    public JaListItem()
    {
        icon = null;
        title = "";
        songCount = null;
        selected = false;
        showAsUpdate = false;
        showAsGenre = false;
        doubleRow = false;
        this.setForeground(JaTheme.itemTextColor);
    }

    /**
     * Uses the text as both the title and the component name. The foreground is left unset here;
     * paint draws text in theme colours and uses the foreground only for a selected row's drag
     * border.
     */
    public JaListItem(String text)
    {
        title = text;
        free = false;
        setName(text);
        songCount = null;
        icon = null;
        showAsUpdate = false;
        selected = false;
    }

    /**
     * Only affects the normal title layout; the update layout always uses two lines.
     */
    public void setDoubleRow(boolean st)
    {
        doubleRow = st;
    }

    /**
     * Works on a copy of the Graphics, so the quality hints and colour changes don't leak into the
     * caller's context; the copy is disposed at the end. Nothing is drawn while the component is
     * invisible.
     */
    @Override
    public void paint(Graphics grf)
    {
        Graphics2D g2 = (Graphics2D) grf.create();

        //ANTIALIAS AND BICUBIC
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Width left for text after buttons and the icon. Example with itemHeight 30, width 300,
        // buttonType 3 and an icon: 300 - (60 + 5) - 30 = 205.
        int computedWidth = getSize().width;

        if (buttonType == 3 || buttonType == 6)
        {
            computedWidth -= (JaTheme.itemHeight * 2) + 5;
        }
        else if (buttonType == 1 || buttonType == 2)
        {
            // Types 1 and 2 reserve half a row height plus 14 pixels for one icon on the right.
            computedWidth -= JaTheme.itemHeight / 2 + 14;
        }
        else if (buttonType == 8 || buttonType == 9)
        {
            // Types 8 and 9 reserve one row height for the home-add icon on the left.
            computedWidth -= JaTheme.itemHeight;
        }
        else if (buttonType == 9)
        {
            computedWidth -= (JaTheme.itemHeight * 2);
        }

        if (icon != null)
        {
            computedWidth -= JaTheme.itemHeight;
        }

        if (this.isVisible())
        {
            g2.setColor(JaTheme.itemBackgroundColor);
            // Clears the whole area first, so the rounded corners of the fill below show the
            // background colour.
            g2.fillRect(0, 0, getSize().width, getSize().height);

            //Draw border and highlight (if selected or highlighted for dragging)
            GradientPaint gp;

            // These setColor calls matter only when the theme turns gradients off; otherwise the
            // GradientPaint chosen here replaces the solid colour.
            if (isDragAndDropHighlighted)
            {
                g2.setColor(JaTheme.itemSelectedColor);
                gp = new GradientPaint(new Point(0, 0), JaUtils.darker(JaTheme.itemSelectedColor), new Point(0, getHeight()), JaUtils.brighter(JaTheme.itemSelectedColor));
            }
            else if (this.isSelected())
            {
                g2.setColor(JaTheme.itemSelectedColor);
                gp = new GradientPaint(new Point(0, 0), JaTheme.itemSelectedColor, new Point(0, getHeight()), JaUtils.darker(JaTheme.itemSelectedColor));
            }
            else
            {
                g2.setColor(JaTheme.itemForegroundColor);
                // For normal rows the gradient ends at twice the height, so only the first half of
                // the blend is visible and the shading stays faint.
                gp = new GradientPaint(new Point(0, 0), JaTheme.itemForegroundColor, new Point(0, getHeight() * 2), JaUtils.brighter(JaTheme.itemForegroundColor));
            }

            if (JaTheme.itemIsGradient)
            {
                g2.setPaint(gp);
            }

            if (JaTheme.itemIsRounded)
            {
                // Subtracting one from the width and height keeps the shape inside the component
                // bounds.
                g2.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
            }
            else
            {
                g2.fillRect(0, 0, getSize().width - 1, getSize().height - 1);
            }

            // The border normally uses the background colour and blends in; only drag highlighting
            // gives it a visible colour.
            g2.setColor(JaTheme.itemBackgroundColor);
            if (isDragAndDropHighlighted)
            {
                if (this.isSelected())
                {
                    g2.setColor(this.getForeground());
                }
                else
                {
                    g2.setColor(JaTheme.itemSelectedColor);
                }
            }

            if (JaTheme.itemIsRounded)
            {
                g2.drawRoundRect(0, 0, getSize().width - 1, getSize().height - 1, JaTheme.itemRounding, JaTheme.itemRounding);
            }
            else
            {
                g2.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
            }

            //Text Color
            if (this.isSelected())
            {
                g2.setColor(JaTheme.itemSelectedTextColor);
            }
            else
            {
                g2.setColor(JaTheme.itemTextColor);
            }
            g2.setFont(JaTheme.itemFont);
            FontMetrics fm = g2.getFontMetrics(JaTheme.itemFont);
            String tmp = this.getTitle();

            // Update layout: the title before its last space goes on the upper line, and the last
            // word, in parentheses, goes on the lower line. Example: "Summer Hits +++" gives
            // "Summer Hits" above and "( +++ )" below.
            if (showAsUpdate && tmp.contains(" +++"))
            {
                String header1 = tmp.substring(0, tmp.lastIndexOf(" "));
                String header2 = "( " + tmp.substring(tmp.lastIndexOf(" ") + 1) + " )";

                // For titles holding ".MPB" in any case, the lines are rebuilt around " - ": the
                // text after it, with ".MPB" removed, goes above, and the text before it goes
                // below. Both pass through Tools.capitalizeString. Such a title must contain " -
                // ", or the substring before it throws.
                if (tmp.toUpperCase().contains(".MPB"))
                {
                    header1 = tmp.substring(tmp.indexOf(" - ") + 3);
                    header1 = header1.toUpperCase().replace(".MPB", "");
                    header1 = Tools.capitalizeString(header1);
                    header2 = tmp.substring(0, tmp.indexOf(" - "));
                    header2 = Tools.capitalizeString(header2);
                }
                else if (tmp.toUpperCase().contains(".bpl".toUpperCase()))
                {
                }

                String val = JaUtils.computeShownString(header2, fm, computedWidth);

                // Sets the baseline six pixels above where the text would sit flush with the
                // bottom edge, so this line lands at the bottom of the row.
                int yy = getSize().height - (int) fm.getStringBounds(val, g2).getHeight() + fm.getAscent() - 6;

                // The x position is after the left home-add button and the icon, after the icon
                // alone, or at a fixed inset. For type 5 without an icon, the text starts past the
                // play icon painted at the left.
                if (icon != null && (buttonType == 8 || buttonType == 9))
                {
                    g2.drawString(val, JaTheme.itemHeight + icon.getIconWidth() + 16, yy);
                }
                else if (icon == null && buttonType != 5)
                {
                    if (buttonType != 8 && buttonType != 9)
                    {
                        g2.drawString(val, JaTheme.itemHeight - 4, yy);
                    }
                    else
                    {
                        g2.drawString(val, JaTheme.itemHeight +16, yy);
                    }
                }
                else if (icon != null)
                {
                    g2.drawString(val, icon.getIconWidth() + 16, yy);

                }
                else
                {
                    g2.drawString(val, 10 + JaTheme.itemHeight + 16, yy);
                }

                // The upper line is drawn in a brighter shade of the same text colour.
                if (isSelected())
                {
                    g2.setColor(JaUtils.brighter(JaTheme.itemSelectedTextColor));
                }
                else
                {
                    g2.setColor(JaUtils.brighter(JaTheme.itemTextColor));
                }

                //Draw second line
                val = JaUtils.computeShownString(header1, fm, computedWidth);

                // When the upper text fits whole, " (count)" is appended. If that no longer fits,
                // the text is cut by six characters plus the count's length and "... (count)" is
                // added. Example: "Summer Hits" with count "12" keeps 11 - 6 - 2 = 3 characters
                // and gives "Sum... (12)". Math.max stops the cut from going below zero.
                if (songCount != null && !songCount.isEmpty())
                {
                    if (val.equals(header1))
                    {
                        val += " (" + songCount + ")";
                        String tvl = JaUtils.computeShownString(val, fm, computedWidth);
                        if (!tvl.equals(val))
                        {
                            val = header1.substring(0, Math.max(0, header1.length() - 6 - songCount.length())) + "... (" + songCount + ")";
                        }
                    }
                    else
                    {
                        // Text that was already shortened loses three more characters plus the
                        // count's length before " (count)" is appended.
                        val = val.substring(0, Math.max(0, val.length() - 3 - songCount.length())) + " (" + songCount + ")";
                    }
                }

                // Sets the baseline one text height plus two pixels from the top, placing this
                // line at the top of the row.
                yy = (int) fm.getStringBounds(val, g2).getHeight() + 2;

                if (icon != null && (buttonType == 8 || buttonType == 9))
                {
                    g2.drawString(val, JaTheme.itemHeight + icon.getIconWidth() + 16, yy);
                }
                else if (icon == null && buttonType != 5)
                {
                    if (buttonType != 8 && buttonType != 9)
                    {
                        g2.drawString(val, JaTheme.itemHeight - 4, yy);
                    }
                    else
                    {
                        g2.drawString(val, JaTheme.itemHeight + 16, yy);
                    }
                }
                else if (icon != null)
                {
                    g2.drawString(val, icon.getIconWidth() + 16, yy);
                }
                else
                {
                    g2.drawString(val, 10 + JaTheme.itemHeight + 16, yy);
                }
            }
            else if ((showAsGenre == true && icon != null) || (getTitle() == null || getTitle().isEmpty()))
            {
            }
            else
            {
                // Normal layout. It is reached when the update layout doesn't apply, the title is
                // non-empty, and the row is not a genre row with an icon; in that last case no
                // text is drawn at all.
                String val = JaUtils.computeShownString(this.getTitle(), fm, computedWidth);
                boolean titleFits = val.equals(this.getTitle());
                // The ".BPL" check and removal ignore case, but whenever it matches, the whole
                // shown text becomes upper case.
                if (val.toUpperCase().contains(".bpl".toUpperCase()))
                {
                    val = val.toUpperCase().replace(".bpl".toUpperCase(), "");
                }

                // In single-row mode the count follows a fitting title. In double-row mode a
                // fitting title gets no count here, because val2 draws it on the lower line. A
                // shortened title always has its last three characters replaced by " (count)", in
                // either mode.
                if (songCount != null && !songCount.isEmpty())
                {
                    if (titleFits)
                    {
                        if (!doubleRow)
                        {
                            val += " (" + songCount + ")";
                        }
                    }
                    else
                    {
                        val = val.substring(0, Math.max(0, val.length() - 3)) + " (" + songCount + ")";
                    }
                }
                int yy;
                if (doubleRow)
                {
                    yy = (int) fm.getStringBounds(val, g2).getHeight() + 2;
                }
                else
                {
                    // Centres a single line vertically. Example: height 40, text height 16 and
                    // ascent 12 give (40 - 16) / 2 + 12 = 24.
                    yy = (getSize().height - (int) fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
                }

                // Uses the same lower-line baseline as the update layout. It is used only in
                // double-row mode, and val2 stays empty when there is no count.
                int yy2 = getSize().height - (int) fm.getStringBounds(val, g2).getHeight() + fm.getAscent() - 6;
                String val2 = "";

                if (songCount != null && !songCount.isEmpty())
                {
                    val2 = "(" + songCount + ")";
                }

                if (icon != null && (buttonType == 8 || buttonType == 9))
                {
                    g2.drawString(val, JaTheme.itemHeight + icon.getIconWidth() + 16, yy);
                    if (doubleRow)
                    {
                        g2.drawString(val2, JaTheme.itemHeight + icon.getIconWidth() + 16, yy2);
                    }
                }
                else if (icon == null && buttonType != 5)
                {
                    if (buttonType != 8 && buttonType != 9)
                    {
                        g2.drawString(val, 10, yy);
                        if (doubleRow)
                        {
                            g2.drawString(val2, 10, yy2);
                        }
                    }
                    else
                    {
                        g2.drawString(val, JaTheme.itemHeight + 16, yy);
                        if (doubleRow)
                        {
                            g2.drawString(val2, JaTheme.itemHeight + 16, yy2);
                        }
                    }
                }
                else if (icon != null)
                {
                    // This layout leaves 20 pixels after the icon, four more than the update
                    // layout.
                    g2.drawString(val, icon.getIconWidth() + 20, yy);
                    if (doubleRow)
                    {
                        g2.drawString(val2, icon.getIconWidth() + 20, yy2);
                    }
                }
                else
                {
                    g2.drawString(val, 10 + JaTheme.itemHeight + 16, yy);
                    if (doubleRow)
                    {
                        g2.drawString(val2, 10 + JaTheme.itemHeight + 16, yy2);
                    }
                }
            }

            //Draw icon if needed
            if (icon != null)
            {
                // Types 8 and 9 paint their home-add button at x 5, so the icon moves one row
                // height to its right.
                int xx = buttonType != 8 && buttonType != 9 ? 5 : JaTheme.itemHeight + 5;

                int yy = 0;
                // Icons shorter than the row are centred vertically; taller ones are drawn from
                // the top.
                if (icon.getIconHeight() < this.getHeight())
                {
                    yy = (this.getHeight() - icon.getIconHeight()) / 2;
                }
                icon.paintIcon(this, g2, xx, yy);
            }

            //Draw button if needed
            switch (buttonType)
            {
                // Each theme icon is checked for null and skipped if absent. Right-hand icons sit
                // one row height from the right edge, or are right-aligned five pixels from it.
                case 0:
                    break;
                case 1:
                {
                    if (JaTheme.ADD_ICON != null)
                    {
                        JaTheme.ADD_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight, 5);
                    }
                    break;
                }
                case 2:
                {
                    if (JaTheme.REMOVE_ICON != null)
                    {
                        JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.REMOVE_ICON.getIconWidth() - 5, (this.getHeight() - JaTheme.REMOVE_ICON.getIconHeight()) / 2);
                    }
                    break;
                }
                // Type 3 puts the add icon one row height to the left of the remove icon; type 6
                // does the same with the download icon.
                case 3:
                {
                    if (JaTheme.REMOVE_ICON != null)
                    {
                        JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.REMOVE_ICON.getIconWidth() - 5, (this.getHeight() - JaTheme.REMOVE_ICON.getIconHeight()) / 2);
                    }
                    if (JaTheme.ADD_ICON != null)
                    {
                        JaTheme.ADD_ICON.paintIcon(this, g2, getWidth() - (JaTheme.itemHeight * 2), 5);
                    }
                    break;
                }
                case 4:
                {
                    if (JaTheme.DOWNLOAD_ICON != null)
                    {
                        JaTheme.DOWNLOAD_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, 7);
                    }
                    break;
                }
                // Type 5 shows the queue or checked icon on the right, depending on the downloaded
                // flag. It also draws a play icon fixed at (10, 10) on the left, which is why text
                // without an icon starts further right for this type.
                case 5:
                {
                    if (!downloaded)
                    {
                        if (JaTheme.QUEUE_ICON != null)
                        {
                            JaTheme.QUEUE_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, ((getHeight() - JaTheme.itemHeight) / 2) + 5);
                        }
                    }
                    else
                    {
                        if (JaTheme.CHECKED_ICON != null)
                        {
                            JaTheme.CHECKED_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, ((getHeight() - JaTheme.itemHeight) / 2) + 5);
                        }
                    }

                    if (JaTheme.PLAY_ICON != null)
                    {
                        JaTheme.PLAY_ICON.paintIcon(this, g2, 10, 10);
                    }
                    break;
                }
                case 6:
                {
                    if (JaTheme.REMOVE_ICON != null)
                    {
                        JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.REMOVE_ICON.getIconWidth() - 5, (this.getHeight() - JaTheme.REMOVE_ICON.getIconHeight()) / 2);
                    }
                    if (JaTheme.DOWNLOAD_ICON != null)
                    {
                        JaTheme.DOWNLOAD_ICON.paintIcon(this, g2, getWidth() - (JaTheme.itemHeight * 2), 5);
                    }
                    break;
                }
                case 7:
                {
                    if (JaTheme.PLAY_ICON != null)
                    {
                        JaTheme.PLAY_ICON.paintIcon(this, g2, getWidth() - JaTheme.itemHeight + 5, (this.getHeight() - JaTheme.PLAY_ICON.getIconHeight()) / 2);
                    }
                    break;
                }
                // Types 8 and 9 put the home-add icon at the left edge, vertically centred; type 9
                // also adds a remove icon on the right.
                case 8:
                {
                    if (JaTheme.HOME_ADD_ICON != null)
                    {
                        JaTheme.HOME_ADD_ICON.paintIcon(this, g2, 5, (this.getHeight() - JaTheme.HOME_ADD_ICON.getIconHeight()) / 2);
                    }
                    break;
                }
                case 9:
                {
                    if (JaTheme.HOME_ADD_ICON != null)
                    {
                        JaTheme.HOME_ADD_ICON.paintIcon(this, g2, 5, (this.getHeight() - JaTheme.HOME_ADD_ICON.getIconHeight()) / 2);
                    }
                    if (JaTheme.REMOVE_ICON != null)
                    {
                        JaTheme.REMOVE_ICON.paintIcon(this, g2, getWidth() - JaTheme.REMOVE_ICON.getIconWidth() - 5, (this.getHeight() - JaTheme.REMOVE_ICON.getIconHeight()) / 2);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        g2.dispose();
    }

    /**
     * Only stores the flag; JaListModel.setDropHighLight sets it on one row and clears it on the
     * rest.
     */
    public void setDragAndDropHighlighted(boolean st)
    {
        isDragAndDropHighlighted = st;
    }

    public boolean isDragAndDropHighlighted()
    {
        return isDragAndDropHighlighted;
    }

    /**
     * Orders rows by title using String.compareTo, which is case-sensitive and compares by UTF-16
     * code unit. Any argument that is not a JaListItem compares equal (0). JaListModel.hasItem
     * treats 0 as the same item, so two rows with equal titles count as duplicates.
     */
    @Override
    public int compareTo(final Object o)
    {
        if (o instanceof JaListItem)
        {
            return this.getTitle().compareTo(((JaListItem) o).getTitle());
        }
        return 0;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @return the selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected)
    {
        // Stores the flag only; paint reads it on the next repaint, and JaListModel collects
        // selected rows from these flags.
        this.selected = selected;
    }

    /**
     * @return the buttonType
     */
    public int getButtonType()
    {
        return buttonType;
    }

    /**
     * @param buttonType the buttonType to set
     */
    public void setButtonType(int buttonType)
    {
        // JaListModel overwrites this with its own type when a row is added through add(jli) or
        // addTo, or when setButtonsType is called.
        this.buttonType = buttonType;
    }

    /**
     * @return the icon
     */
    public ImageIcon getIcon()
    {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(ImageIcon icon)
    {
        // The icon's width shifts the text. For every button type except 8 and 9, the icon is
        // drawn at x 5.
        this.icon = icon;
    }

    /**
     * @return the additionalValue
     */
    public Object getAdditionalValue()
    {
        return additionalValue;
    }

    /**
     * @param additionalValue the additionalValue to set
     */
    public void setAdditionalValue(Object additionalValue)
    {
        this.additionalValue = additionalValue;
    }

    /**
     * @return the showAsUpdate
     */
    public boolean isShowAsUpdate()
    {
        return showAsUpdate;
    }

    /**
     * @param showAsUpdate the showAsUpdate to set
     */
    public void setShowAsUpdate(boolean showAsUpdate)
    {
        this.showAsUpdate = showAsUpdate;
    }

    /**
     * @return the showAsGenre
     */
    public boolean isShowAsGenre()
    {
        return showAsGenre;
    }

    /**
     * @param showAsGenre the showAsGenre to set
     */
    public void setShowAsGenre(boolean showAsGenre)
    {
        this.showAsGenre = showAsGenre;
    }

    /**
     * @return the songCount
     */
    public String getSongCount()
    {
        return songCount;
    }

    /**
     * @param songCount the songCount to set
     */
    public void setSongCount(String songCount)
    {
        this.songCount = songCount;
    }

    /**
     * @return the free
     */
    public boolean isFree()
    {
        return free;
    }

    /**
     * @param free the free to set
     */
    public void setFree(boolean free)
    {
        this.free = free;
    }

    /**
     * @return the downloaded
     */
    public boolean isDownloaded()
    {
        return downloaded;
    }

    /**
     * @param downloaded the downloaded to set
     */
    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }
}
