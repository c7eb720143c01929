/*
 * Parses a localized content block (language, link, description, text, cover image and a tag
 * value) by copying each string key that is present.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiContent {
    public String language;
    public String link;
    public String description;
    public int tag;
    public String text;
    public String cover;
    public String tag_value;

    /**
     * Returns null for a null argument; ApiCampaignTag stores the result as its apiContent.
     */
    public static ApiContent getApiContent(JSONObject postJobj) {
        ApiContent apiContent = null;
        if (postJobj != null) {
            apiContent = new ApiContent();
        } else {
            return null;
        }

        if (postJobj.containsKey("cover")) {
            apiContent.cover = postJobj.getString("cover");
        }

        if (postJobj.containsKey("tag_value")) {
            apiContent.tag_value = postJobj.getString("tag_value");
        }

        if (postJobj.containsKey("link")) {
            apiContent.link = postJobj.getString("link");
        }

        if (postJobj.containsKey("description")) {
            apiContent.description = postJobj.getString("description");
        }

        if (postJobj.containsKey("language")) {
            apiContent.language = postJobj.getString("language");
        }

        if (postJobj.containsKey("text")) {
            apiContent.text = postJobj.getString("text");
        }

        return apiContent;
    }
}
