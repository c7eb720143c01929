/*
 * Serializable set of six keys, one per uploaded variant, read once from a fastjson object in the
 * constructor and printed by toString.
 */
package com.melsatra.insta360air.model.upload;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UploadKeys implements Serializable {
    public String ball_image;
    public String star_image;
    public String origin_image;
    public String video_preview;
    public String origin_video;
    public String thumb2d_image;

    /**
     * Two fields take differently named JSON keys: ball_image reads "star_image" and star_image
     * reads "little_star_image". The other four use their own names. jo must not be null.
     */
    public UploadKeys(JSONObject jo) {
        ball_image = jo.getString("star_image");
        star_image = jo.getString("little_star_image");
        origin_image = jo.getString("origin_image");
        video_preview = jo.getString("video_preview");
        origin_video = jo.getString("origin_video");
        thumb2d_image = jo.getString("thumb2d_image");
    }

    @Override
    public String toString() {
        return "UploadKeys{" +
                "ball_image='" + ball_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", origin_image='" + origin_image + '\'' +
                ", video_preview='" + video_preview + '\'' +
                ", origin_video='" + origin_video + '\'' +
                ", thumb2d_image='" + thumb2d_image + '\'' +
                '}';
    }
}
