/*
 * Draws a two-row stereo meter with a 0 to 40 scale beneath it. Producers check that ready is 1,
 * assign lMeter and rMeter, and call run(). Each paint takes the block's absolute peak per
 * channel, eases the bar level a tenth of the way toward it, and keeps a peak marker that falls by
 * 0.005 per paint unless a louder sample lifts it.
 */
package com.zalbetor.backsound.components.sound.processing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class LevelMeter extends JComponent
{
	public int ready = 1;

	/**
	 * Only sizes the initial arrays; producers replace them with arrays of any length.
	 */
	public int n = 256;
			
	public double lPeak = 0;
	public double rPeak = 0;

	public double lRMS = 0;
	public double rRMS = 0;
		
	public double lMeter[] = new double[n];
	public double rMeter[] = new double[n];
		
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
	    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

	    double elPeak = 0.0;
		double erPeak = 0.0;
	    
      g2d.setColor(Color.decode("#ffffff"));
		String label[] = {"0","3","5","10","15","20","25","30","35","40"};
		double value[] = {1,0.501187234,0.3162278,0.1,0.03162278,0.01,0.003162278,0.001,0.0003162278,0.0001};
		for(int j = 0; j < 10; ++j)
		{
			// Tick x = 10 + 10*(int)(40 + 10*log10(value)): 1 lands at 410, 0.1 at 310, and 0.0001
			// at 10.
			int xp = (int)(10 + 10 * (int)(40.0 + (10.0 * Math.log10(value[j]))));
			g2d.drawLine(xp,30,xp,35);
			g2d.drawString(label[j],xp-3,50);
		}

		// The decay happens before the block is scanned, so any sample above the decayed value
		// resets the marker to that sample.
		lPeak = lPeak - 0.005;
		if(lPeak < 0.01)
			lPeak = 0.01;
		rPeak = rPeak - 0.005;
		if(rPeak < 0.01)
			rPeak = 0.01;

	    double lTmp,rTmp;
	    for(int i = 0; i < lMeter.length; ++i)
	    {
	      lTmp = Math.abs(lMeter[i]);
	      rTmp = Math.abs(rMeter[i]);

	      if(elPeak < lTmp)
	        elPeak = lTmp;
	      if(erPeak < rTmp)
	        erPeak = rTmp;

			if(lPeak < lTmp)
				lPeak = lTmp;
			if(rPeak < rTmp)
				rPeak = rTmp;				
	    }

	    // The smoothed level moves a tenth of the gap per paint: starting at 0.2 with a block peak
	    // of 0.8, it becomes 0.26.
	    if(elPeak > lRMS)
	      lRMS = lRMS + (elPeak - lRMS) / 10.0;
	    else if(lRMS > elPeak)
	      lRMS = lRMS - (lRMS - elPeak) / 10.0;

	    if(erPeak > rRMS)
	      rRMS = rRMS + (erPeak - rRMS) / 10.0;
	    else if(rRMS > erPeak)
	      rRMS = rRMS - (rRMS - erPeak) / 10.0;

	    if(lRMS < 0.01)
	      lRMS = 0.01;

	    if(rRMS < 0.01)
	      rRMS = 0.01;
		 
		if(lRMS > 1.0)
	      lRMS = 1.0;

	    if(rRMS > 1.0)
	      rRMS = 1.0;
		 
	    if(lPeak > 1.0)
		lPeak = 1.0;
	    if(rPeak > 1.0)
		rPeak = 1.0;
	    
	    // 40 + 20*log10(x*x) equals 40 + 40*log10(x), so 1.0 gives 40, a 400 px bar, while levels
	    // at or below 0.1 give zero or negative width.
	    double lRMSTMP = 40.0 + (20.0 * Math.log10(lRMS*lRMS));
	    double rRMSTMP = 40.0 + (20.0 * Math.log10(rRMS*rRMS));
	    double lPeakTMP = 40.0 + (20.0 * Math.log10(lPeak*lPeak));
		 double rPeakTMP = 40.0 + (20.0 * Math.log10(rPeak*rPeak));
	 
	    g2d.setColor(Color.decode("#929292"));
	    
	    g2d.fillRect(10,0,(int)(lRMSTMP*10),10);
	    g2d.fillRect(10,15,(int)(rRMSTMP*10),10);
	    // The marker turns red above 37, that is, above a linear peak of about 0.841, since
	    // 40*log10(x) > -3 there.
	    if(lPeakTMP > 37)
			g2d.setColor(Color.decode("#DD0000"));
			else
			g2d.setColor(Color.decode("#00DD00"));
			g2d.drawLine((int)(10+lPeakTMP*10),0,(int)(10+lPeakTMP*10),10);
			
			if(rPeakTMP > 37)
			g2d.setColor(Color.decode("#DD0000"));
			else
			g2d.setColor(Color.decode("#00DD00"));
			g2d.drawLine((int)(10+rPeakTMP*10),15,(int)(10+rPeakTMP*10),25);
	
		

		g2d.dispose();
	}

	/**
	 * Sets ready to 0 while the repaint is requested, so producers that check the flag skip
	 * writing new data during that call.
	 */
	public void run()
	{
		ready = 0;
		this.repaint();
		ready = 1;
	}
}
