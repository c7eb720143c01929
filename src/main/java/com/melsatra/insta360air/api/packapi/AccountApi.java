/*
 * Wraps the account endpoints for callers. Each method gets an AccountHttpApi from ApiFactory,
 * makes one call and hands the Observable to ApiHelper, which checks the response code and builds
 * the typed result. signin, signup, signupWithCloud and resetPassword replace the password with
 * its MD5 digest before sending, using the same call each time. Every method except getProfile
 * does its work on the io pool and delivers on the main thread.
 */
package com.melsatra.insta360air.api.packapi;

import com.melsatra.insta360air.api.airresult.GetAvatarUploadInfoResultData;
import com.melsatra.insta360air.api.airresult.GetProfileResultData;
import com.melsatra.insta360air.api.airresult.ResetPasswordResultData;
import com.melsatra.insta360air.api.airresult.SetProfileResultData;
import com.melsatra.insta360air.api.airresult.SignoutResultData;
import com.melsatra.insta360air.api.apiresult.account.SigninResultData;
import com.melsatra.insta360air.api.apiresult.account.SignupResultData;
import com.melsatra.insta360air.api.apiresult.account.SignupWithCloudResultData;
import com.melsatra.insta360air.api.httpapi.AccountHttpApi;
import com.melsatra.insta360air.api.support.ApiConfig;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.xiaoleilu.hutool.SecureUtil;

import rx.Observable;

public class AccountApi {

    public static Observable signin(String account, String password) {
        // The digest is taken over the UTF-8 bytes, the same encoding the other hashing methods
        // use, so a given password always produces the same sent value.
        String passwordMd5 = SecureUtil.md5(password, "UTF-8");
        AccountHttpApi accountApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountApi.signin(account, passwordMd5),
                SigninResultData.class);
    }

    public static Observable signup(String email, String password) {
        String passMd5 = SecureUtil.md5(password, "UTF-8");
        AccountHttpApi accountHttpApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        // Sends the literal source "air". signupWithCloud makes the same call with the ApiConfig
        // source constant and a different result type.
        return ApiHelper.packInsta(accountHttpApi.signup(email, passMd5, "air"),
                SignupResultData.class);
    }

    /**
     * Sign-up of an account that also serves the cloud live service.
     */
    public static Observable signupWithCloud(String email, String password) {
        String passMd5 = SecureUtil.md5(password, "UTF-8");
        AccountHttpApi accountHttpApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountHttpApi.signup(email, passMd5, ApiConfig.INSTA_API_SOURCE_YUNBO),
                SignupWithCloudResultData.class);
    }

    /**
     * The token is the only argument and goes in the X-User-Token header; nothing is hashed here.
     */
    public static Observable signout(String token) {
        AccountHttpApi accountApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountApi.signout(token),
                SignoutResultData.class);
    }

    public static Observable resetPassword(String account, String newPassword, String captcha) {
        String newPasswordMd5 = SecureUtil.md5(newPassword, "UTF-8");
        AccountHttpApi accountApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountApi.resetPassword(account, newPasswordMd5, captcha),
                ResetPasswordResultData.class);
    }

    public static Observable getProfile(String uid) {
        AccountHttpApi accountHttpApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        // Uses the current-thread variant, so the request, the code check and the delivery all run
        // synchronously on whichever thread subscribes. They do not move to the io pool and back
        // to the main thread.
        return ApiHelper.packInstaInCurrentThread(accountHttpApi.getProfile(uid),
                GetProfileResultData.class);
    }

    /**
     * gender is sent as a plain int form field, next to the nickname and description strings.
     */
    public static Observable setProfile(String token, int gender, String nickName, String description) {
        AccountHttpApi accountHttpApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountHttpApi.setProfile(token, gender, nickName, description),
                SetProfileResultData.class);
    }

    public static Observable getAvatarUploadInfo(String token) {
        AccountHttpApi accountHttpApi = ApiFactory.getInstaOpenApi(AccountHttpApi.class);
        return ApiHelper.packInsta(accountHttpApi.getAvatarUploadInfo(token),
                GetAvatarUploadInfoResultData.class);
    }
}
