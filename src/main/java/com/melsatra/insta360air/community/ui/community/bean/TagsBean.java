/*
 * Converts a tag search result into Tag models, one per ApiTag in tagList, keeping server order;
 * getTagList returns this same list.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.GetSearchTagsResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiTag;
import com.melsatra.insta360air.community.model.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {

    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData getSearchTagsResultData) {
        for (ApiTag apiTag : getSearchTagsResultData.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }

}
