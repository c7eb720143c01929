/*
 * Event signalling that the search history list changed; it carries only the event id.
 */
package com.melsatra.insta360air.community.event;

/**
 * Search history list update.
 */
public class AirCommunitySearchHistoryUpdateEvent extends AirCommunityEvent {
    public AirCommunitySearchHistoryUpdateEvent(int eventId) {
        super(eventId);
    }
}
