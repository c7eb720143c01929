/*
 * Declares the device endpoints for serial and UUID lookup, activation and compatibility. Each
 * posts a fastjson JSONObject body or, for the last two methods, no body at all.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface DeviceHttpApi {

    @POST("device/v1/air/findUUIDBySerial")
    Observable<InstaApiResult> findUUIDBySerial(@Body JSONObject jsonObject);

    @POST("device/v1/air/findSerialByUUID")
    Observable<InstaApiResult> findSerialByUUID(@Body JSONObject jsonObject);

    @POST("device/v1/air/activate")
    Observable<InstaApiResult> activate(@Body JSONObject jsonObject);

    @POST("device/v1/air/isActivated")
    Observable<InstaApiResult> isActivated(@Body JSONObject jsonObject);

    /**
     * Sits under dev/v1 rather than device/v1, unlike the other paths here.
     */
    @POST("dev/v1/firmware/air")
    Observable<InstaApiResult> getCompatibility(@Body JSONObject jsonObject);

    /**
     * Takes no parameters, so the POST goes out with an empty body; compatibility_3k does the
     * same.
     */
    @POST("device/v1/air/requestBackupSerial")
    Observable<InstaApiResult> requestBackupSerial();

    @POST("device/v1/air/compatibility_3k")
    Observable<InstaApiResult> compatibility_3k();
}
