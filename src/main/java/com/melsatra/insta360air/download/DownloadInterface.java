/*
 * Retrofit download call taking a full URL and Range header, streaming the body rather than
 * buffering it.
 */
package com.melsatra.insta360air.download;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

// retrofit
public interface DownloadInterface {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url, @Header("Range") String range);

}
