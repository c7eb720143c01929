/*
 * Carries one URL string, stored by setWeiboPanoramaUrl and returned unchanged by its getter; it
 * is null until set.
 */
package com.melsatra.insta360air.event;

public class AirWeiboGetPanoramaUrlEvent extends BaseEvent {

    private String mWeiboPanoramaUrl;

    public AirWeiboGetPanoramaUrlEvent(int eventCode) {
        super(eventCode);
    }

    public void setWeiboPanoramaUrl(String weiboPanoramaUrl) {
        this.mWeiboPanoramaUrl = weiboPanoramaUrl;
    }

    public String getWeiboPanoramaUrl() {
        return mWeiboPanoramaUrl;
    }
}
