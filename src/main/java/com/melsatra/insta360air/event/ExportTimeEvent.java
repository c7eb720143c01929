/*
 * Carries one int time value, set once and read through getTime.
 */
package com.melsatra.insta360air.event;

public class ExportTimeEvent {
    private int time;

    public ExportTimeEvent(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }


}
