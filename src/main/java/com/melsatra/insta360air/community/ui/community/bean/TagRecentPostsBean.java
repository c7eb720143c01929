/*
 * Converts a tag's recent posts into Post models in server order and keeps the id of the last one
 * as mCurrentId, which getCurrentId returns.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetTagRecentPostsResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class TagRecentPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    private String mCurrentId;

    public TagRecentPostsBean(GetTagRecentPostsResultData recentPostsResultData) {
        for (ApiPost apiPost : recentPostsResultData.apiPosts) {
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        // Guards against an empty page, where get(size - 1) would throw; with no posts mCurrentId
        // stays null.
        if (mPosts.size() != 0) {
            mCurrentId = mPosts.get(mPosts.size() - 1).getId();
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getCurrentId() {
        return mCurrentId;
    }
}
