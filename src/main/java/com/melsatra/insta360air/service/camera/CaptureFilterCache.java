/*
 * Holds one shared instance that keeps the beautify and style filters chosen for capture, so one
 * part of the app can set them and another can read them back; both stay null until their setter
 * is called.
 */
package com.melsatra.insta360air.service.camera;

import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;

public class CaptureFilterCache {

    private static CaptureFilterCache instance;

    private BeautifyFilter beautifyFilter;
    private StyleFilter styleFilter;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CaptureFilterCache getInstance() {
        if (instance == null) {
            instance = new CaptureFilterCache();
        }

        return instance;
    }

    public BeautifyFilter getBeautifyFilter() {
        return beautifyFilter;
    }

    public void setBeautifyFilter(BeautifyFilter beautifyFilter) {
        this.beautifyFilter = beautifyFilter;
    }

    public StyleFilter getStyleFilter() {
        return styleFilter;
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        this.styleFilter = styleFilter;
    }
}
