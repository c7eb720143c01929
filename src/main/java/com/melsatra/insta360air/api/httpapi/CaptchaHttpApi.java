/*
 * Declares the captcha endpoints. send asks the server to issue a code for an email and a type.
 * validate submits a code along with the same two fields.
 */
package com.melsatra.insta360air.api.httpapi;

import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CaptchaHttpApi {

    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> send(@Field("email") String email,
                                    @Field("type") String type);

    /**
     * The form body repeats the email and type given to send, plus the captcha value.
     */
    @FormUrlEncoded
    @POST("auth/v1/captcha/validate")
    Observable<InstaApiResult> validate(@Field("email") String email,
                                        @Field("type") String type,
                                        @Field("captcha") String captcha);
}
