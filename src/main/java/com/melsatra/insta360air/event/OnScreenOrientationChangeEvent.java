/*
 * Event carrying the new screen orientation as an int.
 */
package com.melsatra.insta360air.event;

/**
 * 旋转
 */

public class OnScreenOrientationChangeEvent {

    /**
     * Set once in the constructor; there is no setter.
     */
    private int orientation;

    public OnScreenOrientationChangeEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }
}
