/*
 * Tag tab of the search screen. An empty query shows search history together with recommended
 * tags, and any other text runs a tag search. Each request is sent through AirCommunityController
 * with an event id, and the results arrive as EventBus events on the main thread. A result is
 * applied only when its id matches the latest request of that kind, so responses to superseded
 * queries are dropped. History is fetched when the view is created and fetched again whenever a
 * history-update event arrives.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityGetSearchHistoryEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.adapter.SearchTagAdapter;
import com.melsatra.insta360air.log.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchTagsFragment extends BaseSearchFragment {

    private SearchTagAdapter mAdapter;

    /**
     * Id of the pending recommend-tags request. It is set to EVENT_CANCEL_ID while a text search
     * is active, so recommend responses are ignored then.
     */
    private int mGetSearchRecommendTagsEventId;

    /**
     * Id of the pending tag-search request. It is set to EVENT_CANCEL_ID while in
     * history/recommend mode.
     */
    private int mGetSearchTagsEventId;

    RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tags, container, false);
        mRecyclerView = view.findViewById(R.id.community_search_tags_recycler_view);
        mAdapter = new SearchTagAdapter(getActivity());
        mAdapter.setOnClickRefreshListener(new SearchTagAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                // mValue is cleared first because startSearch skips a value equal to mValue.
                // Without this, refresh would do nothing after an error.
                String temp = mValue;
                mValue = null;
                startSearch(temp);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The keyboard is hidden as soon as the user starts dragging the list. The null
                // check covers scroll callbacks that arrive after the fragment has detached.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                    UIUtil.hideKeyboard(getActivity());
                }
            }
        });
        final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);

        // The sticky-header decoration caches header views, so a full data change has to
        // invalidate them or stale headers stay drawn.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });
        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(mRecyclerView, stickyHeader);
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        sLogger.i("onHeaderClick:"+position);
                    }
                }
        );
        mRecyclerView.addOnItemTouchListener(touchListener);

        return view;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty query puts the list into history/recommend mode and requests recommended tags;
        // history is requested separately on the next line.
        startSearch("");
        AirCommunityController.getInstance().getSearchTagHistory(AirApplication.getInstance().getEventId());
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.tag_tab);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.search_tag_hint);
    }

    public static SearchTagsFragment newInstance() {
        return new SearchTagsFragment();
    }

    private static final int EVENT_CANCEL_ID = 0;
    private static final int REQUEST_ITEM_SIZE = 10;

    @Override
    public void startSearch(String value) {
        // A repeat of the same non-null query returns early, for example "cat" followed by "cat".
        // A null value always goes through and is handled like an empty string.
        if(mValue != null && value != null && value.equals(mValue)) {
            return;
        }
        mValue = value;
        // Both branches show LOADING and clear the list before the new request. Each branch zeroes
        // the other kind's id so that a late response from the previous mode cannot overwrite this
        // one. A fresh event id is taken for every request.
        if(TextUtils.isEmpty(mValue)) {
            mAdapter.setMode(SearchTagAdapter.Mode.HISTORY_RECOMMEND);
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
            mAdapter.clear();
            mGetSearchTagsEventId = EVENT_CANCEL_ID;
            mGetSearchRecommendTagsEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getSearchRecommendTags(mGetSearchRecommendTagsEventId, REQUEST_ITEM_SIZE);
        } else {
            mAdapter.setMode(SearchTagAdapter.Mode.TAG);
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
            mAdapter.clear();
            mGetSearchRecommendTagsEventId = EVENT_CANCEL_ID;
            mGetSearchTagsEventId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getSearchTags(mGetSearchTagsEventId, value, REQUEST_ITEM_SIZE);
        }
    }

    /**
     * The history request uses an untracked event id, and its response is not matched here.
     */
    public void addHistory(String tag) {
        AirCommunityController.getInstance().addSearchTagHistory(AirApplication.getInstance().getEventId(), tag);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendTagsEvent(final AirCommunitySearchRecommendTagsEvent event) {
        // Error code 0 means success; an empty list switches to NO_RESULT. Any other code shows
        // ERROR over the list that startSearch already cleared.
        if(event.getEventId() == mGetSearchRecommendTagsEventId) {
            if(event.getErrorCode() == 0) {
                mAdapter.setRecommendTagList(event.getRecommendTagsBean().getTagList());
                if(event.getRecommendTagsBean().getTagList().size() == 0) {
                    mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                }
                sLogger.i("tags recommend size:" + event.getRecommendTagsBean().getTagList().size());
            } else {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetTagsEvent(final AirCommunitySearchTagsEvent event) {
        // This follows the same pattern as the recommend handler, but it fills the tag-result list
        // instead.
        if(event.getEventId() == mGetSearchTagsEventId) {
            if(event.getErrorCode() == 0) {
                mAdapter.setTagList(event.getTagsBean().getTagList());
                if(event.getTagsBean().getTagList().size() == 0) {
                    mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                }
                sLogger.i("tags size:" + event.getTagsBean().getTagList().size());
            } else {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchHistoryUpdateEvent(AirCommunitySearchHistoryUpdateEvent event) {
        // Any history update causes a full reload of the history list.
        AirCommunityController.getInstance().getSearchTagHistory(AirApplication.getInstance().getEventId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchHistoryEvent(AirCommunityGetSearchHistoryEvent event) {
        // History responses are not filtered by event id. On failure the previously shown history
        // is kept unchanged.
        if(event.getErrorCode() == 0) {
            mAdapter.setHistory(event.getTagList());
        }
    }

    private static final Logger sLogger = Logger.getLogger(SearchTagsFragment.class);
}
