/*
 * Parses a post's thumbnail object into three image strings, each set only when its key is
 * present. The private constructor leaves getApiThumb as the only way to build an instance.
 * getApiThumb returns null for null input, so ApiPost gets a null thumb when the "thumb" value is
 * null.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiThumb {

    public String ball_image;
    public String star_image;
    public String thumb2d_image;

    private ApiThumb() {}

    public static ApiThumb getApiThumb(JSONObject thumbJobj) {
        ApiThumb thumb = null;
        if (thumbJobj == null) {
        } else {
            thumb = new ApiThumb();
            if (thumbJobj.containsKey("ball_image")) {
                thumb.ball_image = thumbJobj.getString("ball_image");
            }
            if (thumbJobj.containsKey("star_image")) {
                thumb.star_image = thumbJobj.getString("star_image");
            }
            if (thumbJobj.containsKey("thumb2d_image")) {
                thumb.thumb2d_image = thumbJobj.getString("thumb2d_image");
            }
        }
        return thumb;
    }

    @Override
    public String toString() {
        return "ApiThumb{" +
                "ball_image='" + ball_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", thumb2d_image='" + thumb2d_image + '\'' +
                '}';
    }
}
