/*
 * Draws a Wi-Fi symbol of three concentric arcs over a dot and lights as many arcs as the current
 * NetQueue internet quality allows. The quality is read on every paint, and nothing in this class
 * repaints when it changes, so the icon updates only when something repaints it. The geometry
 * scales with the component width, and the height only sets the baseline.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.network.NetQueue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * WiFi-icoon gekleurd volgens de InternetQuality.
 * Goed → groen (3 bogen), Matig → oranje (2 bogen),
 * Slecht → rood (1 boog), anders → grijs (geen bogen).
 */
public class JaWifiIcon extends JComponent {

	//GOED groen, MATIG oranje, SLECHT rood, ONBEKEND grijs.
	private static final Color COLOR_GOED = new Color(30, 215, 96);
	private static final Color COLOR_MATIG = new Color(255, 165, 0);
	private static final Color COLOR_SLECHT = new Color(220, 60, 60);
	/**
	 * Colour of the arcs beyond the lit count, and of the dot when no arc is lit.
	 */
	private static final Color COLOR_INACTIEF = new Color(90, 90, 90);
	private static final Color COLOR_ONBEKEND = new Color(130, 130, 130);

	public JaWifiIcon() {
		setOpaque(false);
		setPreferredSize(new Dimension(22, 22));
	}

	public JaWifiIcon(int size) {
		setOpaque(false);
		setPreferredSize(new Dimension(size, size));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int w = getWidth();
			int h = getHeight();
			int cx = w / 2;
			int cy = h - 3;
			NetQueue.InternetQuality q = NetQueue.getInternetQuality();
			Color active;
			int activeArcs;
			if (q == NetQueue.InternetQuality.GOED) {
				active = COLOR_GOED;
				activeArcs = 3;
			} else if (q == NetQueue.InternetQuality.MATIG) {
				active = COLOR_MATIG;
				activeArcs = 2;
			} else if (q == NetQueue.InternetQuality.SLECHT) {
				active = COLOR_SLECHT;
				activeArcs = 1;
			} else {
				active = COLOR_ONBEKEND;
				activeArcs = 0;
			}
			// Radii grow with width but have minimums: at the default 22 px the radii are 4, 7 and
			// 11, the stroke is 2 px and the dot radius is 2, all centred 3 px above the bottom
			// edge.
			int[] radii = new int[] { Math.max(4, w / 5), Math.max(7, w / 3), Math.max(10, w / 2) };
			Stroke prev = g2.getStroke();
			g2.setStroke(new BasicStroke(Math.max(2f, w / 11f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			for (int i = 0; i < 3; i++) {
				g2.setColor(i < activeArcs ? active : COLOR_INACTIEF);
				int r = radii[i];
				// Each arc starts at 45 degrees and sweeps 90, forming the upward-facing quarter
				// of its circle; the first activeArcs of them, counted from the innermost, take
				// the quality colour.
				g2.drawArc(cx - r, cy - r, r * 2, r * 2, 45, 90);
			}
			g2.setStroke(prev);
			int dotR = Math.max(2, w / 9);
			g2.setColor(activeArcs > 0 ? active : COLOR_INACTIEF);
			g2.fillOval(cx - dotR, cy - dotR, dotR * 2, dotR * 2);
		} finally {
			g2.dispose();
		}
	}
}
