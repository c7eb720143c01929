package com.melsatra.insta360air.service.camera.params;

import com.melsatra.insta360air.R;

/**
 * Fixed-text param whose display value never changes.
 */
public class CaptureParam_hdr extends CaptureParam {

    @Override
    public Integer getId() {
        return Ids.hdr;
    }

    @Override
    public String getName() {
        return "HDR";
    }

    @Override
    public String getDisplayValue() {
        return "自动";
    }

    @Override
    public Integer getIcon() {
        return R.drawable.set_hdr;
    }
}
