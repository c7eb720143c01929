/*
 * Reports progress for one item of an export batch: mItemIndex points into mExportParams and
 * mProgress holds the reported value. The getters return what the setters stored, with no range or
 * index check, so an index outside the array is kept as given and fields read 0 or null until set.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.ExportParams;

public class AirExportProgressEvent extends BaseEvent {

    private int mProgress;
    private int mItemIndex;
    private ExportParams[] mExportParams;

    public AirExportProgressEvent(int eventCode) {
        super(eventCode);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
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

    public ExportParams[] getExportParams(){
        return mExportParams;
    }

}
