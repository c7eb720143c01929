package com.melsatra.insta360air.camera.event;

/**
 * 相机即将销毁
 */
public class AirCameraAboutDestroyEvent {

}
