/*
 * Declares four update-related endpoints for the app, firmware and service agreement. Each posts a
 * JSONObject body and sends no token.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface UpgradeHttpApi {

    @POST("dev/v1/upgrade/air")
    Observable<InstaApiResult> upgradeApp(@Body JSONObject jsonObject);

    @POST("dev/v1/upgrade/air_firmware")
    Observable<InstaApiResult> upgradeFirmware(@Body JSONObject jsonObject);

    /**
     * The two agreement calls share the dev/v1/webPage prefix rather than dev/v1/upgrade.
     */
    @POST("dev/v1/webPage/getLatestServiceAgreement")
    Observable<InstaApiResult> upgradeServiceAgreement(@Body JSONObject jsonObject);

    @POST("dev/v1/webPage/recordServiceAgreement")
    Observable<InstaApiResult> recoredServiceAgreement(@Body JSONObject jsonObject);

}
