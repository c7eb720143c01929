/*
 * Holds a section of post images. Each Post is wrapped in a PostImageInfo that records a select
 * mode, a display mode and a selected flag. The section's select mode and mode are copied into
 * each info when add creates it, and only the select mode can be changed per item afterwards. This
 * is the only section here whose getHeaderId returns a value supplied by the caller rather than
 * -1.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.ui.community.view.PostImageView;

import java.util.ArrayList;
import java.util.List;

public class PostImageData implements ICommunityData {

    private boolean mIsVisible;
    private PostImageView.SelectMode mSelectMode;
    private PostImageView.Mode mMode;
    private List<PostImageInfo> mData;
    /**
     * Taken from the constructor and returned unchanged by getHeaderId; every other section in
     * this package returns -1.
     */
    private int mHeaderId;

    public PostImageData(boolean isVisible, PostImageView.SelectMode selectMode, PostImageView.Mode mode, int headerId) {
        mIsVisible = isVisible;
        mSelectMode = selectMode;
        mMode = mode;
        mData = new ArrayList<>();
        mHeaderId = headerId;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int size() {
        // A hidden section reports 0 rows but keeps its items.
        return mIsVisible ? mData.size() : 0;
    }

    @Override
    public PostImageInfo get(int position) {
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
        // Lets callers group these rows under a header; other sections return -1.
        return mHeaderId;
    }

    public void set(List<Post> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list counts as empty. Each new info copies the section's select mode and mode, and
     * starts unselected.
     */
    public void add(List<Post> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new PostImageInfo(mSelectMode, mMode, data.get(i)));
        }
    }

    /**
     * Builds a new list on each call, in current order, whether or not items are selected or the
     * section is visible.
     */
    public List<Post> getPostList() {
        ArrayList<Post> result = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            result.add(mData.get(i).getPost());
        }
        return result;
    }

    public class PostImageInfo implements ICommunityDataInfo {

        private PostImageView.Mode mMode;
        private PostImageView.SelectMode mSelectMode;
        private Post mPost;
        /**
         * Every new info starts unselected, and the flag is lost when set() rebuilds the items.
         */
        private boolean mIsSelected;

        PostImageInfo(PostImageView.SelectMode selectMode, PostImageView.Mode mode, Post post) {
            mMode = mode;
            mSelectMode = selectMode;
            mPost = post;
            mIsSelected = false;
        }

        public Post getPost() {
            return mPost;
        }

        public void setPost(Post post) {
            mPost = post;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public void setSelected(boolean isSelected) {
            mIsSelected = isSelected;
        }

        public PostImageView.SelectMode getSelectMode() {
            return mSelectMode;
        }

        public void setSelectMode(PostImageView.SelectMode selectMode) {
            mSelectMode = selectMode;
        }

        /**
         * There is no setter, so the display mode stays whatever the section supplied at creation.
         */
        public PostImageView.Mode getMode() {
            return mMode;
        }

    }
}
