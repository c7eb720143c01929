/*
 * Adds nothing to the base event; only its type and id distinguish it.
 */
package com.melsatra.insta360air.event;

public class GetServerFirmwareVersionEvent extends BaseEvent {

    public GetServerFirmwareVersionEvent(int eventId) {
        super(eventId);
    }

}
