package com.melsatra.insta360air.camera.event;

/**
 * 相机开始初始化时回调
 */
public class AirCameraInitEvent {

}
