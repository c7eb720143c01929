/*
 * Event carrying whether VR mode is on, in a public field.
 */
package com.melsatra.insta360air.event;

/**
 * 切换VR模式事件
 */

public class ToggleVRModeEvent {
    public boolean modeOn;

    public ToggleVRModeEvent(boolean modeOn) {
        this.modeOn = modeOn;
    }
}
