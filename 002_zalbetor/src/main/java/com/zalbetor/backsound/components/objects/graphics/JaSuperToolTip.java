/*
 * Draws a translucent rounded tooltip window with an orange border, a left-pointing arrow and one
 * line of text, owned by the main form. The text and the arrow height are set through setToolTip
 * and setDirectY or showTooltip. The inner label's paint routes into toolTipPainter, which reads
 * them on each repaint. showTooltip moves the window and, when it is not yet visible, shows it and
 * starts a thread that hides it after three seconds.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JaSuperToolTip extends Window {

    private String toolTipText;
    private JLabel back;

    private int directY;

    public JaSuperToolTip() {
        super(Main.jaMainForm);
        setSize(new Dimension(320, 180));
        directY = 0;
        createContent();
    }
    
    private void createContent(){
        JaWindow.setOpacity(this, false);
        // The label fills the window and does all the drawing; it paints on a copy of the
        // Graphics, so the quality hints set here do not carry over to the caller's context.
        back = new JLabel(){

            @Override
            public void paint(Graphics g) {
                Graphics2D g2=(Graphics2D)g.create();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                toolTipPainter(g2);

                g2.dispose();
            }

        };
        back.setOpaque(false);
        add(back);
    }

    public void setDirectY(int y) {
        directY = y;
    }

    public void setToolTip(String txt) {
        this.toolTipText = txt;
    }

    private void toolTipPainter(Graphics2D g2) {

        int clipX = 0;
        int clipY = 0;
        int clipW = back.getWidth();
        int clipH = back.getHeight();

        g2.setColor(new Color(24, 28, 24, 220));
        // The body starts 12 pixels in from the left so the arrow tip at x 0 has room outside it.
        g2.fillRoundRect(clipX + 12, clipY + 1, clipW - 14, clipH - 4, 6, 6);

        g2.setStroke(new BasicStroke(3.0f));
        g2.setColor(Color.decode("#EF6D21"));
        g2.drawRoundRect(10 + clipX + 2, clipY + 1, clipW - 14, clipH - 4, 6, 6);

        // directY is the height of the arrow tip; values of 1 or less are replaced by 10, and the
        // change is kept in the field.
        if (directY <= 1) {
            directY = 10;
        }
        // upY is the top end of the arrow, 10 pixels above the tip but never above 0: with directY
        // 40 the arrow runs from (12,30) to (0,40) and on to (12,50); with directY 5 it starts at
        // (12,0).
        int upY = clipY;
        if (directY - upY > 10) {
            upY = directY - 10;
        }
        g2.drawLine(clipX + 12, upY, clipX, directY);

        g2.drawLine(clipX, directY, clipX + 12, directY + 10);

        g2.setColor(Color.decode("#E0EFE0"));
        g2.setFont(JaTheme.itemFont);
        g2.drawString(this.toolTipText, 20, 20);

    }

    private static final JaSuperToolTip toolTip = new JaSuperToolTip();

    private static JComponent raiser;

    public static void ShowToolTip(JComponent rsr, String text, final Point location, int dY) {
    }

    public void hideTooltip() {
        this.setVisible(false);
    }

    public void showTooltip(Point p, int poz) {
        this.setLocation(p);
        directY = poz;
        // A call while the window is already visible only moves and repaints it, so the window
        // still hides when the timer from the first showing ends.
        if (this.isVisible()) {
            this.repaint();
        } else {
            this.setVisible(true);
            // hide automatically after three seconds
            Thread th = new Thread() {

                public void run() {
                    Tools.Sleep(3000);
                    hideTooltip();
                }

            };
            th.start();
        }
    }

}
