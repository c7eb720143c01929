/*
 * Wraps the response to an app-launch record call and keeps only the app_local_id string from the
 * data object; the rest of the response is handled by BaseApiResultData.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

/**
 * RecordAppLaunchResultData
 */
public class RecordAppLaunchResultData extends BaseApiResultData {

    /**
     * app_local_id
     */
    public String app_local_id;

    public RecordAppLaunchResultData(JSONObject jobj) {
        super(jobj);
    }

    @Override
    protected void parseData(JSONObject data) {

        // app_local_id
        if (data.containsKey("app_local_id")) {
            // Left null when the key is absent.
            app_local_id = data.getString("app_local_id");
        }
    }

    @Override
    public String toString() {
        return "RecordAppLaunchResultData{" +
                "app_local_id='" + app_local_id + '\'' +
                '}';
    }
}
