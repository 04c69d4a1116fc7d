/*
 * A Swing button that cycles through a fixed list of labels. Each rotateValues call advances an
 * index, wraps to zero after the last entry and shows that entry as the button text. paint draws
 * one small bar per label near the right edge, filling the bar of the current index and outlining
 * the others, so the position in the list is visible alongside the text.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class JaSelectingButton extends JButton {
    private String[] values;
    private int index;
    private static final int PADD = 5;

    public JaSelectingButton(String[] vals) {
        values = vals;
        // The first label is shown at once, so a fresh button always reports index 0.
        index = 0;
        if (values != null) {
            this.setText(values[index]);
        }
        JaTheme.setButtonUI(this);
        this.setHorizontalTextPosition(JButton.LEFT);
    }

    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(JaTheme.buttonTextColor);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                int yy = 4;
                // Bars are 10 pixels apart and the last starts 10 pixels from the right edge; with
                // width 100 and three labels they start at x 70, 80 and 90, each 5 wide and inset
                // 4 pixels top and bottom.
                int xx = this.getWidth() - (PADD * (values.length - i) * 2);
                if (i == index) {
                    g2.fillRoundRect(xx, yy, PADD, this.getHeight() - 8, 4, 4);
                } else {
                    g2.drawRoundRect(xx, yy, PADD, this.getHeight() - 8, 4, 4);                
                }
            }
        }
        g2.dispose();
    }

    public void rotateValues() {
        if (values != null) {
            index++;
            if (index >= values.length) {
                index = 0;
            }
            this.setText(values[index]);
        } else {
            // With no labels the index becomes -1, which getSelectedIndex then returns.
            index = -1;
        }
    }

    public int getSelectedIndex() {
        return index;
    }


}
