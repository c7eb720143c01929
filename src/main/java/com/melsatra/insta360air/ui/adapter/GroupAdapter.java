/*
 * Lists groups by name as a single-choice list and draws a tick beside the row at curPosition.
 * Tapping a row moves the tick there, setGroups fills the list and preselects a group by id, and
 * getCurrentGroup returns the ticked group.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.Group;

import java.util.List;

public class GroupAdapter extends BGARecyclerViewAdapter<Group> {

    private Context mContext;
    private int curPosition = 0;

    public GroupAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, Group model) {

        helper.getTextView(R.id.item_tv).setText(model.getName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.mipmap.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        // The listener captures the position from bind time; each tap redraws every row so the old
        // tick clears.
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends data, then moves the tick to the last index in data whose id equals lastGroup; a
     * null or unmatched id leaves curPosition unchanged.
     */
    public void setGroups(List<Group> data, String lastGroup) {
        addMoreData(data);
        if (lastGroup != null) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId().equals(lastGroup)) {
                    curPosition = i;
                }
            }
        }
    }

    /**
     * Requires a non-empty list; with no groups, get throws IndexOutOfBoundsException.
     */
    public Group getCurrentGroup() {
        return getData().get(curPosition);
    }
}
