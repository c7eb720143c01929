/*
 * Share-flow event carrying an error message and the id of the platform the result refers to.
 */
package com.melsatra.insta360air.event;

/**
 * Share result event
 * <br/> 分享结果事件
 */

public class AirShareTargetShareResultEvent extends BaseShareEvent {

    /**
     * Stays null unless setErrorMessage is called.
     */
    private String mErrorMessage;
    /**
     * Null until setPlatformId runs.
     */
    private String platformId;

    public AirShareTargetShareResultEvent(int eventId) {
        super(eventId);
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getPlatformId(){
        return platformId;
    }

    public void setPlatformId(String platformId){
        this.platformId = platformId;
    }

}
