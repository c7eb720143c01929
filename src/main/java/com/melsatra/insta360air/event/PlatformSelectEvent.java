package com.melsatra.insta360air.event;

/**
 * The live platform choice changed, so the capture screen refreshes its live settings; platform is
 * one of LiveManager's PLATFORM_ codes.
 */
public class PlatformSelectEvent {

    /**
     * Stays 0 when setPlatform is never called.
     */
    private int platform;

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
