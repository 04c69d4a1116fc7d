/*
 * Opens an undecorated, always-on-top frame at a given screen position and size and brings it to
 * the front; closing the frame disposes it rather than just hiding it.
 */
package com.zalbetor.backsound.components.html;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

public class BrowserWindow extends JFrame {

    public BrowserWindow(String url, Point location, Dimension size) {
        super();
        setSize(size);
        setLocation(location);
        createContent(url);
        setVisible(true);
        setAlwaysOnTop(true);
        toFront();
    }

    private void createContent(String url) {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // setUndecorated is only allowed before the frame becomes displayable, which is why the
        // constructor calls createContent before setVisible.
        setUndecorated(true);
    }

    public void navigate(String url) {
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
