package com.melsatra.insta360air.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.model.struct.User;
import com.melsatra.insta360air.community.ui.AirCommunityController;
import com.melsatra.insta360air.community.ui.community.viewholder.RecommendUsersViewHolder;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of recommended users, each with avatar, name and a follow button. A tap on the
 * follow button follows or unfollows at once and shows the new state in the cell.
 */
public class RecommendUserAdapter extends RecyclerView.Adapter<RecommendUsersViewHolder> {

    /**
     * This must be an Activity: the follow click casts it for the login check.
     */
    private Context mContext;
    private List<User> mUsers;

    public RecommendUserAdapter(Context context) {
        mContext = context;
        mUsers = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference; the caller notifies the change. Null shows no users.
     */
    public void setUsers(List<User> users) {
        mUsers = users == null ? new ArrayList<User>() : users;
    }

    @Override
    public RecommendUsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_recommend_user, parent, false);
        return new RecommendUsersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendUsersViewHolder holder, int position) {
        final User user = mUsers.get(position);
        CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), holder.mIvUserAvatar, 48);
        holder.mTvNickName.setText(user.getUsername());
        holder.mFollowView.setState(user.getFollowState());
        // The listener is set on every bind. It replaces the one from the holder's previous item
        // and captures this position's user.
        holder.mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity for the login check.
                if (!CommunityUtils.checkLogin((Activity) mContext)) {
                    return;
                }
                // Following adds 1 to states 0 and 2, unfollowing takes 1 from states 1 and 3, so
                // whether they follow back is kept.
                switch (user.getFollowState()) {
                    case 0:
                    case 2:
                        AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), user.getUserId());
                        // The cell shows the new state at once, before the request is answered.
                        user.setFollowState(user.getFollowState() + 1);
                        break;
                    case 1:
                    case 3:
                        AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(), user.getUserId());
                        user.setFollowState(user.getFollowState() - 1);
                        break;
                }
                // The holder's current position is used because items may have moved since
                // binding. It is NO_POSITION (-1) if the item was removed.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere else on the cell opens that user's home page.
                UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), "RecommendUserAdapter");
            }
        });
    }

    @Override
    public int getItemCount() {
        // This is the size of the caller's list, so a caller that changes the list must notify the
        // adapter.
        return mUsers.size();
    }
}
