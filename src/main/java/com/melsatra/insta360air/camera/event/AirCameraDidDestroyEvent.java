package com.melsatra.insta360air.camera.event;

/**
 * 相机已经被销毁
 */
public class AirCameraDidDestroyEvent {

}
