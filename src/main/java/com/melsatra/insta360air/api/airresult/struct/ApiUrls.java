/*
 * Parses the urls object of a work into nine string fields for its image and video forms. Every
 * field is read with getString under a key of the same name, and absent keys leave null.
 * ApiWork.getApiWork is the caller shown here. The private constructor makes getApiUrls the only
 * way to get an instance, and it returns null for null input.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiUrls {

    public String origin_image;
    public String photo_tiles;

    public String thumb_preview;
    public String little_star_image;
    public String star_image;

    public String video_720;
    public String video_480;
    public String video_preview;
    public String origin_video;

    private ApiUrls() { }

    /**
     * A present key holding a JSON null sets the field to null, the same as an absent key, so the
     * two cases cannot be told apart afterwards. Each check touches one field only, so their order
     * does not matter.
     */
    public static ApiUrls getApiUrls(JSONObject apiUrlsJobj) {
        ApiUrls apiUrls = null;
        if (apiUrlsJobj == null) {
        } else {
            apiUrls = new ApiUrls();
            if (apiUrlsJobj.containsKey("origin_image")) {
                apiUrls.origin_image = apiUrlsJobj.getString("origin_image");
            }
            if (apiUrlsJobj.containsKey("photo_tiles")) {
                apiUrls.photo_tiles = apiUrlsJobj.getString("photo_tiles");
            }
            if (apiUrlsJobj.containsKey("thumb_preview")) {
                apiUrls.thumb_preview = apiUrlsJobj.getString("thumb_preview");
            }
            if (apiUrlsJobj.containsKey("little_star_image")) {
                apiUrls.little_star_image = apiUrlsJobj.getString("little_star_image");
            }
            if (apiUrlsJobj.containsKey("star_image")) {
                apiUrls.star_image = apiUrlsJobj.getString("star_image");
            }
            if (apiUrlsJobj.containsKey("video_720")) {
                apiUrls.video_720 = apiUrlsJobj.getString("video_720");
            }
            if (apiUrlsJobj.containsKey("video_480")) {
                apiUrls.video_480 = apiUrlsJobj.getString("video_480");
            }
            if (apiUrlsJobj.containsKey("video_preview")) {
                apiUrls.video_preview = apiUrlsJobj.getString("video_preview");
            }
            if (apiUrlsJobj.containsKey("origin_video")) {
                apiUrls.origin_video = apiUrlsJobj.getString("origin_video");
            }
        }
        return apiUrls;
    }

    /**
     * Each URL is printed inside quotes, so a missing one appears as 'null' in quotes rather than
     * as a bare null.
     */
    @Override
    public String toString() {
        return "ApiUrls{" +
                "origin_image='" + origin_image + '\'' +
                ", photo_tiles='" + photo_tiles + '\'' +
                ", thumb_preview='" + thumb_preview + '\'' +
                ", little_star_image='" + little_star_image + '\'' +
                ", star_image='" + star_image + '\'' +
                ", video_720='" + video_720 + '\'' +
                ", video_480='" + video_480 + '\'' +
                ", video_preview='" + video_preview + '\'' +
                ", origin_video='" + origin_video + '\'' +
                '}';
    }
}
