/*
 * Converts the shares array of a JSON data object into ApiPost objects, one per element, in array
 * order.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class GetTagPopularPostsResultData extends BaseApiResultData {


    public List<ApiPost> apiPosts;

    public GetTagPopularPostsResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // apiPosts stays null when shares is absent and becomes an empty list for an empty array.
        // No filtering is done, so whatever ApiPost.getApiPost returns for an element is added.
        if (data.containsKey("shares")) {
            JSONArray sharesArray = data.getJSONArray("shares");
            apiPosts = new ArrayList<>();
            for (int i = 0; i < sharesArray.size(); i++) {
                JSONObject obj = sharesArray.getJSONObject(i);
                ApiPost post = ApiPost.getApiPost(obj);
                apiPosts.add(post);
            }
        }
    }
}
