/*
 * Turns a user search result into a list of User objects, one per ApiAccount in the result's
 * order, which callers read through getUserList.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetSearchUsersResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class UsersBean {

    private List<User> userList = new ArrayList<>();

    public UsersBean(GetSearchUsersResultData data){

        for (ApiAccount apiAccount : data.accountsList){
            User user = new User(apiAccount);
            userList.add(user);
        }

    }

    public List<User> getUserList() {
        return userList;
    }

}
