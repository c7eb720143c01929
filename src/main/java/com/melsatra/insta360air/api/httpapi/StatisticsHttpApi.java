/*
 * Declares one endpoint that posts a behavior record as a JSONObject body, with no token header.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface StatisticsHttpApi {

    @POST("statistics/v1/behavior/recordBehavior")
    Observable<InstaApiResult> recordBehavior(@Body JSONObject jsonObject);

}
