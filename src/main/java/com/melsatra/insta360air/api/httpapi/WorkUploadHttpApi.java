/*
 * Declares one endpoint that posts a JSONObject body to the key-generation path, with no token
 * header.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface WorkUploadHttpApi {
    @POST("work/v1/upload/generateKey")
    Observable<InstaApiResult> generateKey(@Body JSONObject jsonObject);
}
