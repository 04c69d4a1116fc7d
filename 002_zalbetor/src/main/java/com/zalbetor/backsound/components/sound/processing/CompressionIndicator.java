/*
 * Draws a horizontal gain-reduction meter: a tick scale from 0 to -20, and a red bar whose left
 * edge follows the highest recent reduction and falls back 2 px per repaint. Producers check that
 * ready is 1, write gainReduction and call run(). run() sets ready to 0, requests a repaint, then
 * sets ready back to 1.
 */
package com.zalbetor.backsound.components.sound.processing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class CompressionIndicator extends JComponent implements Runnable 
{
  public int ready = 1;
  public double gainReduction = 0.01;
  public double gainPeak = 0.0;
  
  public void paintComponent( Graphics g )
  {
    Graphics2D g2d = (Graphics2D)g;
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    
    String label[] = {"0","-3","-6","-10","-15","-20"};
      double value[] = {1, 0.707945784,0.501187233627,0.316227766,0.177827941,0.1};
      
      g2d.setColor(Color.decode("#ffffff"));
      
      for(int i = 0; i < 6; ++i)
      {
        // Tick x = 10 + 20*(10 + 10*log10(value)): value 1 lands at 210, 0.501 (the -3 tick) at
        // 150, and 0.1 at 10.
        int xp = (int)(10.0 + 20.0 * (10.0 + (10.0 * Math.log10(value[i]))));
        g2d.drawLine(xp,13,xp,18);
        g2d.drawString(label[i],xp-3,32);
      }
      
      double gain = gainReduction;
      if(gain < 0.1)
        gain = 0.1;
      // Uses the same mapping mirrored, so reduction 0.5 gives about 260 and the bar below is 61
      // px wide starting at x 150, under the -3 tick; reduction 1 gives a 1 px bar at 210.
      gain = 20.0*(10.0 - (10.0  * Math.log10(gain)));
      
      if(gainPeak < gain)
        gainPeak = gain;
      
      g2d.setColor(Color.decode("#921212"));
      g2d.fillRect(211 - Math.abs(199-(int)gainPeak),0,Math.abs(199-(int)gainPeak),10);
      
      gainPeak -= 2.0;
      
      g2d.dispose();
    }

  public void run()
    {
      ready = 0;
      repaint();
      ready = 1;
    }
  }
