/*
 * Builds a list of DailyRecommend groups from a "recommends" object whose keys name a group and
 * whose values are arrays of items. Keys are sorted and walked from last to first, and each item
 * is copied field by field into a DailyRecommendItem in array order. The list is assigned before
 * any check, so it is empty rather than null when the key is absent, the object has no keys, or
 * every array is empty.
 */
package com.melsatra.insta360air.api.apiresult.recommend;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.model.Recommend.DailyRecommend;
import com.melsatra.insta360air.model.Recommend.DailyRecommendItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ListDailyRecommendResultData extends BaseApiResultData {

    public ListDailyRecommendResultData(JSONObject data) {
        super(data);
    }

    public List<DailyRecommend> dailyRecommends;

    @Override
    protected void parseData(JSONObject data) {
        Log.i("cyn-test","data--->"+data.toString());
        dailyRecommends = new ArrayList<>();
        if (data.containsKey("recommends")) {
            JSONObject recommends = data.getJSONObject("recommends");
            Set<String> keySet = recommends.keySet();

            if (keySet.isEmpty()) {
                return;
            }

            // The key set is copied to an array so it can be sorted rather than relying on the
            // object's own key order.
            String[] keys = new String[keySet.size()];
            int i = 0;
            for (String s : keySet) {
                keys[i++] = s;
            }
            Arrays.sort(keys);
            // The reverse walk gives descending string order, not numeric: keys "10" and "9" sort
            // as "10","9", so "9" is emitted first.
            for (int j = keys.length - 1; j >= 0; j--) {
                String date = keys[j];
                JSONArray recommendArr = recommends.getJSONArray(date);

                // Null or empty arrays are skipped, so no group is created without items.
                if (recommendArr == null || recommendArr.size() <= 0) {
                    continue;
                }

                List<DailyRecommendItem> recommendItems = new ArrayList<>(recommendArr.size());
                for (int k = 0; k < recommendArr.size(); k++) {
                    JSONObject json = recommendArr.getJSONObject(k);
                    DailyRecommendItem recommendItem = new DailyRecommendItem();
                    recommendItem.setDate(json.getString("date"));
                    recommendItem.setShape(json.getString("shape"));
                    recommendItem.setType(json.getString("type"));
                    // The *Value getters give 0 or false for an absent key where getString gives
                    // null; order_index is stored but does not reorder items.
                    recommendItem.setOrderIndex(json.getIntValue("order_index"));
                    recommendItem.setDigCount(json.getInteger("dig_count"));
                    recommendItem.setUrl(json.getString("url"));
                    recommendItem.setShareId(json.getString("share_id"));
                    recommendItem.setCover(json.getString("cover"));
                    recommendItem.setHasDig(json.getBooleanValue("has_dig"));
                    recommendItem.setTitleCN(json.getString("title_cn"));
                    recommendItem.setTitleEN(json.getString("title_en"));
                    recommendItem.setLocationCN(json.getString("location_cn"));
                    recommendItem.setLocationEN(json.getString("location_en"));
                    recommendItem.setDisabled(json.getBooleanValue("disable"));
                    recommendItem.setId(json.getLong("id"));
                    recommendItem.setViewCount(json.getIntValue("view_count"));
                    recommendItem.setCreateTime(json.getString("create_time"));
                    recommendItem.setShareType(json.getString("share_type"));
                    recommendItem.setThumb(json.getString("thumb"));
                    recommendItem.setThumb_start(json.getString("thumb_star"));
                    recommendItems.add(recommendItem);
                }
                // The group takes its date from the key, separate from each item's own "date"
                // field.
                dailyRecommends.add(new DailyRecommend(date, recommendItems));
            }
        }

    }
}
