/*
 * Shows the supported beautify filters as a horizontal list and broadcasts the chosen one on the
 * default EventBus. The constructor inflates and binds the layout, and onFinishInflate then wires
 * the adapter and loads the filter list, so the list exists before any selection call. Every
 * selection, whether it comes from a tap, initCaptureFilter or clearCaptureFilter, goes through
 * onRVItemClick. That method posts an OnBeautifyFilterChangedEvent carrying the current saveflag
 * and then sets saveflag back to true.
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
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.camera.CaptureFilterCache;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilterManager;
import com.melsatra.insta360air.ui.adapter.BeautifyPanelAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_camera_beautify_panel)
public class BeautifyPanel extends LinearLayout implements BGAOnRVItemClickListener,
        BeautifyPanelAdapter.BeautifyController {
    public static final Logger logger = Logger.getLogger(BeautifyPanel.class);

    @Bind(R.id.filter_beauty_layout)
    RecyclerView recyclerView;

    private BeautifyPanelAdapter beautifyPanelAdapter;
    private BeautifyFilterManager beautifyManager = BeautifyFilterManager.getInstance();
    private BeautifyFilter selectedBeautifyFilter;
    private List<BeautifyFilter> filters;
    /**
     * Copied into the next posted event as needSave; only clearCaptureFilter sets it false, and
     * onRVItemClick restores true after each post, so a false value lasts for exactly one event.
     */
    private boolean saveflag = true;

    /**
     * Holds the most recently constructed panel; getInstance returns null until one has been
     * built.
     */
    private static BeautifyPanel instance;

    public static BeautifyPanel getInstance() {
        return instance;
    }

    public BeautifyPanel(Context context, AttributeSet attrs) {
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                .HORIZONTAL, false));

        beautifyPanelAdapter = new BeautifyPanelAdapter(recyclerView);
        // Registers this panel as the adapter's BeautifyController, whose
        // getSelectedBeautifyFilter this class implements.
        beautifyPanelAdapter.setBeautifyController(this);
        recyclerView.setAdapter(beautifyPanelAdapter);
        beautifyPanelAdapter.setOnRVItemClickListener(this);
    }

    private void initData() {
        filters = beautifyManager.getSupportedBeautifyFilter();
        // Selection starts at the first supported filter; an empty list makes get(0) throw.
        selectedBeautifyFilter = filters.get(0);
        beautifyPanelAdapter.setData(filters);
    }

    public void initCaptureFilter() {
        int indexOfCaptureFilter = 0;
        BeautifyFilter filter = CaptureFilterCache.getInstance().getBeautifyFilter();
        if (filter != null) {
            // indexOf returns -1 when the cached filter is not in the list, and index 0 is used
            // instead.
            indexOfCaptureFilter = filters.indexOf(filter);
            if (indexOfCaptureFilter < 0) {
                indexOfCaptureFilter = 0;
            }
        }
        // Forces needSave true, so the restored cached filter is posted as one to save even if an
        // earlier flag was left false.
        saveflag = true;
        onRVItemClick(null, null, indexOfCaptureFilter);
    }

    public void clearCaptureFilter() {
        // The reset to position 0 is posted with needSave false.
        saveflag = false;
        onRVItemClick(null, null, 0);
    }

    @Override
    public void onRVItemClick(ViewGroup viewGroup, View view, int position) {
        // The null view arguments are harmless because only position is read; the item comes from
        // the adapter, so position must lie within its data.
        selectedBeautifyFilter = beautifyPanelAdapter.getItem(position);
        // Refreshes all items after the selection changes.
        beautifyPanelAdapter.notifyDataSetChangedWrapper();

        EventBus.getDefault().post(new OnBeautifyFilterChangedEvent(selectedBeautifyFilter, saveflag));
        //after change, save default
        saveflag = true;
    }

    @Override
    public BeautifyFilter getSelectedBeautifyFilter() {
        return selectedBeautifyFilter;
    }

    /**
     * Changes the selection and refreshes the items without posting any event, unlike
     * onRVItemClick.
     */
    public void setSelectedBeautifyFilter(BeautifyFilter selectedBeautifyFilter) {
        this.selectedBeautifyFilter = selectedBeautifyFilter;
        beautifyPanelAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * Event carrying the newly selected filter and whether receivers should save it.
     */
    public static class OnBeautifyFilterChangedEvent {

        private BeautifyFilter beautifyFilter;
        private boolean needSave = false;

        public OnBeautifyFilterChangedEvent(BeautifyFilter beautifyFilter, boolean saveFlag) {
            this.beautifyFilter = beautifyFilter;
            this.needSave = saveFlag;
        }

        public BeautifyFilter getBeautifyFilter() {
            return beautifyFilter;
        }

        public boolean isNeedSave() {
            return needSave;
        }
    }

}
