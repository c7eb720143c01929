/*
 * Carries one int bitrate in a public field set at construction.
 */
package com.melsatra.insta360air.event;

public class BitrateChangedEvent {

    public int bitrate;

    public BitrateChangedEvent(int bitrate) {
        this.bitrate = bitrate;
    }
}
