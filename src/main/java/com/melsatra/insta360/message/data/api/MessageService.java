/*
 * Retrofit declarations for the app server, each returning an RxJava Observable of the
 * ResponseResult envelope: getIMUserInfo fetches a community user's IM account, and getProfile
 * fetches the profile behind an IM account id.
 */
package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * App server calls of the message module.
 */
public interface MessageService {

    @GET("/im/v1/getUser")
    Observable<ResponseResult<IMUserData>> getIMUserInfo(@Query("user_id") Integer userId);

    @GET("/account/v1/getProfile")
    Observable<ResponseResult<ProfileData>> getProfile(@Query("accid") String accid);
}
