package com.melsatra.insta360air.camera.event;

/**
 * 相机启动完成时回调
 */
public class AirCameraReadyEvent {

}
