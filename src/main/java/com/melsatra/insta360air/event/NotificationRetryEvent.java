/*
 * Holds a single int id fixed at construction and returned by getId.
 */
package com.melsatra.insta360air.event;

public class NotificationRetryEvent {
    private int id;

    public NotificationRetryEvent(int id) {

        this.id = id;
    }

    public int getId() {
        return id;
    }
}
