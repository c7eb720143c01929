/*
 * Share-flow event carrying the export parameters of an export result, set through its setter
 * after construction.
 */
package com.melsatra.insta360air.event;

import com.melsatra.insta360air.service.share.ExportParams;

/**
 * Algorithm export result event
 * <br/> 算法导出结果事件
 */

public class AirShareTargetExportResultEvent extends BaseShareEvent {

    /**
     * Null until setExportParams is called.
     */
    private ExportParams mExportParams;

    public AirShareTargetExportResultEvent(int eventId) {
        super(eventId);
    }

    public void setExportParams(ExportParams exportParams) {
        this.mExportParams = exportParams;
    }

    public ExportParams getExportParams() {
        return mExportParams;
    }

}
