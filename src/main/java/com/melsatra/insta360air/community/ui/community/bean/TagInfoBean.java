/*
 * Gathers tag search details (the tag itself, its initiator and any campaign tag), each converted
 * to its model type, with setters so callers can replace any of them later.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetSearchTagInfoResultData;
import com.melsatra.insta360air.community.model.struct.CampaignTag;
import com.melsatra.insta360air.community.model.struct.Tag;
import com.melsatra.insta360air.community.model.struct.User;

public class TagInfoBean {

    private Tag mTag;
    private User mInitiator;
    private CampaignTag mCampaignTag;

    /**
     * Each part is built only when its source field is present. Any absent part stays null, so
     * callers must check getTag, getInitiator and getCampaignTag for null.
     */
    public TagInfoBean(GetSearchTagInfoResultData getSearchTagInfoResultData) {
        if (getSearchTagInfoResultData.apiTag != null) {
            mTag = new Tag(getSearchTagInfoResultData.apiTag);
        }
        if (getSearchTagInfoResultData.apiInitiator != null) {
            mInitiator = new User(getSearchTagInfoResultData.apiInitiator);
        }
        if (getSearchTagInfoResultData.apiCampaignTag != null) {
            mCampaignTag = new CampaignTag(getSearchTagInfoResultData.apiCampaignTag);
        }
    }

    public Tag getTag() {
        return mTag;
    }

    public void setTag(Tag tag) {
        mTag = tag;
    }

    public CampaignTag getCampaignTag() {
        return mCampaignTag;
    }

    public void setCampaignTag(CampaignTag campaignTag) {
        mCampaignTag = campaignTag;
    }

    public User getInitiator() {
        return mInitiator;
    }

    public void setInitiator(User initiator) {
        mInitiator = initiator;
    }

}
