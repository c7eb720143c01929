/*
 * Holds a section of users, each wrapped in a FollowInfo. Contents are replaced with set or
 * extended with add, and getFollowList extracts the User objects back out in their current order.
 * Visibility only affects the count that size() reports.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class FollowData implements ICommunityData {

    private boolean mIsVisible;
    private List<FollowInfo> mData;

    public FollowData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int getType() {
        return 15;
    }

    @Override
    public int size() {
        // Hidden sections report 0 rows while keeping their stored users.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public FollowInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public void set(List<User> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list is treated as empty, so set(null) simply clears the section.
     */
    public void add(List<User> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new FollowInfo(data.get(i)));
        }
    }

    /**
     * Returns a fresh list on every call, including users stored while the section is hidden.
     */
    public List<User> getFollowList() {
        ArrayList<User> result = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            result.add(mData.get(i).getUser());
        }
        return result;
    }

    public class FollowInfo implements ICommunityDataInfo {

        private User mUser;

        FollowInfo(User user) {
            mUser = user;
        }

        public User getUser() {
            return mUser;
        }

        public void setUser(User user) {
            mUser = user;
        }
    }
}
