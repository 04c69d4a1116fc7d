/*
 * Shows a short-lived tooltip window with one centred label, through the static ShowOwnToolTip
 * entry point. A single static instance is kept, so a new tooltip disposes the previous one, and a
 * repeat of the same text within four seconds is ignored. Each tooltip is sized from its text
 * length, packed and shown, then pulled back inside the screen's right and bottom edges and
 * finally asked to close itself through enableAutoClose(2).
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class JaToolTipComponent extends JaWindow {
	
	/**
	 * Last shown tooltip, plus its text and creation time, shared by all callers to keep one
	 * tooltip at a time and to filter repeats.
	 */
	private static JaToolTipComponent tooltip;
	private static String lastText;
	private static long lastTimeStamp = 0;

	public JaToolTipComponent(Frame owner, Point location, String text) {
		super(owner, location, generateDimension(text));
		constructToolTip(text);
	}
	
	private void constructToolTip(String text) {
		JLabel label=new JLabel(text, SwingConstants.CENTER);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setForeground(JaTheme.labelForegroundColor); 
		label.setOpaque(false);
		GroupLayout backgroundLayout = new GroupLayout(getPanel());
		getPanel().setLayout(backgroundLayout);
		backgroundLayout.
			setHorizontalGroup(backgroundLayout.
					createParallelGroup(Alignment.LEADING).
					addGroup(Alignment.LEADING, backgroundLayout.
							createSequentialGroup().
							addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)));
		backgroundLayout.
			setVerticalGroup(backgroundLayout.
					createParallelGroup(Alignment.LEADING).
					addGroup(Alignment.TRAILING, backgroundLayout.
							createSequentialGroup()
							.addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)));
		this.pack();
		super.setOpaque(true);
		super.setVisible(true);
		// Clamping runs after pack and setVisible, so it uses the final size and a real screen
		// location: a 60 px wide tooltip at x 1900 on a 1920 px screen moves to x 1860.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if(getLocationOnScreen().x+this.getWidth()>screenSize.width) {
			this.setLocation(screenSize.width-this.getWidth(), this.getLocationOnScreen().y);
		}
		if(getLocationOnScreen().y+this.getHeight()>screenSize.height) {
			this.setLocation(this.getLocationOnScreen().x, screenSize.height-this.getHeight());
		}
		
		enableAutoClose(2);
	}
	
	private static Dimension generateDimension(String text) {
		// Estimates 10 px per character plus 20 px of padding, so "Play" gives 60 px; the height
		// is one itemHeight row.
		return new Dimension((text!=null?text.length()*10+20:20), JaTheme.itemHeight);
	}
	
	public static void ShowOwnToolTip(Point p, String text) {
		if(text!=null && text.length()>0) {
			// The comparison ignores case and uses the time the last tooltip was shown, not the
			// time of the last request, so a text requested over and over reappears once 4000 ms
			// have passed since it was shown.
			if(text.equalsIgnoreCase(JaToolTipComponent.lastText) && (System.currentTimeMillis()-lastTimeStamp)<4000) return;
			lastText = text;
			if(tooltip!=null) {
				tooltip.dispose();
			}
			tooltip = new JaToolTipComponent(null, new Point(p.x+5, p.y+5), text);
			lastTimeStamp = System.currentTimeMillis();
		}
	}
	
}
