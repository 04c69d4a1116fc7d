package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.forms.JaMainForm;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * The drag icon of the main window's drag and drop, shown at the cursor. It lies in a small window of its own:
 * the content pages are in windows above the main window, which would hide a glass pane of the main window.
 */
public class JaGlassPane extends JComponent {

    private ImageIcon image;
    private Point point;
    private final JWindow window;

    public JaGlassPane(JaMainForm form) {
        setOpaque(false);
        window = new JWindow(form);
        window.setFocusableWindowState(false);
        JaWindow.setOpacity(window, false);
        window.add(this);
        setVisible(false);
    }

    public void setImage(ImageIcon img) {
        image = img;
        if (img != null) window.setSize(img.getIconWidth(), img.getIconHeight());
    }

    /** @param p the top-left corner of the icon, in screen coordinates */
    public void setPoint(Point p) {
        point = p == null ? null : new Point(p);
        if (p != null) window.setLocation(p);
        window.setVisible(isVisible() && point != null);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        window.setVisible(visible && point != null);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null) image.paintIcon(this, g, 0, 0);
    }
}
