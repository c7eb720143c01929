/*
 * Copies tag metadata from either an API record or a Realm record into one model with public
 * fields. Both constructors assign the same nine fields in the same order. Lombok's @Data adds
 * accessors, equals, hashCode and toString.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.community.model.dbstruct.DBTag;

import lombok.Data;

@Data
public class Tag {
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int id;
    public int post_count;
    public String value;
    /**
     * Boxed, so group may be null where the other numeric fields cannot be.
     */
    public Integer group;
    public String initiator_type;

    /**
     * Each field is copied unchanged. A null group from the source stays null.
     */
    public Tag(ApiTag apiTag) {
        createTime = apiTag.createTime;
        user_count = apiTag.user_count;
        initiator = apiTag.initiator;
        location = apiTag.location;
        id = apiTag.id;
        post_count = apiTag.post_count;
        value = apiTag.value;
        group = apiTag.group;
        initiator_type = apiTag.initiator_type;
    }

    /**
     * Reads the same nine values through the Realm accessors, giving an object that matches one
     * built from the API.
     */
    public Tag(DBTag dbTag) {
        createTime = dbTag.realmGet$createTime();
        user_count = dbTag.realmGet$user_count();
        initiator = dbTag.realmGet$initiator();
        location = dbTag.realmGet$location();
        id = dbTag.realmGet$id();
        post_count = dbTag.realmGet$post_count();
        value = dbTag.realmGet$value();
        group = dbTag.realmGet$group();
        initiator_type = dbTag.realmGet$initiator_type();
    }
}
