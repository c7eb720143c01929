/*
 * Event carrying the on/off state of the purple boundary, fixed at construction.
 */
package com.melsatra.insta360air.event;

/**
 * 分割线事件
 */

public class TogglePurpleBoundaryEvent {

    private boolean isPurpleBoundaryOpen;

    public TogglePurpleBoundaryEvent(boolean isPurpleBoundaryOpen) {
        this.isPurpleBoundaryOpen = isPurpleBoundaryOpen;
    }

    public boolean isPurpleBoundaryOpen() {
        return isPurpleBoundaryOpen;
    }

}
