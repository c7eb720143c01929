/*
 * A horizontal list that lets the user choose exactly one share visibility option. The constructor
 * sets up the layout and adapter, then loads PUBLIC, FRIENDS and SELF and selects the first. A tap
 * or a programmatic call to onRVItemClick stores the chosen item in selectedAccessibility and
 * rebinds every row. fillData then draws the tick and selected state for whichever row equals that
 * stored item.
 */
package com.melsatra.insta360air.ui.share.components;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.share.ShareAccessibility;

import java.util.ArrayList;
import java.util.List;

public class ShareAccessibilityChooser extends RecyclerView implements BGAOnRVItemClickListener {

    private MyAdapter myAdapter;
    /**
     * Null until setAccessibilities runs; rows are matched against it with equals, so only an
     * equal item shows as selected.
     */
    private ShareAccessibility selectedAccessibility;

    public ShareAccessibilityChooser(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must run before setAccessibilities, which dereferences myAdapter on its first line.
        initUI();

        List<ShareAccessibility> accessibilities = new ArrayList<>();
        accessibilities.add(ShareAccessibility.PUBLIC);
        accessibilities.add(ShareAccessibility.FRIENDS);
        accessibilities.add(ShareAccessibility.SELF);
        setAccessibilities(accessibilities);
    }

    private void initUI() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The inner adapter reads selectedAccessibility from this view when it binds each row.
        myAdapter = new MyAdapter(this);
        setAdapter(myAdapter);
        myAdapter.setOnRVItemClickListener(this);
    }

    public void setAccessibilities(List<ShareAccessibility> accessibilities) {
        myAdapter.setData(accessibilities);
        // Select the first entry by default
        onRVItemClick(null, null, 0);
        if (null != myAdapter) {
            myAdapter.notifyDataSetChanged();
        }
    }

    public ShareAccessibility getSelectedAccessibility() {
        return selectedAccessibility;
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // Only position is used, so the default selection can call this with null parent and view;
        // position indexes the adapter's current data.
        selectedAccessibility = myAdapter.getItem(position);
        // Rebinds every row so the old tick disappears and the new one appears in a single pass.
        myAdapter.notifyDataSetChangedWrapper();
    }

    private class MyAdapter extends BGARecyclerViewAdapter<ShareAccessibility> {

        public MyAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.view_share_edit_extra_accessibility_item);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ShareAccessibility accessibility) {
            helper.getTextView(R.id.titleTextVIew).setText(accessibility.getTitle());

            boolean selected = accessibility.equals(selectedAccessibility);
            if (selected) {
                helper.getView(R.id.iv_tick).setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tick's space, so rows keep the same width
                // whether selected or not.
                helper.getView(R.id.iv_tick).setVisibility(INVISIBLE);
            }
            helper.getView(R.id.container).setSelected(selected);

            helper.getImageView(R.id.iconImageView).setImageResource(accessibility.getIconResId());
        }
    }
}
