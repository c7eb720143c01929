/*
 * Turns a Retrofit service interface into a callable proxy, using a Retrofit from
 * RetrofitFactory's cache for the vendor API, the open API or any base URL.
 */
package com.melsatra.insta360air.api.support;

import retrofit2.Retrofit;

public class ApiFactory {

    public static <T> T getInstaApi(Class<T> apiClz) {
        Retrofit retrofit = RetrofitFactory.getInstaApiRetrofit();
        return retrofit.create(apiClz);
    }

    /**
     * hostString must be a full base URL, because RetrofitFactory passes it to Retrofit as one.
     */
    public static <T> T getCommonApi(Class<T> apiClz, String hostString) {
        Retrofit retrofit = RetrofitFactory.getRetrofit(hostString);
        return retrofit.create(apiClz);
    }

    public static <T> T getInstaOpenApi(Class<T> apiClz) {
        Retrofit retrofit = RetrofitFactory.getInstaOpenApiRetrofit();
        return retrofit.create(apiClz);
    }
}
