/*
 * Lists the capture parameters for the current capture mode or live platform in a horizontal row.
 * A tap toggles the selected parameter and asks the parent CaptureParamPanels to show the matching
 * detail panel. The panel registers with EventBus in its constructor and redraws whenever a
 * CameraParamChangedEvent arrives from the detail panels. It unregisters only when a
 * ClearSubscribeEvent names this exact class. The adapter calls getSelectedParam through the
 * CaptureParamController interface to decide which entry to highlight. setParent, and
 * setPurpleBoundaryCallback where purple boundary can be tapped, must be called before the first
 * tap.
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

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.ClearSubscribeEvent;
import com.melsatra.insta360air.service.camera.device.CaptureMode;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.service.camera.params.CaptureParam;
import com.melsatra.insta360air.service.camera.params.CaptureParam_purple_boundary;
import com.melsatra.insta360air.ui.adapter.ParamEntryAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.widget_camera_param_entry_panel)
public class ParamEntryPanel extends LinearLayout implements BGAOnRVItemClickListener, ParamEntryAdapter.CaptureParamController {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private ParamEntryAdapter paramEntryAdapter;

    /**
     * Initialised with the field, so it is available before the constructor body and before any
     * update call.
     */
    private CameraParamProvider captureParamProvider = CameraParamProvider.getInstance();

    /**
     * Set through setParent. onRVItemClick uses it without a null check, so it must be set before
     * the first tap.
     */
    private CaptureParamPanels captureParamPanels;

    /**
     * null means no entry is selected. That null is also what gets passed to displayParamPanel
     * after a deselect.
     */
    private CaptureParam selectedCaptureParam;

    public ParamEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        EventBus.getDefault().register(this);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    public void setParent(CaptureParamPanels captureParamPanels) {
        this.captureParamPanels = captureParamPanels;
    }


    private void initUI() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        paramEntryAdapter = new ParamEntryAdapter(recyclerView);
        // The controller must be set before rows bind so that the adapter can query the selection
        // while drawing.
        paramEntryAdapter.setCaptureParamController(this);
        recyclerView.setAdapter(paramEntryAdapter);
        paramEntryAdapter.setOnRVItemClickListener(this);

    }

    public void updateForCaptureMode(CaptureMode captureMode) {
        List<CaptureParam> params = captureParamProvider.getParamsForCaptureMode(captureMode);
        // Replaces the list but leaves selectedCaptureParam unchanged, so an earlier selection
        // stays even if it is not in the new list.
        paramEntryAdapter.setData(params);
    }

    public void updateForLivePlatform(int stationId) {
        List<CaptureParam> params = captureParamProvider.getParamsForLivePlatform(stationId);
        paramEntryAdapter.setData(params);
    }

    @Subscribe
    public void onClearSubscribe(ClearSubscribeEvent event) {
        // Compares Class objects exactly, so an event naming another class, even a subclass,
        // leaves this panel registered.
        if (event.getTargetClz().equals(getClass())) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void resetSelectedParam() {
        // Clears the highlight only. No panel change is requested from captureParamPanels.
        selectedCaptureParam = null;
        paramEntryAdapter.notifyDataSetChangedWrapper();
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        CaptureParam captureParam = paramEntryAdapter.getItem(position);
        // Tapping A with nothing selected selects A. Tapping A again clears the selection, except
        // for purple boundary, which stays selected and fires the callback on every repeat tap.
        if (captureParam.equals(selectedCaptureParam)) {
            if (!(selectedCaptureParam instanceof CaptureParam_purple_boundary))
                selectedCaptureParam = null;
        } else {
            selectedCaptureParam = captureParam;
        }
        paramEntryAdapter.notifyDataSetChangedWrapper();
        // Called on every tap, including deselects, where it receives null.
        captureParamPanels.displayParamPanel(selectedCaptureParam);
        if(selectedCaptureParam instanceof CaptureParam_purple_boundary){
            // purpleBoundaryCallback is called without a null check, so it must be set whenever
            // purple boundary can appear in the list.
            purpleBoundaryCallback.purpleBoundaryClick();
        }
    }

    @Override
    public CaptureParam getSelectedParam() {
        return selectedCaptureParam;
    }

    @Subscribe
    public void refreshUI(CameraParamChangedEvent event){
        paramEntryAdapter.notifyDataSetChangedWrapper();
    }

    private PurpleBoundaryCallback purpleBoundaryCallback;
    
    public void setPurpleBoundaryCallback(PurpleBoundaryCallback purpleBoundaryCallback) {
        this.purpleBoundaryCallback = purpleBoundaryCallback;
    }
    
    public interface PurpleBoundaryCallback {
        void purpleBoundaryClick();
    }
    
    /**
     * Empty marker class; only its type is used to route the event to subscribers.
     */
    public static class CameraParamChangedEvent {

    }
}
