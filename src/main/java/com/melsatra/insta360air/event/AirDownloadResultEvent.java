/*
 * Passes one DownloadParams reference from sender to receiver; getDownloadParams returns whatever
 * setDownloadParams stored, or null if it was never called.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.DownloadParams;

public class AirDownloadResultEvent extends BaseEvent {

    private DownloadParams mDownloadParams;

    public AirDownloadResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setDownloadParams(DownloadParams params) {
        this.mDownloadParams = params;
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

}
