/*
 * Declares the sharing endpoints, all of them POSTs with a fastjson JSONObject body. createAlbum,
 * createPost, facebookBinding, deleteUserShare and listUserSharePage also send the session token
 * in X-User-Token. The rest carry no token, so the header gives them no user identity.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface ShareHttpApi {

    @POST("share/v1/album/createAlbum")
    Observable<InstaApiResult> createAlbum(@Body JSONObject jsonObject,
                                           @Header("X-User-Token") String token);

    @POST("share/v1/post/createPost")
    Observable<InstaApiResult> createPost(@Body JSONObject jsonObject,
                                          @Header("X-User-Token") String token);

    @POST("share/v1/userShare/download")
    Observable<InstaApiResult> download(@Body JSONObject jsonObject);

    @POST("share/v1/platforms/record")
    Observable<InstaApiResult> record(@Body JSONObject jsonObject);

    /**
     * Lives under dev/v1 rather than share/v1, unlike the other calls here.
     */
    @POST("dev/v1/record/facebookBinding")
    Observable<InstaApiResult> facebookBinding(@Body JSONObject jsonObject,
                                               @Header("X-User-Token") String token);

    @POST("share/v1/userShare/setShareSelectedFlag")
    Observable<InstaApiResult> select(@Body JSONObject jsonObject);

    @POST("share/v1/interaction/dig")
    Observable<InstaApiResult> dig(@Body JSONObject jsonObject);

    @POST("share/v1/interaction/cancelDig")
    Observable<InstaApiResult> cancelDig(@Body JSONObject jsonObject);

    @POST("share/v1/userShare/deleteUserShare")
    Observable<InstaApiResult> deleteUserShare(@Body JSONObject params,
                                               @Header("X-User-Token") String token);

    /**
     * Any paging or filter fields come from the caller's params object; this method adds only the
     * token header.
     */
    @POST("share/v1/userShare/listPage")
    Observable<InstaApiResult> listUserSharePage(@Body JSONObject params,
                                                 @Header("X-User-Token") String token);

    @POST("share/v1/userShare/isMyShare")
    Observable<InstaApiResult> isMyShare(@Body JSONObject param);


}
