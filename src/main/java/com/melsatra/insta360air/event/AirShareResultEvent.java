/*
 * Carries one ShareUtils.ShareResult reference, stored by setShareResult and returned unchanged by
 * getShareResult; it is null until the setter runs.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.share.ShareUtils;

public class AirShareResultEvent extends BaseShareEvent {

    private ShareUtils.ShareResult mShareResult;

    public AirShareResultEvent(int eventCode) {
        super(eventCode);
    }

    public ShareUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareUtils.ShareResult shareResult) {
        this.mShareResult = shareResult;
    }
}
