/*
 * Converts the recommended-users search result into User models, one per ApiAccount in
 * accountsList, in server order; getUserList hands back the same list instance rather than a copy.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetSearchRecommendUsersResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersBean {

    private List<User> userList = new ArrayList<>();

    public RecommendUsersBean(GetSearchRecommendUsersResultData getSearchRecommendUsersResultData) {
        for (ApiAccount apiAccount : getSearchRecommendUsersResultData.accountsList) {
            User user = new User(apiAccount);
            userList.add(user);
        }
    }

    public List<User> getUserList() {
        return userList;
    }

}
