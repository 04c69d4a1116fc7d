/*
 * Two-state toggle button whose face shows one of two labels, with a knob square at the left for
 * the first state and at the right for the second. Clicking fires the action listener added in the
 * constructor, which flips currentOption, swaps the label and then calls optionTriggered, a hook
 * that subclasses override to react. paint draws everything itself from JaTheme settings: the
 * background by state, the label on the side away from the knob, then the knob and the icon inside
 * it.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class JaSwitchButton extends JButton{

    /**
     * Holds exactly two labels; index 0 is the one shown first.
     */
    private final String[] options=new String[2];

    private int currentOption;

    public JaSwitchButton(String[] values){
        if (JaTheme.SWITCH_ICON!=null) setIcon(JaTheme.SWITCH_ICON);
        currentOption=0;
        // Only the first two values are copied; null or fewer than two values fall back to OFF and
        // ON.
        if (values!=null && values.length>=2)
        {
            options[0]=values[0];
            options[1]=values[1];
        }
        else
        {
            options[0]="OFF";
            options[1]="ON";
        }
        setText(options[currentOption]);
        addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (currentOption==0)
                    currentOption = 1;
                else currentOption=0;
                setText(options[currentOption]);
                // Runs after the text is updated, so an override that calls getText sees the new
                // label.
                optionTriggered(currentOption);
            }
        });
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
    }

    protected void optionTriggered(int index){}

    public void paint(Graphics g)
    {
        if (isVisible()==false || g==null) return;

        Graphics2D g2=(Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        GradientPaint gp;
        Color cl;

        //presents the button
        if (isEnabled()==false)
        {
            gp = new GradientPaint(new Point(0, 0), JaTheme.buttonDisabledColor, new Point((0 + getSize().width), (0 + getSize().height)), JaUtils.brighter(JaTheme.buttonDisabledColor));
            cl = JaTheme.buttonDisabledColor;
        }
        else
        {
            // State 0 uses a vertical gradient from a brighter base color down to the base, and
            // state 1 one from the selected color down to a darker shade; a pressed button
            // overrides both with a diagonal pressed gradient.
            if (currentOption==0)
            {
                gp = new GradientPaint(new Point(0, 0), JaUtils.brighter(JaTheme.buttonBackgroundColor), new Point(0, (0 + getSize().height)), JaTheme.buttonBackgroundColor);
                cl = JaTheme.buttonBackgroundColor;
            }else
            {
                gp = new GradientPaint(new Point(0, 0), JaTheme.buttonSelectedColor, new Point(0, (0 + getSize().height)), JaUtils.darker(JaTheme.buttonSelectedColor));
                cl = JaTheme.buttonSelectedColor;
            }
            if (getModel().isPressed())
            {
                gp = new GradientPaint(new Point(0, 0), JaTheme.buttonPressedColor, new Point((0 + getSize().width), (0 + getSize().height)), JaUtils.brighter(JaTheme.buttonPressedColor));
                cl = JaTheme.buttonPressedColor;
            }else
            if (getModel().isRollover())
            {
            }
        }

        if (JaTheme.buttonIsGradient)
        {
            g2.setPaint(gp);
        }
        else g2.setColor(cl);

        if (JaTheme.buttonIsRounded)
        {
            g2.fill(new RoundRectangle2D.Double(0.0, 0.0, getSize().width-1, getSize().height-1, JaTheme.buttonRounding, JaTheme.buttonRounding));
        }
        else
            g2.fill(new Rectangle2D.Double(0.0, 0.0, getSize().width-1, getSize().height-1));

        gp = new GradientPaint(new Point(0, 0), JaTheme.buttonForegroundColor, new Point((0 + getSize().width), (0 + getSize().height)), JaUtils.darker(JaTheme.buttonForegroundColor));
        cl = JaTheme.buttonForegroundColor;

        if (JaTheme.buttonIsGradient)
        {
            g2.setPaint(gp);
        }
        else g2.setColor(cl);

        // The label is drawn in a plain color: buttonTextColor when enabled, or a darker shade of
        // it when disabled.
        if (isEnabled())
                    g2.setColor(JaTheme.buttonTextColor);
                else g2.setColor(JaUtils .darker(JaTheme.buttonTextColor));

        g2.setFont(JaTheme.buttonFont);
        if (getText()!=null && !getText().isEmpty())
        {
            FontMetrics fm=g2.getFontMetrics(JaTheme.buttonFont);
            String val=JaUtils.computeShownString(getText(), fm, getSize().width);
            // Centers the text vertically: the baseline is half the free height plus the ascent,
            // so a 30-pixel button with a 16-pixel text height and a 12-pixel ascent gives 7 + 12
            // = 19.
            int yy=0 + (getSize().height - (int)fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
            // The label goes on the side opposite the knob: at x 4 on the left for state 1, or
            // right-aligned 4 pixels from the edge for state 0.
            if (currentOption==1)
            g2.drawString(val, 4, yy);
            else
                g2.drawString(val, getSize().width - fm.stringWidth(val)-4, yy);
        }

        //draw switch
        gp = new GradientPaint(new Point(0, 0), Color.LIGHT_GRAY, new Point(0, (0 + getSize().height)), JaUtils.brighter(Color.LIGHT_GRAY));
        g2.setPaint(gp);

        // The knob is a square one pixel smaller than the height and is drawn only with rounded
        // buttons; it sits at x 0 for state 0 and at width minus height for state 1.
        if (JaTheme.buttonIsRounded)
        {
            if (currentOption==0)
                g2.fillRoundRect(0, 0, getHeight()-1, getHeight()-1, JaTheme.buttonRounding, JaTheme.buttonRounding);
            else g2.fillRoundRect(getWidth()-getHeight()-0, 0, getHeight()-1, getHeight()-1, JaTheme.buttonRounding, JaTheme.buttonRounding);
        }

        if (getIcon()!=null)
        {
            // xx centers the icon inside the knob square: for an 80 by 30 button and a 20 by 20
            // icon it is (30 - 20) / 2 = 5, putting the icon at x 5 or at 80 - 5 - 20 = 55.
            int xx=(Math.min(getWidth(), getHeight()) - Math.min(getIcon().getIconWidth(), getIcon().getIconHeight()))/2;
            // The icon is painted into an ARGB image on each paint so it can be placed at either
            // knob position with drawImage.
            BufferedImage bi=new BufferedImage(getIcon().getIconWidth(), getIcon().getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics bg=bi.createGraphics();
            getIcon().paintIcon(null, bg, 0, 0);

            if (currentOption==0)
                g2.drawImage(bi, xx, xx, null);
            else g2.drawImage(bi, getWidth() - xx - getIcon().getIconWidth(), xx, null);
        }

        g2.dispose();
    }

    public int getSelectedIndex(){
        return this.currentOption;
    }

}
