/*
 * Wraps one int time, set at construction and read by getTime.
 */
package com.melsatra.insta360air.event;

public class UploadTimeEvent {
    int time;
    public UploadTimeEvent(int time){
        this.time = time;
    }

    public int getTime(){
        return time;
    }
}
