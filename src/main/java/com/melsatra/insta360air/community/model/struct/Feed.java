/*
 * Builds a single activity-feed entry from either a network record or a stored Realm record. Each
 * source yields the same shape: an action string, an id, a creation time, a list of acting users
 * and one optional target. The target is either a Post or a User, so callers must test its runtime
 * type. Two entries are equal when their feed ids match.
 */
package com.melsatra.insta360air.community.model.struct;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.dbstruct.DBFeed;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;

import java.util.ArrayList;
import java.util.List;

public class Feed {

    public static final String PUBLISH_POST = "publish_post";
    public static final String FOLLOW_USER = "follow_user";
    public static final String LIKE_POST = "like_post";
    public static final String COMMENT_POST = "comment_post";

    private String action;
    private String feedId;
    private List<User> subjects;
    private Object target;
    private long createTime;

    /**
     * apiFeed.subject must be non-null, since it is iterated directly. Each account becomes its
     * own User, in the same order.
     */
    public Feed(ApiFeed apiFeed) {
        action = apiFeed.action;
        subjects = new ArrayList<>();
        for (ApiAccount account : apiFeed.subject) {
            User subject = new User(account);
            subjects.add(subject);
        }
        feedId = apiFeed.key;
        createTime = apiFeed.feed_time;
        // The target's runtime type decides the wrapper. Any other type, or null, leaves target
        // null, so getTarget can return null.
        if (apiFeed.target != null && apiFeed.target instanceof ApiPost) {
            target = new Post((ApiPost) apiFeed.target);
        } else if (apiFeed.target != null && apiFeed.target instanceof ApiAccount) {
            target = new User((ApiAccount) apiFeed.target);
        }
    }

    /**
     * Mirrors the network constructor using the Realm accessors. The stored type field fills
     * action.
     */
    public Feed(DBFeed dbFeed) {
        action = dbFeed.realmGet$type();
        subjects = new ArrayList<>();
        for (DBUser dbUser : dbFeed.realmGet$subjects()) {
            User subject = new User(dbUser);
            subjects.add(subject);
        }
        feedId = dbFeed.realmGet$feedId();
        createTime = dbFeed.realmGet$createdTime();
        // A stored post target wins over a stored user target; if both are null, target stays
        // null.
        if (dbFeed.realmGet$targetPost() != null) {
            target = new Post(dbFeed.realmGet$targetPost());
        } else if (dbFeed.realmGet$targetUser() != null) {
            target = new User(dbFeed.realmGet$targetUser());
        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public List<User> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<User> subjects) {
        this.subjects = subjects;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Compares only feedId. A non-Feed or null argument gives false through instanceof.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Feed && ((Feed) obj).feedId.equals(feedId);
    }
}
