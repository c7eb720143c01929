/*
 * Declares utility endpoints that take no parameters. There are two GETs under util/v1 and three
 * bodiless POSTs under dev/v1.
 */
package com.melsatra.insta360air.api.httpapi;

import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface MetaHttpApi {

    /**
     * 获取所在地区
     */
    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();

    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    /**
     * These POSTs send no body, so the request carries nothing but the path.
     */
    @POST("dev/v1/webPage/air")
    Observable<InstaApiResult> updateWebPages();

    @POST("dev/v1/splash/air")
    Observable<InstaApiResult> updateSplash();

    @POST("dev/v1/sample/air")
    Observable<InstaApiResult> updateSample();

}
