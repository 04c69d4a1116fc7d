/*
 * Turns a label into a check box. Each mouse release flips selected and swaps the theme's checked
 * and unchecked icons, then passes the new state to actionTriggered for subclasses to handle.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class JaCheckBox extends JLabel {
    private boolean selected;

    public JaCheckBox(){
        initialize();
    }
    
    public JaCheckBox(String title){
        super(title);
        initialize();
    }
    
    private void initialize(){
        selected = false;

        setIcon(JaTheme.UNCHECKED_ICON);
        // Puts the text to the left of the icon.
        setHorizontalTextPosition(JLabel.LEFT);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);

        JaTheme.setLabelUI(this);

        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                checkUncheck();
            }
        });
    }
    
    private void checkUncheck(){
        setSelected(!isSelected());
        actionTriggered(selected);
    }

    // Hook for subclasses, called after the state was toggled by the user.
    protected void actionTriggered(boolean state){
    }
    
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Changes made through setSelected from code update the icon but never reach
        // actionTriggered, and an unchanged value skips the repaint.
        if (selected != this.selected){
            this.selected = selected;
            if (this.selected){
                setIcon(JaTheme.CHECKED_ICON);
            }else{
                setIcon(JaTheme.UNCHECKED_ICON);
            }
            repaint();
        }
    }
}
