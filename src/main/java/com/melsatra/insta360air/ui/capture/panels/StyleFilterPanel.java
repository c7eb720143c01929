/*
 * Shows the style filters as a horizontal list, keeps one selected filter and posts selections on
 * the default EventBus as OnStyleFilterChangedEvent. The constructor runs LayoutInjector and
 * ButterKnife. onFinishInflate then builds the adapter and loads the filters. initCaptureFilter,
 * clearCaptureFilter and onRandomClick all depend on that setup, because each selects through
 * onRVItemClick. A one-shot saveFlag sets needsave on the next posted event.
 * setSelectedStyleFilter changes the selection without posting anything.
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
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.camera.CaptureFilterCache;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;
import com.melsatra.insta360air.service.work.filter.style.StyleFilterManager;
import com.melsatra.insta360air.ui.adapter.FilterPanelAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_style_filter_panel)
public class StyleFilterPanel extends LinearLayout implements BGAOnRVItemClickListener, FilterPanelAdapter.FilterController {

    /**
     * Payload posted for each selection; the needsave initializer is always overwritten by the
     * constructor argument.
     */
    public static class OnStyleFilterChangedEvent {

        private StyleFilter styleFilter;

        private boolean needsave = true;

        public OnStyleFilterChangedEvent(StyleFilter styleFilter, boolean needsave) {
            this.styleFilter = styleFilter;
            this.needsave = needsave;
        }

        public StyleFilter getStyleFilter() {
            return styleFilter;
        }
        public boolean isNeedsave() { return needsave; }
    }

    /**
     * Holds the most recently constructed panel; getInstance returns null until one has been
     * built.
     */
    private static StyleFilterPanel INSTANCE;

    public static StyleFilterPanel getInstance() {
        return INSTANCE;
    }

    public static final Logger logger = Logger.getLogger(StyleFilterPanel.class);

    @Bind(R.id.filterRecyclerView)
    RecyclerView recyclerView;

    private StyleFilterManager filterManager;
    private List<StyleFilter> filters;
    private FilterPanelAdapter filterPanelAdapter;
    private StyleFilter selectedStyleFilter;

    // whether the next filter change event asks for the filter to be saved
    private boolean saveFlag = true;

    public StyleFilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterManager = StyleFilterManager.getInstance();
        INSTANCE = this;

        // Injection comes before binding because the binder's required lookups throw if the ids
        // are not yet in the view tree.
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initUI must run first, since initData hands the list to the adapter that initUI creates.
        initUI();
        initData();
    }

    private void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterPanelAdapter = new FilterPanelAdapter(recyclerView);

        filterPanelAdapter.setFilterController(this);
        recyclerView.setAdapter(filterPanelAdapter);
        filterPanelAdapter.setOnRVItemClickListener(this);
    }

    private void initData() {
        // 获取所有可用滤镜
        filters = filterManager.getSupportedFilters(true);
        // Selection starts at position 0; get(0) throws if the manager returns an empty list.
        selectedStyleFilter = filters.get(0);
        filterPanelAdapter.setData(filters);
    }

    public void initCaptureFilter() {
        StyleFilter captureFilter = CaptureFilterCache.getInstance().getStyleFilter();
        // 未拍摄过使用None
        int initPosition = 0;
        if (captureFilter != null) {
            // indexOf matches by equals. A cached filter that is no longer in the list gives -1,
            // which falls back to position 0.
            initPosition = filters.indexOf(captureFilter);
            if (initPosition < 0) {
                initPosition = 0;
            }
        }
        saveFlag = true;
        onRVItemClick(null, null, initPosition);
        recyclerView.scrollToPosition(initPosition);
    }

    public void clearCaptureFilter() {
        // Only the event posted by this call carries needsave false, because onRVItemClick resets
        // the flag to true right after posting.
        saveFlag = false;
        onRVItemClick(null, null, 0);
        recyclerView.scrollToPosition(0);
    }

    @OnClick(R.id.filter_random)
    public void onRandomClick(View view) {
        Random random = new Random(System.currentTimeMillis());
        int position;
        // 过滤None
        while (filterPanelAdapter.getItem(position = random.nextInt(filterPanelAdapter.getItemCount() - 1) + 1).equals(selectedStyleFilter));
        saveFlag = true;
        onRVItemClick(null, null, position);
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        selectedStyleFilter = filterPanelAdapter.getItem(position);
        filterPanelAdapter.notifyDataSetChangedWrapper();
        EventBus.getDefault().post(new OnStyleFilterChangedEvent(selectedStyleFilter, saveFlag));
        saveFlag = true;
    }

    // Implement FilterPanelAdapter.FilterController
    @Override
    public StyleFilter getSelectedStyleFilter() {
        return selectedStyleFilter;
    }
    public void setSelectedStyleFilter(StyleFilter styleFilter) {
        this.selectedStyleFilter = styleFilter;
        // Refreshes the adapter but posts no event, so listeners are not told of this change.
        filterPanelAdapter.notifyDataSetChangedWrapper();
    }
}
