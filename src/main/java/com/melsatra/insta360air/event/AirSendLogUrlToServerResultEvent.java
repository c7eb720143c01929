/*
 * Event with only an id; it carries no payload beyond the base event.
 */
package com.melsatra.insta360air.event;

/**
 * 把Log的链接发给服务器的结果
 */

public class AirSendLogUrlToServerResultEvent extends BaseEvent {

    public AirSendLogUrlToServerResultEvent(int eventId) {
        super(eventId);
    }

}
