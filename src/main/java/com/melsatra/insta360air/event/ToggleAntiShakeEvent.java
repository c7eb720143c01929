/*
 * Event carrying whether anti-shake is turned on.
 */
package com.melsatra.insta360air.event;

/**
 * 防抖事件
 */

public class ToggleAntiShakeEvent {

    /**
     * Fixed at construction; there is no setter.
     */
    private boolean isAntiShakeOpen;

    public ToggleAntiShakeEvent(boolean isAntiShakeOpen) {
        this.isAntiShakeOpen = isAntiShakeOpen;
    }

    public boolean isAntiShakeOpen() {
        return isAntiShakeOpen;
    }
}
