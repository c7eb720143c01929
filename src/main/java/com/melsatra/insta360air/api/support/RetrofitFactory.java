/*
 * Builds and caches Retrofit instances for the vendor API, the open API and arbitrary base URLs,
 * all in one static map keyed by host name or base URL. The two vendor entries use an OkHttp
 * client whose interceptor adds device, language, country, user token and analytics headers to
 * each request. That client resolves hosts through HttpDNS and checks TLS certificates against the
 * API host. ApiFactory turns these Retrofit objects into service interfaces, while download
 * Retrofits are built fresh on each call and never cached.
 */
package com.melsatra.insta360air.api.support;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class RetrofitFactory {

    private static final Logger sLogger = Logger.getLogger(RetrofitFactory.class);

    /**
     * Created lazily by whichever getter runs first; each key is filled once and its Retrofit is
     * reused for every later call.
     */
    private static HashMap<String, Retrofit> sRetrofitHashMap;


    public static Retrofit getInstaApiRetrofit() {
        String host = ApiConfig.INSTA_API_HOST;
        if (sRetrofitHashMap == null) {
            sRetrofitHashMap = new HashMap<>();
        }
        // When air.api.base is set, both vendor entries point at the same base URL, but they stay
        // separate because they are keyed by host name.
        if (sRetrofitHashMap.get(ApiConfig.INSTA_API_HOST) == null) {
            sRetrofitHashMap.put(host, build(getInstaApiClient(host), ApiConfig.INSTA_API_BASE_URL));
        }
        return sRetrofitHashMap.get(host);
    }

    /**
     * hostString serves as both cache key and base URL, so it must be a full URL ending with a
     * slash; the client here adds no headers and uses the system DNS.
     */
    public static Retrofit getRetrofit(String hostString) {
        if (sRetrofitHashMap == null) {
            sRetrofitHashMap = new HashMap<>();
        }
        if (sRetrofitHashMap.get(hostString) == null) {
            sRetrofitHashMap.put(hostString, build(getDefaultClient(), hostString));
        }
        return sRetrofitHashMap.get(hostString);
    }

    public static Retrofit getInstaOpenApiRetrofit() {
        String host = ApiConfig.INSTA_OPEN_API_HOST;
        if (sRetrofitHashMap == null) {
            sRetrofitHashMap = new HashMap<>();
        }
        if (sRetrofitHashMap.get(host) == null) {
            sRetrofitHashMap.put(host, build(getInstaApiClient(host), ApiConfig.INSTA_OPEN_API_BASE_URL));
        }
        return sRetrofitHashMap.get(host);
    }

    /**
     * Not cached: each call makes a new Retrofit and client, and without the FastJson converter
     * the service methods can only use Retrofit's built-in body types such as ResponseBody.
     */
    public static Retrofit getDownloadRetrofit(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(getDefaultClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Shared by the cached getters; responses are decoded with FastJson, and calls can return
     * RxJava Observables.
     */
    public static Retrofit build(OkHttpClient okHttpClient, String baseUrl) {
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
    }

    private static OkHttpClient getDefaultClient() {
        return new OkHttpClient();
    }

    protected static OkHttpClient getInstaApiClient(final String host) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // These values are read on every request rather than once, so a changed
                        // language, login or country takes effect on the next call.
                        String deviceId = SystemUtils.getCustomizedDeviceID();
                        AirApplication application = AirApplication.getInstance();
                        Configuration config = application.getResources().getConfiguration();
                        Locale locale = config.locale;
                        String language = locale.getLanguage();

                        LoginUser loginUser = LoginUser.getInstance();
                        // A missing LoginUser gives an empty token, and the check below then
                        // leaves out the token header.
                        String userToken = loginUser == null ? "" : loginUser.getUserToken();

                        Request.Builder builder = chain.request().newBuilder();
                        builder.addHeader("X-Equipment-Code", deviceId);
                        builder.addHeader("X-Language", AirLanguageManager.getInstance().getCurrentLanguageAbbreviation());
                        // Because this header is added in an application interceptor, OkHttp keeps
                        // this value instead of deriving Host from the URL; it stays the API host
                        // name even when air.api.base points elsewhere.
                        builder.addHeader("Host", host);
                        builder.addHeader("X-Country", AirApplication.getInstance().mCountry == null ? "" : AirApplication.getInstance().mCountry);
                        if (!TextUtils.isEmpty(userToken)) {
                            builder.addHeader(ApiConfig.INSTA_API_USER_TOKEN_HEADER, userToken);
                        }
                        // Sent only once an analytics id has been stored under this key.
                        String appLocalId = AppValue.get("server_analytics_app_local_id");
                        if (!TextUtils.isEmpty(appLocalId)) {
                            builder.addHeader("X-App-Local-Id", appLocalId);
                        }
                        Request request = builder.build();
                        return chain.proceed(request);
                    }
                })
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Connections may go to an HttpDNS-resolved IP, so verify against the API host
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        // a server set by air.api.base is checked against its own name
                        return hv.verify(ApiConfig.LOCAL_API_BASE_URL != null ? hostname : host, session);
                    }
                })
                .dns(ApiConfig.LOCAL_API_BASE_URL != null ? Dns.SYSTEM : OkHttpDns.getInstance(AirApplication.getInstance()))
                .build();
        return client;
    }
}
