/*
 * Carries one LocalWork in a public field that the constructor assigns unchecked, so it may be
 * null.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.local.LocalWork;

public class GalleryInvokePreviewEvent {
    public LocalWork work;

    public GalleryInvokePreviewEvent(LocalWork localWork) {
        work = localWork;
    }
}
