/*
 * Each row binds the filter's preview image and name, then marks both views selected when the
 * filter equals the controller's selection. With no controller set, nothing is selected.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.work.filter.style.StyleFilter;

/**
 * Strip of style filters on the capture screen: each item shows the filter's preview image and
 * name; the filter the controller has selected is shown selected.
 */
public class FilterPanelAdapter extends BGARecyclerViewAdapter<StyleFilter> {

    /**
     * Null until setFilterController is called.
     */
    private FilterController filterController;

    public FilterPanelAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_filter_panel_item);
    }

    public void setFilterController(FilterController filterController) {
        this.filterController = filterController;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, StyleFilter filter) {
        ImageView previewView = helper.getImageView(R.id.filter_panel_item_preview);
        // A null preview id clears the image, so a recycled row does not keep the previous
        // filter's picture.
        Integer previewResId = filter.getFilterPreviewResId();
        if (previewResId != null) {
            previewView.setImageResource(previewResId);
        } else {
            previewView.setImageDrawable(null);
        }
        TextView nameView = helper.getTextView(R.id.filter_panel_item_name);
        nameView.setText(filter.getDisplayName());
        // Both views get the same state, so their selected styling stays in step.
        boolean selected = filterController != null && filter.equals(filterController.getSelectedStyleFilter());
        previewView.setSelected(selected);
        nameView.setSelected(selected);
    }

    public interface FilterController {
        StyleFilter getSelectedStyleFilter();
    }
}
