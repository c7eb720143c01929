/*
 * Single-choice list of three fixed share destinations (timeline, pages and groups) taken from
 * string resources. The constructor preselects the entry that equals lastShareTo. Each click moves
 * the tick to the tapped row and redraws the list. getCurrentString and getPosition read the
 * current choice back.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;

import java.util.ArrayList;
import java.util.List;

public class ShareToAdapter extends BGARecyclerViewAdapter<String> {

    private Context mContext;
    /**
     * Index into list of the ticked row. It stays 0, the timeline entry, when lastShareTo is empty
     * or matches none of the three strings.
     */
    private int curPosition = 0;
    private List<String> list;

    public ShareToAdapter(Context context, RecyclerView recyclerView, String lastShareTo) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
        list = new ArrayList<>();
        list.add(context.getString(R.string.share_to_timeline));
        list.add(context.getString(R.string.share_to_pages));
        list.add(context.getString(R.string.share_to_groups));
        addMoreData(list);

        // Matching compares localized text exactly, so lastShareTo must equal one of the three
        // strings in the current language to take effect.
        if (!TextUtils.isEmpty(lastShareTo)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(lastShareTo)) {
                    curPosition = i;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final String item) {
        helper.getTextView(R.id.item_tv).setText(item);

        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.mipmap.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }

        // The listener is recreated on each bind so it captures this row's position. The full
        // refresh clears the tick from the previously chosen row.
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //单选
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public String getCurrentString() {
        return list.get(curPosition);
    }

    public int getPosition() {
        return curPosition;
    }

}
