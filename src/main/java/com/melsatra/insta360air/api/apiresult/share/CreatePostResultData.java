/*
 * Reads a created post's link and thumbnail from the top level of the response, and its
 * identifiers and titles from a nested "post" object.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class CreatePostResultData extends BaseApiResultData {

    public String url;
    public String thumb;
    public String shareId;
    public String workId;
    public String title;
    public String title_en;


    public CreatePostResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
        thumb = data.getString("thumb");
        // The post's "id" becomes shareId and its "work_id" becomes workId.
        JSONObject postJSON = data.getJSONObject("post");
        shareId = postJSON.getString("id");
        workId = postJSON.getString("work_id");
        title = postJSON.getString("title");
        title_en = postJSON.getString("title_en");
    }
}
