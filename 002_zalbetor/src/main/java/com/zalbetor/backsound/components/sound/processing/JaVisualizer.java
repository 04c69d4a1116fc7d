/*
 * Swing panel that draws a black 10-cell grid with two bars rising from its bottom: the first
 * shows the highest limiter value seen, the second the highest compressor value. Each setter
 * converts and stores its value, keeps the larger of it and the stored peak, and queues run() on
 * the event thread, which repaints.
 */
package com.zalbetor.backsound.components.sound.processing;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;




public class JaVisualizer extends JComponent implements Runnable
{
    /**
     * Number of grid cells along each axis; also the divisor that scales the bar heights.
     */
    private static final int GRIDS = 10;

    private double limiterGainReduction = 0.01;
    private double compressorGainReduction = 0.01;

    private double limiterGainPeak = 0.0;
    private double compressorGainPeak = 0.0;

    private boolean isReady = true;


    /**
     * Transparent background with a rounded black titled border; paint fills only the inset plot
     * area.
     */
    public JaVisualizer()
    {
        setOpaque(false);
        setBorder(BorderFactory.createTitledBorder(new LineBorder(new Color(0,0,0), 1, true), " Oscilloscope ",TitledBorder.CENTER, TitledBorder.TOP, JaTheme.buttonFont, JaTheme.panelForegroundColor));
    }

    /**
     * Floors the value at 0.1, then maps it to 10 - 10*log10(v): 1.0 gives 10, 0.5 about 13.0, and
     * 0.1 or less gives 20.
     */
    public void setLimiterAttenuator(double val)
    {
        this.limiterGainReduction = val;
        double gain = this.limiterGainReduction;
        if(gain < 0.1)
            gain = 0.1;
        gain = 1.0*(10.0 - (10.0 * (Math.log10(gain))));
        if(this.limiterGainPeak  < gain)
            this.limiterGainPeak = gain;

        SwingUtilities.invokeLater(this);

    }

    /**
     * Subtracts 200 and floors at 0 before comparing with the peak, so 230 stores 30 and anything
     * up to 200 stores 0.
     */
    public void setCompressorAttenuator(double val)
    {
        this.compressorGainReduction = val - 200.0;
        if(this.compressorGainReduction < 0.0)
            this.compressorGainReduction = 0.0;
        if(this.compressorGainPeak < this.compressorGainReduction)
            this.compressorGainPeak = this.compressorGainReduction;
        System.err.println(compressorGainReduction);
        SwingUtilities.invokeLater(this);
    }

    private void processData()
    {
        if (isReady);
        {
            isReady = false;
            this.invalidate();
            isReady = true;
        }
    }
    public void paint(Graphics g)
    {
        super.paint(g);
        // Cell size comes from the larger plot dimension; the checks in the loop skip any grid
        // line that would pass the plot edge.
        int wdh = Math.max(this.getWidth() - 17,this.getHeight() - 20)/GRIDS;

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(Color.black);
        g2d.fillRect(8,14,this.getWidth()-17,this.getHeight()-20);
        g2d.setColor(Color.white);
        g2d.drawRect(8,14,this.getWidth()-17,this.getHeight()-20);
        for(int i = 0; i < GRIDS; ++i)
        {
            if((14+i*wdh) < this.getHeight()-6)
            {
                g2d.drawLine(8,(14+i*wdh),this.getWidth()-9,(14+i*wdh));
            }
            if((i*wdh+8) < this.getWidth()-17)
            {
                g2d.drawLine((8+i*wdh),14,(8+i*wdh),this.getHeight()-6);
            }
        }


        // A limiter peak of 10 fills the full plot height of getHeight() - 20 px. The bar sits in
        // the first cell and is drawn upward from y = getHeight() - 6.
        int lgpH = (int)(this.limiterGainPeak * (this.getHeight()-20) / GRIDS);
        g2d.setColor(new Color(255,255,50,200));
        g2d.fillRect(9,this.getHeight()-6-lgpH,wdh-1,(int)lgpH);

        // The compressor bar uses a sixth of that scale, so a peak of 60 fills the plot; it sits
        // in the second cell.
        lgpH = (int)(this.compressorGainPeak * (this.getHeight()-20) / (GRIDS*6));
        g2d.setColor(new Color(132,56,12,200));
        g2d.fillRect(9+wdh,this.getHeight()-6-lgpH,wdh-1,(int)lgpH);


        g2d.dispose();
    }
    /**
     * Runs on the event thread through the invokeLater calls in the setters.
     */
    public void run()
    {
        this.repaint();
        this.invalidate();
    }

}
