/*
 * Text field painted by hand with no caret or selection: it builds its text from released keys and
 * draws it left-aligned, with an optional round clear button at the right end. A mouse release
 * either clears the text, when it lands on the clear button, or opens a JaInternalKeyboard whose
 * raiser is this box, and then requests focus. raiseChange is an empty hook that receives the
 * SHOW_KEYBOARD or PRESSED_CLEAR code so subclasses can react.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

public class JaTextBox extends JComponent{

    private String text;

    private boolean showClearButton;

    /**
     * Codes passed to raiseChange to tell subclasses what happened.
     */
    public static final int SHOW_KEYBOARD=1;
    public static final int PRESSED_KEYBOARD=2;
    public static final int PRESSED_KEYS=3;
    public static final int PRESSED_CLEAR=4;
    
    /**
     * Title handed to each internal keyboard this box opens.
     */
    private final String okButtonTitle;

    public JaTextBox(String ttl)
    {
        okButtonTitle=ttl;
        setupComponent();
    }

    private void setupComponent()
    {
        setFocusable(true);
        setCursor(JaTheme.MOUSE_CURSOR_TEXT);

        addMouseListener(new MouseAdapter() {

        @Override
        public void mouseReleased(MouseEvent e) {
            forceFocus(e);
        }

        });

        addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                boolean torefresh=false;
                   // Key code 8 deletes the last character, so "ab" becomes "a"; on empty text
                   // nothing changes and no repaint happens.
                   if (e.getKeyCode()==8)
                   {
                       if (text!=null && !text.isEmpty() && text.length()>0)
                       {
                            text = text.substring(0, text.length()-1);
                            torefresh=true;
                       }
                   }
                   else
                       if ((e.getKeyCode()>=44 && e.getKeyCode()<=93) || (e.getKeyCode()==' '))
                       {
                           text=text+String.valueOf(e.getKeyChar());
                           torefresh=true;
                       }
                       else
                       torefresh=false;

                if (torefresh) refreshComponent();

            }
        });
        // Setup ends with empty text, so the listener's first append starts from an empty string,
        // and with the clear button shown.
        this.showClearButton=true;
        this.text="";
    }

    public void raiseChange(int val){}

    public void refreshComponent(){
        repaint();
    }

    private void forceFocus(MouseEvent evt)
    {
        // The keyboard is shared through the static JaTheme.internalKeyboard, so any open one is
        // disposed before this box clears or opens a new one.
        if (JaTheme.internalKeyboard!=null)
            JaTheme.internalKeyboard.dispose();

        // The clear button owns the rightmost square, as wide as the box is high: in a 200 by 30
        // box, releases at x above 170 clear the text.
        if (isShowClearButton() && (evt.getX()>getWidth() - getHeight()))
        {
            setText("");
            raiseChange(PRESSED_CLEAR);
            // After clearing, a synthetic Enter release is sent to this box's key listeners; the
            // listener above ignores it, so only other listeners added to this box can act on it.
            dispatchEvent(new java.awt.event.KeyEvent(this,
                                                      java.awt.event.KeyEvent.KEY_RELEASED,
                                                      System.currentTimeMillis(),
                                                      0,
                                                      java.awt.event.KeyEvent.VK_ENTER));
        }
        else
        {
            JaTheme.internalKeyboard=new JaInternalKeyboard(null, okButtonTitle);
            JaTheme.internalKeyboard.setRaiser(JaTextBox.this);
            JaTheme.internalKeyboard.setVisible(true);
            raiseChange(SHOW_KEYBOARD);
        }
        requestFocus();
        requestFocusInWindow();

    }

    public void paint(Graphics g)
    {
        Graphics2D g2=(Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (isVisible()){

       //draw background
       if (isEnabled()==false)
       {
           g2.setColor(JaTheme.textfieldDisabledColor);
       }
       else
       {
           g2.setColor(JaTheme.textfieldBackgroundColor);
       }
       if (JaTheme.textfieldIsRounded)
       {
            g2.fillRoundRect(0,0, getSize().width-1, getSize().height-1, JaTheme.textfieldRounding, JaTheme.textfieldRounding);
       }
       else
            g2.fillRect(0, 0, getSize().width-1, getSize().height-1);

       //draw border
       g2.setColor(JaTheme.textfieldForegroundColor);
       if (hasFocus()) g2.setColor(JaTheme.textfieldSelectedColor);
       if (JaTheme.textfieldIsRounded)
       {
           g2.drawRoundRect(0, 0, getSize().width-1, getSize().height-1, JaTheme.textfieldRounding, JaTheme.textfieldRounding);
       }
       else
            g2.drawRect(0, 0, getSize().width-1, getSize().height-1);

       if (showClearButton){

           g2.setColor(Color.DARK_GRAY);
           // The button is centered in the right square: for a 200 by 30 box the circle spans x
           // 174 to 196 with its center at (185, 15), and each cross line runs 4 pixels each way
           // from that center.
           Point cntr=new Point(0+getSize().width-getSize().height/2, 0+getSize().height/2);


           g2.fillOval(0+getSize().width-getSize().height+4,4, getSize().height-8, getSize().height-8);

           g2.setColor(Color.WHITE);
           g2.setStroke(new BasicStroke(3.0f));

           g2.draw(new Line2D.Float(cntr.x-4, cntr.y-4, cntr.x+4, cntr.y+4));
           g2.draw(new Line2D.Float(cntr.x+4, cntr.y-4, cntr.x-4, cntr.y+4));

           }

       if (text!=null && !text.isEmpty()){


       //draw text
       g2.setFont(JaTheme.textfieldFont);
       g2.setColor(JaTheme.textfieldTextColor);
       FontMetrics fm=g2.getFontMetrics();
       // The text gets the width minus 10 pixels of margin, minus the height when the clear button
       // is shown, so a 200 by 30 box leaves 160 pixels for JaUtils.computeShownString.
       int size=getSize().width-10;
       if (isShowClearButton()) size-=getHeight();
       String val=JaUtils.computeShownString(text, fm, size);
       int yy=(getSize().height - (int)fm.getStringBounds(val, g2).getHeight()) / 2 + fm.getAscent();
       g2.drawString(val, 5, yy);

       }                                            
        }
        g2.dispose();
     }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
        this.repaint();
    }

    /**
     * @return the showClearButton
     */
    public boolean isShowClearButton() {
        return showClearButton;
    }

    /**
     * @param showClearButton the showClearButton to set
     */
    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

}
