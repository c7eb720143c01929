/*
 * Holds a post section in which every Post is wrapped in a PostInfo that carries a display mode
 * and a title-expanded flag. The mode passed to the constructor is stamped into each PostInfo when
 * add creates it. After that, each item's mode can be changed on its own without affecting the
 * section default. set replaces the items, add appends them, and getPostList extracts the posts in
 * order.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.community.view.PostView;

import java.util.ArrayList;
import java.util.List;

public class PostData implements ICommunityData {

    private boolean mIsVisible;
    /**
     * This is the default mode for newly added items only; changing an item's mode later leaves
     * this value untouched.
     */
    private PostView.Mode mMode;
    private List<PostInfo> mData;

    public PostData(boolean isVisible, PostView.Mode mode) {
        mIsVisible = isVisible;
        mMode = mode;
        mData = new ArrayList<>();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int size() {
        // A hidden section reports 0 rows while keeping its items.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public PostInfo get(int position) {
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

    public void set(List<Post> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list counts as empty; each new PostInfo copies the section mode and starts collapsed.
     */
    public void add(List<Post> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new PostInfo(mMode, data.get(i)));
        }
    }

    /**
     * Returns a fresh list on each call, independent of visibility.
     */
    public List<Post> getPostList() {
        ArrayList<Post> result = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            result.add(mData.get(i).getPost());
        }
        return result;
    }

    public class PostInfo implements ICommunityDataInfo {

        private PostView.Mode mMode;
        private Post mPost;
        /**
         * Every new PostInfo starts collapsed, and this state is discarded when set() rebuilds the
         * list.
         */
        private boolean mIsTitleExpanded;

        PostInfo(PostView.Mode mode, Post post) {
            mMode = mode;
            mPost = post;
            mIsTitleExpanded = false;
        }

        public Post getPost() {
            return mPost;
        }

        public void setPost(Post post) {
            mPost = post;
        }

        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }

        public void setTitleExpanded(boolean isTitleExpanded) {
            mIsTitleExpanded = isTitleExpanded;
        }

        public PostView.Mode getMode() {
            return mMode;
        }

        public void setMode(PostView.Mode mode) {
            mMode = mode;
        }
    }
}
