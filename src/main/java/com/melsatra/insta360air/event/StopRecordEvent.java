/*
 * Carries one public int timeRemained, assigned by the constructor.
 */
package com.melsatra.insta360air.event;

public class StopRecordEvent {

    public StopRecordEvent(int timeRemained) {
        this.timeRemained = timeRemained;
    }

    public int timeRemained;
}
