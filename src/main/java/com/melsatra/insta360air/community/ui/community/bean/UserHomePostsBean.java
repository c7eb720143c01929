/*
 * Converts a user's shared-post API results, or stored DBPost rows, into one list of Post objects
 * plus paging numbers for a user home screen. Each constructor fills mPosts in source order and
 * copies the page and total count from the content result. The combined constructor puts popular
 * posts ahead of the regular ones and records how many there are. setUser can then give every post
 * that has no author a User built from the home info.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360air.api.airresult.ListMyShareResultData;
import com.melsatra.insta360air.api.airresult.ListUserShareResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页的帖子
 */
public class UserHomePostsBean {

    //热门帖子的数量
    private int mPopularSize = 0;

    private List<Post> mPosts = new ArrayList<>();

    private long mTotalCount;

    private int mPage;

    public UserHomePostsBean(ListMyShareResultData info){

        for (ApiPost apiPost : info.postList){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;
        mTotalCount = info.total_count;

    }

    public UserHomePostsBean(ListUserShareResultData info){
        for (ApiPost apiPost : info.postList){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = info.page_number;
        mTotalCount = info.total_count;
    }

    /**
     * Popular posts are appended first, so indices 0 to mPopularSize-1 are popular and the rest
     * follow. For example, 3 popular and 10 regular posts give 13 posts with mPopularSize 3. Page
     * and total count come from contentInfo only.
     */
    public UserHomePostsBean(ListUserShareResultData contentInfo, GetUserPopularShareResultData popularInfo){

        for (ApiPost apiPost : popularInfo.list){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        for (ApiPost apiPost : contentInfo.postList){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPopularSize = popularInfo.list.size();
        mPage = contentInfo.page_number;
        mTotalCount = contentInfo.total_count;
    }

    /**
     * Local rows carry no paging data, so the page is fixed at 1 and the total count stays 0 until
     * setTotalCount is called.
     */
    public UserHomePostsBean(RealmList<DBPost> posts){
        for (DBPost apiPost : posts){
            Post post = new Post(apiPost);
            mPosts.add(post);
        }
        mPage = 1;
    }

    /**
     * Each post without a user gets its own new User built from the same home info; posts that
     * already have one are left as they are.
     */
    public void setUser(UserHomeInfoBean userHomeInfoBean){
        for (Post feed : mPosts){
            if (feed.getUser() == null){
                User user = new User(userHomeInfoBean);
                feed.setUser(user);
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

    public int getPopularSize() {
        return mPopularSize;
    }

    public int getTotalCount(){
        return (int) mTotalCount;
    }

    public void setTotalCount(long totalCount){
        mTotalCount = totalCount;
    }

}
