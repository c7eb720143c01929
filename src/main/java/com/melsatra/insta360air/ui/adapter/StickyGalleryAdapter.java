/*
 * Gallery list adapter that adds sticky date headers and an optional footer on top of
 * GalleryAdapter. Headers depend on isPano: each item's header title comes from its sample flag or
 * create time, and getHeaderId maps equal titles to equal ids so consecutive items sharing a title
 * group under one header. setData and notifyDataSetChangedWithCacheRefreshing both recompute
 * whether the footer shows, which happens only when every item is a sample.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.gallery.GalleryFooterView;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.TimeKit;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StickyGalleryAdapter extends GalleryAdapter implements StickyRecyclerHeadersAdapter {

    private GalleryFooterView footerView;

    /**
     * Maps each header title to the id handed out for it, so the same title yields the same header
     * id on every call.
     */
    private HashMap<String, Long> mHeaderIdsCache = new HashMap<>();
    /**
     * Last id handed out. Ids start at 1 because the counter is pre-incremented from 0.
     */
    private long mLastHeaderId;


    public StickyGalleryAdapter(RecyclerView recyclerView, ItemSelectable multiSelectable) {
        this(recyclerView, multiSelectable, null);
    }

    public StickyGalleryAdapter(RecyclerView recyclerView, ItemSelectable multiSelectable, GalleryFooterView view) {
        super(recyclerView, multiSelectable);

        // Without a footer view, the footer checks below do nothing.
        if (view != null) {
            footerView = view;
            addFooterView(footerView);
        }
    }

    @Override
    public void setData(List<LocalWork> data) {
        super.setData(data);
        // 检查是否显示尾部view
        if (isPano) {
            checkNeedShowFooter();
        } else if (footerView != null) {
            footerView.display(false);
        }
        notifyDataSetChangedWrapper();
    }

    public void notifyDataSetChangedWithCacheRefreshing() {
        notifyDataSetChangedWrapper();
        // 检查是否显示尾部view
        if (isPano) {
            checkNeedShowFooter();
        } else if (footerView != null) {
            footerView.display(false);
        }
    }

    /**
     * Shows the footer only for a non-empty list made up entirely of sample works. For example,
     * two samples give true, while a sample followed by a real work gives false at the break. An
     * empty or null list also gives false.
     */
    private void checkNeedShowFooter() {
        if (footerView != null) {
            boolean needShow = false;
            if (mData != null && mData.size() > 0) {
                for (LocalWork localWork : mData) {
                    // 有非demo文件则不显示尾部文本
                    if (!localWork.isSample()) {
                        needShow = false;
                        break;
                    }
                    needShow = true;
                }
            }
            footerView.display(needShow);
        }
    }

    /**
     * 左上角时间标签
     */
    private String getHeaderTitleForItem(int position) {
        String headerTitle;

        // Titles in order of precedence: the sample label, then today, then yesterday, then a
        // formatted date.
        LocalWork localWork = mData.get(position);
        // 素材demo标签
        if (localWork.isSample()) {
            headerTitle = StrKit.getString(R.string.sample_title);
        }
        // 创建时间年月日标签
        else {
            long createTime = localWork.getCreateTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(createTime);

            Calendar today = TimeKit.today();
            Calendar yesterday = TimeKit.yesterday();

            if (TimeKit.isSameDay(calendar, today)) {
                headerTitle = StrKit.getString(R.string.today);
            } else if (TimeKit.isSameDay(calendar, yesterday)) {
                headerTitle = StrKit.getString(R.string.yesterday);
            } else {
                // Chinese gets a numeric year-month-day pattern; any other language gets the
                // English medium date style.
                boolean isChinese = AirLanguageManager.getInstance().isCurrentLanguage("中文");
                if (isChinese) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    headerTitle = simpleDateFormat.format(calendar.getTime());

                    // For a date in the current year, the year and its first dash are cut off,
                    // leaving only month-day.
                    if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                        headerTitle = headerTitle.substring(headerTitle.indexOf("-") + 1);
                    }
                } else {
                    headerTitle = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(calendar.getTime());
                }

            }
        }
        return headerTitle;
    }

    @Override
    public long getHeaderId(int position) {
        long index = -1;
        // Non-pano lists give every item the id -1.
        if (isPano) {
            String headerTitle = getHeaderTitleForItem(position);
            Long headerId = mHeaderIdsCache.get(headerTitle);
            // A missing title gets the next id; for example, titles Today, Yesterday, Today get
            // ids 1, 2, 1. Zero is never stored, since ids start at 1.
            if (headerId == null || headerId == 0) {
                headerId = ++mLastHeaderId;
                mHeaderIdsCache.put(headerTitle, mLastHeaderId);
            }
            index = headerId;
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_gallery_list_sticky_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int position) {
        StickyHeaderViewHolder holder = (StickyHeaderViewHolder) h;
        // Header text is recomputed from the item at this position, so it matches the title
        // getHeaderId used for that item.
        holder.headerTextView.setText(getHeaderTitleForItem(position));
    }

    public int getItemIndexInRow(int i) {
        return 0;
    }

    private class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerTextView;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            headerTextView = (TextView) itemView.findViewById(R.id.headerTextView);
        }
    }
}
