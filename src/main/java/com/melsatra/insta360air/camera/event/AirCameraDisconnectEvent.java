package com.melsatra.insta360air.camera.event;

/**
 * 相机断开链接的回调
 */
public class AirCameraDisconnectEvent {

}
