/*
 * Collects one page of follow relationships as User models. Four constructors accept the four
 * result types: my followers, my follows, another user's follows and another user's followers.
 * Each does the same work: for every ApiFollow it builds a User from the entry's account, keeps
 * server order, then copies the page number. getUsers and getPage behave the same no matter which
 * result produced the bean.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetMyFollowerResultData;
import com.melsatra.insta360air.api.airresult.GetMyFollowsResultData;
import com.melsatra.insta360air.api.airresult.GetUserFollowerResultData;
import com.melsatra.insta360air.api.airresult.GetUserFollowsResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiFollow;
import com.melsatra.insta360air.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class FollowBean {

    private List<User> mUsers = new ArrayList<>();
    private int mPage;

    public FollowBean(GetMyFollowerResultData getMyFollowerResultData) {
        for (ApiFollow apiFollow : getMyFollowerResultData.list) {
            // Only the account of each follow entry is kept; any other ApiFollow fields are
            // dropped here.
            User user = new User(apiFollow.account);
            mUsers.add(user);
        }
        mPage = getMyFollowerResultData.page_number;
    }

    public FollowBean(GetMyFollowsResultData getMyFollowsResultData) {
        for (ApiFollow apiFollow : getMyFollowsResultData.list) {
            User user = new User(apiFollow.account);
            mUsers.add(user);
        }
        mPage = getMyFollowsResultData.page_number;
    }

    public FollowBean(GetUserFollowsResultData getUserFollowsResultData) {
        for (ApiFollow apiFollow : getUserFollowsResultData.list) {
            User user = new User(apiFollow.account);
            mUsers.add(user);
        }
        mPage = getUserFollowsResultData.page_number;
    }

    public FollowBean(GetUserFollowerResultData getUserFollowerResultData) {
        for (ApiFollow apiFollow : getUserFollowerResultData.list) {
            User user = new User(apiFollow.account);
            mUsers.add(user);
        }
        mPage = getUserFollowerResultData.page_number;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public int getPage() {
        return mPage;
    }

}
