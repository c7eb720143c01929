/*
 * Exposure setting backed by the shared AirCamera: shows the auto string when the camera reports
 * auto exposure, otherwise the numeric exposure value.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.util.StrKit;

public class CaptureParam_exposure extends CaptureParam<Float> {

    @Override
    public Integer getId() {
        return Ids.exposure;
    }

    @Override
    public String getName() {
        return "曝光";
    }

    @Override
    public String getDisplayValue() {
        AirCamera camera = getCamera();
        // With no camera the display value is null.
        if (camera != null) {
            if (camera.isAutoExposure()) {
                return StrKit.getString(R.string.auto);
            } else {
                return formatValue(camera.getExposure());
            }
        } else {
            return null;
        }

    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_brightness;
    }

    @Override
    public String formatValue(Float exposure) {
        // Example: 0.75f is shown as 0.75 and -2.5f as -2.5; no unit is added.
        return String.valueOf(exposure);
    }
}
