/*
 * Converts user notices, from a network ListUserNoticeResultData or stored DBNotification rows,
 * into Notification models in source order, and records the create time of the last notice as
 * mLastTime.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.ListUserNoticeResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.community.model.dbstruct.DBNotification;
import com.melsatra.insta360air.community.model.struct.Notification;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NotificationsBean {

    private List<Notification> mNotifications = new ArrayList<>();
    private long mLastTime;

    public NotificationsBean(ListUserNoticeResultData resultData) {
        for (ApiAction apiAction : resultData.notices) {
            Notification notification = new Notification(apiAction);
            mNotifications.add(notification);
        }
        // An empty list sets mLastTime to -1 rather than leaving it at 0, marking that there is no
        // last notice. Otherwise it is the create_time of the final entry; for example, notices
        // timed 900, 800, 700 give 700.
        if (resultData.notices.size() == 0) {
            mLastTime = - 1;
        } else {
            mLastTime = resultData.notices.get(resultData.notices.size() - 1).create_time;
        }
    }

    public NotificationsBean(RealmList<DBNotification> dbNotifications) {
        for (DBNotification dbNotification : dbNotifications) {
            Notification notification = new Notification(dbNotification);
            mNotifications.add(notification);
        }
        // Same rule as the network constructor, reading the stored createTime column instead.
        if (dbNotifications.size() == 0) {
            mLastTime = - 1;
        } else {
            mLastTime = dbNotifications.get(dbNotifications.size() - 1).realmGet$createTime();
        }
    }

    public List<Notification> getNotifications() {
        return mNotifications;
    }

    public long getLastTime() {
        return mLastTime;
    }

}
