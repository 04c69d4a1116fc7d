package com.zalbetor.backsound.components.lists;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Holds back a single click until the multi-click interval runs out, so a double click never also
 * reports a single click. A release that ends a drag reports no click.
 */
public class ClickListener extends MouseAdapter implements ActionListener {

    //Get the multi-click delay from the OS,
    //use this delay if you have no other preference
    private static final int clickInterval = (Integer) Toolkit
            .getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

    public final static int ACTIVATION_BUTTON = MouseEvent.BUTTON1;
    public final static int SWIPE_BUTTON = MouseEvent.BUTTON3;

    private MouseEvent lastEvent;
    private Timer timer;
    private int workingButton;
    private Point mouseOriginPosition;
    private boolean wasDragged = false;    
    private int oldDirection;

    /**
     * Use the default double click interval
     */
    public ClickListener() {
        // The delay constructor runs first and creates the timer; the fields below are set after
        // it.
        this(clickInterval);
        this.workingButton = MouseEvent.NOBUTTON;
        this.oldDirection = 0;
    }

    /**
     * Use the specified interval as the double click interval
     */
    public ClickListener(int delay) {
        this.timer = new Timer(delay, this);
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        //==The user have swiped away the drag event and now released the mouse
        oldDirection = 0;
        // A release that ends a drag neither reports a click nor starts the timer.
        if (wasDragged) {
            wasDragged = false;
            return;
        }
        //==Only detect double click, not more        
        if (e.getClickCount() > 2) {
            return;
        }

        //==Start waiting for a second click to come
        lastEvent = e;

        // A running timer means this release came within the interval of the previous one.
        // Stopping it first keeps actionPerformed from also firing singleClick.
        if (timer.isRunning()) {
            timer.stop();
            doubleClick(lastEvent);
        } else {
            timer.restart();
        }
    }

    //==Start drag detection
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
        workingButton = e.getButton();
        mouseOriginPosition = e.getPoint();
        wasDragged = false;
    }    

    //==Don't fire a single click event when a drag event is
    //  happening AND the mouse has already been pressed        
    public void mouseDragged(MouseEvent e) {        
        // Stopping here drops any single click still waiting to fire.
        timer.stop();
        wasDragged = true;        
    }

    //==Set if the mouse have been dragged
    public void setWasDragged(boolean val){
        wasDragged = val;
        if (wasDragged){
            timer.stop();
        }
    }

    //Timer fired, no double-click occurred
    public void actionPerformed(ActionEvent e) {
        // Swing timers repeat by default; stopping makes each wait fire at most once.
        timer.stop();
        singleClick(lastEvent);
    }    

    //=================== Click events
    /**
     * The user has clicked the mouse button once. Override this method in your
     * logic if you want to receive single click events.
     */
    public void singleClick(MouseEvent e) {
        
    }
    
    /**
     * The user has clicked the mouse button twice. Override this method in your
     * logic if you want to receive double click events.
     */
    public void doubleClick(MouseEvent e) {
        
    }   

    //=================== Drag operations
    /**
     * Establish the operating state of the mouse
     * @return the button pressed last
     */
    public int getWorkingButtonState(){
        return this.workingButton;
    }
    
    /**
     * Set the operating state of the mouse
     * @param state
     */
    public void setWorkingButtonState(int state){
        this.workingButton = state;
    }

    //==Return the Point representing the origin of the event denoting a 
    //dragging(swipe) operation performed in this object       
    public Point getMouseOriginPosition(){
        return this.mouseOriginPosition;
    }    
    
    public void updateMouseOriginPosition(Point newPos){
        mouseOriginPosition = newPos;
    }

    /*
     * Returns true when newDirection keeps the current swipe direction
     * (or no direction is set yet) and stores it; otherwise the mouse
     * origin is reset to newPos.
     *
     * @param newDirection
     * @return boolean
     */
    public boolean mustSwipe(int newDirection, Point newPos){
        // Example: with oldDirection 0, -5 returns true and stores -5. A following +3 returns
        // false, keeps -5 and moves the origin to newPos. Only mouseReleased resets the direction
        // to 0.
        boolean rez = false;
        
        //== Swipe left        
        if ((newDirection < 0) && (oldDirection <= 0)){
            rez = true;
            oldDirection = newDirection;
        //== Swipe right
        }else if ((newDirection > 0) && (oldDirection >=0)){
            rez = true;
            oldDirection = newDirection;
        }
        
        if (!rez){
            updateMouseOriginPosition(newPos);
        }
        
        return rez;
    }
}
