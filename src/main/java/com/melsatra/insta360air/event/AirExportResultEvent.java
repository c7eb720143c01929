/*
 * Reports a finished export item: mItemIndex picks an entry of mExportParams, getExportFilePath
 * reads that entry's mTargetPath, and mFileSzie holds a long size set separately.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.ExportParams;

public class AirExportResultEvent extends BaseShareEvent {

    private int mItemIndex;
    private ExportParams[] mExportParams;
    private long mFileSzie;

    public AirExportResultEvent(int eventCode) {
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

    /**
     * The file the reported item was exported to.
     */
    public String getExportFilePath() {
        // Requires setExportParams to have been called and mItemIndex to lie within the array;
        // with two params and index 1 it returns the second entry's mTargetPath, otherwise the
        // array access throws.
        return mExportParams[mItemIndex].mTargetPath;
    }

    public long getFileSzie() {
        return mFileSzie;
    }

    public void setFileSzie(long fileSzie) {
        this.mFileSzie = fileSzie;
    }
}
