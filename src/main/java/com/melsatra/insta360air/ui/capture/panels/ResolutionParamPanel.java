/*
 * Shows the available resolutions in a horizontal list, highlights selectedResolution, and applies
 * a change by writing it to CameraParamProvider and posting ResolutionChangedEvent and
 * CameraParamChangedEvent. Choosing P3K first opens a confirmation dialog over the top activity.
 * Confirming checks the firmware version, then either hands off to NeedFwUpgradeCallback or
 * applies the choice. The public update methods let outside code commit or impose a resolution.
 * setResolution switches between the live and record lists. The click handler, the dialog listener
 * and the adapter all share selectedResolution.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.ResolutionChangedEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.camera.Resolution;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.service.camera.params.CaptureParam_resolution;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.dialog.CommonCheckboxDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_resolution_panel)
public class ResolutionParamPanel extends LinearLayout implements BGAOnRVItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private ResolutionAdapter resolutionAdapter;

    /**
     * Formatter fetched by id 8; fillData uses it to produce each row's label.
     */
    private CaptureParam_resolution captureParam;

    /**
     * The resolution drawn in yellow. initData seeds it from the provider's current value so the
     * highlight matches that value at start.
     */
    private Resolution selectedResolution;

    private CameraParamProvider captureParamProvider = CameraParamProvider.getInstance();
    
    /**
     * verifySupport3k calls this without a null check, so it must be set before a 3K confirmation
     * on firmware that is not later than the checked version.
     */
    private NeedFwUpgradeCallback needFwUpgradeCallback;

    public ResolutionParamPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        // initData calls setData on the adapter that initUI creates, so this order is required.
        initData();
    }

    private void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        resolutionAdapter = new ResolutionAdapter(recyclerView);
        recyclerView.setAdapter(resolutionAdapter);
        resolutionAdapter.setOnRVItemClickListener(this);
    }

    private void initData() {
        captureParam = (CaptureParam_resolution) captureParamProvider.getParamById(8);
        List<Resolution> resolutions = captureParamProvider.getSupportedRecordResolution();
        selectedResolution = captureParamProvider.getCurrentResolution();
        resolutionAdapter.setData(resolutions);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {

        // Assigned before confirmation; a cancelled 3K dialog restores the provider's current value
        // so the provider and highlight keep the previous value.
        selectedResolution = resolutionAdapter.getItem(position);
        // For P3K nothing is redrawn or written to the provider here; that waits until the dialog
        // is confirmed.
        if (selectedResolution.equals(Resolution.P3K)) {
            ActivityStack activityStack = Singleton.get(ActivityStack.class);
            // The cast requires the top activity to be a BaseActivity, because the dialog is shown
            // through its support fragment manager.
            BaseActivity activity = (BaseActivity) activityStack.getTopActivity();
            CommonCheckboxDialog commonCheckboxDialog = new CommonCheckboxDialog();
            commonCheckboxDialog.configureDialog(StrKit.getString(R.string.prompt_3k), StrKit.getString(R.string.prompt_3k_content));
            commonCheckboxDialog.setCommonConfirmDialogListener(new CommonCheckboxDialog.CommonConfirmDialogListener() {
                @Override
                public void onCommonConfirmDialogConfirm() {
		    verifySupport3k();
                }

                @Override
                public void onCommonConfirmDialogCancel() {
                    selectedResolution = captureParamProvider.getCurrentResolution();
                }
            });
            commonCheckboxDialog.show(activity.getSupportFragmentManager());
        } else {
            // Non-3K path: the redraw uses the new selection, the provider stores it, and then the
            // two events go out, resolution first, so that ParamEntryPanel refreshes afterwards.
            resolutionAdapter.notifyDataSetChangedWrapper();
            captureParamProvider.setCurrentResolution(selectedResolution);
            EventBus.getDefault().post(new ResolutionChangedEvent(selectedResolution));
            EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
        }
    }
    
    private void verifySupport3k() {
        // Below the version threshold, the 3K choice is not applied. selectedResolution stays P3K
        // while the provider keeps its old value, and the callback receives 3.
        if (!SystemUtils.isFirmwareLaterThan("m1.02_0001_PCBv1.00")) {
        	needFwUpgradeCallback.showResolutionPanelFirmwareUpdateDialog(3);
        }else {
        	// Same commit sequence as the non-3K branch in onRVItemClick.
        	resolutionAdapter.notifyDataSetChangedWrapper();
        	captureParamProvider.setCurrentResolution(selectedResolution);
        	EventBus.getDefault().post(new ResolutionChangedEvent(selectedResolution));
        	EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
        }
    }

    public void setNeedFwUpgradeCallback(NeedFwUpgradeCallback needFwUpgradeCallback) {
        this.needFwUpgradeCallback = needFwUpgradeCallback;
    }

    public interface NeedFwUpgradeCallback{
        void showResolutionPanelFirmwareUpdateDialog(int firmwareVersionStatus);
    }

    /**
     * Commits whatever selectedResolution holds, including a P3K left pending when verifySupport3k
     * went to the upgrade callback.
     */
    public void updateResolution() {
        resolutionAdapter.notifyDataSetChangedWrapper();
        captureParamProvider.setCurrentResolution(selectedResolution);
        EventBus.getDefault().post(new ResolutionChangedEvent(selectedResolution));
        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
    }

    /**
     * Unlike the no-argument version, this takes the selection from the argument rather than from
     * the earlier tap.
     */
    public void updateResolution(Resolution resolution) {
        resolutionAdapter.notifyDataSetChangedWrapper();
        selectedResolution = resolution;
        captureParamProvider.setCurrentResolution(resolution);
        EventBus.getDefault().post(new ResolutionChangedEvent(resolution));
        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());    
    }

    /**
     * Logs the provider's current and saved resolutions, then sets both the selection and the
     * provider. It posts only CameraParamChangedEvent, so ResolutionChangedEvent subscribers are
     * not told.
     */
    public void updateResolutionPanel(Resolution resolution) {
    	Logger.getLogger("3kChange").d("updateResolutionPanel", "---------getCurrentResolution:" + CameraParamProvider.getInstance().getCurrentResolution());
    	Logger.getLogger("3kChange").d("updateResolutionPanel", "---------getCurrentSaveResolution:" + CameraParamProvider.getInstance().getCurrentSaveResolution());
    	selectedResolution = resolution;
	    captureParamProvider.setCurrentResolution(resolution);
        resolutionAdapter.notifyDataSetChangedWrapper();
        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
    }

    /**
     * Always reloads the record list, even when the provider is in live mode, and keeps the
     * current selection.
     */
    public void onSupport3kChange() {
        List<Resolution> resolutions = captureParamProvider.getSupportedRecordResolution();
        resolutionAdapter.setData(resolutions);
        resolutionAdapter.notifyDataSetChanged();
    }
    
    public void setResolution(boolean isLive) {
        // Stores the live flag in the provider first; the provider's isLive result then chooses
        // which list is loaded.
        CameraParamProvider.getInstance().setLive(isLive);
        List<Resolution> resolutions;
        if (captureParamProvider.isLive()) {
            resolutions = captureParamProvider.getSupportedLiveResolution();
        } else {
            resolutions = captureParamProvider.getSupportedRecordResolution();
        }
        resolutionAdapter.setData(resolutions);
        resolutionAdapter.notifyDataSetChanged();
    }
    
    private class ResolutionAdapter extends BGARecyclerViewAdapter<Resolution> {

        public ResolutionAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_resolution_panel_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Resolution resolution) {

            // Requires captureParam, which initData sets, before any row is bound.
            String resolutionStr = captureParam.formatValue(resolution);

            helper.getTextView(R.id.resolutionTextView).setText(resolutionStr);

            // Compared with equals, so a Resolution equal to the selection is highlighted even if
            // it is a different object.
            if (resolution.equals(selectedResolution)) {
                helper.getTextView(R.id.resolutionTextView).setTextColor(getResources().getColor(R.color.yellow));
            } else {
                helper.getTextView(R.id.resolutionTextView).setTextColor(getResources().getColor(R.color.white));
            }

        }

    }

}
