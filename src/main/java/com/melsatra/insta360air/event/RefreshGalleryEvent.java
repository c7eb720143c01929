package com.melsatra.insta360air.event;

/**
 * RefreshGalleryEvent
 * <br/> 刷新库事件
 */

public class RefreshGalleryEvent {
}
