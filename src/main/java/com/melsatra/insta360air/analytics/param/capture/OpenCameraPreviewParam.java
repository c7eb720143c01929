/*
 * Carries the capture mode string for a camera-preview event, with map conversion inherited from
 * BaseParam.
 */
package com.melsatra.insta360air.analytics.param.capture;

import com.melsatra.insta360air.analytics.param.BaseParam;

public class OpenCameraPreviewParam extends BaseParam {

    public String captureMode; // 拍摄模式
}
