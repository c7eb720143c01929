/*
 * Holds one page of comments converted from a network result, in server order, keeping the page
 * number the server reported so callers can tell which page they hold.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetCommentsResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.community.model.struct.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentsBean {

    private List<Comment> mComments = new ArrayList<>();
    private int mPage;

    public CommentsBean(GetCommentsResultData resultData) {
        for (ApiComment apiComment : resultData.list) {
            Comment comment = new Comment(apiComment);
            mComments.add(comment);
        }
        // Taken from the result as is, so an empty page still keeps its number.
        mPage = resultData.page_number;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public int getPage() {
        return mPage;
    }

}
