/*
 * Reads the UUID, serial, pano offset, activation info and firmware version from a connected
 * camera into a plain holder whose public fields the check classes read. Each read has its own try
 * block, so a failing read leaves its own fields null without stopping the reads after it.
 */
package com.melsatra.insta360air.camera;

import com.melsatra.minicamera.FwVersionInfo;
import com.melsatra.minicamera.MiniCamera;

import java.io.IOException;

public class AirCameraInfo {

    public String mUuid;
    public String mSerial;
    public String mOffset;
    public String mActivationInfo;

    public String mFirmwareVersionName;
    /**
     * Boxed so it can hold null when the firmware read fails.
     */
    public Long mFirmwareVersionCode;

    public static AirCameraInfo extractFromCamera(MiniCamera miniCamera) {
        AirCameraInfo cameraInfo = new AirCameraInfo();

        // UUID
        try {
            cameraInfo.mUuid = miniCamera.readUUID();
        } catch (IOException e) {
            cameraInfo.mSerial = null;
        }

        // 序列号
        try {
            cameraInfo.mSerial = miniCamera.readCameraSerialInfo();
        } catch (IOException e) {
            cameraInfo.mSerial = null;
        }

        // offset
        try {
            cameraInfo.mOffset = miniCamera.readCameraPanoOffset();
        } catch (IOException e) {
            cameraInfo.mOffset = null;
        }

        // 激活信息
        try {
            cameraInfo.mActivationInfo = miniCamera.readCameraActivationInfo();
        } catch (IOException e) {
            cameraInfo.mActivationInfo = null;
        }

        // 固件版本号
        try {
            FwVersionInfo fwVersionInfo = new FwVersionInfo();
            miniCamera.readFwVersion(fwVersionInfo);
            cameraInfo.mFirmwareVersionCode = fwVersionInfo.versionValue;
            String releaseName = fwVersionInfo.releaseName;
            // A release name that does not match FirmwareVersionValidator's pattern is replaced by
            // the firmware build date string.
            if (!FirmwareVersionValidator.isValid(releaseName)) {
                releaseName = miniCamera.readFwBuildDate();
            }
            cameraInfo.mFirmwareVersionName = releaseName;

        } catch (IOException e) {
            // Code and name are cleared together, so an IOException from readFwBuildDate also
            // discards the version code already read.
            cameraInfo.mFirmwareVersionCode = null;
            cameraInfo.mFirmwareVersionName = null;
        }

        return cameraInfo;
    }
}
