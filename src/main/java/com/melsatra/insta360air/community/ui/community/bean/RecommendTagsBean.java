/*
 * Converts the recommended-tags search result into Tag models, one per ApiTag in the result's
 * tagList, keeping server order; getTagList returns this same list, so changes callers make to it
 * are seen here.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetSearchRecommendTagsResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.community.model.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagsBean {

    private List<Tag> tagList = new ArrayList<>();

    public RecommendTagsBean(GetSearchRecommendTagsResultData getSearchRecommendTagsResultData) {
        for (ApiTag apiTag : getSearchRecommendTagsResultData.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }

}
