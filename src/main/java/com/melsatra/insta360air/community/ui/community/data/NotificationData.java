/*
 * Holds a notification section: each Notification is wrapped in a NotificationInfo, and the list
 * is kept in insertion order. set replaces the contents, add appends, and getNotificationList
 * extracts the wrapped objects. Visibility only changes size(); get and remove still reach the
 * full list.
 */
package com.melsatra.insta360air.community.ui.community.data;

import com.melsatra.insta360air.community.model.struct.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationData implements ICommunityData {

    private boolean mIsVisible;
    private List<NotificationInfo> mData;

    public NotificationData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new ArrayList<>();
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public int size() {
        // A hidden section reports 0 rows but keeps its items for when it is shown again.
        return isVisible() ? mData.size() : 0;
    }

    @Override
    public NotificationInfo get(int position) {
        return mData.get(position);
    }

    @Override
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    /**
     * Clearing and then delegating to add means set(null) empties the section.
     */
    public void set(List<Notification> data) {
        mData.clear();
        add(data);
    }

    /**
     * A null list counts as empty; otherwise items append in order after the existing ones.
     */
    public void add(List<Notification> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        for (int i = 0; i < data.size(); i++) {
            mData.add(new NotificationInfo(data.get(i)));
        }
    }

    /**
     * Returns a new list each call, so editing it does not change the section.
     */
    public List<Notification> getNotificationList() {
        ArrayList<Notification> result = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            result.add(mData.get(i).getNotification());
        }
        return result;
    }

    public class NotificationInfo implements ICommunityDataInfo {

        private Notification mNotification;

        NotificationInfo(Notification notification) {
            mNotification = notification;
        }

        public Notification getNotification() {
            return mNotification;
        }

        public void setNotification(Notification notification) {
            mNotification = notification;
        }
    }
}
