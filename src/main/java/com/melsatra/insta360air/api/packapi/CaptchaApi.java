/*
 * Wraps the captcha endpoints. send emits a SendCaptchaResultData built by ApiHelper. validate
 * uses the untyped packInsta, so it emits the response's raw data field. Both run on the io pool
 * and deliver on the main thread.
 */
package com.melsatra.insta360air.api.packapi;

import com.melsatra.insta360air.api.apiresult.captcha.SendCaptchaResultData;
import com.melsatra.insta360air.api.httpapi.CaptchaHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;

public class CaptchaApi {

    /**
     * Holds a value to pass as the type argument of send and validate.
     */
    public interface Type {
        /**
         * 忘记密码
         */
        String forgetAccountPassword = "forgetAccountPassword";
    }

    public static Observable send(String account, String type) {
        CaptchaHttpApi captchaApi = ApiFactory.getInstaOpenApi(CaptchaHttpApi.class);
        return ApiHelper.packInsta(captchaApi.send(account, type),
                SendCaptchaResultData.class);
    }

    public static Observable validate(String account, String type, String captcha) {
        CaptchaHttpApi captchaApi = ApiFactory.getInstaOpenApi(CaptchaHttpApi.class);
        return ApiHelper.packInsta(captchaApi.validate(account, type, captcha));
    }


}
