/*
 * Response data holding a list of ApiBanner objects built from the "banners" array. The
 * constructor passes the raw object to BaseApiResultData, and the overridden parseData fills the
 * list.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiBanner;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class BannerResultData extends BaseApiResultData {
    public List<ApiBanner> banners;

    public BannerResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without a "banners" key the list stays null rather than empty, so callers must
        // null-check it; an empty array gives an empty list.
        if (data.containsKey("banners")) {
            banners = new ArrayList<>();
            JSONArray bannersJarray = data.getJSONArray("banners");
            for (int i = 0; i < bannersJarray.size(); i++) {
                JSONObject bannerJobj = bannersJarray.getJSONObject(i);
                // Unlike FeedResultData, the converted banner is added without a null check.
                ApiBanner apiBanner = ApiBanner.getApiBanner(bannerJobj);
                banners.add(apiBanner);
            }
        }
    }

    @Override
    public String toString() {
        return "BannerResultData{" +
                "banners=" + banners +
                '}';
    }
}
