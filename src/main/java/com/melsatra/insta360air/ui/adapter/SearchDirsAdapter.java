/*
 * Lists search result folders in a RecyclerView. Row 0 is an "all" entry drawn in light gray with
 * no count, whatever its item holds. Every other row shows the last path segment of the item's
 * folder and the number of files found in it, on white.
 */
package com.melsatra.insta360air.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.gallery.SearchDirsActivity;
import com.melsatra.insta360air.util.StrKit;

import java.io.File;

public class SearchDirsAdapter extends BGARecyclerViewAdapter<SearchDirsActivity.DirectoryItem> {

    public SearchDirsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_search_dirs_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, SearchDirsActivity.DirectoryItem item) {
        if (position == 0){
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(StrKit.getString(R.string.all));
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.GONE);
            helper.getConvertView().setBackgroundColor(Color.LTGRAY);
        } else{
            // Only the last path segment is shown, so "/sdcard/DCIM/Camera" appears as "Camera".
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(new File(item.mFolder).getName());
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setText(helper.getConvertView().getContext().getString(R.string.num_of_file, item.mResultFiles.size()));
            // Visibility and background are set in both branches because a recycled view may come
            // from row 0.
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.VISIBLE);
            helper.getConvertView().setBackgroundColor(Color.WHITE);
        }
    }
}
