/*
 * Lazily created singleton that issues the messaging module's HTTP requests through a
 * Retrofit-generated MessageService. Before each request it re-reads the Retrofit instance from
 * MessageManager's dependency and rebuilds the service. If no Retrofit has ever been supplied, it
 * returns null instead of an Observable.
 */
package com.melsatra.insta360.message.data.api;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 信息中的网络请求
 */
public class MessageApi {

    private static MessageApi sInstance;

    private Retrofit mRetrofit;
    private MessageService mService;

    private MessageApi() {

    }

    public static MessageApi getInstance() {
        if (sInstance == null) {
            sInstance = new MessageApi();
        }
        return sInstance;
    }

    /**
     * A null retrofit is ignored and the previously built service is kept; a non-null one rebuilds
     * the service on every call.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            mRetrofit = retrofit;
            mService = mRetrofit.create(MessageService.class);
        }
    }

    public Observable<ResponseResult<IMUserData>> getIMUserInfo(Integer userId) {
        setRetrofit(MessageManager.getInstance().getDependency().getRetrofit());
        // Callers must null-check the result before subscribing, because null means no service
        // could be built.
        return mService == null ? null : mService.getIMUserInfo(userId);
    }

    public Observable<ResponseResult<ProfileData>> getProfile(String accid) {
        setRetrofit(MessageManager.getInstance().getDependency().getRetrofit());
        return mService == null ? null : mService.getProfile(accid);
    }
}
