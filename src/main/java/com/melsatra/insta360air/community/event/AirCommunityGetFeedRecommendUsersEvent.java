/*
 * Event carrying a list of User objects converted from one of two sources: a RealmList of DBUser
 * rows or a list of ApiAccount results. Each setter replaces the list with a new ArrayList holding
 * one User per input, in the same order. The getter returns null until a setter runs.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;
import com.melsatra.insta360air.community.model.struct.User;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class AirCommunityGetFeedRecommendUsersEvent extends AirCommunityEvent {

    private List<User> mUsers;

    public AirCommunityGetFeedRecommendUsersEvent(int eId) {
        super(eId);
    }

    public void setRecommendUsers(RealmList<DBUser> dbUsers) {
        mUsers = new ArrayList<User>();
        for (DBUser dbUser : dbUsers) {
            mUsers.add(new User(dbUser));
        }
    }

    public void setRecommendUsers(List<ApiAccount> accounts) {
        mUsers = new ArrayList<User>();
        for (ApiAccount account : accounts) {
            mUsers.add(new User(account));
        }
    }

    public List<User> getRecommendUsers() {
        return mUsers;
    }
}
