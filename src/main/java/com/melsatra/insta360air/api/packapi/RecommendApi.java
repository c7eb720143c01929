package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.recommend.ListDailyRecommendResultData;
import com.melsatra.insta360air.api.httpapi.RecommendHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;

import rx.Observable;

/**
 * The daily recommended shares, grouped by day.
 */
public class RecommendApi {

    /**
     * One page of days, starting at date (yyyy-MM-dd) and going back; a null date starts today.
     */
    public static Observable getDailyRecommends(int page, String date) {
        JSONObject param = new JSONObject();
        param.put("page", page);
        // For a null date the "date" key is left out entirely, so the server starts from today.
        if (date != null) {
            param.put("date", date);
        }
        // Uses the open API host, as ShareApi does.
        RecommendHttpApi api = ApiFactory.getInstaOpenApi(RecommendHttpApi.class);
        return ApiHelper.packInsta(api.getDailyRecommends(param),
                ListDailyRecommendResultData.class);
    }
}
