package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.forms.JaMainForm;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane of the main window: paints the drag icon at the cursor during drag and drop.
 */
public class JaGlassPane extends JComponent {

    private ImageIcon image;
    private Point point;

    public JaGlassPane(JaMainForm form) {
        setOpaque(false);
        form.setGlassPane(this);
    }

    public void setImage(ImageIcon img) {
        image = img;
    }

    /** @param p the top-left corner of the icon, in screen coordinates */
    public void setPoint(Point p) {
        point = p == null ? null : new Point(p);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image == null || point == null) return;
        Point p = new Point(point);
        SwingUtilities.convertPointFromScreen(p, this);
        image.paintIcon(this, g, p.x, p.y);
    }
}
