/*
 * Makes sure the camera has a serial number and tries to fill in a missing UUID. With neither a
 * serial nor a UUID, a backup serial is requested from the server; with only a UUID, the serial is
 * looked up by UUID; with a serial, the check passes at once. Once a serial is available, success
 * is reported and only then, if the UUID is empty, a UUID lookup by serial starts. Failure codes
 * are -14001 for the backup request, -14002 for the lookup by UUID and -14005 for storing the
 * serial.
 */
package com.melsatra.insta360air.camera;

import android.text.TextUtils;

import com.melsatra.insta360air.api.apiresult.device.FindSerialByUUIDResultData;
import com.melsatra.insta360air.api.apiresult.device.FindUUIDBySerialResultData;
import com.melsatra.insta360air.api.apiresult.device.RequestBackupSerialResultData;
import com.melsatra.insta360air.api.packapi.DeviceApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;

import java.io.IOException;

public class AirCameraCheckSerial extends AirCameraCheck {

    private AirCamera mAirCamera;
    private AirCameraInfo mAirCameraInfo;

    public AirCameraCheckSerial(AirCamera airCamera) {
        mAirCamera = airCamera;
        mAirCameraInfo = mAirCamera.getCameraInfo();
    }

    @Override
    public void startCheck(boolean isForegroundCheck) {
        if (TextUtils.isEmpty(mAirCameraInfo.mSerial)) {
            if (TextUtils.isEmpty(mAirCameraInfo.mUuid)) {
                onLostSerialAndUuid();
            } else {
                onLostSerial(mAirCameraInfo.mUuid);
            }
        } else {
            // Success is reported before the UUID lookup starts, so the check neither waits for
            // nor fails on that lookup.
            mAirCamera.onCheckSuccess();
            if (TextUtils.isEmpty(mAirCameraInfo.mUuid)) {
                onLostUUID(mAirCameraInfo.mSerial);
            }
        }
    }

    private void onLostSerialAndUuid() {
        DeviceApi
                .requestBackupSerial()
                .subscribe(new InstaApiSubscriber<RequestBackupSerialResultData>() {

                    @Override
                    public void onApiSuccess(RequestBackupSerialResultData resultData) {
                        try {
                            // The backup serial is stored first. The UUID lookup then uses the
                            // same returned serial, since the camera had no UUID either.
                            mAirCamera.updateSerial(resultData.serial);
                            mAirCamera.onCheckSuccess();
                            onLostUUID(resultData.serial);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mAirCamera.onCheckFail(-14005, -9999);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // The server's error code goes into the detail slot, while -9998 below
                        // marks non-API errors.
                        mAirCamera.onCheckFail(-14001, error.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        mAirCamera.onCheckFail(-14001, -9998);
                    }
                });
    }

    private void onLostSerial(String uuid) {
        DeviceApi
                .findSerialByUUID(uuid)
                .subscribe(new InstaApiSubscriber<FindSerialByUUIDResultData>() {
                    @Override
                    public void onApiSuccess(FindSerialByUUIDResultData resultData) {
                        try {
                            // If storing the serial throws, onCheckSuccess is skipped and -14005
                            // is reported instead.
                            mAirCamera.updateSerial(resultData.serial);
                            mAirCamera.onCheckSuccess();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mAirCamera.onCheckFail(-14005, -9999);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        mAirCamera.onCheckFail(-14002, error.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        mAirCamera.onCheckFail(-14002, -9998);
                    }
                });
    }

    /**
     * Only onApiSuccess is overridden, so errors from this lookup fall to InstaApiSubscriber's own
     * handling and never reach onCheckFail.
     */
    private void onLostUUID(String serial) {
        DeviceApi
                .findUUIDBySerial(serial)
                .subscribe(new InstaApiSubscriber<FindUUIDBySerialResultData>() {
                    @Override
                    public void onApiSuccess(FindUUIDBySerialResultData resultData) {
                        try {
                            // A null UUID leaves the camera untouched, and a failed write is only
                            // logged.
                            if (resultData.uuid != null) {
                                mAirCamera.updateUUID(resultData.uuid);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
