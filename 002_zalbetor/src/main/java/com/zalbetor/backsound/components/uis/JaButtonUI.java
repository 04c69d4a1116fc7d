/*
 * Paints themed buttons: paint fills the face in a colour picked from the button's state, then
 * BasicButtonUI lays out the icon and text and draws them through the overridden paintIcon and
 * paintText. When a button has text and an icon at least as wide as the button, both are centred
 * on it, with the text over the icon. The text takes the theme's text colour when the foreground
 * equals the theme's fill colour; otherwise it uses the foreground.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Themed button face (shared by all buttons, holds no per-button state).
 */
public class JaButtonUI extends BasicButtonUI {

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Only a null or UIResource font is replaced, so a font the caller set is kept.
        if (b.getFont() == null || b.getFont() instanceof UIResource) b.setFont(JaTheme.buttonFont);
        // Without rollover the model never reports isRollover, and the hover colour would never
        // show.
        b.setRolloverEnabled(true);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel m = b.getModel();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Color cl;
        // The order sets priority: disabled, then pressed, then selected, then hover; a pressed,
        // selected button gets the pressed colour.
        if (!b.isEnabled()) cl = JaTheme.buttonDisabledColor;
        else if (m.isPressed()) cl = JaTheme.buttonPressedColor;
        else if (b.isSelected()) cl = JaTheme.buttonSelectedColor;
        else if (m.isRollover()) cl = JaTheme.buttonHoverColor;
        else cl = b.getBackground() != null ? b.getBackground() : JaTheme.buttonBackgroundColor;

        if (JaTheme.buttonIsGradient) {
            // The gradient runs from a brighter shade at the top to the state colour at the
            // bottom.
            g2.setPaint(new GradientPaint(0, 0, JaUtils.brighter(cl), 0, c.getHeight(), cl));
        } else {
            g2.setColor(cl);
        }
        if (JaTheme.buttonIsRounded) {
            // Width and height are reduced by one so the rounded edge stays inside the component.
            g2.fill(new RoundRectangle2D.Double(0, 0, c.getWidth() - 1, c.getHeight() - 1,
                    JaTheme.buttonRounding, JaTheme.buttonRounding));
        } else {
            g2.fill(new Rectangle2D.Double(0, 0, c.getWidth(), c.getHeight()));
        }
        // Passing g2 gives the icon and text the antialiasing hints set above; BasicButtonUI.paint
        // calls the paintIcon and paintText overrides below.
        super.paint(g2, c);
        g2.dispose();
    }

    // an icon as wide as the button (BUTTON_EMPTY on the square buttons) is its face: both centred, the text over it
    private static boolean textOverIcon(AbstractButton b) {
        // Example: a 40-pixel icon on a 40-pixel button with the text "OK" returns true; without
        // text it returns false.
        return b.getIcon() != null && b.getText() != null && !b.getText().isEmpty() && b.getIcon().getIconWidth() >= b.getWidth();
    }

    @Override
    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
        // The centred rectangle for a 60x30 icon on a 60x30 button is at (0,0), the same place the
        // text is centred.
        super.paintIcon(g, c, !textOverIcon((AbstractButton) c) ? iconRect : new Rectangle((c.getWidth() - iconRect.width) / 2,
                (c.getHeight() - iconRect.height) / 2, iconRect.width, iconRect.height));
    }

    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
        if (textOverIcon(b)) {
            text = b.getText();
            FontMetrics fm = b.getFontMetrics(b.getFont());
            // Only x and y matter, since the ascent is added below for the baseline. Example:
            // button 60x30, text 20 wide, font height 14 gives x=20, y=8.
            textRect = new Rectangle((b.getWidth() - fm.stringWidth(text)) / 2, (b.getHeight() - fm.getHeight()) / 2, 0, 0);
        }
        // JaTheme.setButtonUI sets the foreground to buttonForegroundColor (a fill colour): then the
        // theme's text colour is used, otherwise the colour the caller chose
        Color fg = b.getForeground() == null || b.getForeground().equals(JaTheme.buttonForegroundColor)
                ? JaTheme.buttonTextColor : b.getForeground();
        // Disabled buttons draw a darker shade of the chosen text colour.
        g.setColor(b.isEnabled() ? fg : JaUtils.darker(fg));
        g.setFont(b.getFont());
        int mnemonic = b.getDisplayedMnemonicIndex();
        // The mnemonic character is underlined, and an index of -1 underlines none;
        // getTextShiftOffset adds the shift BasicButtonUI applies to pressed buttons.
        javax.swing.plaf.basic.BasicGraphicsUtils.drawStringUnderlineCharAt(b, (Graphics2D) g, text, mnemonic,
                textRect.x + getTextShiftOffset(), textRect.y + g.getFontMetrics().getAscent() + getTextShiftOffset());
    }
}
