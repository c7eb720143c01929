/*
 * Each row reads its level from the filter and asks the controller which filter is selected,
 * comparing with equals. With no controller set, no row shows as selected.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.work.filter.beautify.BeautifyFilter;

/**
 * Strip of beautify levels on the capture screen: level 0 reads "None", the others their number;
 * the level the controller has selected is shown selected.
 */
public class BeautifyPanelAdapter extends BGARecyclerViewAdapter<BeautifyFilter> {

    /**
     * Set after construction; rows bound before it is set stay unselected until they are bound
     * again.
     */
    private BeautifyController beautifyController;

    public BeautifyPanelAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_beautify_panel_item);
    }

    public void setBeautifyController(BeautifyController beautifyController) {
        this.beautifyController = beautifyController;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, BeautifyFilter filter) {
        TextView levelView = helper.getTextView(R.id.beautify_panel_item_level);
        int level = filter.getBeautifyLevel();
        // Only level 0 uses the "none" string; any other level is shown as its plain number.
        levelView.setText(level == 0 ? levelView.getContext().getString(R.string.none) : String.valueOf(level));
        levelView.setSelected(beautifyController != null && filter.equals(beautifyController.getSelectedBeautifyFilter()));
    }

    public interface BeautifyController {
        BeautifyFilter getSelectedBeautifyFilter();
    }
}
