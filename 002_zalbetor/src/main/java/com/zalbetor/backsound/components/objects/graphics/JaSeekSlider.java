/*
 * A JSlider that also carries an int percent value, which starts at -1 and is read or written
 * through its getter and setter.
 */
package com.zalbetor.backsound.components.objects.graphics;

import javax.swing.JSlider;

public class JaSeekSlider extends JSlider
{
	private int tracePercent = -1;
	
	public JaSeekSlider(){super();}
	public JaSeekSlider(int orientation){super(orientation);}
	public JaSeekSlider(int min, int max, int value)
	{
		super(JSlider.HORIZONTAL, min, max, value);
	}
	
	public int getTracedPercent()
	{
		return tracePercent;
	}
	
	public void setTracedPercent(int tracedPercent)
	{
		this.tracePercent = tracedPercent;
	}
}
