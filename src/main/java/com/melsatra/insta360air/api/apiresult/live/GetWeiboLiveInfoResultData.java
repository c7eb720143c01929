/*
 * Holds a live room's id, RTMP address and room id, mapped from the snake-case keys id, rtmp_url
 * and room_id into the public fields.
 */
package com.melsatra.insta360air.api.apiresult.live;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetWeiboLiveInfoResultData extends BaseApiResultData {

    public String rtmpUrl;

    public String id;

    public String roomId;

    public GetWeiboLiveInfoResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        id = data.getString("id");
        rtmpUrl = data.getString("rtmp_url");
        roomId = data.getString("room_id");
    }
}
