/*
 * Holds the "pano_image" string from the response, taken as is.
 */
package com.melsatra.insta360air.api.apiresult.share;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetPanoImageResultData extends BaseApiResultData {

    public String pano_image;

    public GetPanoImageResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // An absent key leaves pano_image null.
        if (data.containsKey("pano_image")) {
            pano_image = data.getString("pano_image");
        }
    }
}
