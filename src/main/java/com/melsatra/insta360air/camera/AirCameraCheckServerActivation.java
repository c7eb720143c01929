/*
 * Asks the server whether the camera's serial is activated and, if the answer is no, overwrites
 * the stored activation info with an empty string. API errors and other errors are ignored, and
 * the check itself always reports success.
 */
package com.melsatra.insta360air.camera;

import com.melsatra.insta360air.api.apiresult.device.IsActivatedResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;

import java.io.IOException;

public class AirCameraCheckServerActivation extends AirCameraCheck {

    private AirCamera mAirCamera;
    private AirCameraInfo mAirCameraInfo;

    public AirCameraCheckServerActivation(AirCamera airCamera) {
        mAirCamera = airCamera;
        mAirCameraInfo = mAirCamera.getCameraInfo();
    }

    @Override
    public void startCheck(boolean isForegroundCheck) {
        DeviceApi
                .isActivated(mAirCameraInfo.mSerial)
                .subscribe(new InstaApiSubscriber<IsActivatedResultData>() {
                    @Override
                    public void onApiSuccess(IsActivatedResultData resultData) {
                        try {
                            if (!resultData.activated) {
                                mAirCamera.updateActivationInfo("");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The empty overrides keep any error from reaching the camera's check
                    // callbacks.
                    @Override
                    public void onApiError(InstaApiError error) {}

                    @Override
                    public void onError(Throwable e) {}
                });

        // Success is reported regardless of the server's reply, which can only clear the
        // activation info and never fail this check.
        mAirCamera.onCheckSuccess();
    }
}
