package com.melsatra.insta360air.event;

/**
 * 手动点击调用鱼眼校正水平
 */

public class InvokeManualFixEvent {
}
