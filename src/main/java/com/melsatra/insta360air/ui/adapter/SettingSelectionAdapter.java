/*
 * Renders the options of one SelectionItem in a RecyclerView. Each data entry is an arbitrary
 * object that the SelectionItem turns into a display value, an optional sub value, an enabled flag
 * and a selected flag. fillData applies these to the row's two texts, their colors and a check
 * mark.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.service.setting.selection_items.SelectionItem;
import com.melsatra.insta360air.util.UIKit;

public class SettingSelectionAdapter extends BGARecyclerViewAdapter<Object> {

    private SelectionItem selectionItem;

    public SettingSelectionAdapter(RecyclerView recyclerView, SelectionItem selectionItem) {
        super(recyclerView, R.layout.view_setting_selection_item);
        this.selectionItem = selectionItem;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Object item) {
        // Resources come from the object that Singleton holds under AirApplication, not from the
        // row view.
        Context context = (Context) Singleton.get(AirApplication.class);
        Resources resources = context.getResources();

        String primarytext = selectionItem.getDisplayValue(item);
        String subText = selectionItem.getSubDisplayValue(item);

        TextView primary = helper.getTextView(R.id.primaryTextView);
        TextView sub = helper.getTextView(R.id.subTextView);
        primary.setText(primarytext);
        // Disabled options get the disabled variants of both the primary and the sub text colors.
        primary.setTextColor(resources.getColor(selectionItem.isEnabled(item) ? R.color.text_primary : R.color.text_primary_disabled));
        sub.setText(subText);
        sub.setTextColor(resources.getColor(selectionItem.isEnabled(item) ? R.color.text_sub : R.color.text_sub_disabled));
        // A null or empty sub value hides the line.
        sub.setVisibility((subText == null || subText.equals("")) ? View.GONE : View.VISIBLE);
        UIKit.setVisible(helper.getView(R.id.checkView), selectionItem.isOptionSelected(item));
    }
}
