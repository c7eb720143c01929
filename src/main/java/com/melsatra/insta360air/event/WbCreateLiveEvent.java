/*
 * Base event that may carry a WbCreateLiveResult; the id-only constructor leaves it null, so
 * callers of getWeiboCreateLiveResult must handle null.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.weibo.WbCreateLiveResult;

public class WbCreateLiveEvent extends BaseEvent {

    WbCreateLiveResult mWeiboCreateLiveResult;

    public WbCreateLiveEvent(int eventId) {
        super(eventId);
    }

    public WbCreateLiveEvent(int eventId, WbCreateLiveResult result) {
        super(eventId);
        this.mWeiboCreateLiveResult = result;
    }

    public WbCreateLiveResult getWeiboCreateLiveResult() {
        return mWeiboCreateLiveResult;
    }

}
