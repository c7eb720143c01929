package com.melsatra.insta360air.event;

/**
 * Download progress of the sample video, in percent.
 */
public class SampleDownloadPrEvent {

    public int progress;

    public SampleDownloadPrEvent(int progress) {
        // Stored as given; nothing here limits it to 0..100.
        this.progress = progress;
    }
}
