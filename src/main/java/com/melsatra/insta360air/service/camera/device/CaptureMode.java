/*
 * Lists the three capture modes that CameraParamProvider maps to parameter lists.
 */
package com.melsatra.insta360air.service.camera.device;

public enum CaptureMode {

    TAKE_PHOTO,                 //拍照
    RECORD_VIDEO,              //录像
    LIVE                           //直播
}
