/*
 * Shows the supported latency values in a horizontal list, draws the selected one in yellow and
 * the rest in white, and on a tap sends the chosen value to the camera and announces the change.
 * The constructor inflates the layout and binds recyclerView. onFinishInflate then builds the
 * adapter and loads the values. The adapter's fillData reads both captureParam and
 * selectedLatency, so initData must have run before rows are drawn.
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
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.service.camera.params.CaptureParam_latency;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_latency_panel)
public class LatencyParamPanel extends LinearLayout implements BGAOnRVItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private LatencyAdapter latencyAdapter;

    /**
     * Formatter fetched by id 1 in initData; fillData uses it to turn each latency into its label.
     */
    private CaptureParam_latency captureParam;
    
    /**
     * The highlighted latency. It is null until initData runs and is compared with equals in
     * fillData.
     */
    private Integer selectedLatency;


    public LatencyParamPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating must come first because ButterKnife.bind looks up recyclerView among the
        // inflated children and fails if it is absent.
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        // initData calls setData on latencyAdapter, which initUI creates, so this order is
        // required.
        initData();
    }

    private void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        
        latencyAdapter = new LatencyAdapter(recyclerView);
        recyclerView.setAdapter(latencyAdapter);
        latencyAdapter.setOnRVItemClickListener(this);
    }

    private void initData() {
        CameraParamProvider captureParamProvider = CameraParamProvider.getInstance();
        
        captureParam = (CaptureParam_latency) captureParamProvider.getParamById(1);
        // If this list is empty, the get(0) that follows throws IndexOutOfBoundsException.
        List<Integer> latencies = captureParamProvider.getSupportedLatency();
        
        // Default selection is the first supported latency
        selectedLatency = latencies.get(0);
        
        latencyAdapter.setData(latencies);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        
        // The selection is updated before the redraw so that fillData colours the tapped item
        // yellow and the others white.
        selectedLatency = latencyAdapter.getItem(position);
        latencyAdapter.notifyDataSetChangedWrapper();
        
        AirCamera camera = AirCamera.getInstance();
        // With no camera instance, the selection still changes on screen and the event is still
        // posted; only the camera call is skipped.
        if (camera != null) {
            camera.setLatency(selectedLatency);
        }

        // ParamEntryPanel.refreshUI receives this event and redraws the entry row so it shows the
        // new value.
        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
    }

    private class LatencyAdapter extends BGARecyclerViewAdapter<Integer> {

        public LatencyAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_latency_panel_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer latency) {

            String latencyStr = captureParam.formatValue(latency);

            helper.getTextView(R.id.timeTextView).setText(latencyStr);
            // equals is needed because both sides are boxed Integers; with ==, two separate
            // Integer objects holding 200 would compare unequal and no row would turn yellow.
            if (latency.equals(selectedLatency)) {
                helper.getTextView(R.id.timeTextView).setTextColor(getResources().getColor(R.color.yellow));
            } else {
                helper.getTextView(R.id.timeTextView).setTextColor(getResources().getColor(R.color.white));
            }

        }

    }

}
