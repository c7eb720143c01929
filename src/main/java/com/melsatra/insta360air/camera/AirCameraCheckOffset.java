/*
 * Passes when the camera info holds a non-empty pano offset and otherwise fails at once with
 * -14004 and detail -9999, in foreground and background alike, without any network call.
 */
package com.melsatra.insta360air.camera;

import android.text.TextUtils;

public class AirCameraCheckOffset extends AirCameraCheck {

    private AirCamera mAirCamera;
    private AirCameraInfo mAirCameraInfo;

    public AirCameraCheckOffset(AirCamera airCamera) {
        mAirCamera = airCamera;
        mAirCameraInfo = mAirCamera.getCameraInfo();
    }

    @Override
    public void startCheck(boolean isForegroundCheck) {
        if (TextUtils.isEmpty(mAirCameraInfo.mOffset)) {
            mAirCamera.onCheckFail(-14004, -9999);
        } else {
            mAirCamera.onCheckSuccess();
        }
    }
}
