/*
 * Purple boundary setting whose display value is always the purple_boundary string resource rather
 * than a stored value.
 */
package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public class CaptureParam_purple_boundary extends CaptureParam<String> {

    @Override
    public Integer getId() {
        return Ids.purple_boundary;
    }

    @Override
    public String getName() {
        // The name is raw key text, unlike resolution and bitrate, which load string resources.
        return "purple_boundary";
    }

    @Override
    public String getDisplayValue() {
        return StrKit.getString(R.string.purple_boundary);
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_purple_boundary;
    }

    @Override
    public String formatValue(String resolution) {
        // Returns its argument unchanged.
        return resolution;
    }
}
