package com.melsatra.insta360air.event;

/**
 * Posted once Facebook has created the live video; id is the live video's Graph API id.
 */
public class FbLiveIdEvent {

    private String id;

    public FbLiveIdEvent(String id) {
        // Stored as given, with no check for null or empty.
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
