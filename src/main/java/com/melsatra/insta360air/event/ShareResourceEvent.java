package com.melsatra.insta360air.event;

/**
 * ShareResourceEvent
 * <br/> 分享资源事件
 */

public class ShareResourceEvent {
}
