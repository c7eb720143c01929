/*
 * Binds CaptureParam entries to ParamEntryItem rows in a RecyclerView, marking as selected the
 * entry the controller reports. The purple-boundary entry is the exception: its selected state
 * follows a stored on/off switch instead.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.service.camera.params.CaptureParam;
import com.melsatra.insta360air.service.camera.params.CaptureParam_purple_boundary;
import com.melsatra.insta360air.widget.ParamEntryItem;

public class ParamEntryAdapter extends BGARecyclerViewAdapter<CaptureParam> {

    private CaptureParamController captureParamController;

    public ParamEntryAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_param_entry_item);
    }

    public void setCaptureParamController(CaptureParamController captureParamController) {
        this.captureParamController = captureParamController;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, CaptureParam model) {
        // The layout's root view must be a ParamEntryItem for this cast to succeed.
        ParamEntryItem paramEntryItem = (ParamEntryItem) helper.getConvertView();
        paramEntryItem.setData(model);
        // The controller must be set before any row binds; selection is found through equals
        // against the controller's selected param.
        boolean isSelected = model.equals(captureParamController.getSelectedParam());
        paramEntryItem.setSelected(isSelected);

        if (model instanceof CaptureParam_purple_boundary) {
            // Overrides the previous setSelected; the stored switch defaults to on when no value
            // has been saved.
            boolean isOn = AppValue.getAsBoolean("PURPLE_BOUNDARY_SWITCH", true);
            paramEntryItem.setSelected(isOn);
        }

    }


    /**
     * Supplies the param currently chosen, which is read each time a row is bound.
     */
    public interface CaptureParamController {
        CaptureParam getSelectedParam();
    }
}
