/*
 * Declares a single endpoint that posts a JSONObject body together with the session token in the
 * X-User-Token header.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface PushHttpApi {

    @POST("dev/v1/mobilePush/uploadDeviceToken")
    Observable<InstaApiResult> uploadDeviceToken(@Body JSONObject jsonObject,
                                                 @Header("X-User-Token") String token);

}
