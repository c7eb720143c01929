/*
 * Adds a server application version string to the base event; it starts empty rather than null, so
 * it reads as null only if setServerApplicationVersion is passed null.
 */
package com.melsatra.insta360air.event;

public class GetServerApplicationVersionEvent extends BaseEvent {

    private String mServerApplicationVersion = "";

    public GetServerApplicationVersionEvent(int eventId) {
        super(eventId);
    }

    public void setServerApplicationVersion(String serverApplicationVersion) {
        mServerApplicationVersion = serverApplicationVersion;
    }

    public String getServerApplicationVersion() {
        return mServerApplicationVersion;
    }

}
