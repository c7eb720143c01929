/*
 * Carries a Resolution in a public field assigned once by the constructor.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.camera.Resolution;

public class ResolutionChangedEvent {

    public Resolution resolution;

    public ResolutionChangedEvent(Resolution resolution) {
        this.resolution = resolution;
    }
}
