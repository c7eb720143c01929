/*
 * Keeps a local Realm cache of community data (posts, feeds, comments, banners, users,
 * notifications, visited posts and search-tag history) that is read and written through static
 * methods, each taking a caller-supplied Realm. Every public method opens its own write
 * transaction and catches any Exception, so callers get an empty list, null, false or zero instead
 * of an error. Post bodies are stored once as DBPost rows keyed by postId. The new, hot, self and
 * visit lists hold only DBString ids, which the query methods resolve back to posts. Lists for
 * guests and shared lists hang off one DBStack record with a fixed id, while per-user lists hang
 * off the logged-in user's DBAccount, fetched through queryDBAccount.
 */
package com.melsatra.insta360air.community.model;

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
 * Holds only static methods and no instance state; each method works on the Realm it is handed, so
 * the thread that may use the results follows from that Realm instance.
 */
public class DBCommunityHelper {

    private static final Logger sLogger = Logger.getLogger(DBCommunityHelper.class);

    /**
     * Looks up the stored profile for userId inside a short transaction, returning null when no
     * row matches or the lookup throws.
     */
    public static DBUserInfo dbQueryUserInfo(Realm realm, int userId) {
        DBUserInfo dbUserInfo = null;
        try {
            realm.beginTransaction();
            dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbUserInfo;
    }

    /**
     * Same lookup as dbQueryUserInfo but on DBUser rows; null when absent or on error.
     */
    public static DBUser dbQueryUser(Realm realm, int userId) {
        DBUser dbUser = null;
        try {
            realm.beginTransaction();
            dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbUser;
    }

    /**
     * Resolves the logged-in account's postIds to DBPost rows in stored order, silently skipping
     * ids whose post row is gone, for example after dbDeleteSelfPost deleted it. Needs a logged-in
     * user because queryDBAccount reads the uid; without one the caught exception leaves the list
     * empty.
     */
    public static RealmList<DBPost> dbQuerySelfPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            for (DBString selfPostsId : dbAccount.realmGet$postIds()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", selfPostsId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // Rolls back the open transaction so the realm is not left mid-write when the next
            // method calls beginTransaction.
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
        return dbPosts;
    }

    /**
     * Resolves the ids in the shared stack's hots list to posts in list order, dropping ids with
     * no matching post row.
     */
    public static RealmList<DBPost> dbQueryHotPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            // When no stack row exists yet, a new unsaved DBStack is used in its place and nothing
            // is written back, so the result is empty rather than a failure.
            if (dbStack == null) dbStack = new DBStack();
            for (DBString selfPostsId : dbStack.realmGet$hots()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", selfPostsId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbPosts;
    }

    /**
     * Returns the logged-in account's own feed list, not a separate list, after removing every
     * feed whose target post is null.
     */
    public static RealmList<DBFeed> dbQueryFeeds(Realm realm) {
        RealmList<DBFeed> dbFeeds = new RealmList<>();
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            // Without a stored account, queryDBAccount hands back a new account, and that
            // account's feeds list is what gets returned.
            if (dbAccount != null) dbFeeds = dbAccount.realmGet$feeds();
            if (dbFeeds != null) {
                // Removal goes through the iterator so the list can shrink while it is walked; on
                // a stored account the dropped feeds leave the saved list at commit, not just the
                // returned one.
                Iterator<DBFeed> sIterator = dbFeeds.iterator();
                while (sIterator.hasNext()) {
                    DBFeed sFeed = sIterator.next();
                    if (sFeed.realmGet$targetPost() == null) sIterator.remove();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
        return dbFeeds;
    }

    /**
     * Same as dbQueryHotPosts but over the stack's news list, which dbAddNewPosts fills.
     */
    public static RealmList<DBPost> dbQueryNewPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            for (DBString newsId : dbStack.realmGet$news()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", newsId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbPosts;
    }

    /**
     * Copies every stored banner into a new list in the order findAll yields them; since
     * dbAddBanners replaces the whole set, this reflects the last batch saved.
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
        }
        return dbBanners;
    }

    /**
     * Single post lookup by postId; null when missing or on error.
     */
    public static DBPost dbQueryPost(Realm realm, String postId) {
        DBPost dbPost = null;
        try {
            realm.beginTransaction();
            dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbPost;
    }

    /**
     * Reports whether postId is in the visit list: the shared stack's list when no user is logged
     * in, otherwise the logged-in account's list. The match depends on how DBString compares
     * inside contains.
     */
    public static boolean dbQueryExistPostForVisit(Realm realm, String postId) {
        boolean result = false;
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                if (dbStack.realmGet$postIdsForVisit().contains(new DBString(postId))) {
                    result = true;
                }
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount.realmGet$postIdsForVisit().contains(new DBString(postId))) {
                    result = true;
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the logged-in account's notifications in stored id order; a guest gets an empty list.
     */
    public static RealmList<DBNotification> dbQueryNotifications(Realm realm) {
        RealmList<DBNotification> dbNotifications = new RealmList<>();
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                if (dbAccount != null) {
                    for (DBString notificationId : dbAccount.realmGet$notificationsIds()) {
                        // Ids are kept as text by dbAddNotifications and parsed back to int here;
                        // a value Integer.valueOf cannot parse throws, ending the loop, and the
                        // method returns whatever was gathered before it.
                        DBNotification dbNotification = realm.where(DBNotification.class).equalTo("id", Integer.valueOf(notificationId.realmGet$value())).findFirst();
                        if (dbNotification != null) {
                            dbNotifications.add(dbNotification);
                        }
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbNotifications;
    }

    /**
     * Returns the post total saved by dbAddMyPostCount for the logged-in account, or 0 for a guest
     * or on error.
     */
    public static long dbQueryMyPostCount(Realm realm) {
        long count = 0;
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                count = dbAccount.realmGet$postCount();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the stack's history list itself, most recent first and at most 10 entries as kept by
     * dbAddSearchTagHistory.
     */
    public static RealmList<DBString> dbQuerySearchTagHistory(Realm realm) {
        RealmList<DBString> dbHistory = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            dbHistory = dbStack.realmGet$history();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbHistory;
    }


    /**
     * Creates or reuses the profile row for apiAccount.id, overwrites its account, counts and bind
     * parts from the three API objects, then upserts it by primary key. A null apiAccount throws
     * on the id read and nothing is saved.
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
        }
    }

    /**
     * Lighter variant that refreshes only the account part; counts and bind already stored on an
     * existing row keep their values.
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
        }
    }

    /**
     * Wraps each API account in a DBUser and upserts the batch in one call, so users already
     * stored are overwritten and new ones inserted; an empty list writes no rows.
     */
    public static void dbAddUsers(Realm realm, List<ApiAccount> userList) {
        try {
            realm.beginTransaction();
            RealmList<DBUser> dbUsers = new RealmList<>();
            for (ApiAccount account : userList) {
                DBUser dbUser = new DBUser(account);
                dbUsers.add(dbUser);
            }
            realm.copyToRealmOrUpdate(dbUsers);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the posts first through dbAddPosts, which opens and commits its own transaction, and
     * only then opens one here, because Realm refuses to begin a transaction while another is open
     * on the same instance. With refresh the news list is emptied before the new ids are appended,
     * so a refresh replaces the page and a later call extends it.
     */
    public static void dbAddNewPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();
            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (stack == null) stack = new DBStack();
            if (refresh) stack.realmGet$news().clear();
            stack.realmGet$news().addAll(dbPostIds);
            // Upserting the stack also stores it the first time, when it was just built in memory
            // above.
            realm.copyToRealmOrUpdate(stack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of dbAddNewPosts for the hots list that dbQueryHotPosts reads; refresh clears it
     * before appending.
     */
    public static void dbAddHotPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();
            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (stack == null) stack = new DBStack();
            if (refresh) stack.realmGet$hots().clear();
            stack.realmGet$hots().addAll(dbPostIds);
            realm.copyToRealmOrUpdate(stack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same save-then-link order as dbAddNewPosts, but the ids go onto the logged-in account's
     * postIds, and upserting the account stores it when queryDBAccount had to create it.
     */
    public static void dbAddSelfPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            if (refresh) dbAccount.realmGet$postIds().clear();
            dbAccount.realmGet$postIds().addAll(dbPostIds);
            realm.copyToRealmOrUpdate(dbAccount);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Converts each API post to a DBPost, upserts them all by postId and returns their ids as
     * DBStrings in input order for callers to append to a list. The ids are collected before the
     * write, so if the upsert throws, callers still link ids whose posts may be absent; the query
     * methods skip such ids.
     */
    public static RealmList<DBString> dbAddPosts(Realm realm, List<ApiPost> apiPosts) {
        RealmList<DBString> dbPostsId = new RealmList<>();
        try {
            realm.beginTransaction();
            RealmList<DBPost> dbPosts = new RealmList<>();
            for (ApiPost apiPost : apiPosts) {
                DBPost dbPost = new DBPost(apiPost);
                dbPosts.add(dbPost);
                dbPostsId.add(new DBString(dbPost.realmGet$postId()));
            }
            realm.copyToRealmOrUpdate(dbPosts);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbPostsId;
    }

    /**
     * Turns each API feed into a DBFeed and appends it to the logged-in account's feeds, clearing
     * them first when refresh is set; feeds live inside the account rather than as a separate id
     * list.
     */
    public static void dbAddFeeds(Realm realm, List<ApiFeed> apiFeeds, boolean refresh) {
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            if (refresh) dbAccount.realmGet$feeds().clear();
            for (ApiFeed apiFeed : apiFeeds) {
                DBFeed dbFeed = new DBFeed(apiFeed);
                dbAccount.realmGet$feeds().add(dbFeed);
            }
            realm.copyToRealmOrUpdate(dbAccount);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Saves the comment row, then puts the newest comment at the front of the post's preview list
     * and raises its comment count.
     */
    public static void dbAddComments(Realm realm, ApiComment apiComment, String postId) {
        try {
            realm.beginTransaction();
            DBComment dbComment = new DBComment(apiComment);
            realm.copyToRealmOrUpdate(dbComment);
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // Example: with [c2, c1] and a new c3, index 1 (c1) is dropped and c3 inserted at
                // the front, giving [c3, c2]; a list of zero or one item just grows.
                if (dbPost.realmGet$dbComments().size() == 2) {//Keep at most two comments on the post.
                    dbPost.realmGet$dbComments().remove(1);
                }
                dbPost.realmGet$dbComments().add(0, new DBComment(apiComment));
                // The count tracks all comments on the post, not just the two kept for preview.
                dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() + 1);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the post liked and adds one to its like count; when the post is not cached, nothing
     * changes and the empty transaction commits.
     */
    public static void dbAddLike(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.realmSet$liking(true);
                dbPost.realmSet$likes(dbPost.realmGet$likes() + 1);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates follow state on both the user row (followState) and the profile row (follow_state)
     * for userId, and adds one follower to the profile.
     */
    public static void dbAddFollow(Realm realm, int userId) {
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    // The transitions are 0 to 1 and 2 to 3; any other state is left as it is, so
                    // a repeated follow does not move the state further.
                    if (dbUser.realmGet$followState() == 0) dbUser.realmSet$followState(1);
                    else if (dbUser.realmGet$followState() == 2) dbUser.realmSet$followState(3);
                    realm.copyToRealmOrUpdate(dbUser);
                }
                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() + 1);
                    if (dbUserInfo.realmGet$follow_state() == 0) dbUserInfo.realmSet$follow_state(1);
                    else if (dbUserInfo.realmGet$follow_state() == 2) dbUserInfo.realmSet$follow_state(3);
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole banner set: every stored banner is deleted, then each API banner is
     * inserted, all in one transaction so readers see either the old set or the new one. An empty
     * input leaves no banners.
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
        }
    }

    /**
     * Appends postId to the guest visit list on the shared stack, or to the logged-in account's
     * list; a postId already present is appended again.
     */
    public static void dbAddPostForVisit(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                dbStack.realmGet$postIdsForVisit().add(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmGet$postIdsForVisit().add(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each action to a DBNotification while collecting its id as text in the same order,
     * upserts the notifications, then appends the ids to the account's list, clearing it first on
     * refresh. Example: notifications with ids 7 and 9 store rows 7 and 9 and add "7" and "9",
     * which dbQueryNotifications parses back.
     */
    public static void dbAddNotifications(Realm realm, List<ApiAction> apiActions, boolean refresh) {
        try {
            RealmList<DBNotification> dbNotifications = new RealmList<>();
            RealmList<DBString> dbStrings = new RealmList<>();
            realm.beginTransaction();
            for (ApiAction apiAction : apiActions) {
                DBNotification dbNotification = new DBNotification(apiAction);
                dbStrings.add(new DBString(String.valueOf(dbNotification.realmGet$id())));
                dbNotifications.add(dbNotification);
            }
            realm.copyToRealmOrUpdate(dbNotifications);
            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                if (refresh) dbAccount.realmGet$notificationsIds().clear();
                dbAccount.realmGet$notificationsIds().addAll(dbStrings);
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * Stores the server's post total on the logged-in account; for a guest nothing is written,
     * though the empty transaction still commits.
     */
    public static void dbAddMyPostCount(Realm realm, long total_count) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmSet$postCount(total_count);
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the history as a most-recent-first list of at most 10 distinct values.
     */
    public static void dbAddSearchTagHistory(Realm realm, String value) {
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            boolean contains = false;
            // The break right after remove matters: the loop must not keep iterating a list it has
            // just changed.
            for (DBString history : dbStack.realmGet$history()) {
                if (value.equals(history.realmGet$value())) {
                    dbStack.realmGet$history().remove(history);
                    contains = true;
                    break;
                }
            }
            // An existing value is moved to the front, so the size stays the same. Example: [a, b,
            // c] plus c becomes [c, a, b].
            if (contains) {
                dbStack.realmGet$history().add(0, new DBString(value));
            } else {
                // A new value at full size evicts the oldest, the last entry: ten entries
                // [v1..v10] plus v11 drop v10 and give [v11, v1..v9].
                if (dbStack.realmGet$history().size() >= 10) {
                    dbStack.realmGet$history().remove(dbStack.realmGet$history().size() - 1);
                }
                dbStack.realmGet$history().add(0, new DBString(value));
            }
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新个人头像
     */
    public static void dbUpdateUserAvatar(Realm realm, String avatarUrl) {
        // Writes the new avatar to both the profile row and the user row of the logged-in uid,
        // skipping whichever is absent. Both objects come from the realm, so setting fields inside
        // the transaction is enough without an upsert.
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$avatarUrl(avatarUrl);
            }
            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$avatarUrl(avatarUrl);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 更新个人昵称
     */
    public static void dbUpdateUserNickName(Realm realm, String nickName) {
        // Same pattern as the avatar update; the user row keeps the name in userName while the
        // profile row uses nickName.
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$nickName(nickName);
            }
            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$userName(nickName);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 更新个人描述
     */
    public static void dbUpdateUserDescription(Realm realm, String description) {
        // Only the profile row carries a description, so the user row is not touched.
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$description(description);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 更新个人性别
     */
    public static void dbUpdateUserSex(Realm realm, int sex) {
        // Like the description update, sex is stored only on the profile row.
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$sex(sex);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 设置帖子的公开或私有状态
     */
    public static void dbSetPublic(Realm realm, String postId, boolean isPublic) {
        // Sets the post's public flag when the post is cached; an unknown postId is ignored.
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.realmSet$isPublic(isPublic);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除自己的帖子
     */
    public static void dbDeleteSelfPost(Realm realm, String postId) {
        // Unlinks postId from the account and lowers the profile's post count only when the id was
        // linked, so deleting an unlinked post leaves the count alone; the post row itself is
        // deleted either way.
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null && dbUserInfo != null) {
                DBString dbSelfPost = new DBString(postId);
                if (dbAccount.realmGet$postIds().contains(dbSelfPost)) {
                    dbAccount.realmGet$postIds().remove(dbSelfPost);
                    dbUserInfo.realmSet$postCount(dbUserInfo.realmGet$postCount() - 1);
                }
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
                if (dbPost != null) {
                    dbPost.deleteFromRealm();
                }
                // Upserting stores the account when queryDBAccount had just created it.
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 删除评论
     */
    public static void dbDeleteComment(Realm realm, int commentId, String postId) {
        // Deletes the comment row if present and lowers the post's comment count, never below
        // zero.
        try {
            realm.beginTransaction();
            DBComment dbComment = realm.where(DBComment.class).equalTo("commentId", commentId).findFirst();
            if (dbComment != null) dbComment.deleteFromRealm();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                if (dbPost.realmGet$commentCount() > 0) {
                    dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() - 1);
                }
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消点赞
     */
    public static void dbDeleteLike(Realm realm, String postId) {
        // Reverse of dbAddLike: clears the liked flag and takes one off the like count.
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.realmSet$liking(false);
                dbPost.realmSet$likes(dbPost.realmGet$likes() - 1);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消关注
     */
    public static void dbDeleteFollow(Realm realm, int userId) {
        // Reverse of dbAddFollow: state 3 goes to 2 and 1 goes to 0, other states stay, and the
        // profile loses one follower.
        try {
            realm.beginTransaction();
            DBAccount dbAccount = queryDBAccount(realm);
            if (dbAccount != null) {
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    if (dbUser.realmGet$followState() == 3) {
                        dbUser.realmSet$followState(2);
                    } else if (dbUser.realmGet$followState() == 1) {
                        dbUser.realmSet$followState(0);
                    }
                    realm.copyToRealmOrUpdate(dbUser);
                }
                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() - 1);
                    if (dbUserInfo.realmGet$follow_state() == 3) dbUserInfo.realmSet$follow_state(2);
                    else if (dbUserInfo.realmGet$follow_state() == 1) dbUserInfo.realmSet$follow_state(0);
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) realm.cancelTransaction();
            e.printStackTrace();
        }
    }

    /**
     * 从浏览记录中删除帖子
     */
    public static void dbDeletePostForVisit(Realm realm, String postId) {
        // Removes postId from whichever visit list dbAddPostForVisit would have used, chosen the
        // same way by login state.
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                dbStack.realmGet$postIdsForVisit().remove(new DBString(postId));
            } else {
                DBAccount dbAccount = queryDBAccount(realm);
                dbAccount.realmGet$postIdsForVisit().remove(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除搜索单个标签建议
     */
    public static void dbDeleteSearchTagHistory(Realm realm, String value) {
        // Drops the first history entry equal to value; the break stops iteration once the list
        // has changed. A value not in the list leaves it unchanged.
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            for (DBString history : dbStack.realmGet$history()) {
                if (value.equals(history.realmGet$value())) {
                    dbStack.realmGet$history().remove(history);
                    break;
                }
            }
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除搜索所有标签建议
     */
    public static void dbDeleteAllSearchTagHistory(Realm realm) {
        // Empties the history and upserts the stack, which also creates the stack row when none
        // was stored.
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            dbStack.realmGet$history().clear();
            realm.copyToRealmOrUpdate(dbStack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the account row for the logged-in uid, or returns a new unsaved DBAccount for that
     * uid, so callers never get null. It requires a logged-in user: with none, getInstance()
     * returns null and the call throws. It opens no transaction of its own and is only called
     * inside its callers' transactions.
     */
    private static DBAccount queryDBAccount(Realm realm) {
        DBAccount account = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
        return account == null ? new DBAccount(LoginUser.getInstance().getUid()) : account;
    }


}
