/*
 * Parses one element of a post's works array from a fastjson JSONObject. getApiWork copies the
 * scalar keys that are present and hands the "urls" and "app_urls" objects to ApiUrls.getApiUrls
 * and AppUrls.getAppUrls, which return null for null input. ApiPost.getApiPost calls it for each
 * element of "works" and reads size from the result when a post has exactly one work. The private
 * constructor leaves getApiWork as the only way to build an instance.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiWork {

    public ApiUrls urls;
    public int transcode_state;
    public String storage;
    public long size;
    public int rotate_y;
    public int rotate_x;
    public String firework_param;
    public String title_en;
    public String source_device_serial;
    public String title;
    public String id;
    public int uid;
    public long capture_time;
    public String type;
    public String source_device_type;
    public long create_time;
    public AppUrls app_urls;
    public String resolution;

    private ApiWork() {}

    public static ApiWork getApiWork(JSONObject apiWorkJobj) {
        ApiWork apiWork = null;
        if (apiWorkJobj == null) {

        } else {
            apiWork = new ApiWork();
            // A present "urls" key holding JSON null gives urls null, because getApiUrls returns
            // null for null input.
            if (apiWorkJobj.containsKey("urls")) {
                JSONObject urlsJobj = apiWorkJobj.getJSONObject("urls");
                apiWork.urls = ApiUrls.getApiUrls(urlsJobj);
            }
            if (apiWorkJobj.containsKey("transcode_state")) {
                // transcode_state, rotate_y, rotate_x and uid are unboxed from getInteger, so a
                // key present with a JSON null throws NullPointerException. The string fields
                // simply take null in that case.
                apiWork.transcode_state = apiWorkJobj.getInteger("transcode_state");
            }
            if (apiWorkJobj.containsKey("storage")) {
                apiWork.storage = apiWorkJobj.getString("storage");
            }
            // size is a long read through getLong, and a null value throws on unboxing.
            if (apiWorkJobj.containsKey("size")) {
                apiWork.size = apiWorkJobj.getLong("size");
            }
            if (apiWorkJobj.containsKey("rotate_y")) {
                apiWork.rotate_y = apiWorkJobj.getInteger("rotate_y");
            }
            if (apiWorkJobj.containsKey("rotate_x")) {
                apiWork.rotate_x = apiWorkJobj.getInteger("rotate_x");
            }
            if (apiWorkJobj.containsKey("firework_param")) {
                apiWork.firework_param = apiWorkJobj.getString("firework_param");
            }
            if (apiWorkJobj.containsKey("title_en")) {
                apiWork.title_en = apiWorkJobj.getString("title_en");
            }
            if (apiWorkJobj.containsKey("source_device_serial")) {
                apiWork.source_device_serial = apiWorkJobj.getString("source_device_serial");
            }
            if (apiWorkJobj.containsKey("title")) {
                apiWork.title = apiWorkJobj.getString("title");
            }
            if (apiWorkJobj.containsKey("id")) {
                apiWork.id = apiWorkJobj.getString("id");
            }
            if (apiWorkJobj.containsKey("uid")) {
                apiWork.uid = apiWorkJobj.getInteger("uid");
            }
            if (apiWorkJobj.containsKey("capture_time")) {
                // getLongValue returns a primitive, so a JSON null gives 0 instead of throwing,
                // unlike size above, which is read with getLong.
                apiWork.capture_time = apiWorkJobj.getLongValue("capture_time");
            }
            if (apiWorkJobj.containsKey("type")) {
                apiWork.type = apiWorkJobj.getString("type");
            }
            if (apiWorkJobj.containsKey("source_device_type")) {
                apiWork.source_device_type = apiWorkJobj.getString("source_device_type");
            }
            if (apiWorkJobj.containsKey("create_time")) {
                // Same as capture_time: a null create_time becomes 0 rather than an exception.
                apiWork.create_time = apiWorkJobj.getLongValue("create_time");
            }
            if (apiWorkJobj.containsKey("app_urls")) {
                JSONObject appUrlsJobj = apiWorkJobj.getJSONObject("app_urls");
                apiWork.app_urls = AppUrls.getAppUrls(appUrlsJobj);
            }
            if (apiWorkJobj.containsKey("resolution")) {
                apiWork.resolution = apiWorkJobj.getString("resolution");
            }
        }
        return apiWork;
    }

    /**
     * resolution is left out of this text.
     */
    @Override
    public String toString() {
        return "ApiWork{" +
                "urls=" + urls +
                ", transcode_state=" + transcode_state +
                ", storage='" + storage + '\'' +
                ", size=" + size +
                ", rotate_y=" + rotate_y +
                ", rotate_x=" + rotate_x +
                ", firework_param='" + firework_param + '\'' +
                ", title_en='" + title_en + '\'' +
                ", source_device_serial='" + source_device_serial + '\'' +
                ", title='" + title + '\'' +
                ", id='" + id + '\'' +
                ", uid=" + uid +
                ", capture_time=" + capture_time +
                ", type='" + type + '\'' +
                ", source_device_type='" + source_device_type + '\'' +
                ", create_time=" + create_time +
                ", app_urls=" + app_urls +
                '}';
    }
}
