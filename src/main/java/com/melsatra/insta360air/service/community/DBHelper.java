/*
 * Caches community data from API results in a Realm database and reads it back: posts, feeds,
 * comments, banners, notifications, users, follow states, visited posts and search-tag history.
 * Every public method does its work inside its own write transaction on the caller's Realm. Any
 * Exception is printed and rolled back through cancelOpenTransaction, so none reaches the caller
 * and a failed read shows up only as a null, empty or partial result. Ordered lists are kept as
 * DBString id lists, either on the shared DBStack row with id DBSTACK_DEFAULT_ID or on the
 * logged-in user's DBAccount from queryDBAccount. Readers resolve each id to its stored row and
 * skip ids that have none. The post-list writers call dbAddPosts before opening their own
 * transaction, because Realm transactions don't nest.
 */
package com.melsatra.insta360air.service.community;

import com.melsatra.insta360air.api.airresult.struct.ApiAccount;
import com.melsatra.insta360air.api.airresult.struct.ApiAction;
import com.melsatra.insta360air.api.airresult.struct.ApiBanner;
import com.melsatra.insta360air.api.airresult.struct.ApiBind;
import com.melsatra.insta360air.api.airresult.struct.ApiComment;
import com.melsatra.insta360air.api.airresult.struct.ApiCounts;
import com.melsatra.insta360air.api.airresult.struct.ApiFeed;
import com.melsatra.insta360air.api.airresult.struct.ApiPost;
import com.melsatra.insta360air.community.model.dbstruct.DBAccount;
import com.melsatra.insta360air.community.model.dbstruct.DBBanner;
import com.melsatra.insta360air.community.model.dbstruct.DBComment;
import com.melsatra.insta360air.community.model.dbstruct.DBFeed;
import com.melsatra.insta360air.community.model.dbstruct.DBNotification;
import com.melsatra.insta360air.community.model.dbstruct.DBPost;
import com.melsatra.insta360air.community.model.dbstruct.DBStack;
import com.melsatra.insta360air.community.model.dbstruct.DBString;
import com.melsatra.insta360air.community.model.dbstruct.DBUser;
import com.melsatra.insta360air.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.user.LoginUser;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;

/**
 * All members are static and each method takes the Realm to use, so the caller owns that Realm,
 * its thread and its closing. The DBStack key "DBSTACK_DEFAULT_ID" is written out in every stack
 * lookup, so changing it means changing each of those queries.
 */
public class DBHelper {

    private static final Logger sLogger = Logger.getLogger(DBHelper.class);

