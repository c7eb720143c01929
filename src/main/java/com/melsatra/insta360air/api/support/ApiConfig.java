package com.melsatra.insta360air.api.support;

public interface ApiConfig {

    /**
     * A server that takes the place of both API hosts (e.g. a stand-in on this machine), given as
     * the system property air.api.base, a base URL ending with a slash; unset keeps the hosts
     * below.
     */
    String LOCAL_API_BASE_URL = System.getProperty("air.api.base");

    // 常规字段
    String INSTA_API_HOST = "api.vendor.example";
    /**
     * Base URLs end with a slash, which Retrofit requires of a base URL.
     */
    String INSTA_API_BASE_URL = LOCAL_API_BASE_URL != null ? LOCAL_API_BASE_URL : "https://api.vendor.example/";

    // 几个请求头中的键
    String INSTA_API_USER_TOKEN_HEADER = "X-User-Token";
    /**
     * The request source values are used as plain values, not as header keys.
     */
    String INSTA_API_SOURCE = "air";
    String INSTA_API_SOURCE_YUNBO = "yunbo";
    String INSTA_API_DEVICES_SOURCE = "air";
    String INSTA_API_CONTENT_TYPE = "Content-Type";
    String INSTA_API_CONTTENT_TYPE_VALUE = "application/json;charset=UTF-8";

    // open api
    String INSTA_OPEN_API_HOST = "openapi.vendor.example";
    String INSTA_OPEN_API_BASE_URL = LOCAL_API_BASE_URL != null ? LOCAL_API_BASE_URL : "https://openapi.vendor.example/";
}
