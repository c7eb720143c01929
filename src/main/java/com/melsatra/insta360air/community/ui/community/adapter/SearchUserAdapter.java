/*
 * Backs the user search results list, with one row per user showing avatar, name, counts and a
 * follow button, or a single EmptyView row when the list is empty. The constructor registers the
 * adapter on the default EventBus, so its owner must call unregister when done. Follow taps go to
 * the controller according to the user's follow state. When an update event reports success for a
 * listed user, the adapter requests that user again under a fresh event id, and the matching reply
 * copies the new name, avatar and follow state onto the listed entries. Login changes redraw every
 * row so follow buttons track the login state.
 */
package com.melsatra.insta360air.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360air.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.view.EmptyView;
import com.melsatra.insta360air.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360air.community.ui.community.viewholder.SearchUserViewHolder;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_USER = 2;

    private List<User> mUserList;
    private EmptyState mEmptyState = EmptyState.LOADING;
    private Context mContext;
    private IOnClickRefreshListener mListener;
    /**
     * Event ids of the getUser requests this adapter sent, so replies to other requests are
     * ignored.
     */
    private List<Integer> mGetUserEventIdList = new ArrayList<>();

    public SearchUserAdapter(Context context) {
        mContext = context;
        mUserList = new ArrayList<>();
        // Registered here for the three @Subscribe handlers below; the only matching unregister
        // call is in unregister.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
            case TYPE_USER:
                viewHolder = new SearchUserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_user, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Error view taps go to the refresh listener, if one is set.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });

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

            case TYPE_USER:
                SearchUserViewHolder searchUserViewHolder = (SearchUserViewHolder) holder;
                // With users present every row is a user, so the position indexes mUserList
                // directly.
                final User user = mUserList.get(position);
                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), searchUserViewHolder.mIvAvatar, 32);
                searchUserViewHolder.mTvName.setText(user.getUsername());
                // Shows the post count, a space, then the follower count; official accounts get an
                // empty string in place of the follower count.
                searchUserViewHolder.mTvExtra.setText(
                        AirApplication.getInstance().getString(R.string.user_post_count, CommunityUtils.getCommunityCountFormat(user.getPublicPostCount()))
                                + " " + (user.isOfficial() ? "" : AirApplication.getInstance().getString(R.string.user_follower_count, CommunityUtils.getCommunityCountFormat(user.getFollowerCount())))
                );
                // The follow button is hidden on the signed-in user's own row.
                if (CommunityUtils.isMySelf(user.getUserId())) {
                    searchUserViewHolder.mFollowView.setVisibility(View.GONE);
                } else {
                    searchUserViewHolder.mFollowView.setVisibility(View.VISIBLE);
                }
                // With no signed-in user the button shows state 0, whatever the stored state is.
                searchUserViewHolder.mFollowView.setState(LoginUser.getInstance() == null ? 0 : user.getFollowState());
                searchUserViewHolder.mFollowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while not signed in stops here once checkLogin has run.
                        if (!CommunityUtils.checkLogin((Activity) mContext)) {
                            return;
                        }
                        // States 0 and 2 send a follow, states 1 and 3 an unfollow; any other
                        // state does nothing.
                        switch (user.getFollowState()) {
                            case 0:
                            case 2:
                                follow(user);
                                break;
                            case 1:
                            case 3:
                                unFollow(user);
                                break;
                        }
                    }
                });
                searchUserViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the user's home page with "SearchUserAdapter" as the source label.
                        UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "SearchUserAdapter");
                    }
                });
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list makes its single row the placeholder.
        return mUserList.size() == 0 ? TYPE_EMPTY : TYPE_USER;
    }

    private int getDefaultEmptyViewHeight() {
        int[] wh = SystemUtils.getApplicationSize();
        int h = wh[1] - SystemUtils.dp2px(92.0F);
        return h;
    }

    /**
     * Sends the follow request through the controller; the local follow state is not changed here.
     */
    private void follow(User user) {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().doFollow(
                    AirApplication.getInstance().getEventId(),
                    user.getUserId());
        }
    }

    private void unFollow(User user) {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().unFollow(
                    AirApplication.getInstance().getEventId(),
                    user.getUserId());
        }
    }

    @Override
    public int getItemCount() {
        // At least one row, so the placeholder shows when no users are listed.
        return mUserList.size() == 0 ? 1 : mUserList.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws.
     */
    public void setUsers(List<User> userList) {
        mUserList = userList;
        notifyDataSetChanged();
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        mUserList.clear();
        notifyDataSetChanged();
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener l) {
        mListener = l;
    }

    /**
     * Login changes redraw all rows so the follow button's visibility and state are read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // Failed updates are ignored; a success sends only one getUser request, even if the user
        // appears more than once.
        if (event.getErrorCode() == 0) {
            // Refetch the first listed user matching the updated one
            for (User user : mUserList) {
                if (user != null && user.getUserId() == event.getUserId()) {
                    int eventId = AirApplication.getInstance().getEventId();
                    // The id is recorded before the request is sent, so even an immediate reply is
                    // recognised in onAirCommunityGetUserEvent.
                    mGetUserEventIdList.add(eventId);
                    AirCommunityController.getInstance().getUser(eventId, user.getUserId());
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserEvent(AirCommunityGetUserEvent event) {
        if (mGetUserEventIdList.contains(event.getEventId())) {
            // Integer.valueOf makes remove drop the id by value instead of treating it as a list
            // index.
            mGetUserEventIdList.remove(Integer.valueOf(event.getEventId()));
            if (event.getErrorCode() == 0) {
                // Copies the fresh fields onto every entry with this user id and redraws only
                // those rows; post and follower counts are not copied.
                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
                    if (user.getUserId() == event.getUser().getUserId()) {
                        user.setUserId(event.getUser().getUserId());
                        user.setUsername(event.getUser().getUsername());
                        user.setAvatarUrl(event.getUser().getAvatarUrl());
                        user.setFollowState(event.getUser().getFollowState());
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Chooses what the placeholder row shows when the list is empty.
     */
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }

}
