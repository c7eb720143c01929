/*
 * Holds a feed section: each Feed is wrapped in a FeedInfo that also tracks whether its title is
 * expanded. set replaces the items and add appends them. While hidden, size() reports 0 but the
 * items stay stored.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Feed;

import java.util.ArrayList;
import java.util.List;

public class FeedData implements ICommunityData {

    private boolean mIsVisible;
    private List<FeedInfo> mData;

    public FeedData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int size() {
        // Items are kept while hidden, so toggling visibility back shows them again.
        return mIsVisible ? mData.size() : 0;
    }

    @Override
    public FeedInfo get(int position) {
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

    public void set(List<Feed> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list counts as empty. Items are appended in the given order after the existing ones.
     */
    public void add(List<Feed> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new FeedInfo(data.get(i)));
        }
    }

    public class FeedInfo implements ICommunityDataInfo {

        private Feed mFeed;
        /**
         * Per-row display state: every new FeedInfo starts collapsed, and the state is lost when
         * set() rebuilds the list.
         */
        private boolean mIsTitleExpanded;

        FeedInfo(Feed feed) {
            mFeed = feed;
            mIsTitleExpanded = false;
        }

        public Feed getFeed() {
            return mFeed;
        }

        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }

        public void setTitleExpanded(boolean isTitleExpanded) {
            mIsTitleExpanded = isTitleExpanded;
        }

    }
}
