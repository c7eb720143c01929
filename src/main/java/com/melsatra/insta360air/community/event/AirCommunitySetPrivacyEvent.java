/*
 * Event signalling a privacy change; it holds nothing beyond the event id.
 */
package com.melsatra.insta360air.community.event;

/**
 * Privacy event changes
 */
public class AirCommunitySetPrivacyEvent extends AirCommunityEvent {
    public AirCommunitySetPrivacyEvent(int eventId) {
        super(eventId);
    }
}
