/*
 * Pairs a cache File with an int media type; each setter stores its value and each getter returns
 * it, leaving null and 0 until set.
 */
package com.melsatra.insta360air.event;

import java.io.File;

public class AirGlideGetCacheFileEvent extends BaseEvent {

    private File mFile;
    private int mMediaType;

    public AirGlideGetCacheFileEvent(int eventCode) {
        super(eventCode);
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    public void setMediaType(int type) {
        this.mMediaType = type;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
