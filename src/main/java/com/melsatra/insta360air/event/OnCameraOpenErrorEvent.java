package com.melsatra.insta360air.event;

/**
 * OnCameraOpenErrorEvent
 * <br/> 相机打开失败
 */

public class OnCameraOpenErrorEvent {
}
