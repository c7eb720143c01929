/*
 * Event carrying a NotificationsBean, which stays null until setNotificationsBean is called after
 * construction, next to the error code and result type inherited from AirCommunityEvent.
 */
package com.melsatra.insta360air.community.event;

import com.melsatra.insta360air.community.ui.community.bean.NotificationsBean;

public class AirCommunityGetUserNoticeListBeanEvent extends AirCommunityEvent {

    private NotificationsBean mNotificationsBean;

    public AirCommunityGetUserNoticeListBeanEvent(int eId) {
        super(eId);
    }

    public NotificationsBean getNotificationsBean() {
        return mNotificationsBean;
    }

    public void setNotificationsBean(NotificationsBean notificationsBean) {
        mNotificationsBean = notificationsBean;
    }

}
