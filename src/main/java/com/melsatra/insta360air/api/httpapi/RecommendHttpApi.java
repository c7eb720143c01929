/*
 * Declares recommendation endpoints. getDailyRecommends posts a JSONObject body, while
 * getDailySelection sends no body and puts shareId into the URL path.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface RecommendHttpApi {

    @POST("community/v1/recommend/daily")
    Observable<InstaApiResult> getDailyRecommends(@Body JSONObject jsonObject);

    @POST("share/v1/info/{share_id}")
    Observable<InstaApiResult> getDailySelection(@Path("share_id") String shareId);
}
