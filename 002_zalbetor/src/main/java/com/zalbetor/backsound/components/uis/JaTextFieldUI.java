/*
 * Paints the background of a JaTextField in theme colors and, when the owning field asks for it, a
 * round clear button at its right end. The field is passed in so paintBackground can read its
 * clear-button setting. BasicTextUI's paintSafely calls paintBackground only for an opaque field,
 * before the text and caret are drawn.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTextField;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.plaf.basic.BasicTextFieldUI;

public class JaTextFieldUI extends BasicTextFieldUI {

    /**
     * The field this UI paints for; only its clear-button flag is read.
     */
    private final JaTextField parent;

    public JaTextFieldUI(JaTextField prnt) {
        super();
        parent = prnt;
    }

    @Override
    protected void paintSafely(Graphics g) {
        super.paintSafely(g);  
    }

    @Override
    protected void paintBackground(Graphics graf) {
        Graphics2D g2 = (Graphics2D) graf.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Shadow 
        g2.setColor(new Color(0, 0, 0, 128));
        // A translucent black outline at the full size, drawn before the visibility check.
        g2.drawRoundRect(0, 0, getComponent().getSize().width, getComponent().getSize().height,
                    JaTheme.textfieldRounding, JaTheme.textfieldRounding);

        if (getComponent().isVisible()) {
            if (!getComponent().isEnabled()) {
                g2.setColor(JaTheme.textfieldDisabledColor);
            } else {
                g2.setColor(JaTheme.textfieldBackgroundColor);
            }
            if (JaTheme.textfieldIsRounded) {
                // Fill and border use width - 1 and height - 1 so the right and bottom edges stay
                // inside the component.
                g2.fillRoundRect(0, 0, getComponent().getSize().width - 1, getComponent().getSize().height - 1,
                            JaTheme.textfieldRounding, JaTheme.textfieldRounding);
            } else {
                g2.fillRect(0, 0, getComponent().getSize().width - 1, getComponent().getSize().height - 1);
            }

            g2.setColor(JaTheme.textfieldForegroundColor);
            if (JaTheme.textfieldIsRounded) {
                g2.drawRoundRect(0, 0, getComponent().getSize().width - 1, getComponent().getSize().height - 1,
                            JaTheme.textfieldRounding, JaTheme.textfieldRounding);
            } else {
                g2.drawRect(0, 0, getComponent().getSize().width - 1, getComponent().getSize().height - 1);
            }

            if (parent.isShowClearButton()) {
                g2.setColor(Color.DARK_GRAY);
                // The clear button is a circle of diameter height - 8, inset 4 px in the rightmost
                // height-sized square. A 200x30 field gives a circle spanning x 174 to 196 with
                // center (185,15), and the white cross runs 4 px each way from that center.
                Point cntr = new Point(0 + getComponent().getSize().width - getComponent().getSize().height / 2,
                        0 + getComponent().getSize().height / 2);
                g2.fillOval(0 + getComponent().getSize().width - getComponent().getSize().height + 4, 4,
                        getComponent().getSize().height - 8,
                        getComponent().getSize().height - 8);
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(3f));
                g2.draw(new Line2D.Float(cntr.x - 4, cntr.y - 4, cntr.x + 4, cntr.y + 4));
                g2.draw(new Line2D.Float(cntr.x + 4, cntr.y - 4, cntr.x - 4, cntr.y + 4));
            }
        }
        // Disposes only the copy; the caller's Graphics keeps its own state.
        g2.dispose();
    }
}
