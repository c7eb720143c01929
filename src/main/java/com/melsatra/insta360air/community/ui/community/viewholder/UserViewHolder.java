package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.UserView;

/**
 * Wraps a UserView, which serves as the whole item view.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    public UserView mUserView;

    public UserViewHolder(UserView userView) {
        super(userView);
        mUserView = userView;
    }
}
