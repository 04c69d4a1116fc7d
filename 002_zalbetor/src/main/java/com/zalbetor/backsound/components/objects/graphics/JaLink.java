/*
 * A flat, link-style button whose label is either cut to a character limit with "..." or, while
 * scrolling is on, painted as a marquee of the full text. setText keeps the full text as the
 * tooltip and resets the offset. The timer moves the offset every 40 ms, but only while
 * needsScroll holds, and paintComponent draws from that offset in place of the normal button
 * painting.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Link-style button. The full text is kept as tooltip; a limited link shows at most
 * the given number of characters, and a scrolling link runs the full text as a marquee
 * when it is too long instead.
 */
public class JaLink extends JButton {

    /**
     * Pixels of space between the end of the text and the copy that follows it.
     */
    private static final int GAP = 40;
    private String fullText = "";
    private int limit = 0;
    private int offset = 0;
    private final Timer scroller = new Timer(40, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (needsScroll()) {
                offset++;
                repaint();
            }
        }
    });

    public JaLink(String text) {
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setFont(JaTheme.buttonFont);
        setForeground(JaTheme.labelForegroundColor);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
        setHorizontalAlignment(SwingConstants.LEFT);
        setText(text);
    }

    @Override
    public void setText(String text) {
        fullText = text == null ? "" : text;
        offset = 0;
        setToolTipText(fullText);
        // For example, limit 10 and a 14-character text shows the first 10 characters plus "...";
        // a limit of 0 never cuts.
        super.setText(limit > 0 && fullText.length() > limit ? fullText.substring(0, limit) + "..." : fullText);
    }

    public void setLimited(int maxChars) {
        limit = maxChars;
        setText(fullText);
    }

    public void setScrollEnabled(boolean st) {
        offset = 0;
        if (st) scroller.start();
        else scroller.stop();
        repaint();
    }

    private boolean needsScroll() {
        // A marquee is needed when the shown label was cut or the full text is wider than the
        // button.
        return scroller.isRunning() && isShowing() && (!fullText.equals(getText())
                || getFontMetrics(getFont()).stringWidth(fullText) > getWidth());
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!needsScroll()) {
            super.paintComponent(g);
            return;
        }
        // Drawing happens on a copy of the Graphics, so the hint, font and colour do not carry
        // over to other painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(getFont());
        g2.setColor(getForeground());
        FontMetrics fm = g2.getFontMetrics();
        int w = fm.stringWidth(fullText) + GAP;
        // The offset modulo w wraps x between 0 and -(w-1): a 200 px text gives w 240, and offset
        // 250 gives x -10.
        int x = -(offset % w);
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
        g2.drawString(fullText, x, y);
        // The second copy, drawn one w further on at x + w, fills the space behind the first, so
        // the loop has no jump.
        g2.drawString(fullText, x + w, y);
        g2.dispose();
    }
}
