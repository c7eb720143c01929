/*
 * Offers three fixed privacy choices in a RecyclerView, built in the constructor as TimeLine
 * entries with ids "0", "1" and "2" and localized names. The row at curPosition gets a tick. A tap
 * moves curPosition to that row and redraws the list, and getTimeLine returns the chosen entry.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.TimeLine;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAdapter extends BGARecyclerViewAdapter<TimeLine> {

    private int curPosition = 0;
    public PrivacyAdapter(Context context, RecyclerView recyclerView, String lastPrivacy) {
        super(recyclerView, R.layout.view_page_item);
        // mContext is not declared here, so this sets the superclass field that the string lookups
        // below and fillData read.
        mContext = context;
        List<TimeLine> lists = new ArrayList<TimeLine>();
        lists.add(new TimeLine("0", mContext.getString(R.string.privacy_world)));
        lists.add(new TimeLine("1", mContext.getString(R.string.privacy_friends)));
        lists.add(new TimeLine("2", mContext.getString(R.string.privacy_self)));
        addMoreData(lists);

        // Each id equals its list index; an unknown value falls back to 0, and null keeps the
        // default 0.
        if (lastPrivacy != null) {
            switch (lastPrivacy) {
                case "0":
                    curPosition = 0;
                    break;
                case "1":
                    curPosition = 1;
                    break;
                case "2":
                    curPosition = 2;
                    break;
                default:
                    curPosition = 0;
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, TimeLine model) {
        helper.getTextView(R.id.item_tv).setText(model.getPrivacyName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.mipmap.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        // The listener captures this bind's position, and the list is redrawn on each tap so only
        // one tick shows.
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public TimeLine getTimeLine() {
        return getData().get(curPosition);
    }
}
