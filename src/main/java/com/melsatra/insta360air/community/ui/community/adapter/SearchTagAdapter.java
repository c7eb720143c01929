/*
 * Backs the tag search screen's list, which runs in one of two modes. In HISTORY_RECOMMEND mode it
 * lists recent search history first and popular tags after it. In TAG mode it lists search
 * results. When the active lists are empty it still reports one row: an EmptyView showing loading,
 * error or no result, chosen by the empty state. Sticky headers label the history and popular
 * sections, and the history header's button first expands the history and then clears it. Tapping
 * a history, popular or result row logs the entry, records the tag as history and opens
 * TagActivity.
 */
package com.melsatra.insta360air.community.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360air.community.model.struct.Tag;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.TagActivity;
import com.melsatra.insta360air.community.ui.community.view.EmptyView;
import com.melsatra.insta360air.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchRecommendTagViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchTagHeaderViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchTagHistoryViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchTagViewHolder;
import com.melsatra.insta360air.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * Number of history entries shown while the history is collapsed; with 5 saved entries only
     * the first 2 are listed until the header's "more" button is pressed.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 2;

    /**
     * View type values; getHeaderId also returns TYPE_HISTORY and TYPE_RECOMMEND_TAG as header
     * ids, so all rows of one section share one sticky header.
     */
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_RECOMMEND_TAG = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_EMPTY = 4;

    private Context mContext;
    /**
     * Starts as LOADING so the placeholder shows a loading state before any result arrives.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    private List<String> mHistoryList;
    private List<Tag> mRecommendTagList;
    private List<Tag> mTagList;
    private Mode mMode;
    /**
     * False keeps the history collapsed to DEFAULT_HISTORY_LIMIT entries; the history header
     * button flips it.
     */
    private boolean isShowMoreHistory;
    private IOnClickRefreshListener mListener;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mRecommendTagList = new ArrayList<>();
        mTagList = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        mMode = Mode.HISTORY_RECOMMEND;
        isShowMoreHistory = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type builds its own holder; the empty type builds its EmptyView in code with the
        // adapter's context instead of inflating a layout.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HISTORY:
                viewHolder = new SearchTagHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_history, parent, false));
                break;
            case TYPE_RECOMMEND_TAG:
                viewHolder = new SearchRecommendTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_recommend_tag, parent, false));
                break;
            case TYPE_TAG:
                viewHolder = new SearchTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag, parent, false));
                break;
            case TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so the casts below match the holder
        // onCreateViewHolder built for it.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_HISTORY:
                SearchTagHistoryViewHolder searchTagHistoryViewHolder = (SearchTagHistoryViewHolder) holder;
                // History rows start at position 0, so the position indexes mHistoryList directly.
                final String history = mHistoryList.get(position);
                searchTagHistoryViewHolder.mTvHistoryName.setText(history);
                searchTagHistoryViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry through the controller only; this adapter's own list
                        // changes when setHistory is next called.
                        AirCommunityController.getInstance().deleteSearchTagHistory(
                                AirApplication.getInstance().getEventId(),
                                mHistoryList.get(position));

                        UmengCommunityAnalytics.Community_DeleteHistory();
                    }
                });
                searchTagHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each row type passes its own source label to tagEntry: "search_history"
                        // here, "search_recommend" and "search" below.
                        AirCommunityController.getInstance().tagEntry(
                                AirApplication.getInstance().getEventId(),
                                history,
                                "search_history",
                                null);

                        // Re-adds the tapped entry to the history before opening the tag page.
                        AirCommunityController.getInstance().addSearchTagHistory(
                                AirApplication.getInstance().getEventId(),
                                history
                        );

                        TagActivity.launch(mContext, history, null);

                        UmengCommunityAnalytics.Community_ClickHistory();
                    }
                });
                break;

            case TYPE_RECOMMEND_TAG:
                SearchRecommendTagViewHolder searchRecommendTagViewHolder = (SearchRecommendTagViewHolder) holder;
                // Popular rows come after the shown history rows, so the shown history count is
                // subtracted; with 2 history rows shown, position 3 reads popular tag 1.
                final Tag recommendTag = mRecommendTagList.get(position - getHistoryShowSize());
                searchRecommendTagViewHolder.mTvTag.setText(recommendTag.getValue());
                searchRecommendTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AirCommunityController.getInstance().tagEntry(
                                AirApplication.getInstance().getEventId(),
                                recommendTag.value,
                                "search_recommend",
                                null);

                        AirCommunityController.getInstance().addSearchTagHistory(
                                AirApplication.getInstance().getEventId(),
                                recommendTag.value
                        );

                        TagActivity.launch(mContext, recommendTag.value, null);

                        UmengCommunityAnalytics.Community_ClickPopularTag(recommendTag.value);
                    }
                });
                break;

            case TYPE_TAG:
                SearchTagViewHolder searchTagViewHolder = (SearchTagViewHolder) holder;
                // In TAG mode every row is a result, so the position indexes mTagList directly.
                final Tag tag = mTagList.get(position);
                searchTagViewHolder.mTvTagName.setText(tag.getValue());
                // Fills the post_count string resource with the tag's post count as text.
                searchTagViewHolder.mTvTagCount.setText(AirApplication.getInstance().getString(R.string.post_count, String.valueOf(tag.getPost_count())));
                searchTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AirCommunityController.getInstance().tagEntry(
                                AirApplication.getInstance().getEventId(),
                                tag.value,
                                "search",
                                null);

                        AirCommunityController.getInstance().addSearchTagHistory(
                                AirApplication.getInstance().getEventId(),
                                tag.getValue()
                        );

                        TagActivity.launch(mContext, tag.value, null);
                    }
                });
                break;

            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Taps on the error view are forwarded to the refresh listener, if one is set.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });

                // Sizes the placeholder from getDefaultEmptyViewHeight on every bind.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());

                // NO_RESULT maps to the view's EMPTY status.
                switch (mEmptyState) {
                    case LOADING:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public long getHeaderId(int position) {
        int viewType = getItemViewType(position);
        // Search results and the empty view have no sticky header
        return (viewType == TYPE_TAG || viewType == TYPE_EMPTY) ? -1 : viewType;
    }

    public int getItemIndexInRow(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag_header, parent, false);
        return new SearchTagHeaderViewHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both sections share one header layout; only the label and the extra button differ.
        SearchTagHeaderViewHolder searchTagHeaderViewHolder = (SearchTagHeaderViewHolder) holder;
        if (getHeaderId(position) == TYPE_HISTORY) {
            searchTagHeaderViewHolder.tvHeaderName.setText(AirApplication.getInstance().getString(R.string.recent_history));
            // Collapsed, the button reads "more"; expanded, it reads "clear history".
            searchTagHeaderViewHolder.btnHeaderExtra.setText(isShowMoreHistory ?
                    AirApplication.getInstance().getString(R.string.clear_history) :
                    AirApplication.getInstance().getString(R.string.more));
            searchTagHeaderViewHolder.btnHeaderExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When expanded, a tap clears all saved history through the controller and
                    // collapses the list; when collapsed, it only expands. Either way the flag
                    // flips and a full refresh recomputes the counts and the header text.
                    if (isShowMoreHistory) {
                        AirCommunityController.getInstance().deleteAllSearchTagsHistory(
                                AirApplication.getInstance().getEventId());
                        UmengCommunityAnalytics.Community_DeleteAllHistory();
                    } else {
                        UmengCommunityAnalytics.Community_MoreHistory();
                    }
                    isShowMoreHistory = !isShowMoreHistory;
                    notifyDataSetChanged();
                }
            });
        } else if (getHeaderId(position) == TYPE_RECOMMEND_TAG) {
            searchTagHeaderViewHolder.tvHeaderName.setText(AirApplication.getInstance().getString(R.string.popular_search));
            // The popular section's button gets empty text, and no click listener is set for it
            // here.
            searchTagHeaderViewHolder.btnHeaderExtra.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // HISTORY_RECOMMEND counts the shown history plus all popular tags; for example, 5 history
        // entries collapsed to 2 plus 4 tags gives 6. TAG mode counts results only.
        int size = 0;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            size += mRecommendTagList.size();
            size += getHistoryShowSize();
        } else {
            size = mTagList.size();
        }
        // A zero total still reports one row so the placeholder can be shown.
        return size == 0 ? 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_EMPTY;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // Only the case of both lists empty at position 0 stays TYPE_EMPTY; that is the single
            // row getItemCount reports for empty lists.
            if (!(mHistoryList.size() == 0 && mRecommendTagList.size() == 0 && position == 0)) {
                if (mHistoryList.size() == 0) {
                    viewType = TYPE_RECOMMEND_TAG;
                } else if (mRecommendTagList.size() == 0) {
                    viewType = TYPE_HISTORY;
                } else {
                    // With both lists filled, rows below the shown history count are history; with
                    // 2 shown, positions 0 and 1 are history and 2 onward are popular tags.
                    viewType = position < getHistoryShowSize() ? TYPE_HISTORY : TYPE_RECOMMEND_TAG;
                }
            }
        } else {
            // In TAG mode an empty result list yields the placeholder for its one row.
            viewType = mTagList.size() == 0 ? TYPE_EMPTY : TYPE_TAG;
        }
        return viewType;
    }

    /**
     * Uses the second entry of the application size array minus 92 dp converted to pixels.
     */
    private int getDefaultEmptyViewHeight() {
        int[] wh = SystemUtils.getApplicationSize();
        int h = wh[1] - SystemUtils.dp2px(92.0F);
        return h;
    }

    /**
     * Changes only the mode and sends no refresh; the rows follow it on the next notify, such as
     * the one a setter sends.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    /**
     * Empties both tag lists in place, leaves the history list untouched and sends no refresh
     * itself.
     */
    public void clear() {
        mRecommendTagList.clear();
        mTagList.clear();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws.
     */
    public void setHistory(List<String> historyList) {
        mHistoryList = historyList;
        notifyDataSetChanged();
    }

    public void setTagList(List<Tag> tagList) {
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public void setRecommendTagList(List<Tag> recommendTagList) {
        mRecommendTagList = recommendTagList;
        notifyDataSetChanged();
    }

    /**
     * Expanded shows every history entry; collapsed shows at most DEFAULT_HISTORY_LIMIT, so one
     * saved entry gives min(2, 1) = 1.
     */
    private int getHistoryShowSize() {
        int size = isShowMoreHistory ? mHistoryList.size() : Math.min(DEFAULT_HISTORY_LIMIT, mHistoryList.size());
        return size;
    }

    /**
     * Receives taps on the placeholder's error view.
     */
    public void setOnClickRefreshListener(IOnClickRefreshListener l) {
        mListener = l;
    }

    /**
     * Chooses what the placeholder row shows when the active list is empty.
     */
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    /**
     * HISTORY_RECOMMEND lists history and popular tags; TAG lists search results.
     */
    public enum Mode {
        HISTORY_RECOMMEND,
        TAG
    }

    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }
}
