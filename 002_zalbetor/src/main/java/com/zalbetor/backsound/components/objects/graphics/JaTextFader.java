/*
 * A label that overlays one string in JaTheme.labelFont and animates it on its own thread: the
 * alpha climbs from 20 to 255, the colour then brightens step by step to white, and the alpha
 * falls to 0, at which point the text is dropped and the thread ends. Each step changes values by
 * one unit, repaints and sleeps through Tools.Sleep(1L).
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JLabel;

public class JaTextFader extends JLabel implements Runnable {

	private Point fadeTextLocation;
	private String fadeText;
	private Color internalColor;
	private Thread runner;

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (fadeText != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(internalColor);
			g2.setFont(JaTheme.labelFont);
			g2.drawString(fadeText, fadeTextLocation.x, fadeTextLocation.y);
			g2.dispose();
		}
	}

	/**
	 * Restarts the animation with new text drawn with its baseline at location; the colour resets
	 * to JaTheme.itemSelectedTextColor, and any running thread is interrupted before a new one
	 * starts.
	 */
	public void popFadeText(String text, Point location) {
		this.fadeText = text;
		this.fadeTextLocation = location;
		internalColor = JaTheme.itemSelectedTextColor;
		if (runner != null) {
			if (runner.isAlive()) {
				try {
					runner.interrupt();
				} catch (Exception e) {
				}
			}
			runner = null;
		}

		runner = new Thread(this);
		runner.start();
	}

	public void run() {
		int direction = 1;
		int al = 20;

		// The loop runs until the fade-out phase sets fadeText to null, and paintComponent draws
		// nothing while it is null.
		while (fadeText != null) {
			switch(direction) {
			case 1:
				if (al < 255) {
					al += 1;
				} else {
					al = 255;
					direction = 0;
				}
				break;
			case 0:
				// Red, green and blue each gain 1, capped at 255, until all three reach white;
				// starting from (200,100,50) this takes 205 steps.
				int r = internalColor.getRed() + 1;
				int g = internalColor.getGreen() + 1;
				int b = internalColor.getBlue() + 1;
				if (r > 255) {
					r = 255;
				}
				if (g > 255) {
					g = 255;
				}
				if (b > 255) {
					b = 255;
				}
				internalColor = new Color(r,g,b, internalColor.getAlpha());
				if (r == 255 && b == 255 && g == 255) {
					direction = -1;
				}
				break;
			case -1:
				// Alpha drops by one per step; once it reaches 0, one more step ends the
				// animation.
				if (--al < 0) {
					al = 0;
					fadeText = null;
				}				
				break;
			}
			
			// Alpha is applied after every phase, so the whitening phase keeps the 255 reached at
			// the end of fade-in.
			internalColor = new Color(internalColor.getRed(), internalColor.getGreen(),
					internalColor.getBlue(), al);

			repaint();
			Tools.Sleep(1L);
		}
	}

}
