/*
 * Lists the live bitrates supported by CameraParamProvider in a horizontal list and lets the user
 * pick one. After the constructor inflates and binds the layout, onFinishInflate sets up the
 * adapter. It then loads the list, the default bitrate, and the bitrate param used to format
 * labels. A tap stores the choice in the provider and refreshes the items. It then posts a
 * BitrateChangedEvent followed by a ParamEntryPanel.CameraParamChangedEvent on the default
 * EventBus.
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
import com.melsatra.insta360air.event.BitrateChangedEvent;
import com.melsatra.insta360air.service.camera.params.CameraParamProvider;
import com.melsatra.insta360air.service.camera.params.CaptureParam_bitrate;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_bitrate_panel)
public class BitrateParamPanel extends LinearLayout implements BGAOnRVItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    private BitrateAdapter bitrateAdapter;
    /**
     * Used only to turn a bitrate into its label text; fillData needs it, so it must be set before
     * any item is drawn.
     */
    private CaptureParam_bitrate captureParam;

    /**
     * Holds the most recently constructed panel; getInstance returns null until one has been
     * built.
     */
    private static BitrateParamPanel instance;

    public static BitrateParamPanel getInstance() {
        return instance;
    }

    public BitrateParamPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
        initData();
    }

    private void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        bitrateAdapter = new BitrateAdapter(recyclerView);
        recyclerView.setAdapter(bitrateAdapter);
        bitrateAdapter.setOnRVItemClickListener(this);
    }

    private void initData() {
        CameraParamProvider captureParamProvider = CameraParamProvider.getInstance();
        // Id 9 is the same id that CaptureParamPanels maps to the bitrate panel; the cast throws
        // if the provider returns another param type.
        captureParam = (CaptureParam_bitrate) captureParamProvider.getParamById(9);
        List<Integer> bitrateList = captureParamProvider.getSupportedLiveBitrate();
        // Selection starts at the provider's default live bitrate, not at the first list item.
        selectedBitrate = CameraParamProvider.getInstance().getDefaultLiveBitrate();
        bitrateAdapter.setData(bitrateList);
    }

    /**
     * Compared with equals in fillData, so a default that is not in the list leaves no item marked
     * as selected.
     */
    private Integer selectedBitrate;

    public Integer getSelectedBitrate() {
        return selectedBitrate;
    }

    @Override
    public void onRVItemClick(ViewGroup viewGroup, View view, int position) {
        selectedBitrate = bitrateAdapter.getItem(position);
        // The provider is updated before the events are posted, so receivers reading it see the
        // new bitrate.
        CameraParamProvider.getInstance().setCurrentLiveBitrate(selectedBitrate);
        bitrateAdapter.notifyDataSetChangedWrapper();

        EventBus.getDefault().post(new BitrateChangedEvent(selectedBitrate));

        EventBus.getDefault().post(new ParamEntryPanel.CameraParamChangedEvent());
    }

    /**
     * Draws each bitrate as its formatted label, in yellow when it equals selectedBitrate and in
     * white otherwise.
     */
    private class BitrateAdapter extends BGARecyclerViewAdapter<Integer> {
        public BitrateAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_bitrate_panel_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Integer model) {
            final String latency = captureParam.formatValue(model);
            // The tip shows only for the item whose label is exactly 4M and is hidden for all
            // others; both branches are needed because RecyclerView reuses item views.
            if (latency.equals("4M")) {
                helper.getTextView(R.id.bitrateTextViewTip).setVisibility(View.VISIBLE);
            } else {
                helper.getTextView(R.id.bitrateTextViewTip).setVisibility(View.GONE);
            }
            helper.getTextView(R.id.bitrateTextView).setText(latency);
            boolean selected = model.equals(selectedBitrate);
            if (selected) {
                helper.getTextView(R.id.bitrateTextView).setTextColor(getResources().getColor(R.color.yellow));
                helper.getTextView(R.id.bitrateTextViewTip).setTextColor(getResources().getColor(R.color.yellow));
            } else {
                helper.getTextView(R.id.bitrateTextView).setTextColor(getResources().getColor(R.color.white));
                helper.getTextView(R.id.bitrateTextViewTip).setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

}
