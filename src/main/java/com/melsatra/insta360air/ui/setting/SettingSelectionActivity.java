/*
 * Lists the options of one SelectionItem, chosen by an int id from the launching intent, under a
 * header showing the item's title. handleIntent must run before initUI and initData, which both
 * read selectionItem. Tapping an enabled option hands it to the item and redraws the list. A
 * RefreshSubSettingsEvent also redraws the list.
 */
package com.melsatra.insta360air.ui.setting;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.RefreshSubSettingsEvent;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.ui.adapter.SettingSelectionAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.HeaderBar;

import org.greenrobot.eventbus.Subscribe;

@LayoutId(R.layout.activity_setting_selection)
public class SettingSelectionActivity extends BaseActivity implements BGAOnRVItemClickListener {

    public static final String PK_selectionId = "selectionId";

    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private int selectionId;
    private SelectionItem selectionItem;
    private SettingSelectionAdapter selectionAdapter;

    @Subscribe
    public void onRefreshSubSettings(RefreshSubSettingsEvent event) {
        selectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra gives id 0, which is still looked up like any other id.
        selectionId = intent.getIntExtra(PK_selectionId, 0);
        selectionItem = SelectionItem.getInstanceForId(selectionId);
    }

    @Override
    protected void initUI() {
        // Depends on handleIntent having already set selectionItem.
        headerBar.setTitle(selectionItem.getTitle());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectionAdapter = new SettingSelectionAdapter(recyclerView, selectionItem);
        recyclerView.setAdapter(selectionAdapter);

        selectionAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter's rows come straight from the item's options, so positions in onRVItemClick
        // index that list.
        selectionAdapter.setData(selectionItem.getOptions());
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // Taps on disabled options are ignored. For an enabled one, the option is passed to the
        // item and the whole list is redrawn afterwards.
        if (selectionItem.isEnabled(selectionAdapter.getItem(position))) {
            selectionItem.onOptionSelected(selectionAdapter.getItem(position));
            selectionAdapter.notifyDataSetChangedWrapper();
        }
    }
}
