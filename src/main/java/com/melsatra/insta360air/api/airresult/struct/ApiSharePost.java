/*
 * Builds the JSON body for sharing a post. toJson writes the metadata fields under their key names
 * and adds each ApiShareWork through ApiShareWork.toJson. The cover data goes through the toJson
 * of the ApiCoverData class in the parent airresult package. Data flows the opposite way from the
 * parsers in this package: the caller fills the fields, and toJson turns them into a JSONObject to
 * send.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.model.GpsInfo;

import java.util.List;

public class ApiSharePost {

    public String share_source; // 来源
    public boolean isPublic; // 是否公开
    public String title; // 标题
    public String cover; // 封面URL
    public String cover_shape; // 封面类型
    public String platform; // 当前平台

    /**
     * Set to -1 to leave the "bgm" key out of the JSON. The int default is 0, so a caller that
     * never sets it sends bgm 0.
     */
    public int bgm;
    public int activity;
    public GpsInfo share_gps;
    public List<ApiShareWork> items;
    public int cover_flag;
    /**
     * This is the ApiCoverData from the parent airresult package, not a struct-package type, and
     * it is written through that class's own toJson.
     */
    public com.melsatra.insta360air.api.airresult.ApiCoverData cover_data;

    /**
     * Returns null for a null post. isPublic is written under the key "public". share_gps is put
     * in as the GpsInfo object itself, so its JSON form is left to fastjson when the result is
     * serialized.
     */
    public static JSONObject toJson(ApiSharePost apiSharePost) {

        JSONObject object = null;

        if (apiSharePost != null) {

            object = new JSONObject();

            object.put("share_source", apiSharePost.share_source);
            object.put("public", apiSharePost.isPublic);
            object.put("title", apiSharePost.title);
            object.put("cover", apiSharePost.cover);
            object.put("cover_shape", apiSharePost.cover_shape);
            object.put("platform", apiSharePost.platform);
            object.put("cover_flag", apiSharePost.cover_flag);
            if (apiSharePost.bgm != -1) {
                object.put("bgm", apiSharePost.bgm);
            }
            if (apiSharePost.activity != -1) {
                object.put("activity", apiSharePost.activity);
            }
            object.put("share_gps", apiSharePost.share_gps);
            object.put("activity", apiSharePost.activity);
            // A null items list leaves the "items" key out, while an empty list writes an empty
            // array. Each element passes through ApiShareWork.toJson, which puts null into the
            // array for a null element.
            if (apiSharePost.items != null) {
                JSONArray itemsJsonArray = new JSONArray();
                for (ApiShareWork apiShareWork : apiSharePost.items) {
                    itemsJsonArray.add(ApiShareWork.toJson(apiShareWork));
                }
                object.put("items", itemsJsonArray);
            }
            if (apiSharePost.cover_data != null) {
                object.put("cover_data",
                        com.melsatra.insta360air.api.airresult.ApiCoverData.toJson(apiSharePost.cover_data));
            }
        }

        return object;
    }

    @Override
    public String toString() {
        return "ApiSharePost{" +
                "share_source='" + share_source + '\'' +
                ", isPublic=" + isPublic +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", platform='" + platform + '\'' +
                ", bgm=" + bgm +
                ", activity=" + activity +
                ", share_gps=" + share_gps +
                ", items=" + items +
                ", cover_flag=" + cover_flag +
                ", cover_data=" + cover_data +
                '}';
    }
}
