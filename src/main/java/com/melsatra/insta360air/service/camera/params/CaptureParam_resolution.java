/*
 * Resolution setting that reads the current choice from CameraParamProvider and turns it into a
 * label such as 3K, or a height followed by P.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.camera.Resolution;
import com.melsatra.insta360air.util.StrKit;

public class CaptureParam_resolution extends CaptureParam<String> {

    @Override
    public Integer getId() {
        return Ids.resolution;
    }

    @Override
    public String getName() {
        return StrKit.getString(R.string.resolution);
    }

    @Override
    public String getDisplayValue() {
        CameraParamProvider paramProvider = CameraParamProvider.getInstance();
        Resolution resolution = paramProvider.getCurrentResolution();
        return formatValue(resolution);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_resolution;
    }

    /**
     * An overload taking Resolution, not an override of formatValue(String), so calls with a
     * String reach the base version and get null.
     */
    public String formatValue(Resolution resolution) {
        // Matching is by height, so any resolution with the P3K height shows 3K.
        if (resolution.getHeight() == Resolution.P3K.getHeight()) {
            return "3K";
        } else {
            // In live mode P960 is labelled 1080P; any other resolution shows its height followed
            // by P.
            if (CameraParamProvider.getInstance().isLive() && resolution.equals(Resolution.P960)) {
                return "1080P";
            }
            return resolution.getHeight() + "P";
        }
    }
}
