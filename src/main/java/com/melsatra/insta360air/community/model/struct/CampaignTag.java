/*
 * View model of a campaign tag. Its link, tag value and title getters prefer a nested Content when
 * one exists and otherwise return the flat fields. Only the API constructor can set content. The
 * stored-row constructor leaves it null, so a tag read back from the database always answers from
 * its flat link, tag and text.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiCampaignTag;
import com.melsatra.insta360air.community.model.dbstruct.DBCampaignTag;

import lombok.Data;

@Data
public class CampaignTag {

    private String handle_type;
    private String link;
    private int id;
    private String tag;
    private boolean enabled;
    private String text;
    private Content content;

    /**
     * Lombok does not generate getLink because one is written here, so every caller gets the
     * Content-first rule. For example, with content present and link "a", the result is the
     * content's link, not "a".
     */
    public String getLink() {
        return content == null ? link : content.getLink();
    }

    public String getTagValue() {
        return content == null ? tag : content.getTag_value();
    }

    public String getTitle() {
        return content == null ? text : content.getText();
    }

    public CampaignTag(DBCampaignTag dbCampaignTag) {
        this.link = dbCampaignTag.realmGet$link();
        this.id = dbCampaignTag.realmGet$id();
        this.tag = dbCampaignTag.realmGet$tag();
        this.enabled = dbCampaignTag.realmGet$enabled();
        this.text = dbCampaignTag.realmGet$text();
        this.handle_type = dbCampaignTag.realmGet$handle_type();
    }

    public CampaignTag(ApiCampaignTag apiCampaignTag) {
        this.link = apiCampaignTag.link;
        this.id = apiCampaignTag.id;
        this.tag = apiCampaignTag.tag;
        this.enabled = apiCampaignTag.enabled;
        this.text = apiCampaignTag.text;
        // Creates a Content only when apiContent is present, so the getters otherwise fall back
        // to the flat fields.
        this.content = apiCampaignTag.apiContent == null ? null : new Content(apiCampaignTag.apiContent);
        this.handle_type = apiCampaignTag.handle_type;
    }
}
