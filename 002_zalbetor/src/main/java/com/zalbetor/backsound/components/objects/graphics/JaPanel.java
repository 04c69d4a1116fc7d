/*
 * A bare window that paints its own gradient background and border and hosts a list of lightweight
 * JaComponent objects. It paints these components and passes mouse events to them itself, rather
 * than using Swing children. Presses, releases, moves and drags become status codes passed to
 * checkMouseInComponents, which offers the point to components in list order. addComponent appends
 * and repaints; setComponents replaces the whole list.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

public class JaPanel extends Window
{
	/**
	 * Sets both paint order and hit-test order. A null list, set through setComponents, turns off
	 * both painting and mouse handling for components.
	 */
	private ArrayList <JaComponent> components = new ArrayList <JaComponent>();
	
	public JaPanel(Frame owner)
	{
		super(owner);
		
		// mouse status: 1 pressed, 2 released, 3 moved, 4 dragged
		this.addMouseListener(new MouseListener(){

			@Override public void mouseClicked(MouseEvent e) {}
			@Override public void mousePressed(MouseEvent e) { checkMouseInComponents(e.getPoint(), 1); }
			@Override public void mouseReleased(MouseEvent e) { checkMouseInComponents(e.getPoint(), 2); }
			@Override public void mouseEntered(MouseEvent e) {}
			@Override public void mouseExited(MouseEvent e) {}
			
		});
		
		this.addMouseMotionListener(new MouseMotionListener(){

			@Override public void mouseDragged(MouseEvent e) { checkMouseInComponents(e.getPoint(), 4); }
			@Override public void mouseMoved(MouseEvent e) { checkMouseInComponents(e.getPoint(), 3); }
			
		});
		
	}
	
	/**
	 * Stops at the first component whose checkHitBox returns true, so an earlier component in the
	 * list takes the event over any later one at the same point.
	 */
	protected void checkMouseInComponents(Point p, int mouseStatus)
	{
		if(getJaComponents() != null)
		{
			for(JaComponent jc: getJaComponents())
			{
				if(jc.checkHitBox(p, mouseStatus)) return;
			}
		}
	
	}

	@Override public void paint(Graphics g)
	{
		// Works on a copy of the context so the hints and paints set here stay off the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		
		
		g2.setRenderingHint ( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.setRenderingHint ( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The background runs from the theme panel colour to a brighter shade, along the diagonal
		// from the window's location to its location plus size.
		GradientPaint gp = new GradientPaint(this.getLocation(), JaTheme.panelBackgroundColor, new Point(this.getLocation().x + this.getSize().width, this.getLocation().y + this.getSize().height), com.zalbetor.backsound.components.objects.graphics.JaUtils.brighter(JaTheme.panelBackgroundColor));
		
		
		g2.setPaint(gp);
		
		// The rounded fill uses width - 1 and height - 1 to match the outline drawn below.
		if(JaTheme.panelIsRounded)
			g2.fill(new RoundRectangle2D.Double(0, 0, this.getWidth() - 1, this.getHeight() - 1, JaTheme.panelRounding, JaTheme.panelRounding));
		else
			g2.fill(new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight()));
		
		gp = new GradientPaint(this.getLocation(), JaTheme.panelForegroundColor, new Point(this.getLocation().x + this.getSize().width, this.getLocation().y + this.getSize().height), com.zalbetor.backsound.components.objects.graphics.JaUtils.darker(JaTheme.panelForegroundColor));
		
		g2.setPaint(gp);
		
		if(JaTheme.panelIsRounded)
			g2.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, JaTheme.panelRounding, JaTheme.panelRounding);
		else
			g2.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		
		
		// Components are painted after the background and border, in list order, so later ones
		// draw over earlier ones.
		if(getJaComponents() != null)
		{
			for(JaComponent jc: getJaComponents())
			{
				jc.paint(g);
			}			
		}
		
		g2.dispose();
	
	}

	
	public void addComponent(JaComponent comp)
	{
		if(getJaComponents() != null)
		{
			getJaComponents().add(comp);
			repaint();
		}
	}

	public ArrayList <JaComponent> getJaComponents()
	{
		return components;
	}

	public void setComponents(ArrayList <JaComponent> components)
	{
		this.components = components;
	}
	
	public void ComponentEvent(String eventName, String value)
	{
		// Prints the event name and value to standard output.
		System.out.println("Event: " + eventName + " | value: " + value);
	}
	
}
