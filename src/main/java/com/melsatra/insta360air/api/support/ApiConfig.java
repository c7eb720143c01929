package com.melsatra.insta360air.api.support;

public interface ApiConfig {

    // 常规字段
    String INSTA_API_HOST = "api.vendor.example";
    /**
     * Base URLs end with a slash, which Retrofit requires of a base URL.
     */
    String INSTA_API_BASE_URL = "https://api.vendor.example/";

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
    String INSTA_OPEN_API_BASE_URL = "https://openapi.vendor.example/";
}
