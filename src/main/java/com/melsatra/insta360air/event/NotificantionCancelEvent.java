/*
 * Carries one int id, set in the constructor and read through getId.
 */
package com.melsatra.insta360air.event;

public class NotificantionCancelEvent {
    private int id;

    public NotificantionCancelEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
