/*
 * Realm record for a campaign tag, copied field by field from an ApiCampaignTag in the constructor
 * and keyed by its id. The realmGet$ methods only return the matching public fields, and no
 * setters are declared.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiCampaignTag;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Campaign tag information with a link and its handle type.
 */
public class DBCampaignTag extends RealmObject {

    public String link;

    /**
     * Primary key copied from ApiCampaignTag.id.
     */
    @PrimaryKey
    public int id;

    public String tag;

    public boolean enabled;

    public String text;

    public String handle_type;

    /**
     * Empty constructor for Realm; fields keep their defaults.
     */
    public DBCampaignTag() {

    }

    public DBCampaignTag(ApiCampaignTag apiCampaignTag) {
        this.link = apiCampaignTag.link;
        this.id = apiCampaignTag.id;
        this.tag = apiCampaignTag.tag;
        this.enabled = apiCampaignTag.enabled;
        this.text = apiCampaignTag.text;
        this.handle_type = apiCampaignTag.handle_type;
    }

    public String realmGet$link() {
        return link;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$tag() {
        return tag;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public String realmGet$text() {
        return text;
    }

    public String realmGet$handle_type() {
        return handle_type;
    }
}
