/*
 * Event with only an id; it carries no payload of its own.
 */
package com.melsatra.insta360air.event;

/**
 * 切换模板动画
 */

public class TemplateAnimationTapChangeEvent extends BaseEvent {

    public TemplateAnimationTapChangeEvent(int eventId) {
        super(eventId);
    }

}
