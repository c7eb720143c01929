/*
 * Event carrying a ContentPublishedsBean next to the inherited error code and result type; the
 * bean is null until setContentPublishedsBean is called after construction.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.ContentPublishedsBean;

public class AirCommunityContentPublishedEvent extends AirCommunityEvent {

    private ContentPublishedsBean contentPublishedsBean;

    public AirCommunityContentPublishedEvent(int eId) {
        super(eId);
    }
    
    public void setContentPublishedsBean(ContentPublishedsBean bean) {
        contentPublishedsBean = bean;
    }

    public ContentPublishedsBean getContentPublishedsBean() {
        return contentPublishedsBean;
    }

}
