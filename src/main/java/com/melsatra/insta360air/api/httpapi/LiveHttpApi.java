/*
 * Declares live-streaming endpoints that return a raw fastjson JSONObject instead of
 * InstaApiResult. That type does not fit ApiHelper.packInsta, so callers read the response fields
 * themselves, with no code check.
 */
package com.melsatra.insta360air.api.httpapi;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LiveHttpApi {

    /**
     * 获取直播推流地址
     */
    @GET("2/proxy/live/create")
    Observable<JSONObject> getWeiboLiveInfo(@Query("title") String title,
                                            @Query("width") int width,
                                            @Query("height") int height,
                                            @Query("summary") String summary,
                                            @Query("published") int published,
                                            @Query("image") String image,
                                            @Query("replay") int replay);


    /**
     * 获取直播推流地址
     */
    @GET("nanolive/requestLive")
    Observable<JSONObject> getInsta360LiveInfo(@Query("stream_name") String streamName);

    /**
     * 根据token请求用户信息
     */
    @GET("nanolive/auth")
    Observable<JSONObject> checkInsta360LiveToken(@Query("token") String streamToken);

    /**
     * 验证Insta360Live推流账号是否可用
     */
    @GET("nanolive/defaultAvailable")
    Observable<JSONObject> checkInsta360LiveAvailable();

    /**
     * Retrofit substitutes inviteCode into the path segment, URL-encoding it, and appends sign as
     * a query parameter.
     */
    @GET("insta360/pushurl/{inviteCode}")
    Observable<JSONObject> getMoredooLiveInfo(@Path("inviteCode") String inviteCode,
                                              @Query("sign") String sign);

}
