/*
 * A text field styled by JaTextFieldUI, with a right-hand area reserved for a clear button. A
 * mouse release either clears the text or opens a fresh on-screen keyboard, stores it in
 * JaTheme.internalKeyboard, binds it to this field and reports the outcome through raiseChange.
 * Entering the field pops the custom tooltip when tooltip text is set.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.uis.JaTextFieldUI;

import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public class JaTextField extends JTextField {
    
    private boolean showClearButton;
    public static final int CANCEL_KEYBOARD = -1;
    public static final int SHOW_KEYBOARD = 1;
    public static final int PRESSED_KEYBOARD = 2;
    public static final int PRESSED_KEYS = 3;
    public static final int PRESSED_CLEAR = 4;
    
    private final String okButtonTitle;
    
    public JaTextField(String ttl) {
        super();
        this.okButtonTitle = ttl;
        setupComponent();
    }
    
    private void setupComponent() {
        showClearButton = true;
        this.setEnabled(true);
        this.setEditable(true);
        this.setUI(new JaTextFieldUI(this));
        this.setFont(JaTheme.textfieldFont);
        this.setForeground(JaTheme.textfieldTextColor);
        this.setSelectedTextColor(JaTheme.textfieldSelectedColor);
        this.setSelectionColor(JaTheme.textfieldForegroundColor);
        this.setBorder(null);

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                jTextFieldMouseReleased(evt);
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                tryPopTooltip(me);
            }
        });
    }
    
    private void jTextFieldMouseReleased(MouseEvent evt) {
        // Any existing shared keyboard is disposed first, even when the field is disabled, so each
        // click replaces the keyboard rather than reusing it.
        if (JaTheme.internalKeyboard != null) {
            JaTheme.internalKeyboard.dispose();
        }
        if (!isEnabled()) return;
        // Clicks in the rightmost square as wide as the field is tall clear it; with width 180 and
        // height 28 that means x > 152.
        if (evt.getX() > (this.getWidth() - this.getHeight()) && this.isShowClearButton()) {
            this.setText("");
            this.raiseChange(JaTextField.PRESSED_CLEAR);
            // Synthetic Enter key release, so key listeners treat the clear like a confirmed
            // entry.
            this.dispatchEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER));
        } else {
            JaTheme.internalKeyboard = new JaInternalKeyboard(null, okButtonTitle);
            JaTheme.internalKeyboard.setRaiser(this);
            JaTheme.internalKeyboard.setVisible(true);
            this.raiseChange(JaTextField.SHOW_KEYBOARD);
        }
        this.requestFocus();
    }
    
    /**
     * Called with PRESSED_CLEAR or SHOW_KEYBOARD; the body is empty here, so overriding it is how
     * a subclass reacts.
     */
    public void raiseChange(int val) {
        
    }

    @Override
    public Insets getInsets() {
        // The insets replace the border, which setupComponent sets to null; with the clear button
        // the right inset is itemHeight plus 6, keeping text clear of the button area.
        if (showClearButton) {
            return new Insets(1, 3, 1, JaTheme.itemHeight+6);
        } else {
            return new Insets(1, 3, 1, 3);
        }
    }

    public boolean isShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }
    
    /**
     * Shows JaToolTipComponent at the mouse's screen position; a field without tooltip text shows
     * nothing.
     */
    private void tryPopTooltip(MouseEvent m) {
        if (this.getToolTipText() != null && this.getToolTipText().length() > 0) {
            JaToolTipComponent.ShowOwnToolTip(m.getLocationOnScreen(), this.getToolTipText());
        }
    }

}
