/*
 * Base type for one adjustable capture setting whose value has type T. Subclasses must supply an
 * id from Ids, a name and a display value. Icon, title and formatValue return null unless
 * overridden, and getCamera gives subclasses the shared AirCamera instance.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.camera.AirCamera;

public abstract class CaptureParam<T> {

    public interface Ids {
        int latency = 1;
        int exposure = 2;
        int white_balance = 3;
        int night_mode = 4;
        int hdr = 5;
        int dr = 6;
        int level = 7;
        int resolution = 8;
        int bitrate = 9;
        int purple_boundary = 10;
    }

    public abstract Integer getId();
    public abstract String getName();
    public abstract String getDisplayValue();

    public Integer getIcon() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String formatValue(T value) {
        return null;
    }

    protected AirCamera getCamera() {
        return AirCamera.getInstance();
    }

}
