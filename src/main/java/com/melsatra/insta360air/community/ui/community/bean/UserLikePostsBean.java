/*
 * Wraps one page of a user's liked posts: each ApiPost in the result becomes a Post in the same
 * order, and the page number is copied from the result for the caller's paging.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.ListUserLikeShareResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class UserLikePostsBean {

    private List<Post> mPosts = new ArrayList<>();
    private int mPage;

    public UserLikePostsBean(ListUserLikeShareResultData info){

        for (ApiPost apiPost : info.postList){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;

    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

}
