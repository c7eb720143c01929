/*
 * RecyclerView adapter that shows each logo id as its preview icon and makes the ring visible only
 * on the item equal to the manager's current selection.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.work.WorkLogoManager;

public class ChooseLogoAdapter extends BGARecyclerViewAdapter<String> {

    private WorkLogoManager workLogoManager;

    public ChooseLogoAdapter(RecyclerView recyclerView, WorkLogoManager workLogoManager) {
        super(recyclerView, R.layout.view_choose_logo_item);
        this.workLogoManager = workLogoManager;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, String model) {
        // The res value is unboxed to int on the next line, so each model must be one of the
        // LogoID values.
        Integer res = workLogoManager.getLogoPreviewRes(model);
        helper.getImageView(R.id.logoImageView).setImageResource(res);
        // The selection is read fresh on every bind, so after setSelectedLogo the list must be
        // re-notified for the ring to move.
        String selectedLogo = workLogoManager.getSelectedLogo();
        if (model.equals(selectedLogo)) {
            helper.getView(R.id.ringView).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the ring's space in the layout, so items stay the same size whether
            // selected or not.
            helper.getView(R.id.ringView).setVisibility(View.INVISIBLE);
        }
    }
}
