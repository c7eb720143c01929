/*
 * Parses a campaign tag entry: plain fields are copied when their keys exist, and the nested
 * "content" object is handed to ApiContent.getApiContent and stored in apiContent.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiCampaignTag {
    public int id;
    public String handle_type;
    public String tag;
    public String text;
    public String link;
    public boolean enabled;
    /**
     * Filled from the JSON key "content"; the field name does not match the key.
     */
    public ApiContent apiContent;

    /**
     * Returns null for a null argument; unlike most parsers here the class has no private
     * constructor, so instances can also be built directly.
     */
    public static ApiCampaignTag getApiCampaignTag(JSONObject postJobj) {
        ApiCampaignTag apiCampaignTag = null;
        if (postJobj != null) {
            apiCampaignTag = new ApiCampaignTag();
        } else {
            return null;
        }

        if (postJobj.containsKey("link")) {
            apiCampaignTag.link = postJobj.getString("link");
        }

        if (postJobj.containsKey("id")) {
            apiCampaignTag.id = postJobj.getInteger("id");
        }

        if (postJobj.containsKey("tag")) {
            apiCampaignTag.tag = postJobj.getString("tag");
        }

        if (postJobj.containsKey("enabled")) {
            apiCampaignTag.enabled = postJobj.getBoolean("enabled");
        }

        if (postJobj.containsKey("text")) {
            apiCampaignTag.text = postJobj.getString("text");
        }

        // A "content" key holding JSON null yields a null apiContent, because getApiContent
        // returns null for null input.
        if (postJobj.containsKey("content")) {
            apiCampaignTag.apiContent = ApiContent.getApiContent(postJobj.getJSONObject("content"));
        }

        if (postJobj.containsKey("handle_type")) {
            apiCampaignTag.handle_type = postJobj.getString("handle_type");
        }

        return apiCampaignTag;
    }
}
