/*
 * Wraps a list of recommended users as a single community feed row. setUsers builds a
 * RecommendUser holder, and size reports one row only when that holder has a non-empty list, so
 * the row disappears until users arrive.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.User;

import java.util.List;

public class RecommendUserData implements ICommunityData {
    private RecommendUser mRecommendUser = null;

    public void setUsers(List<User> list) {
        // Each call replaces the holder; the RecommendUser constructor stores this list object
        // itself, so later changes to the caller's list show up in the row.
        mRecommendUser = new RecommendUser(list);
    }

    @Override
    public int getType() {
        // Fixed type code that identifies this section among the other ICommunityData
        // implementations.
        return 18;
    }

    @Override
    public int size() {
        // The row count is 0 before setUsers, for a null list and for an empty list. Otherwise it
        // is exactly 1 whatever the list length: 5 users still give one row that holds all of
        // them.
        return (mRecommendUser == null || mRecommendUser.getUsers() == null || mRecommendUser.getUsers().size() == 0) ? 0 : 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        // Position is ignored; the same holder comes back, and it is null until setUsers has run.
        return mRecommendUser;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    /**
     * Inner, not static, so each holder keeps a reference to the RecommendUserData that created
     * it.
     */
    public class RecommendUser implements ICommunityDataInfo {
        private List<User> mUsers;

        public RecommendUser(List<User> list) {
            this.mUsers = list;
        }

        public List<User> getUsers() {
            return mUsers;
        }
    }
}
