/*
 * Carries an array of log files and the index of the current one. The index is stored without a
 * bounds check, so nothing here ensures that it falls inside the array.
 */
package com.melsatra.insta360air.event;

import java.io.File;

public class AirUploadLogResultEvent extends BaseEvent {

    private File[] mFiles;
    private int mCurrentIndex;

    public AirUploadLogResultEvent(int eventCode) {
        super(eventCode);
    }

    public void setFiles(File[] files) {
        this.mFiles = files;
    }

    public File[] getFiles() {
        return mFiles;
    }

    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }
}
