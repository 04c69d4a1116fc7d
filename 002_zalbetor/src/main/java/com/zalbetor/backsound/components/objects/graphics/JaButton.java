/*
 * Button whose tooltip position comes from JaUtils when it has text, and is (0,0) when the text is
 * null or empty.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class JaButton extends JButton {
    @Override
    public java.awt.Point getToolTipLocation(MouseEvent e) {
        if (getText() != null && !getText().isEmpty()) return JaUtils.getToolTipLocation(e, this);
        else return new Point(0, 0);
    }
}
