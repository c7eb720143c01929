/*
 * Reads an album-creation response. The url and thumb values come from the top level, while the id
 * and both titles come from the nested album object.
 */
package com.melsatra.insta360air.api.apiresult;

import com.alibaba.fastjson.JSONObject;

public class CreateAlbumResultData extends BaseApiResultData {

    public CreateAlbumResultData(JSONObject data) {
        super(data);
    }

    public String url;
    public String thumb;
    public String shareId;
    public String title;
    public String title_en;

    @Override
    protected void parseData(JSONObject data) {
        url = data.getString("url");
        thumb = data.getString("thumb");
        // A response without an album object leaves postJSON null, so the reads below would throw.
        JSONObject postJSON = data.getJSONObject("album");
        // The album's id is kept under the name shareId.
        shareId = postJSON.getString("id");
        title = postJSON.getString("title");
        title_en = postJSON.getString("title_en");
    }
}
