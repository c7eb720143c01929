package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.live.CheckInsta360LiveTokenResultData;
import com.melsatra.insta360air.api.apiresult.live.GetInsta360LiveInfoResultData;
import com.melsatra.insta360air.api.httpapi.LiveHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * The in-app live service. Its replies are plain JSON objects without the code/data envelope, so
 * each one is read whole into its result type.
 */
public class LiveApi {

    /**
     * Checks the invitation code typed by the user.
     */
    public static Observable checkInsta360LiveToken(String token) {
        // The token is passed as given, not wrapped in a JSON object like the other APIs'
        // parameters.
        LiveHttpApi api = ApiFactory.getInstaApi(LiveHttpApi.class);
        // An exception thrown by the result constructor inside map reaches subscribers as onError.
        return ApiHelper.pack(api.checkInsta360LiveToken(token)).map(new Func1<JSONObject, CheckInsta360LiveTokenResultData>() {
            @Override
            public CheckInsta360LiveTokenResultData call(JSONObject jsonObject) {
                return new CheckInsta360LiveTokenResultData(jsonObject);
            }
        });
    }

    /**
     * The push and watch addresses of a stream named after the camera serial.
     */
    public static Observable getInsta360LiveInfo(String streamName) {
        LiveHttpApi api = ApiFactory.getInstaApi(LiveHttpApi.class);
        // Same mapping as checkInsta360LiveToken, and a parse failure also arrives as onError.
        return ApiHelper.pack(api.getInsta360LiveInfo(streamName)).map(new Func1<JSONObject, GetInsta360LiveInfoResultData>() {
            @Override
            public GetInsta360LiveInfoResultData call(JSONObject jsonObject) {
                return new GetInsta360LiveInfoResultData(jsonObject);
            }
        });
    }
}
