/*
 * Declares the customer-support endpoints, each posting a fastjson JSONObject as the request body.
 * Every call except feedback also sends the session token in the X-User-Token header.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface CustomerHttpApi {

    /**
     * Has no token header, so this call carries no user identity beyond what the body holds.
     */
    @POST("customer/v1/feedback/addFeedback")
    Observable<InstaApiResult> feedback(@Body JSONObject param);

    @POST("customer/v1/customerService/getLink")
    Observable<InstaApiResult> getcustomerServiceLink(@Body JSONObject param,
                                                      @Header("X-User-Token") String token);

    @POST("customer/v1/customerService/applyUploadKey")
    Observable<InstaApiResult> applyUploadLogKey(@Body JSONObject param,
                                                 @Header("X-User-Token") String token);

    @POST("customer/v1/customerService/uploadLog")
    Observable<InstaApiResult> uploadLog(@Body JSONObject param,
                                         @Header("X-User-Token") String token);

}
