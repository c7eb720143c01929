/*
 * Event stating whether horizontal correction is now enabled.
 */
package com.melsatra.insta360air.event;

/**
 * 水平校正属性改变的事件
 */

public class OrientationFixChangedEvent {

    /**
     * Public and mutable after construction.
     */
    public boolean enabled;

    public OrientationFixChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