    /**
     * Returns the managed DBUserInfo row for userId, or null when none is stored or the query
     * throws. The row stays tied to this Realm and its thread, and editing it needs a write
     * transaction like the ones in the dbUpdate methods.
     */
    public static DBUserInfo dbQueryUserInfo(Realm realm, int userId) {
        DBUserInfo dbUserInfo = null;
        try {
            realm.beginTransaction();
            dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbUserInfo;
    }

    /**
     * Same lookup as dbQueryUserInfo but over DBUser, the per-user rows written in bulk by
     * dbAddUsers and changed by the follow methods.
     */
    public static DBUser dbQueryUser(Realm realm, int userId) {
        DBUser dbUser = null;
        try {
            realm.beginTransaction();
            dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbUser;
    }

    /**
     * Resolves the logged-in account's postIds, in order, to DBPost rows, skipping ids with no
     * stored post. The result is an unmanaged RealmList holding managed posts, so an exception
     * part way through returns the posts found so far.
     */
    public static RealmList<DBPost> dbQuerySelfPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            // queryDBAccount needs a logged-in user; without one its NullPointerException lands in
            // the catch and an empty list is returned.
            DBAccount dbAccount = queryDBAccount(realm);
            for (DBString postId : dbAccount.postIds) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.value).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    /**
     * Like dbQuerySelfPosts but reads the hots id list of the shared DBStack row, which
     * dbAddHotPosts fills.
     */
    public static RealmList<DBPost> dbQueryHotPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            // When no DBStack row exists yet, a new unmanaged DBStack is iterated instead, so the
            // loop below never runs on a null.
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            for (DBString postId : dbStack.hots) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.value).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    /**
     * Returns the account's feeds list itself rather than a copy, after dropping every feed whose
     * targetPost is null.
     */
    public static RealmList<DBFeed> dbQueryFeeds(Realm realm) {
        RealmList<DBFeed> dbFeeds = new RealmList<>();
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            // queryDBAccount never returns null, so this branch always runs when no exception
            // occurs; with no stored account the list comes from a new unmanaged DBAccount.
            if (dbAccount != null) {
                dbFeeds = dbAccount.feeds;
            }

            // 移除掉post为空的feed
            if (dbFeeds != null) {
                // Removing through the iterator is what allows deletion during traversal; on a
                // managed account this edits the stored list, and the commit below keeps the
                // removal.
                Iterator<DBFeed> sIterator = dbFeeds.iterator();
                while (sIterator.hasNext()) {
                    DBFeed dbFeed = sIterator.next();
                    if (dbFeed.targetPost == null) {
                        sIterator.remove();
                    }
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbFeeds;
    }

    /**
     * Same as dbQueryHotPosts over the news ids that dbAddNewPosts fills.
     */
    public static RealmList<DBPost> dbQueryNewPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            for (DBString postId : dbStack.news) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.value).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    /**
     * Copies every stored banner into an unmanaged RealmList in the order the query returns them;
     * no sort is applied.
     */
    public static RealmList<DBBanner> dbQueryBanners(Realm realm) {
        RealmList<DBBanner> dbBanners = new RealmList<>();
        try {
            realm.beginTransaction();
            RealmResults<DBBanner> dbBannerRealmResults = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : dbBannerRealmResults) {
                dbBanners.add(dbBanner);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbBanners;
    }

    /**
     * Returns the managed post with this postId, or null when it is absent or the query fails.
     */
    public static DBPost dbQueryPost(Realm realm, String postId) {
        DBPost dbPost = null;
        try {
            realm.beginTransaction();
            dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPost;
    }

    /**
     * Checks whether postId is recorded as visited. When nobody is logged in it looks in the
     * shared DBStack, otherwise in the account's own postIdsForVisit, so each user and the
     * logged-out state keep separate sets.
     */
    public static boolean dbQueryExistPostForVisit(Realm realm, String postId) {
        boolean result = false;
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                // contains compares a fresh DBString with the stored entries, so a match depends
                // on how DBString defines equality.
                if (dbStack.postIdsForVisit.contains(new DBString(postId))) {
                    result = true;
                }
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount.postIdsForVisit.contains(new DBString(postId))) {
                    result = true;
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return result;
    }

    /**
     * Returns an empty list unless a user is logged in; otherwise resolves each stored
     * notification id to its DBNotification, skipping ids with no row.
     */
    public static RealmList<DBNotification> dbQueryNotifications(Realm realm) {
        RealmList<DBNotification> dbNotifications = new RealmList<>();
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount != null) {
                    for (DBString notificationId : dbAccount.notificationsIds) {
                        // Ids are stored as decimal strings by dbAddNotifications, so id 42 is
                        // kept as "42" and parsed back to 42. A value that doesn't parse throws
                        // NumberFormatException, which ends the loop and returns the notifications
                        // collected so far.
                        DBNotification dbNotification = realm.where(DBNotification.class).equalTo("id", Integer.valueOf(notificationId.value)).findFirst();
                        if (dbNotification != null) {
                            dbNotifications.add(dbNotification);
                        }
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbNotifications;
    }

    /**
     * Reads the postCount cached on the account by dbAddMyPostCount; the result is 0 when logged
     * out or on failure.
     */
    public static long dbQueryMyPostCount(Realm realm) {
        long count = 0;
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                count = dbAccount.postCount;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return count;
    }

    /**
     * Returns the managed history list of the shared DBStack, newest first as kept by
     * dbAddSearchTagHistory. When no stack row exists, it is the list of a new unmanaged DBStack.
     */
    public static RealmList<DBString> dbQuerySearchTagHistory(Realm realm) {
        RealmList<DBString> dbHistory = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            dbHistory = dbStack.history;
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbHistory;
    }

    /**
     * Upserts the DBUserInfo for apiAccount.id from the three API parts. A stored row is edited in
     * place, otherwise a new one is built and copyToRealmOrUpdate inserts it. A null apiAccount
     * throws inside the try and is rolled back.
     */
    public static void dbAddUserInfo(Realm realm, ApiAccount apiAccount, ApiCounts apiCounts, ApiBind apiBind) {
        try {
            realm.beginTransaction();
            int userId = apiAccount.id;
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(apiAccount.id);
            }
            dbUserInfo.setApiAccount(apiAccount);
            dbUserInfo.setApiCounts(apiCounts);
            dbUserInfo.setApiBind(apiBind);
            realm.copyToRealmOrUpdate(dbUserInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Overload that applies only the account part; it calls neither setApiCounts nor setApiBind,
     * so a stored row keeps what those last wrote.
     */
    public static void dbAddUserInfo(Realm realm, ApiAccount apiAccount) {
        try {
            realm.beginTransaction();
            int userId = apiAccount.id;
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(userId);
            }
            dbUserInfo.setApiAccount(apiAccount);
            realm.copyToRealmOrUpdate(dbUserInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Converts every ApiAccount to a DBUser and upserts them in one call, so the batch is written
     * together or rolled back together. An empty list commits an empty transaction.
     */
    public static void dbAddUsers(Realm realm, List<ApiAccount> userList) {
        try {
            realm.beginTransaction();
            RealmList<DBUser> dbUsers = new RealmList<>();
            for (ApiAccount account: userList) {
                DBUser dbUser = new DBUser(account);
                dbUsers.add(dbUser);
            }
            realm.copyToRealmOrUpdate(dbUsers);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Stores the posts through dbAddPosts, then appends their ids to the shared news list. With
     * refresh true the list is cleared first, so a first page replaces it and later pages extend
     * it.
     */
    public static void dbAddNewPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            // dbAddPosts opens and commits its own transaction, so it must run before
            // beginTransaction here; Realm rejects beginTransaction while one is already open on
            // the same Realm.
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();

            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (stack == null) {
                stack = new DBStack();
            }
            if (refresh) {
                stack.news.clear();
            }
            stack.news.addAll(dbPostIds);
            // Writing the stack back covers the case where it was created above and is not yet
            // stored.
            realm.copyToRealmOrUpdate(stack);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Same flow as dbAddNewPosts, but the ids go to the hots list.
     */
    public static void dbAddHotPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();

            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (stack == null) {
                stack = new DBStack();
            }
            if (refresh) {
                stack.hots.clear();
            }
            stack.hots.addAll(dbPostIds);
            realm.copyToRealmOrUpdate(stack);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Same flow for the logged-in account's postIds. The account is upserted, so the first call
     * creates it when none is stored.
     */
    public static void dbAddSelfPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);
            if (refresh) {
                dbAccount.postIds.clear();
            }
            dbAccount.postIds.addAll(dbPostIds);
            realm.copyToRealmOrUpdate(dbAccount);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Builds a DBPost for each ApiPost, upserts them all in one transaction, and returns their ids
     * in input order for the callers to append to a list.
     */
    public static RealmList<DBString> dbAddPosts(Realm realm, List<ApiPost> apiPosts) {
        RealmList<DBString> dbPostsId = new RealmList<>();

        try {
            realm.beginTransaction();
            RealmList<DBPost> dbPosts = new RealmList<>();
            for (ApiPost apiPost: apiPosts) {
                DBPost dbPost = new DBPost(apiPost);
                dbPosts.add(dbPost);
                // Ids are collected before the write, so if copyToRealmOrUpdate throws they are
                // still returned with no posts stored; the readers skip ids that have no stored
                // post.
                dbPostsId.add(new DBString(dbPost.postId));
            }
            realm.copyToRealmOrUpdate(dbPosts);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPostsId;
    }

    /**
     * Appends a new DBFeed for each ApiFeed to the account's feeds, clearing them first when
     * refresh is true, then upserts the account. Unlike posts, feeds are held directly in the
     * account's list rather than by id.
     */
    public static void dbAddFeeds(Realm realm, List<ApiFeed> apiFeeds, boolean refresh) {
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            if (refresh) {
                dbAccount.feeds.clear();
            }
            for (ApiFeed apiFeed: apiFeeds) {
                DBFeed dbFeed = new DBFeed(apiFeed);
                dbAccount.feeds.add(dbFeed);
            }
            realm.copyToRealmOrUpdate(dbAccount);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Upserts the comment as its own row, then updates the cached preview list and the comment
     * count of the post, if that post is stored.
     */
    public static void dbAddComments(Realm realm, ApiComment apiComment, String postId) {
        try {
            realm.beginTransaction();
            DBComment dbComment = new DBComment(apiComment);
            realm.copyToRealmOrUpdate(dbComment);
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // keep at most the two latest comments on the post
                if (dbPost.dbComments.size() == 2) {
                    // Dropping index 1 before inserting at 0 keeps the newest first: with [B, A]
                    // and a new C, A is removed and the list becomes [C, B]. The check is for a
                    // size of exactly two, so only a list of that size is trimmed.
                    dbPost.dbComments.remove(1);
                }
                // A second DBComment is built from the same ApiComment for the list instead of
                // reusing dbComment.
                dbPost.dbComments.add(0, new DBComment(apiComment));
                // commentCount counts all comments, not only the preview entries, so it rises on
                // every add.
                dbPost.commentCount = dbPost.commentCount + 1;
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Sets liking and raises likes by one on a stored post; a missing post is left alone. liking
     * is not checked first, so two calls add two.
     */
    public static void dbAddLike(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.liking = true;
                dbPost.likes = dbPost.likes + 1;
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * On both DBUser and DBUserInfo, followState 0 becomes 1 and 2 becomes 3; any other value
     * stays as it is. The follower count on DBUserInfo rises by one whatever the prior state was.
     * queryDBAccount throws when no user is logged in, so nothing changes then.
     */
    public static void dbAddFollow(Realm realm, int userId) {
        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);

            if (dbAccount != null) {
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    if (dbUser.followState == 0) {
                        dbUser.followState = 1;
                    } else if (dbUser.followState == 2) {
                        dbUser.followState = 3;
                    }
                    realm.copyToRealmOrUpdate(dbUser);
                }

                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    dbUserInfo.follower = dbUserInfo.follower + 1;
                    if (dbUserInfo.follow_state == 0) {
                        dbUserInfo.follow_state = 1;
                    } else if (dbUserInfo.follow_state == 2) {
                        dbUserInfo.follow_state = 3;
                    }
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Replaces the whole cached banner set in one transaction: every stored banner is deleted,
     * then each ApiBanner is upserted. A failure keeps the old set, and an empty input leaves no
     * banners.
     */
    public static void dbAddBanners(Realm realm, List<ApiBanner> apiBanners) {
        try {
            realm.beginTransaction();
            RealmResults<DBBanner> dbBannerRealmResults = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : dbBannerRealmResults) {
                dbBanner.deleteFromRealm();
            }
            for (ApiBanner apiBanner : apiBanners) {
                DBBanner dbBanner = new DBBanner(apiBanner);
                realm.copyToRealmOrUpdate(dbBanner);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Records postId as visited, in the shared DBStack when logged out and in the account
     * otherwise. No duplicate check is made, so the same id can be listed twice, and one call to
     * dbDeletePostForVisit takes out one of them.
     */
    public static void dbAddPostForVisit(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                dbStack.postIdsForVisit.add(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.postIdsForVisit.add(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Builds a DBNotification for each action, upserts them, then appends their ids as strings to
     * the account's notificationsIds, clearing that list first when refresh is true.
     */
    public static void dbAddNotifications(Realm realm, List<ApiAction> apiActions, boolean refresh) {
        try {
            RealmList<DBNotification> dbNotifications = new RealmList<>();
            RealmList<DBString> dbStrings = new RealmList<>();
            realm.beginTransaction();

            for (ApiAction apiAction: apiActions) {
                DBNotification dbNotification = new DBNotification(apiAction);
                dbStrings.add(new DBString(String.valueOf(dbNotification.id)));
                dbNotifications.add(dbNotification);
            }
            realm.copyToRealmOrUpdate(dbNotifications);

            // No LoginUser check is made here: without a logged-in user queryDBAccount throws, and
            // the rollback also discards the notification rows upserted above.
            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                if (refresh) {
                    dbAccount.notificationsIds.clear();
                }
                dbAccount.notificationsIds.addAll(dbStrings);
                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Caches the server's total post count on the logged-in account; when logged out it only
     * commits an empty transaction.
     */
    public static void dbAddMyPostCount(Realm realm, long total_count) {
        try {
            realm.beginTransaction();

            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.postCount = total_count;
                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbAddSearchTagHistory(Realm realm, String value) {
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            boolean contains = false;
            // break is needed because the list was just changed during the for-each loop, and
            // going on would iterate a modified list.
            for (DBString dbString : dbStack.history) {
                if (value.equals(dbString.value)) {
                    dbStack.history.remove(dbString);
                    contains = true;
                    break;
                }
            }
            // move the entry to the front; drop the oldest one when the history is full
            if (contains) {
                dbStack.history.add(0, new DBString(value));
            } else {
                // Example: with 10 entries, a new tag removes the last one and goes in at the
                // front, leaving 10. Re-adding a tag already listed only moves it, so the size
                // doesn't change.
                if (dbStack.history.size() >= 10) {
                    dbStack.history.remove(dbStack.history.size() - 1);
                }
                dbStack.history.add(0, new DBString(value));
            }
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Writes the new avatar into both the DBUserInfo and the DBUser row of the logged-in user, so
     * both cached copies agree. When logged out, getUid on a null instance throws and nothing
     * changes.
     */
    public static void dbUpdateUserAvatar(Realm realm, String avatarUrl) {
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.avatarUrl = avatarUrl;
            }
            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.avatarUrl = avatarUrl;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Same two-row update for the name, stored as nickName on DBUserInfo and as userName on
     * DBUser.
     */
    public static void dbUpdateUserNickName(Realm realm, String nickName) {
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.nickName = nickName;
            }
            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.userName = nickName;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Only DBUserInfo is given the description; DBUser is not touched.
     */
    public static void dbUpdateUserDescription(Realm realm, String description) {
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.description = description;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * The int is stored unchanged and only on DBUserInfo.
     */
    public static void dbUpdateUserSex(Realm realm, int sex) {
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.sex = sex;
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Sets isPublic on the cached post; an unknown postId is ignored.
     */
    public static void dbSetPublic(Realm realm, String postId, boolean isPublic) {
        try {
            realm.beginTransaction();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.isPublic = isPublic;
                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Removes postId from the account's list and deletes the post row. queryDBAccount never
     * returns null, so this runs only when a DBUserInfo for the logged-in user is stored.
     */
    public static void dbDeleteSelfPost(Realm realm, String postId) {
        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null && dbUserInfo != null) {
                DBString dbString = new DBString(postId);
                // The DBUserInfo count drops only when the id was listed, so an unlisted id leaves
                // it unchanged. DBAccount.postCount, which dbQueryMyPostCount reads, is not
                // changed here.
                if (dbAccount.postIds.contains(dbString)) {
                    dbAccount.postIds.remove(dbString);
                    dbUserInfo.postCount = dbUserInfo.postCount - 1;
                }

                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
                if (dbPost != null) {
                    // The post row is deleted even when its id was not in the account list.
                    dbPost.deleteFromRealm();
                }
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Deletes the comment row if found and lowers the post's commentCount, never below 0. The
     * count drops even when no comment row matched commentId.
     */
    public static void dbDeleteComment(Realm realm, int commentId, String postId) {
        try {
            realm.beginTransaction();

            DBComment dbComment = realm.where(DBComment.class).equalTo("commentId", commentId).findFirst();
            if (dbComment != null) {
                dbComment.deleteFromRealm();
            }

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                if (dbPost.commentCount > 0) {
                    dbPost.commentCount = dbPost.commentCount - 1;
                }
                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Reverse of dbAddLike: liking is cleared and likes drops by one with no lower bound, unlike
     * commentCount in dbDeleteComment.
     */
    public static void dbDeleteLike(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.liking = false;
                dbPost.likes = dbPost.likes - 1;
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Reverse of dbAddFollow: followState 3 becomes 2 and 1 becomes 0, and the follower count on
     * DBUserInfo drops by one with no lower bound.
     */
    public static void dbDeleteFollow(Realm realm, int userId) {
        try {
            realm.beginTransaction();

            DBAccount dbAccount = queryDBAccount(realm);

            if (dbAccount != null) {
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    if (dbUser.followState == 3) {
                        dbUser.followState = 2;
                    } else if (dbUser.followState == 1) {
                        dbUser.followState = 0;
                    }
                    realm.copyToRealmOrUpdate(dbUser);
                }

                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    dbUserInfo.follower = dbUserInfo.follower - 1;
                    if (dbUserInfo.follow_state == 3) {
                        dbUserInfo.follow_state = 2;
                    } else if (dbUserInfo.follow_state == 1) {
                        dbUserInfo.follow_state = 0;
                    }
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Removes one matching visited id, from the stack or the account chosen by login state as in
     * dbAddPostForVisit. The match relies on DBString equality.
     */
    public static void dbDeletePostForVisit(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) {
                    dbStack = new DBStack();
                }
                dbStack.postIdsForVisit.remove(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.postIdsForVisit.remove(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Removes only the first history entry equal to value; break ends the loop once the list has
     * changed.
     */
    public static void dbDeleteSearchTagHistory(Realm realm, String value) {
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            for (DBString dbString : dbStack.history) {
                if (value.equals(dbString.value)) {
                    dbStack.history.remove(dbString);
                    break;
                }
            }
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Empties the tag history and writes the stack back.
     */
    public static void dbDeleteAllSearchTagHistory(Realm realm) {
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) {
                dbStack = new DBStack();
            }
            dbStack.history.clear();
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    // returns the stored account of the logged-in user, or a new unmanaged one
    private static DBAccount queryDBAccount(Realm realm) {
        // Throws NullPointerException when LoginUser.getInstance() is null, and each caller runs
        // it inside its try, so that case ends in cancelOpenTransaction. It never returns null, so
        // null checks on its result always pass.
        DBAccount account = realm.where(DBAccount.class)
                .equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
        return account == null ? new DBAccount(LoginUser.getInstance().getUid()) : account;
    }

    // discards a write transaction left open by a failed operation
    private static void cancelOpenTransaction(Realm realm) {
        // The catch can be reached when no transaction is open, and Realm's cancelTransaction
        // throws IllegalStateException in that case; this check keeps the catch blocks from
        // throwing.
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
    }

}
