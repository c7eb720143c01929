/*
 * Lists the capture settings as enum constants, each pairing a selected and an unselected mipmap
 * resource id so a view can swap the icon by selection state.
 */
package com.melsatra.insta360air.service.camera.setting;

import com.melsatra.insta360air.R;

public enum CaptureSetting {
    BITRATE(R.mipmap.camera_ic_bps_a, R.mipmap.camera_ic_bps_n),
    EXPOSURE(R.mipmap.ic_exposure_choose, R.mipmap.ic_exposure_n),
    LATENCY(R.mipmap.camera_ic_dylate_a, R.mipmap.camera_ic_dylate_n),
    PURPLE(R.mipmap.ic_cam_zibian_a, R.mipmap.ic_cam_zibian_n),
    RESOLUTION(R.mipmap.camera_ic_resolution_a, R.mipmap.camera_ic_resolution_n),
    ;

    /**
     * Both ids are set once in the constructor and only read through the getters.
     */
    private int mImageSelectedResId;
    private int mImageUnSelectedResId;

    CaptureSetting(int imageSelectedResId, int imageUnSelectedResId) {
        mImageSelectedResId = imageSelectedResId;
        mImageUnSelectedResId = imageUnSelectedResId;
    }

    public int getImageSelectedResId() {
        return mImageSelectedResId;
    }

    public int getImageUnSelectedResId() {
        return mImageUnSelectedResId;
    }

}
