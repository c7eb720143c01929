/*
 * Shares, through one lazily created instance, the work being manually fixed and the video
 * position to resume at. One screen sets them and a later one reads them.
 */
package com.melsatra.insta360air.service.edit;

import com.melsatra.insta360air.model.local.LocalWork;

public class ManualFixManager {

    private static ManualFixManager instance;

    private LocalWork work;
    /**
     * Stays 0 until set, so a reader sees the start position when nothing was stored.
     */
    private int videoPlayPosition;

    public static ManualFixManager getInstance() {
        if (instance == null) {
            instance = new ManualFixManager();
        }
        return instance;
    }

    public LocalWork getWork() {
        return work;
    }

    public void setWork(LocalWork work) {
        this.work = work;
    }

    public int getVideoPlayPosition() {
        return videoPlayPosition;
    }

    public void setVideoPlayPosition(int videoPlayPosition) {
        this.videoPlayPosition = videoPlayPosition;
    }
}
