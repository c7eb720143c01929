package com.melsatra.insta360air.camera.event;

/**
 * 相机无法连接, 可能已损坏
 */
public class AirCameraBrokenEvent {}
