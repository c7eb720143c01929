/*
 * Adapter over DailySelcetionAlbum items that binds nothing, so each row shows its item layout
 * exactly as inflated.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.ui.display.DailySelcetionAlbum;

public class DailySelectionAlbumAdapter extends BGARecyclerViewAdapter<DailySelcetionAlbum> {
    public DailySelectionAlbumAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public DailySelectionAlbumAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
    }

    /**
     * Empty body: no field of the item reaches the row's views.
     */
    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, DailySelcetionAlbum model) {

    }
}
