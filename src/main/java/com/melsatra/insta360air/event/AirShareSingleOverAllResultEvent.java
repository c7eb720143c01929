/*
 * Reports an overall result as an int error code and a ShareResult reference, each set separately.
 * The error stays 0 and the result stays null until their setters run; nothing ties the two values
 * together.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.share.ShareUtils;

/**
 * 单人合成-overall-结果
 */
public class AirShareSingleOverAllResultEvent extends BaseEvent {

    private int mError;
    private ShareUtils.ShareResult mShareResult;

    public AirShareSingleOverAllResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setError(int error){
        this.mError=error;
    }

    public int getError(){
        return mError;
    }
    public ShareUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareUtils.ShareResult shareResult) {
        this.mShareResult = shareResult;
    }
}
