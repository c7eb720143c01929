package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.local.LocalDirectory;

/**
 * Folder list of the gallery: each row shows the folder's name and how many works it holds; the
 * "all files" row shows no count, as it holds no works of its own.
 */
public class ListDirsAdapter extends BGARecyclerViewAdapter<LocalDirectory> {

    public ListDirsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_list_dirs_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, LocalDirectory directory) {
        helper.getTextView(R.id.recyclerview_list_dirs_item_name).setText(directory.getDirName());
        TextView countView = helper.getTextView(R.id.recyclerview_list_dirs_item_count);
        if (directory.isTotalFiles()) {
            // GONE leaves no space for the count on the all-files row.
            countView.setVisibility(View.GONE);
        } else {
            // num_of_file is filled with the child count, e.g. 12.
            countView.setText(helper.getConvertView().getContext().getString(R.string.num_of_file, directory.getChildrenCount()));
            // Set again because a recycled view may still be hidden from an all-files row.
            countView.setVisibility(View.VISIBLE);
        }
    }
}
