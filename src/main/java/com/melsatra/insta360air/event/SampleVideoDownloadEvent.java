/*
 * Carries a File in a public field that the constructor sets.
 */
package com.melsatra.insta360air.event;

import java.io.File;

public class SampleVideoDownloadEvent {
    public File sampleVideo;

    public SampleVideoDownloadEvent(File sampleVideo) {
        this.sampleVideo = sampleVideo;
    }
}
