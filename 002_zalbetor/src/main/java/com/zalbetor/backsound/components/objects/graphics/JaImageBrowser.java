/*
 * A component that cycles through image files and draws each one scaled to fit its bounds. start
 * shows the first readable picture and starts a Swing timer that moves to the next one every delay
 * milliseconds. reallocateImages swaps in a new list and starts again from its first entry.
 * showNext and reallocateImages both update the list and the index, so both are synchronized on
 * the component. The timer stops when the component is removed from its displayable hierarchy.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Slide show of image files (the loader's pictures): shows the next picture every delay.
 */
public class JaImageBrowser extends JComponent {

    private String[] images;
    private int index = -1;
    private BufferedImage current;
    private final Timer timer;

    public JaImageBrowser(String[] imgs, long delay, Dimension size) {
        images = imgs;
        setSize(size);
        setPreferredSize(size);
        setOpaque(false);
        // The delay is narrowed to int milliseconds, the type Timer takes.
        timer = new Timer((int) delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showNext();
            }
        });
    }

    public void start() {
        showNext();
        timer.start();
    }

    /** Replaces the pictures (absolute paths, may be null) and shows the first one. */
    public synchronized void reallocateImages(String[] imgs) {
        images = imgs;
        // The index is set to -1 so that the next advance lands on entry 0.
        index = -1;
        showNext();
    }

    private synchronized void showNext() {
        if (images == null || images.length == 0) {
            current = null;
        } else {
            // This makes at most one pass over the list. Files that fail to read, or that ImageIO
            // cannot decode (null), are skipped. If none can be read, the picture shown before
            // stays on screen.
            for (int tries = 0; tries < images.length; tries++) {
                index = (index + 1) % images.length;
                try {
                    BufferedImage bi = ImageIO.read(new File(images[index]));
                    if (bi != null) {
                        current = bi;
                        break;
                    }
                } catch (Exception e) {
                    System.out.println("JaImageBrowser: cannot read " + images[index]);
                }
            }
        }
        repaint();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The field is read once, so the whole paint uses one picture even if showNext replaces it
        // in the meantime.
        BufferedImage img = current;
        if (img == null) return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // fit the picture, keeping its aspect ratio, centred
        double scale = Math.min((double) getWidth() / img.getWidth(), (double) getHeight() / img.getHeight());
        // A 400x200 picture in a 100x100 component scales by 0.25 to 100x50 and is drawn at y=25.
        int w = (int) (img.getWidth() * scale), h = (int) (img.getHeight() * scale);
        g2.drawImage(img, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
        g2.dispose();
    }
}
