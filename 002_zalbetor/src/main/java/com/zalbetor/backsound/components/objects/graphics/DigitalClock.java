/*
 * Paints a small boxed clock and keeps its text current from a background thread. Start calls Stop
 * to interrupt any earlier thread, then starts run. run repeatedly stores the local time as
 * "HH:MM" in date, asks the main form to update the clock, and pauses with Tools.Sleep(1000L).
 * drawClock paints the box at rect with the latest date centred in it.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.utils.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.JComponent;

public class DigitalClock implements Runnable {
    private Rectangle rect;
    private Thread runner;
    private JComponent parent;
    private String date="00:00:00";
    private boolean _alive;
    private Font font = JaTheme.buttonFont.deriveFont(24f);
    
    public DigitalClock(JComponent p) {
        setRect(new Rectangle(5,5,100,36));
    }
    
    public void Start() {
        Stop();
        runner = new Thread(this);
        runner.start();
    }
    public void Stop() {
        if (runner != null && !runner.isInterrupted()) try {runner.interrupt();} catch (Exception e) {e.printStackTrace();}
        runner = null;
    }
    
    public Rectangle getRect() {
        return rect;
    }

    public void setRect(Rectangle rect) {
        this.rect = rect;
    }
    
    public void drawClock(Graphics2D g2) {
        g2.setColor(new Color(10,10,10,250));
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        
        g2.setColor(new Color(180,180,180,250));
        g2.drawRect(rect.x, rect.y, rect.width, rect.height);
        
        g2.setColor(new Color(255,255,255,240));
        g2.setFont(font);
        
        FontMetrics fm = g2.getFontMetrics(font);
        // Centres the text vertically: with a 36-pixel box, 28-pixel text bounds and a 22-pixel
        // ascent, the baseline lands at (36-28)/2+22 = 26.
        int yy = ((rect.height - (int)fm.getStringBounds(date, g2).getHeight())/2) + fm.getAscent();
        int xx = (rect.width - fm.stringWidth(date))/2;
        
        g2.drawString(date,rect.x+xx,rect.y+yy);
    }

    @Override
    public void run() {
        _alive = true;
        while (_alive) {
            date = processCurrentTime();
            if (Main.jaMainForm != null) Main.jaMainForm.updateClock();
            Tools.Sleep(1000L);
        }
    }
    
    private String leadNumber(int val) {
        // Pads to two digits, so 7 becomes "07" while 12 stays "12".
        if (val < 10) return "0"+Integer.toString(val);
        else return Integer.toString(val);
    }
    
    private String processCurrentTime() {
        Date dt = new Date();
        // Uses the JVM's default time zone and gives, for example, "09:05".
        return leadNumber(dt.getHours())+":"+leadNumber(dt.getMinutes());
    }
}
