/*
 * Builds the followed-users feed as Feed models, either from a network FeedResultData or from
 * stored Realm DBFeed rows, and records a time value that callers read with getFeedTime.
 * Follow-user entries are skipped in both paths, along with network entries that have no target
 * and stored rows that are null.
 */
package com.melsatra.insta360air.community.ui.community.bean;

import com.melsatra.insta360air.api.airresult.FeedResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.community.model.dbstruct.DBFeed;
import com.melsatra.insta360air.community.model.struct.Feed;
import com.melsatra.insta360air.log.Logger;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FollowPostsBean {

    private static final Logger sLogger = Logger.getLogger(FollowPostsBean.class);

    private List<Feed> mFeeds = new ArrayList<>();
    private long mFeedTime;

    public FollowPostsBean(FeedResultData resultData) {
        for (ApiFeed apiFeed : resultData.list) {
            // Follow actions are left out of the post feed
            if (apiFeed.action.equals("follow_user")) {
                continue;
            }
            if (apiFeed.target == null) {
                continue;
            }
            Feed feed = new Feed(apiFeed);
            mFeeds.add(feed);
        }
        // The network path takes the feed time the server sends, whichever entries were skipped.
        mFeedTime = resultData.feeds_time;
    }

    public FollowPostsBean(RealmList<DBFeed> dbFeeds) {
        for (DBFeed dbFeed : dbFeeds) {
            if (dbFeed == null || dbFeed.realmGet$type().equals("follow_user")) {
                continue;
            }
            Feed feed = new Feed(dbFeed);
            mFeeds.add(feed);
            // Overwritten on each kept row, so it ends as the create time of the last kept row;
            // with no kept rows it stays 0.
            mFeedTime = feed.getCreateTime();
        }
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }

    public long getFeedTime() {
        return mFeedTime;
    }
}
