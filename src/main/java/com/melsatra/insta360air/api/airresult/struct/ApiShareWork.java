/*
 * Holds one media item to be shared and converts it to a JSONObject with toJson; this is the
 * per-item part of the share body that ApiSharePost builds. The four TYPE_ constants are the
 * values that type is compared against to decide whether a duration is written.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.model.GpsInfo;

public class ApiShareWork {

    public static final String TYPE_PANORAMA_VIDEO = "video"; // 全景视频
    public static final String TYPE_PANORAMA_PHOTO = "photo"; // 全景照片
    public static final String TYPE_NORMAL_VIDEO = "video2d"; // 普通视频
    public static final String TYPE_NORMAL_PHOTO = "photo2d"; // 普通照片

    public String type;
    public String identifier;
    public String md5;
    public String device_type;
    public String device_serial;
    public GpsInfo gps;
    public String storage;
    public long capture_time;
    public int size;
    public int duration;
    public int rotate_x;
    public int rotate_y;
    public String description;

    public static JSONObject toJson(ApiShareWork apiShareWork) {

        JSONObject object = null;

        if (apiShareWork != null) {

            object = new JSONObject();

            object.put("type", apiShareWork.type);
            object.put("identifier", apiShareWork.identifier);
            object.put("md5", apiShareWork.md5);
            object.put("device_type", apiShareWork.device_type);
            object.put("device_serial", apiShareWork.device_serial);
            object.put("gps", apiShareWork.gps);
            object.put("storage", apiShareWork.storage);
            object.put("capture_time", apiShareWork.capture_time);
            object.put("size", apiShareWork.size);

            // type must be non-null here, because equals is called on it. duration is written only
            // for "video" or "video2d"; for "photo" or "photo2d" the key is left out, so a photo
            // with duration 30 still sends no duration.
            if (apiShareWork.type.equals(TYPE_NORMAL_VIDEO) || apiShareWork.type.equals(TYPE_PANORAMA_VIDEO)) {
                object.put("duration", apiShareWork.duration);
            }

            object.put("rotate_x", apiShareWork.rotate_x);
            object.put("rotate_y", apiShareWork.rotate_y);
            // description is left out when it is null or empty, so "" and null give the same JSON.
            if (apiShareWork.description != null && !apiShareWork.description.equals("")) {
                object.put("description", apiShareWork.description);
            }

        }

        return object;
    }
}
