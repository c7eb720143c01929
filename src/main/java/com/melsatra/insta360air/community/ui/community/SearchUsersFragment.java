/*
 * Shows a user search tab: an empty query asks the community controller for recommended users, and
 * any other query asks for matching users. Replies come back as bus events handled on the main
 * thread. Each request gets a fresh event id, kept in one of two fields, while the other field is
 * reset to EVENT_CANCEL_ID. A handler therefore only applies a reply whose id matches the latest
 * request of its kind. The adapter goes from LOADING to the user list, NO_RESULT or ERROR, and
 * onCreateView must run before startSearch because it creates the adapter.
 */
package com.melsatra.insta360air.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360air.community.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.adapter.SearchUserAdapter;
import com.melsatra.insta360air.log.Logger;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUsersFragment extends BaseSearchFragment {
    private static final Logger sLogger = Logger.getLogger(SearchUsersFragment.class);
    /**
     * Page size sent with both the recommend and the search request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    /**
     * Written into the id field of the request kind not in flight, so a reply of that kind only
     * matches if its id equals this value.
     */
    private static final int EVENT_CANCEL_ID = 0;

    RecyclerView mRecyclerView;

    private SearchUserAdapter mSearchUserAdapter;

    /**
     * Ids of the latest search and recommend requests; the two event handlers compare incoming ids
     * against these.
     */
    private int mGetSearchUsersEventId;
    private int mGetSearchRecommendUsersEventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_users, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.community_search_users_recycler_view);
        mSearchUserAdapter = new SearchUserAdapter(getActivity());
        mSearchUserAdapter.setOnClickRefreshListener(new SearchUserAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                // mValue is cleared before re-running the query because startSearch skips a value
                // equal to the stored one; without this the refresh tap would send nothing.
                String temp = mValue;
                mValue = null;
                startSearch(temp);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mSearchUserAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the soft keyboard as soon as the user starts dragging the list; the null
                // check covers a fragment with no attached activity.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(getActivity() != null){
                        UIUtil.hideKeyboard(getActivity());
                    }
                }
            }
        });
        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    public static SearchUsersFragment newInstance() {
        return new SearchUsersFragment();
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.user_tab);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.search_user_hint);
    }

    @Override
    public void startSearch(String value) {
        // Skips the request when the new value equals the stored non-null value, e.g. calling with
        // "cat" twice sends one request; a null value or a null mValue always goes through.
        if (!(mValue != null && value != null && value.equals(mValue))) {
            mValue = value;
            // TextUtils.isEmpty treats null and "" alike, so both show recommended users instead
            // of search results.
            if (TextUtils.isEmpty(value)) {
                // The list is cleared and put into LOADING before the request, so old results
                // disappear while waiting.
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                // Resetting the search id stops a pending search reply from matching, so it cannot
                // overwrite the recommendations.
                mGetSearchUsersEventId = EVENT_CANCEL_ID;
                mGetSearchRecommendUsersEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendUsers(mGetSearchRecommendUsersEventId, REQUEST_ITEM_SIZE);
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                // Likewise a pending recommend reply can no longer replace these search results.
                mGetSearchRecommendUsersEventId = EVENT_CANCEL_ID;
                mGetSearchUsersEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchUsers(mGetSearchUsersEventId, value, REQUEST_ITEM_SIZE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendUsersEvent(AirCommunitySearchRecommendUsersEvent event) {
        // Replies for stale or reset requests fail this id check and are dropped; errorCode 0 is
        // the only success value.
        if (event.getEventId() == mGetSearchRecommendUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users recommend size:" + event.getRecommendUsersBean().getUserList().size());
                mSearchUserAdapter.setUsers(event.getRecommendUsersBean().getUserList());
                // An empty list is still handed to the adapter, then the state switches to
                // NO_RESULT.
                if(event.getRecommendUsersBean().getUserList().size() == 0){
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                // Any nonzero error code shows ERROR and gives the adapter no list.
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetUsersEvent(AirCommunitySearchUsersEvent event) {
        // Same flow as the recommend handler, but for replies to a text query.
        if (event.getEventId() == mGetSearchUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users size:" + event.getUsersBean().getUserList().size());
                mSearchUserAdapter.setUsers(event.getUsersBean().getUserList());
                if(event.getUsersBean().getUserList().size() == 0){
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearchUserAdapter.unregister();
    }

}
