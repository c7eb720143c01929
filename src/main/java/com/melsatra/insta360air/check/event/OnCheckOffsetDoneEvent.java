/*
 * Event carrying one public flag, goFix, set at construction.
 */
package com.melsatra.insta360air.check.event;

public class OnCheckOffsetDoneEvent {
    public boolean goFix;

    public OnCheckOffsetDoneEvent(boolean goFix) {
        this.goFix = goFix;
    }
}
