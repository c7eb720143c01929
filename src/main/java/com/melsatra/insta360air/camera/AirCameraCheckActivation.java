/*
 * Checks that the camera info holds activation data and, when it is missing during a foreground
 * check, activates the camera on the server by its serial and stores the returned creation
 * timestamp as the activation info. Results go to the camera's onCheckSuccess or onCheckFail, with
 * a check-level code first and a detail code second.
 */
package com.melsatra.insta360air.camera;

import android.text.TextUtils;

import com.melsatra.insta360air.api.apiresult.device.ActivateResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;

import java.io.IOException;

public class AirCameraCheckActivation extends AirCameraCheck {

    private AirCamera mAirCamera;
    private AirCameraInfo mAirCameraInfo;

    public AirCameraCheckActivation(AirCamera airCamera) {
        mAirCamera = airCamera;
        mAirCameraInfo = mAirCamera.getCameraInfo();
    }

    @Override
    public void startCheck(boolean isForegroundCheck) {
        // Null or empty activation info counts as missing. Only a foreground check contacts the
        // server; a background check fails at once with -14003 and detail -9999.
        if (TextUtils.isEmpty(mAirCameraInfo.mActivationInfo)) {
            if (isForegroundCheck) {
                onLostActivationInfo();
            } else {
                mAirCamera.onCheckFail(-14003, -9999);
            }
        } else {
            mAirCamera.onCheckSuccess();
        }
    }

    private void onLostActivationInfo() {
        DeviceApi
                .activate(mAirCamera.getCameraInfo().mSerial)
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {
                    @Override
                    public void onApiSuccess(ActivateResultData resultData) {
                        try {
                            // Concatenation with an empty string turns create_timestamp into text.
                            // Success is reported only after updateActivationInfo returns without
                            // an IOException.
                            mAirCamera.updateActivationInfo("" + resultData.create_timestamp);
                            mAirCamera.onCheckSuccess();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write reports -14008, distinct from the -14003 used when
                            // activation itself fails.
                            mAirCamera.onCheckFail(-14008, -9999);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // 3002: already activated, the server returns the existing activation data
                        if (error.errorCode == 3002 && error.errorData != null) {
                            // The error payload is parsed as a normal activation result, so the
                            // same store-then-succeed path runs as on success.
                            ActivateResultData resultData = new ActivateResultData(error.errorData);
                            try {
                                mAirCamera.updateActivationInfo("" + resultData.create_timestamp);
                                mAirCamera.onCheckSuccess();
                            } catch (IOException e) {
                                e.printStackTrace();
                                mAirCamera.onCheckFail(-14008, -9999);
                            }
                        } else {
                            // Any other API error passes the server's own error code as the
                            // detail.
                            mAirCamera.onCheckFail(-14003, error.errorCode);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // Non-API errors carry detail -9998 instead of a server code.
                        super.onPlainError(e);
                        mAirCamera.onCheckFail(-14003, -9998);
                    }
                });
    }
}
