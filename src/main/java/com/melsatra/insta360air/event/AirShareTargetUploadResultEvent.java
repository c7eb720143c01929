package com.melsatra.insta360air.event;

/**
 * Shared upload result event
 * <br/> 分享的上传结果事件
 */

public class AirShareTargetUploadResultEvent extends BaseShareEvent {

    /**
     * Carries only what BaseShareEvent holds.
     */
    public AirShareTargetUploadResultEvent(int eventId) {
        super(eventId);
    }

}
