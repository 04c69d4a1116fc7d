/*
 * Contract for custom-painted elements that draw themselves and test a point against their hit
 * area for one of the four mouse states.
 */
package com.zalbetor.backsound.components.objects.graphics;

import java.awt.Graphics;
import java.awt.Point;

public interface JaComponent {
    public static final int MOUSE_PRESSED=1, MOUSE_RELEASED=2, MOUSE_HOVER=3, MOUSE_DRAG=4;
    
    public void paint(Graphics g);
    public boolean checkHitBox(Point p, int mouse_state);
}
