/*
 * Turns a raw InstaApiResult stream into a stream of a caller-chosen type. A zero code builds that
 * type from the response data through its JSONObject constructor. Any other code becomes an
 * InstaApiError carrying the server's code, message and data.
 */
package com.melsatra.insta360air.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiResult;
import com.melsatra.insta360air.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AirRxNetworkHelper {

    public static Logger logger = Logger.getLogger(AirRxNetworkHelper.class);

    /**
     * resultType needs a public constructor taking one JSONObject, since getConstructor finds only
     * public ones. Without it, every successful response ends in NoSuchMethodException.
     */
    public static <T> Observable<T> pack(Observable<InstaApiResult> observable, final Class<T> resultType) {
        // The request runs and results are delivered on the io scheduler, so UI work needs its own
        // thread switch. A response slower than 10 seconds ends the stream with a
        // TimeoutException.
        return observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS).flatMap(instaApiResult -> {
            logger.i("packInsta data:" + instaApiResult.toString());
            Observable<T> resultObservable;
            if (instaApiResult.code == 0) {
                T ala = null;

                try {
                    Constructor<T> constructor = resultType.getConstructor(JSONObject.class);

                    try {
                        ala = constructor.newInstance(instaApiResult.data);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        return Observable.<T>error(e);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return Observable.<T>error(e);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        return Observable.<T>error(e);
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return Observable.<T>error(e);
                }

                // When the constructor is missing or throws, the stream fails with that exception
                // instead of emitting an item.
                resultObservable = Observable.just(resultType.cast(ala));
            } else {
                // Non-zero codes never reach the constructor. The error keeps the raw code so
                // callers can branch on it.
                InstaApiError instaApiError = new InstaApiError(instaApiResult.code, instaApiResult.errorMsg, instaApiResult.errorData);
                resultObservable = Observable.error(instaApiError);
            }
            return resultObservable;
        });
    }
}
