/*
 * Event carrying a TagInfoBean, null until setTagInfoBean runs, together with the error code and
 * result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.TagInfoBean;

public class AirCommunityGetSearchTagInfoEvent extends AirCommunityEvent {

    private TagInfoBean mTagInfoBean;

    public AirCommunityGetSearchTagInfoEvent(int eId) {
        super(eId);
    }

    public TagInfoBean getTagInfoBean() {
        return mTagInfoBean;
    }

    public void setTagInfoBean(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
    }
}
