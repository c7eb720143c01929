/*
 * Converts one page of a ListMyUnlistShareResultData into Post models, in server order, and keeps
 * the page number reported with that page.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.ListMyUnlistShareResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.struct.Post;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedsBean {

    private List<Post> mPosts = new ArrayList<>();
    private int mPage;

    public ContentPublishedsBean(ListMyUnlistShareResultData listMyUnlistShareResultData) {
        for (ApiPost apiPost : listMyUnlistShareResultData.list) {
            mPosts.add(new Post(apiPost));
        }
        // Copied from the result even when the list is empty, so paging follows the server's
        // numbering.
        mPage = listMyUnlistShareResultData.page_number;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public int getPage() {
        return mPage;
    }

}
