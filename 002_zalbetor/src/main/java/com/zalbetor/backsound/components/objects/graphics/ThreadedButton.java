/*
 * Paints a button entirely from images, picking one at each repaint: the disabled image when the
 * button is disabled, the selected image while it is pressed, otherwise currentImage. currentImage
 * is seeded by setNormalImage, replaced by setCurrentImage and swapped by the flashing thread.
 * setFlashing(true) starts a daemon thread that alternates the two flashing images every half
 * second. setFlashing(false) interrupts that thread and restores the normal image. When the chosen
 * image is null, a rounded rectangle in a JaTheme colour is drawn instead, and the flash phase
 * selects the highlighted colour.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * Image button; while flashing, a thread alternates the two flashing images.
 * Missing (null) images are replaced by a themed button face.
 */
public class ThreadedButton extends JButton {

    /**
     * Milliseconds between image swaps, so one full cycle through both flashing images takes one
     * second.
     */
    private static final long FLASH_INTERVAL = 500;
    private BufferedImage disabledImage, flashing1Image, flashing2Image, normalImage, selectedImage, currentImage;
    /**
     * Volatile because the flasher thread reads flashing and writes phase and currentImage while
     * the event thread paints the button and toggles these fields.
     */
    private volatile boolean flashing = false;
    private volatile boolean phase = false;
    private Thread flasher;

    public ThreadedButton() {
        setBorder(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setCursor(JaTheme.MOUSE_CURSOR_HAND);
    }

    public synchronized void setFlashing(boolean st) {
        // Repeating the current value does nothing, so a second setFlashing(true) does not start a
        // second thread.
        if (st == flashing) return;
        flashing = st;
        // Interrupting wakes the old thread from its sleep so it returns at once, instead of
        // finishing its last 500 ms sleep.
        if (flasher != null) flasher.interrupt();
        if (st) {
            flasher = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (flashing) {
                        phase = !phase;
                        // phase starts false after a reset, so the first swap shows
                        // flashing1Image, then flashing2Image, and so on.
                        currentImage = phase ? flashing1Image : flashing2Image;
                        // repaint only queues a paint request, which Swing allows from a non-event
                        // thread.
                        repaint();
                        try {
                            Thread.sleep(FLASH_INTERVAL);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "ThreadedButton flasher");
            flasher.setDaemon(true);
            flasher.start();
        } else {
            flasher = null;
            // Resets phase so the fallback face loses its highlight colour and the next start
            // shows flashing1Image first.
            phase = false;
            currentImage = normalImage;
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        BufferedImage img = currentImage;
        // Disabled wins over everything; with no disabled image, img is null and the fallback face
        // is drawn in the disabled colour.
        if (!isEnabled()) img = disabledImage;
        else if (getModel().isPressed() && selectedImage != null) img = selectedImage;
        // Draws on a copy of the Graphics so the rendering hints do not leak into other painting;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (img != null) {
            // Stretches the image over the whole button, using bicubic interpolation.
            g2.drawImage(img, 0, 0, getWidth(), getHeight(), null);
        } else {
            g2.setColor(!isEnabled() ? JaTheme.buttonDisabledColor
                    : (phase || getModel().isPressed()) ? JaTheme.buttonSelectedColor : JaTheme.buttonBackgroundColor);
            // Width and height minus one keep the rounded outline inside the component bounds.
            g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, JaTheme.buttonRounding, JaTheme.buttonRounding);
        }
        g2.dispose();
    }

    public void setCurrentImage(BufferedImage img) {
        currentImage = img;
        repaint();
    }

    public BufferedImage getNormalImage() {
        return normalImage;
    }

    public BufferedImage getFlashing1Image() {
        return flashing1Image;
    }

    public void setDisabledImage(BufferedImage img) {
        disabledImage = img;
    }

    public void setFlashing1Image(BufferedImage img) {
        flashing1Image = img;
    }

    public void setFlashing2Image(BufferedImage img) {
        flashing2Image = img;
    }

    public void setNormalImage(BufferedImage img) {
        normalImage = img;
        // Seeds currentImage only when it is still null, so a later call does not replace an image
        // set by setCurrentImage or the flasher.
        if (currentImage == null) currentImage = img;
        repaint();
    }

    public void setSelectedImage(BufferedImage img) {
        selectedImage = img;
    }
}
