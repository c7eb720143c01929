/*
 * Lists YouTube live broadcasts with each one's title and scheduled time, and tracks which row is
 * current. Callers move the selection with setCurPosition and read it back with curBroadcast;
 * nothing inside the adapter changes the position itself.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.google.api.services.youtube.model.LiveBroadcast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BroadcastAdapter extends BGARecyclerViewAdapter<LiveBroadcast> {

    private Context mContext;

    private List<LiveBroadcast> list;

    /**
     * Index into getData() of the chosen broadcast; starts at the first row.
     */
    private int curPosition = 0;

    public BroadcastAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_broadcast_item);
        mContext = context;
        list = new ArrayList<>();
        addMoreData(list);
    }

    /**
     * Reads the item at curPosition, so the data must hold more than curPosition items; with an
     * empty list getData().get throws IndexOutOfBoundsException.
     */
    public LiveBroadcast curBroadcast() {
        return getData().get(curPosition);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, LiveBroadcast model) {
        // getValue gives the scheduled start in epoch milliseconds, which new Date accepts below.
        long start = model.getSnippet().getScheduledStartTime().getValue();
        DateFormat format;
        // A formatter is built on each bind from the current language, so a language change
        // appears once rows rebind; both locales use a medium date and a short time.
        if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    Locale.CHINESE);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                    Locale.ENGLISH);
        }

        helper.getTextView(R.id.broadcast_title).setText(model.getSnippet().getTitle());
        // With a scheduled end the row reads "start —— end"; without one it reads the start time
        // followed by the localized R.string.start text.
        if (model.getSnippet().getScheduledEndTime() != null){
            long end = model.getSnippet().getScheduledEndTime().getValue();
            helper.getTextView(R.id.broadcast_time).setText(
                    format.format(new Date(start)) + " —— " + format.format(new Date(end)));
        }else{
            helper.getTextView(R.id.broadcast_time).setText(
                    format.format(new Date(start)) + " " + mContext.getString(R.string.start));
        }
    }

    public void setCurPosition(int position) {
        this.curPosition = position;
    }
}
