/*
 * An undecorated popup window whose single JPanel fills it with a translucent dark background.
 * Subclasses draw over that panel by overriding appendGraphics, which runs after the panel paints
 * itself. The window disposes itself when it loses focus or, after enableAutoClose, when its timer
 * fires.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JaThemelessWindow extends Window {

	private JPanel contentPane;
	private Timer t;


	public JaThemelessWindow(Frame owner, Point location, Dimension size) {
		super(owner);
		this.setBackground(new Color(0, 0, 0, 0));
		this.setSize(size);
		this.setLocation(location);
		this.createContent();
	}

	/**
	 * Schedules closePop on a java.util.Timer background thread seconds*1000 ms later; each call
	 * creates a new Timer and replaces the field.
	 */
	public void enableAutoClose(int seconds) {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				closePop();
			}
		};
		t = new Timer();
		t.schedule(task, seconds*1000);
	}

	private void createContent() {
		this.setOpaque(JaTheme.panelIsOpaque);
		this.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				closePop();
			}
		});

		contentPane = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// appendGraphics runs after the panel's own painting, so overrides draw on top of
				// the background.
				JaThemelessWindow.this.appendGraphics(g);
			}
		};

		contentPane.setBorder(BorderFactory.createLineBorder(new java.awt.Color(255, 51, 51), 2));
		contentPane.setSize(this.getSize());
		contentPane.setPreferredSize(this.getSize());

		this.setBackground(new Color(15, 40, 52, 220));

		contentPane.setBackground(new Color(15, 40, 52, 220));

		contentPane.setOpaque(true);
		contentPane.setBorder(null);
		this.add(contentPane);
		this.pack();
	}

	public Dimension getPaneSize() {
		return contentPane.getSize();
	}
	
	protected void appendGraphics(Graphics g) {}
	
	/**
	 * Delegates to JaWindow.setOpacity with this window; createContent calls it with
	 * JaTheme.panelIsOpaque.
	 */
	public void setOpaque(boolean st) {
		JaWindow.setOpacity(this, st);
	}

	public void closePop() {
		this.dispose();
	}

	public Container getContentPane() {
		return contentPane;
	}

	public JPanel getPanel() {
		return contentPane;
	}

	/**
	 * Only swaps the reference that getPanel, getContentPane and getPaneSize return; the panel
	 * already added to the window stays in it.
	 */
	public void setPanel(JPanel panel) {
		this.contentPane = panel;
	}
}
