package com.melsatra.insta360air.community.model.dbstruct;

import com.melsatra.insta360air.api.airresult.struct.ApiCampaignTag;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Campaign tag information with a link and its handle type.
 */
public class DBCampaignTag extends RealmObject {

    public String link;

    @PrimaryKey
    public int id;

    public String tag;

    public boolean enabled;

    public String text;

    public String handle_type;

    public DBCampaignTag() {

    }

    /**
     * Copies every field one to one, including the primary key id.
     */
    public DBCampaignTag(ApiCampaignTag apiCampaignTag) {
        this.link = apiCampaignTag.link;
        this.id = apiCampaignTag.id;
        this.tag = apiCampaignTag.tag;
        this.enabled = apiCampaignTag.enabled;
        this.text = apiCampaignTag.text;
        this.handle_type = apiCampaignTag.handle_type;
    }
}
