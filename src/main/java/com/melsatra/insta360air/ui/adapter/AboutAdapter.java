/*
 * Binds each about-screen entry to a row of view_about_item, setting its primary and value text,
 * showing an arrow when the entry reports an action and adding an optional tip line.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.about_items.AboutItem;

public class AboutAdapter extends BGARecyclerViewAdapter<AboutItem> {
    public AboutAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_about_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, AboutItem model) {
        helper.getTextView(R.id.primaryTextView).setText(model.getPrimaryText());
        helper.getTextView(R.id.valueTextView).setText(model.getValueText());
        // Both branches set visibility because rows are recycled; INVISIBLE keeps the arrow's
        // space in the layout, unlike the GONE used for the tip below.
        if (model.showHasAction()) {
            helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
        }

        // A null tip collapses the tip view entirely, while a non-null tip must also make it
        // visible again because a recycled row may have been hidden.
        if(model.getTip() == null){
            helper.getTextView(R.id.tipTextView).setVisibility(View.GONE);
        }else{
            helper.getTextView(R.id.tipTextView).setText(model.getTip());
            helper.getTextView(R.id.tipTextView).setVisibility(View.VISIBLE);
        }
    }
}
