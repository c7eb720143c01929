/*
 * Sends a batch of recorded behaviour to the server under the single "behaviors" key, using
 * StatisticsHttpApi from ApiFactory.getInstaApi, and reads the reply as RecordBehaviorResultData.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.statistics.RecordBehaviorResultData;
import com.melsatra.insta360air.api.httpapi.StatisticsHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;

/**
 * Uploads batches of recorded user behaviour.
 */
public class StatisticsApi {

    public static Observable recordBehavior(JSONArray behaviors) {
        JSONObject param = new JSONObject();
        // The array is put in the body as given; an empty array is still sent as one request.
        param.put("behaviors", behaviors);
        StatisticsHttpApi api = ApiFactory.getInstaApi(StatisticsHttpApi.class);
        return ApiHelper.packInsta(api.recordBehavior(param),
                RecordBehaviorResultData.class);
    }
}
