/*
 * Marker event with no data; it does not extend AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

public class AirCommunityNotificationUnReadCountChangeEvent {


    public AirCommunityNotificationUnReadCountChangeEvent() {

    }

}
