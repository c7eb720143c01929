/*
 * Gathers details for one tag from a JSON data object: the campaign_tag object, the initiator
 * account and the tag itself, each built by its struct factory.
 */
package com.melsatra.insta360air.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiCampaignTag;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;

public class GetSearchTagInfoResultData extends BaseApiResultData {

    public ApiCampaignTag apiCampaignTag;
    public ApiAccount apiInitiator;
    public ApiTag apiTag;

    public GetSearchTagInfoResultData(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The three keys are checked independently, so any subset may be present and each absent
        // one leaves its field null; e.g. data holding only tag sets apiTag and leaves
        // apiCampaignTag and apiInitiator null.
        if (data.containsKey("campaign_tag")) {
            apiCampaignTag = ApiCampaignTag.getApiCampaignTag(data.getJSONObject("campaign_tag"));
        }
        if (data.containsKey("initiator")) {
            apiInitiator = ApiAccount.getApiAccount(data.getJSONObject("initiator"));
        }
        if (data.containsKey("tag")) {
            apiTag = ApiTag.getApiTag(data.getJSONObject("tag"));
        }
    }
}
