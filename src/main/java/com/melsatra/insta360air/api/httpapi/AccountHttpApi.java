/*
 * Declares the account endpoints as a Retrofit interface. Each method builds one HTTP call whose
 * response is decoded to InstaApiResult and delivered as an RxJava Observable. Credentials go as
 * form fields, and signed-in calls carry the session token in the X-User-Token header.
 */
package com.melsatra.insta360air.api.httpapi;

import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface AccountHttpApi {

    /**
     * Retrofit resolves a path that begins with a slash from the host root, which drops any path
     * segment of the base URL. Paths without one, such as signout's and resetPassword's, are
     * appended to the base URL's path.
     */
    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String username,
                                      @Field("password") String password);

    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String username,
                                      @Field("password") String password,
                                      @Field("source") String source);

    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String token);

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("captcha") String captcha);

    /**
     * Sends uid as a query parameter with no token header, so reading a profile needs no session.
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("uid") String uid);

    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Header("X-User-Token") String token,
                                          @Field("gender") int gender,
                                          @Field("nickname") String nickname,
                                          @Field("description") String description);

    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo(@Header("X-User-Token") String token);
}
