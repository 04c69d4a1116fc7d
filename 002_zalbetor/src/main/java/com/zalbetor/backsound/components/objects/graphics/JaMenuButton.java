/*
 * Menu button that paints itself instead of using the look and feel. It fills its background in a
 * colour chosen from its enabled, rollover and selected state, and marks selection with a bar on
 * the left edge. It scales any icon to the button height and draws the text on one line, or over
 * two lines when it does not fit. Mouse moves show the text set by setToolTip beside the right
 * edge; until it is set, null is passed. Optional white star sparkles are drawn above the text.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class JaMenuButton extends JButton
{
	private String tooltipText;
	/**
	 * Left margin in pixels for the scaled icon.
	 */
	private static final int PADD = 4;
	private static final boolean NORMAL = false;
	private boolean showSparkles = false;
	
	public JaMenuButton()
	{
		setBorder(null);
		setFocusable(false);
		this.setBackground(JaTheme.buttonBackgroundColor);
		this.setForeground(JaTheme.buttonTextColor);
		this.setFont(JaTheme.buttonFont);
		this.setBorderPainted(false);
		this.setFocusable(false);
		this.setContentAreaFilled(false);
		this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
		
		// Every mouse move re-raises the tooltip, so it follows the pointer's height.
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e)
			{
				raiseTheToolTip(e.getYOnScreen());
			}
		});
	}
	
	public JaMenuButton(String text)
	{
		super(text);
		setBorder(null);
		setFocusable(false);
		this.setBackground(JaTheme.buttonBackgroundColor);
		this.setForeground(JaTheme.buttonTextColor);
		this.setFont(JaTheme.buttonFont);
		this.setBorderPainted(false);
		this.setFocusable(false);
		this.setContentAreaFilled(false);
		this.setCursor(JaTheme.MOUSE_CURSOR_HAND);
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e)
			{
				raiseTheToolTip(e.getYOnScreen());
			}
		});
	}
	
	private void raiseTheToolTip(int y)
	{
		// Anchored at the button's top-right corner on screen; the last argument is the pointer's
		// offset from the top, e.g. screen y 310 on a button at 300 gives 10.
		JaSuperToolTip.ShowToolTip(this,this.tooltipText, new Point(getLocationOnScreen().x + getWidth(),getLocationOnScreen().y),(y-getLocationOnScreen().y));
	}

	@Override
	public void paint(Graphics g)
	{
		if(this.isVisible())
		{
			if(g!=null)
			{
				// Works on a copy so hints and stroke don't leak into the caller's Graphics; the
				// copy is disposed at the end.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
				// A disabled button always uses the disabled colour; otherwise rollover and
				// selected gives a brighter selected colour, rollover alone the hover colour,
				// selected alone the selected colour, and neither the background.
				if (this.isEnabled())
				{
					if (this.getModel().isRollover())
					{
						if (this.isSelected())
						{
							g2.setColor(JaUtils.brighter(JaTheme.buttonSelectedColor));
						}
						else
						{
							g2.setColor(JaTheme.buttonHoverColor);
						}	
					}
					else if (this.isSelected())
					{
						g2.setColor(JaTheme.buttonSelectedColor);
					}
					else
					{
						g2.setColor(this.getBackground());
					}	
				}
				else
				{
					g2.setColor(JaTheme.buttonDisabledColor);
				}
			
				g2.fillRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
				if (isSelected())
				{
					g2.setColor(JaTheme.buttonSelectedColor);
					// A 4 px stroke centred on x=1 paints a bar down the left edge.
					g2.setStroke(new BasicStroke(4));
					g2.drawLine(1,1,1,this.getHeight()-2);
				}
				
				FontMetrics fm = g2.getFontMetrics(this.getFont());
				BufferedImage bi = null;
				if(this.getIcon()!=null)
				{
					// The icon is first rendered unscaled into an ARGB image so it can be resized.
					bi = new BufferedImage(this.getIcon().getIconWidth(),this.getIcon().getIconHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics bg = bi.createGraphics();
					this.getIcon().paintIcon(null, bg, 0,0);
					float nw = 0;
					float imageAspect = (float) this.getIcon().getIconWidth() /this.getIcon().getIconHeight();
					// Target height is the button height minus 16, capped at 80, with width from
					// the aspect ratio: a 60 px button with a 32x16 icon gives 44 high and 88
					// wide.
					int nh = this.getHeight() - 16;
					if(nh>80)
					{
						nh=80;
					}
					nw = (int)(nh * imageAspect);
					bi = Tools.resize(bi,(int)nw,(int)nh);
					
					g2.drawImage(bi,PADD,(this.getHeight()-nh)/2,null);
				}
				
				if(this.getText()!=null && !this.getText().isEmpty())
				{
					String val = JaUtils.computeShownString(this.getText(), fm, this.getSize().width);
					// Baseline that centres the shown string's bounds vertically.
					int yy = (this.getSize().height - (int) fm.getStringBounds(val,g2).getHeight()) / 2+ fm.getAscent();
					
					// Compute x for center text in button
					int xx;
					if(this.getIcon()!=null)
					{
						// Beside an icon, text starts 8 px right of the scaled icon and is
						// re-fitted to the width left.
						xx = 8+ bi.getWidth();
						val = JaUtils.computeShownString(this.getText(), fm, this.getSize().width -xx);
					}
					else
					{
						xx = (this.getSize().width - fm.stringWidth(val)) / 2;
					}
					
					g2.setColor(this.getForeground());
					if(val!=null)
					{
						// Full text fits on one line; otherwise text with spaces draws its first
						// two words 10 px above and below the baseline, and any later words are
						// not drawn.
						if(val.equals(this.getText()))
						{
							g2.drawString(val,xx,yy);
						}
						else if(this.getText().contains(" "))
						{
							String[] words = this.getText().split(" ");
							if(words!=null && words.length>1)
							{
								g2.drawString(words[0],xx,yy-10);
								g2.drawString(words[1],xx,yy+10);
							}
							else
							{
								// Only 1 word in this button
								String val2 = this.getText().substring(val.length());
								g2.drawString(val,xx,yy-10);
								g2.drawString(val2,xx,yy+10);
							}
						}
						else
						{
							// Only 1 word in this button
							String val2 = this.getText().substring(val.length());
							g2.drawString(val,xx,yy);
							g2.drawString(val2,xx,yy +10);
						}
					
					}
					
					if (this.showSparkles)
					{
						// Sparkles sit relative to the text start and 10 px above its baseline.
						int zoekY = yy - 10;
						g2.setColor(Color.WHITE);
						drawSparkle(g2, xx + 4, zoekY - 18, 6);
						drawSparkle(g2, xx + 16, zoekY - 25, 4);
						drawSparkle(g2, xx + 27, zoekY - 16, 3);
					}					
				}
	
				g2.dispose();	
			}
		}
	}

	public void setShowSparkles(boolean show)
	{
		this.showSparkles = show;
	}

	private void drawSparkle(Graphics2D g2, int cx, int cy, int r)
	{
		// Inner radius is 32% of r, at least 1; r=6 gives 1.
		int innerR = Math.max(1, (r * 32) / 100);
		int[] xs = new int[8];
		int[] ys = new int[8];

		// Four-pointed star: even points on the outer radius, odd points on the inner one
		for (int i = 0; i < 8; i++)
		{
			// Starts straight up (screen y grows downward) and steps 45°, so the outer points face
			// up, right, down and left.
			double angle = -Math.PI / 2 + (i * Math.PI / 4);
			int rad = (i % 2 == 0) ? r : innerR;
			xs[i] = cx + (int) Math.round(rad * Math.cos(angle));
			ys[i] = cy + (int) Math.round(rad * Math.sin(angle));
		}

		g2.fillPolygon(xs, ys, 8);
	}
	
	public void setToolTip(String tooltip)
	{
		// Stored only; read on the next mouse move.
		this.tooltipText = tooltip;
	} 
}
