/*
 * Describes one audience option for a share: a title, an icon resource and an integer value. Three
 * shared presets, numbered 0, 1 and 2, are built from string resources. A second constructor
 * builds options titled by plain text that may carry a FriendList.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.FriendList;
import com.melsatra.insta360air.util.StrKit;

public class ShareAccessibility {

    public static final ShareAccessibility PUBLIC = new ShareAccessibility(R.string.overt_fb,
            R.mipmap.ic_open_1, 0);
    public static final ShareAccessibility FRIENDS = new ShareAccessibility(R.string.only_friend,
            R.mipmap.ic_open_2, 1);
    public static final ShareAccessibility SELF = new ShareAccessibility(R.string.only_me,
            R.mipmap.ic_open_3, 2);

    private Integer titleResId;
    private String title;
    private Integer iconResId;
    private int value;
    private FriendList friendList;

    public ShareAccessibility(Integer titleResId, Integer iconResId, int value) {
        super();
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.value = value;
    }

    public ShareAccessibility(String title, Integer iconResId, int value, FriendList friendList) {
        super();
        this.titleResId = null;
        this.iconResId = iconResId;
        this.value = value;
        this.friendList = friendList;
        this.title = title;
    }

    /**
     * A resource id takes priority and is resolved through StrKit on each call. Only objects from
     * the text constructor, whose id is null, return the stored title.
     */
    public String getTitle() {
        return titleResId != null ? StrKit.getString(titleResId) : title;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public int getValue() {
        return value;
    }

    public FriendList getFriendList() {
        return friendList;
    }
}
