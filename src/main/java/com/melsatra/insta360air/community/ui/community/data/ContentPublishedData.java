/*
 * Holds the posts for a published-content section, one ContentPublishedInfo per Post. Unlike the
 * sections that take a visibility flag, size() always reports every stored item and the visibility
 * setter does nothing. set replaces the contents and add appends to them.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedData implements ICommunityData {
    private List<ContentPublishedInfo> mData;

    public ContentPublishedData() {
        mData = new ArrayList<>();
    }

    /**
     * Clears and then appends, so the new contents exactly mirror the given list.
     */
    public void set(List<Post> posts) {
        mData.clear();
        add(posts);
    }

    public void add(List<Post> posts) {
        // The list must not be null, because the enhanced for loop iterates it directly.
        for (Post post : posts) {
            mData.add(new ContentPublishedInfo(post));
        }
    }

    @Override
    public int getType() {
        return 16;
    }

    @Override
    public int size() {
        // Not gated on visibility, since isVisible is fixed to true.
        return mData.size();
    }

    @Override
    public ICommunityData.ICommunityDataInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean visible) {
        // ignored: this view is always visible
    }

    @Override
    public boolean isVisible() {
        // always show this view
        return true;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class ContentPublishedInfo implements ICommunityData.ICommunityDataInfo {

        private Post mPost;

        ContentPublishedInfo(Post post) {
            mPost = post;
        }

        public Post getPost() {
            return mPost;
        }

        public void setPost(Post post) {
            mPost = post;
        }
    }

}
