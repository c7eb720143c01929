package com.melsatra.insta360air.event;

/**
 * 写入相机激活信息事件
 */

public class WriteCameraActivationInfoEvent {
}
