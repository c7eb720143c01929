/*
 * Event reporting a daily-selection download: which item index it concerns and the download
 * parameters used.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.DownloadDailyParams;

/**
 * 下载每日精选
 */

public class AirDownloadDailyResultEvent extends BaseEvent {

    /**
     * Defaults to 0, which is also a valid first index, so an unset index looks the same as item
     * 0.
     */
    private int mItemIndex;
    /**
     * Null until setDownloadDailyParams is called.
     */
    private DownloadDailyParams mDownloadDailyParams;

    public AirDownloadDailyResultEvent(int eventId) {
        super(eventId);
    }

    public void setItemIndex(int index) {
        this.mItemIndex = index;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public void setDownloadDailyParams(DownloadDailyParams downloadDailyParams) {
        this.mDownloadDailyParams = downloadDailyParams;
    }

    public DownloadDailyParams getDownloadDailyParams() {
        return mDownloadDailyParams;
    }

}
