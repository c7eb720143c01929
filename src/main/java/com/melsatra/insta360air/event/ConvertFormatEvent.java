/*
 * Adds nothing to the share event; only its type differs from it.
 */
package com.melsatra.insta360air.event;

public class ConvertFormatEvent extends BaseShareEvent {

    public ConvertFormatEvent(int eventId) {
        super(eventId);
    }

}
