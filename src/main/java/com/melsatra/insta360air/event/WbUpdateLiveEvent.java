/*
 * Adds nothing to the base event; only its type and id distinguish it.
 */
package com.melsatra.insta360air.event;

/**
 * 微博更新live信息时 更新页面用的事件
 */
public class WbUpdateLiveEvent extends BaseEvent {

    public WbUpdateLiveEvent(int eventId) {
        super(eventId);
    }

}
