/*
 * Parses one tag object from a fastjson JSONObject into an ApiTag. It sets only the fields whose
 * keys are present and returns null for null input. Every field except createTime uses the JSON
 * key of the same name.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiTag {

    /**
     * Filled from the key "create_time".
     */
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int id;
    public int post_count;
    public String value; // 标签内容
    /**
     * A boxed Integer rather than an int, so an absent key or a JSON null leaves it null instead
     * of 0, and reading it never throws on unboxing.
     */
    public Integer group;
    public String initiator_type;

    public static ApiTag getApiTag(JSONObject tagJobj) {
        ApiTag tag = null;
        if (tagJobj == null) {

        } else {
            tag = new ApiTag();
            if (tagJobj.containsKey("create_time")) {
                tag.createTime = tagJobj.getLong("create_time");
            }
            if (tagJobj.containsKey("user_count")) {
                // user_count, initiator, id and post_count are unboxed into int fields, so a key
                // present with a JSON null throws NullPointerException.
                tag.user_count = tagJobj.getInteger("user_count");
            }
            if (tagJobj.containsKey("initiator")) {
                tag.initiator = tagJobj.getInteger("initiator");
            }
            if (tagJobj.containsKey("location")) {
                tag.location = tagJobj.getString("location");
            }
            if (tagJobj.containsKey("id")) {
                tag.id = tagJobj.getInteger("id");
            }
            if (tagJobj.containsKey("post_count")) {
                tag.post_count = tagJobj.getInteger("post_count");
            }
            if (tagJobj.containsKey("value")) {
                tag.value = tagJobj.getString("value");
            }
            if (tagJobj.containsKey("group")) {
                tag.group = tagJobj.getInteger("group");
            }
            if (tagJobj.containsKey("initiator_type")) {
                tag.initiator_type = tagJobj.getString("initiator_type");
            }
        }
        return tag;
    }
}
