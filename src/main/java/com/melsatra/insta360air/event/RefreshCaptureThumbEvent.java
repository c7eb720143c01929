package com.melsatra.insta360air.event;

/**
 * 拍摄页缩略图刷新事件
 */

public class RefreshCaptureThumbEvent {
}
