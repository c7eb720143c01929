/*
 * A row of equal-width tabs for choosing a ShareEditType. setTabs loads the list and selects the
 * first item, and a tap on any tab selects that tab. Each selection updates the description text,
 * redraws the tabs so only the current one shows its selection line, and posts a
 * SwitchShareEditTypeEvent on the default EventBus.
 */
package com.melsatra.insta360air.ui.share.components;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.SwitchShareEditTypeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.share.ShareEditType;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.share.ShareEditActivity;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.UIKit;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_share_edit_type_tabs)
public class ShareEditSelectionTabs extends LinearLayout {
    public static final Logger logger = Logger.getLogger(ShareEditSelectionTabs.class);

    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.descriptionTextView)
    TextView mDescriptionTextView;

    private ShareEditTypeTabsAdapter mShareEditTypeTabsAdapter;
    private ShareEditType mCurrentTab;

    private ShareEditActivity mShareEditActivity;

    /**
     * The context is cast, so this view can only be inflated inside a ShareEditActivity; any other
     * context makes construction throw ClassCastException.
     */
    public ShareEditSelectionTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShareEditActivity = (ShareEditActivity) context;
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);

        initUI();
    }

    private void initUI() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mShareEditTypeTabsAdapter = new ShareEditTypeTabsAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mShareEditTypeTabsAdapter);
        mShareEditTypeTabsAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                setCurrentTab(mShareEditTypeTabsAdapter.getItem(position));
            }
        });
    }

    /**
     * tabs must hold at least one item, because the first one is selected at once.
     */
    public void setTabs(List<ShareEditType> tabs) {
        mShareEditTypeTabsAdapter.setData(tabs);
        setCurrentTab(tabs.get(0));
    }

    /**
     * The event is posted even when the tapped tab is already the current one.
     */
    private void setCurrentTab(ShareEditType shareEditType) {
        mCurrentTab = shareEditType;
        mDescriptionTextView.setText(mCurrentTab.getDescription());
        mShareEditTypeTabsAdapter.notifyDataSetChangedWrapper();
        EventBus.getDefault().post(new SwitchShareEditTypeEvent(mCurrentTab));
    }

    private class ShareEditTypeTabsAdapter extends BGARecyclerViewAdapter<ShareEditType> {

        public ShareEditTypeTabsAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_share_edit_type_tabs_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ShareEditType shareEditType) {
            View view = helper.getConvertView();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int countOfTab = getItemCount();
            // Divides the first value from SystemUtils.getScreenSize() by the tab count, so 1080
            // over 4 tabs gives 270 each; the guard returns 0 instead of dividing by zero.
            layoutParams.width = countOfTab > 0 ? SystemUtils.getScreenSize()[0] / countOfTab : 0;
            view.setLayoutParams(layoutParams);
            helper.getTextView(R.id.titleTextView).setText(shareEditType.getTitle());
            // The selection line is shown only on the tab equal to mCurrentTab.
            UIKit.setVisible(helper.getView(R.id.selection_line), shareEditType.equals(mCurrentTab));
        }

    }

}
