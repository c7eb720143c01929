/*
 * Keeps an ordered list of comments for a list section, each wrapped in a CommentInfo. set, add
 * and addAtFirst fill the list, and removeComment or remove(position) shrink it. Visibility only
 * changes size(); get and remove still index the full list.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Comment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentData implements ICommunityData {

    private boolean mIsVisible;
    private List<CommentInfo> mData;

    public CommentData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public int size() {
        // A hidden section reports 0 rows but keeps its items, so making it visible again restores
        // them.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public CommentInfo get(int position) {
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

    /**
     * Clearing first and then delegating to add means set(null) leaves the section empty.
     */
    public void set(List<Comment> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list is treated as empty. Items are appended after the existing ones in the given
     * order.
     */
    public void add(List<Comment> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new CommentInfo(data.get(i)));
        }
    }

    public void addAtFirst(Comment data) {
        if (data == null) {
            return;
        }
        // Inserting at index 0 shifts every existing item down one position.
        mData.add(0, new CommentInfo(data));
    }


    /**
     * Builds a new list on each call, in current order, regardless of visibility.
     */
    public List<Comment> getCommentList() {
        ArrayList<Comment> result = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            result.add(mData.get(i).getComment());
        }
        return result;
    }

    /**
     * Scans from the front and removes only the first entry whose comment id matches; later
     * duplicates stay.
     */
    public void removeComment(Comment comment) {
        Iterator<CommentInfo> iterator = mData.iterator();
        while (iterator.hasNext()) {
            CommentInfo commentInfo = iterator.next();
            if (commentInfo.getComment().getId() == comment.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    public class CommentInfo implements ICommunityDataInfo {

        private Comment mComment;

        CommentInfo(Comment comment) {
            mComment = comment;
        }

        public Comment getComment() {
            return mComment;
        }

        public void setComment(Comment comment) {
            mComment = comment;
        }
    }
}
