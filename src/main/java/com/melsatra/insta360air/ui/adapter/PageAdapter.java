/*
 * Shows a single-choice list of Page items in a RecyclerView, with a tick on the row at
 * curPosition. Tapping a row moves curPosition to it and redraws every row. setPages appends pages
 * and preselects the one whose id matches lastPage, and getCurrentPage returns the item at
 * curPosition.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.Page;

import java.util.List;

public class PageAdapter extends BGARecyclerViewAdapter<Page> {


    private Context mContext;
    private int curPosition = 0;
    public PageAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, Page model) {
        helper.getTextView(R.id.item_tv).setText(model.getName());
        // Clearing the background in the else branch keeps a recycled view from carrying over
        // another row's tick.
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.mipmap.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public void setPages(List<Page> pages, String lastPage) {
        addMoreData(pages);
        if (lastPage != null) {
            // If several ids match, the last match wins; no match leaves curPosition unchanged.
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getId().equals(lastPage)) {
                    curPosition = i;
                }
            }
        }
    }

    public Page getCurrentPage() {
        return getData().get(curPosition);
    }

}
