/*
 * Applies threading and response unwrapping to the Retrofit Observables used by the API wrappers.
 * The pack methods choose schedulers: pack works on the io pool and delivers on the Android main
 * thread, packImmediate keeps everything on the subscribing thread, and packDownload delivers on a
 * new thread. The packInsta methods then turn an InstaApiResult into its data, optionally wrapped
 * in a result class through that class's JSONObject constructor. When the code is not zero, they
 * end the stream with an InstaApiError instead.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiResult;
import com.melsatra.insta360air.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiHelper {

    public static final Logger logger = Logger.getLogger(ApiHelper.class);

    /**
     * subscribeOn io keeps the network call off the UI thread, and observeOn mainThread lets
     * subscribers touch views directly. unsubscribeOn io moves teardown, such as cancelling the
     * request, onto the io pool as well.
     */
    public static final Observable pack(Observable observable) {
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Schedulers.immediate runs each stage in place, so the request and its callbacks happen
     * synchronously on the thread that calls subscribe.
     */
    public static final Observable packImmediate(Observable observable) {
        return observable.subscribeOn(Schedulers.immediate()).unsubscribeOn(Schedulers.immediate()).observeOn(Schedulers.immediate());
    }

    /**
     * Matches pack up to delivery, which goes to a fresh thread instead of the main thread, so
     * subscribers can do long work without occupying the UI thread.
     */
    public static final Observable packDownload(Observable observable) {
        return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.newThread());
    }

    /**
     * Unwraps without a result class. Code 0 emits the raw data field unchanged. Any other code
     * ends the stream with an InstaApiError built from code, errorMsg and errorData. Because
     * flatMap follows pack's observeOn, this check runs on the main thread.
     */
    public static final Observable packInsta(Observable<InstaApiResult> observable) {
        return pack(observable).flatMap(new Func1<InstaApiResult, Observable<?>>() {
            @Override
            public Observable<?> call(InstaApiResult instaApiResult) {
                if (instaApiResult.code == 0) {
                    return Observable.just(instaApiResult.data);
                } else {
                    return Observable.error(new InstaApiError(instaApiResult.code, instaApiResult.errorMsg, instaApiResult.errorData));
                }
            }
        });
    }

    /**
     * Uses the same code check, but on code 0 the data is passed to the public constructor of
     * resultClz that takes one JSONObject. getConstructor finds only public constructors, so a
     * class without one throws NoSuchMethodException, which is logged and leaves dataObj null. A
     * constructor that throws also leaves dataObj null. In both cases the subscriber receives null
     * as a normal item, not as an error.
     */
    public static final Observable packInsta(Observable<InstaApiResult> observable, final Class<? extends BaseApiResultData> resultClz) {
        return pack(observable).flatMap(new Func1<InstaApiResult, Observable<?>>() {
            @Override
            public Observable<?> call(InstaApiResult instaApiResult) {
                if (instaApiResult.code == 0) {
                    Object dataObj = null;
                    try {
                        Constructor<? extends BaseApiResultData> constructor = resultClz.getConstructor(JSONObject.class);
                        // the response data may carry user tokens, so only the result type is logged
                        logger.i("api", "packInsta result: " + resultClz.getSimpleName());
                        try {
                            // The array passes data as the constructor's single argument; a null
                            // data field reaches the constructor as null.
                            dataObj = constructor.newInstance(new Object[]{instaApiResult.data});
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        logger.d("packInsta Error", e.getMessage());
                        e.getMessage();
                    }
                    return Observable.just(dataObj);
                } else {
                    return Observable.error(new InstaApiError(instaApiResult.code, instaApiResult.errorMsg, instaApiResult.errorData));
                }
            }
        });
    }

    /**
     * Mirrors the typed packInsta but builds on packImmediate, so the code check and the
     * reflective construction run on the subscribing thread, and the result is delivered there
     * synchronously.
     */
    public static final Observable packInstaInCurrentThread(Observable<InstaApiResult> observable, final Class<? extends BaseApiResultData> resultClz) {
        return packImmediate(observable).flatMap(new Func1<InstaApiResult, Observable<?>>() {
            @Override
            public Observable<?> call(InstaApiResult instaApiResult) {
                if (instaApiResult.code == 0) {
                    Object dataObj = null;
                    try {
                        Constructor<? extends BaseApiResultData> constructor = resultClz.getConstructor(JSONObject.class);
                        // the response data may carry user tokens, so only the result type is logged
                        logger.i("api", "packInsta result: " + resultClz.getSimpleName());
                        try {
                            dataObj = constructor.newInstance(new Object[]{instaApiResult.data});
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        logger.d("packInsta Error", e.getMessage());
                        e.getMessage();
                    }
                    return Observable.just(dataObj);
                } else {
                    return Observable.error(new InstaApiError(instaApiResult.code, instaApiResult.errorMsg, instaApiResult.errorData));
                }
            }
        });
    }

}
