/*
 * A transparent panel that paints the theme's loader icon centred in its visible area, with a
 * translated caption below it. Centring on getVisibleRect rather than on the full bounds keeps
 * both in view when the panel is larger than the viewport showing it.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * The "loading" view put in scroll panes while their content loads: the animated loader and a caption.
 */
public class JaLoaderPanel extends JPanel {

    public JaLoaderPanel() {
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        java.awt.Rectangle r = getVisibleRect();
        int iconH = 0;
        if (JaTheme.LOADER_ICON != null) {
            iconH = JaTheme.LOADER_ICON.getIconHeight();
            JaTheme.LOADER_ICON.paintIcon(this, g2, r.x + (r.width - JaTheme.LOADER_ICON.getIconWidth()) / 2,
                    r.y + (r.height - iconH) / 2);
        }
        String text = Translator.TranslateString(PhrasesConstants.PHRASES[182]);
        g2.setFont(JaTheme.labelFont);
        g2.setColor(JaTheme.labelForegroundColor);
        FontMetrics fm = g2.getFontMetrics();
        // The baseline sits one font height below the icon's lower edge. With no icon, iconH is 0
        // and the text falls one line below the centre.
        g2.drawString(text, r.x + (r.width - fm.stringWidth(text)) / 2, r.y + (r.height + iconH) / 2 + fm.getHeight());
        g2.dispose();
    }
}
