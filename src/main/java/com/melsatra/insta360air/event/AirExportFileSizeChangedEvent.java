/*
 * Reports a new file size for one export item: mItemIndex selects an entry of the mExportParams
 * array and mFileSize holds the size. Each setter stores its argument as given with no check, so
 * values stay 0 or null until set and an index outside the array is kept unchanged.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.ExportParams;

public class AirExportFileSizeChangedEvent extends BaseShareEvent {

    private int mItemIndex;
    private ExportParams[] mExportParams;
    private long mFileSize;

    public AirExportFileSizeChangedEvent(int eventCode) {
        super(eventCode);
    }

    public void setItemIndex(int index) {
        this.mItemIndex = index;
    }

    public int getItemIndex() {
        return mItemIndex;
    }

    public void setExportParams(ExportParams[] params) {
        this.mExportParams = params;
    }

    public ExportParams[] getExportParams() {
        return mExportParams;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }
}
