/*
 * Wraps Facebook Graph API calls. Each static fetch method builds a GraphRequest with the current
 * access token and runs it with executeAsync. The callback parses the JSON reply into model
 * objects and hands them to a listener. A Graph error passes on its own error code, or its
 * exception for comments and reactions, while a reply that cannot be parsed yields -1. Comments
 * and reactions page through results with a Cursors value that one call returns and the next call
 * takes. Small helpers map login errors to codes and shorten counts.
 */
package com.melsatra.insta360air.util;

import android.os.Bundle;
import android.util.Log;

import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.Comment;
import com.melsatra.insta360air.model.fb.Cursors;
import com.melsatra.insta360air.model.fb.FriendList;
import com.melsatra.insta360air.model.fb.Group;
import com.melsatra.insta360air.model.fb.LiveViews;
import com.melsatra.insta360air.model.fb.Page;
import com.melsatra.insta360air.model.fb.Reaction;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbUtil {
    /**
     * Code-based listeners receive a Graph error code, or -1 when the reply JSON lacks an expected
     * field or has the wrong type.
     */
    public interface FbIdListener {
        void onGetId(String id);

        void onErrorCode(int errorCode);
    }

    public interface FbUserAvatarListener {
        void onGetAvatarSuccess(String uri);

        void onErrorCode(int errorCode);
    }

    public interface FbPageListener {
        void onGetPage(List<Page> pageList);

        void onErrorCode(int errorCode);
    }

    /**
     * Delivers the parsed page plus the cursor for the next call. The cursor is null when the
     * reply has no paging cursors, and errors arrive as the exception itself rather than a code.
     */
    public interface FbCommentListener {
        void onGetCommentSuccess(List<Comment> commentList, Cursors cursor);

        void onGetCommentError(Exception e);
    }

    public interface FbReactionListener {
        void onGetReactionSuccess(List<Reaction> reactionList, Cursors cursor);

        void onGetReactionError(Exception e);
    }

    public interface FbGroupListener {
        void onGetGroup(List<Group> groupList);

        void onErrorCode(int errorCode);
    }

    public interface FbFriendListListener {
        void onGetFriendListsSuccess(List<FriendList> friendList);

        void onErrorCode(int errorCode);
    }

    public interface FbLiveViewsListener {
        void onGetViewsSuccess(LiveViews liveViews);

        void onErrorCode(int errorCode);
    }


    /**
     * A substring test on an error message. error must be non-null, or contains throws
     * NullPointerException.
     */
    public static boolean isNetworkError(String error) {
        return error.contains("CONNECTION_FAILURE");
    }

    /**
     * Maps a message to -1000 for connection failures and to -1002 for anything else. For example,
     * a message containing CONNECTION_FAILURE gives -1000.
     */
    public static int getFbLoginErrorCode(String error) {
        return isNetworkError(error) ? -1000 : -1002;
    }


    /**
     * Fetches the id of the user behind the current access token. A successful reply without an id
     * field calls neither listener method.
     */
    public static void getUserId(final FbIdListener fbIdListener) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me?fields=id,name",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            if (response.getJSONObject().has("id")) {
                                try {
                                    String id = response.getJSONObject().getString("id");
                                    fbIdListener.onGetId(id);
                                } catch (JSONException e) {
                                    fbIdListener.onErrorCode(-1);
                                }
                            }
                        } else {
                            // getClass() here is the anonymous callback class, so the logger is
                            // named after that class.
                            Logger.getLogger(getClass()).i("ldh", response.getError().toString());
                            fbIdListener.onErrorCode(response.getError().getErrorCode());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Lists the accounts of userId, and each item in the data array becomes a Page tagged with
     * that user id. An empty array yields an empty list. A missing array or a malformed item
     * reports -1 and drops the whole list.
     */
    public static void getPages(final FbPageListener listener, final String userId) {
        GraphRequest queryAlbumsRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + userId + "/accounts", null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    List<Page> pageList = new ArrayList<>();
                    Logger.getLogger(getClass()).i("ldh", response.toString());
                    try {

                        JSONArray array = response.getJSONObject().getJSONArray("data");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.getJSONObject(i);
                            Page page = new Page(object);
                            page.setUserId(userId);
                            pageList.add(page);
                        }
                        listener.onGetPage(pageList);

                    } catch (JSONException e) {
                        listener.onErrorCode(-1);
                    }
                } else {
                    listener.onErrorCode(response.getError().getErrorCode());
                }
            }
        });
        queryAlbumsRequest.executeAsync();
    }


    /**
     * Same flow as getPages, here for the user's groups, each tagged with userId.
     */
    public static void getGroups(final FbGroupListener listener, final String userId) {
        GraphRequest queryVideosRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + userId + "/groups", null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    List<Group> groupList = new ArrayList<>();
                    Logger.getLogger(getClass()).i("ldh", response.toString());
                    try {
                        JSONArray array = response.getJSONObject().getJSONArray("data");

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.getJSONObject(i);
                            Group group = new Group(object);
                            group.setUserId(userId);
                            groupList.add(group);
                        }
                        listener.onGetGroup(groupList);
                    } catch (JSONException e) {
                        listener.onErrorCode(-1);
                    }
                } else {
                    listener.onErrorCode(response.getError().getErrorCode());
                }
            }
        });
        queryVideosRequest.executeAsync();
    }

    /**
     * 获取指定的数量的评论
     *
     * @param listener
     */
    public static void getComments(final FbCommentListener listener, String liveId, int limit, final Cursors cursor) {
        // Requests up to limit comments past the cursor's after value, and a null cursor leaves
        // after empty. For example, liveId L with limit 25 gives /L/comments?limit=25&after= for
        // the first page.
        Log.i("cyn-test", "getComments");
        String after = "";
        if (cursor != null) {
            after = cursor.getAfter();
        }
        GraphRequest queryVideosRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + liveId + "/comments?limit=" + limit + "&after=" + after, null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                final List<Comment> commentList = new ArrayList<>();
                if (response.getError() == null) {
                    try {
                        JSONArray array = response.getJSONObject().getJSONArray("data");
                        Logger.getLogger(getClass()).i("cyn-test", "comments" + response.getJSONObject());
                        JSONObject itemObject = null;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                itemObject = array.getJSONObject(i);
                                Comment comment = new Comment();
                                comment.setCreatedTime(itemObject.getString("created_time"));
                                comment.setMessage(itemObject.getString("message"));
                                comment.setMessageId(itemObject.getString("id"));
                                // Every comment needs created_time, message, id, from.id and
                                // from.name. A single missing field aborts the whole page through
                                // the JSONException path.
                                JSONObject from = itemObject.getJSONObject("from");
                                comment.setUserId(from.getString("id"));
                                comment.setUserName(from.getString("name"));
                                commentList.add(comment);
                            }
                        }
                        // No paging object means a null cursor. A paging object without cursors
                        // also gives a null cursor, while cursors lacking before or after end in
                        // the error path.
                        if (!response.getJSONObject().has("paging")) {
                            listener.onGetCommentSuccess(commentList, null);
                        } else {

                            JSONObject pagingObject = response.getJSONObject().getJSONObject("paging");
                            Cursors cursors_obj = null;
                            if (pagingObject.has("cursors")) {
                                itemObject = pagingObject.getJSONObject("cursors");
                                cursors_obj = new Cursors();
                                cursors_obj.setBefore(itemObject.getString("before"));
                                // Both cursor strings are stored. getComments feeds back after,
                                // and getReactions feeds back before.
                                cursors_obj.setAfter(itemObject.getString("after"));
                            }
                            listener.onGetCommentSuccess(commentList, cursors_obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onGetCommentError(e);
                    }
                } else {
                    // getException wraps the Graph error as a FacebookException.
                    listener.onGetCommentError(response.getError().getException());
                }
            }
        });
        queryVideosRequest.executeAsync();
    }

    /**
     * 获取点赞列表
     *
     * @param listener
     */
    public static void getReactions(final FbReactionListener listener, String liveId, int limit, final Cursors cursor) {
        // Pages with the cursor's before value, where getComments uses after. A null cursor sends
        // an empty before.
        Log.i("cyn-test", "getReactions");
        String before = "";
        if (cursor != null) {
            before = cursor.getBefore();
        }
        GraphRequest queryVideosRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/" + liveId + "/reactions?limit=" + limit + "&before=" + before, null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                final List<Reaction> reactionList = new ArrayList<>();
                if (response.getError() == null) {
                    try {
                        JSONArray array = response.getJSONObject().getJSONArray("data");
                        Logger.getLogger(getClass()).i("cyn-test", "reactions" + response.getJSONObject());

                        JSONObject itemObject = null;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                itemObject = array.getJSONObject(i);
                                Reaction reaction = new Reaction();
                                // Each reaction needs id, name and type, and one missing field
                                // fails the whole page.
                                reaction.setId(itemObject.getString("id"));
                                reaction.setName(itemObject.getString("name"));
                                reaction.setType(itemObject.getString("type"));
                                reactionList.add(reaction);
                            }
                        }
                        if (!response.getJSONObject().has("paging")) {
                            listener.onGetReactionSuccess(reactionList, null);
                        } else {

                            JSONObject pagingObject = response.getJSONObject().getJSONObject("paging");
                            Cursors cursors_obj = null;
                            if (pagingObject.has("cursors")) {
                                itemObject = pagingObject.getJSONObject("cursors");
                                cursors_obj = new Cursors();
                                cursors_obj.setBefore(itemObject.getString("before"));
                                cursors_obj.setAfter(itemObject.getString("after"));
                            }
                            listener.onGetReactionSuccess(reactionList, cursors_obj);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onGetReactionError(e);
                    }
                } else {
                    listener.onGetReactionError(response.getError().getException());
                }
            }
        });
        queryVideosRequest.executeAsync();
    }

    /**
     * Reads the current and total view counts of one live video in a single request for both
     * fields.
     */
    public static void getViews(final FbLiveViewsListener listener, String liveId) {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + liveId + "?fields=live_views,total_views", null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    JSONObject object = response.getJSONObject();

                    try {
                        // live_views must be a JSON number. total_views is read as a string and
                        // parsed with Integer.valueOf, so a non-numeric value throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        LiveViews liveViews = new LiveViews(object.getInt("live_views"), Integer.valueOf(object.getString("total_views")));
                        listener.onGetViewsSuccess(liveViews);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onErrorCode(-1);
                    }
                } else {
                    listener.onErrorCode(response.getError().getErrorCode());
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Lists the user's friend lists. Each entry must carry id and name, or the whole call reports
     * -1.
     */
    public static void getFriendsList(final FbFriendListListener listener, String userId) {
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userId + "/friendlists?fields=name", null,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    Logger.getLogger(getClass()).i("ldh", response.getJSONObject().toString());
                    try {
                        JSONArray jsonArray = response.getJSONObject().getJSONArray("data");
                        List<FriendList> friendLists = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            FriendList friendList = new FriendList(object.getString("id"), object.getString("name"));
                            friendLists.add(friendList);
                        }
                        listener.onGetFriendListsSuccess(friendLists);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onErrorCode(-1);
                    }


                } else {
                    listener.onErrorCode(response.getError().getErrorCode());
                }
            }
        });
        request.executeAsync();
    }

    public static void getUserAvatar(final FbUserAvatarListener listener) {
        Bundle bundle = new Bundle();
        // redirect=false makes the picture endpoint answer with JSON whose data.url holds the
        // image link, instead of redirecting to the image itself.
        bundle.putBoolean("redirect", false);
        // A current Profile must exist, because getId is called on it directly to build the path.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + Profile.getCurrentProfile().getId() + "/picture?width=160", bundle,
                HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    Logger.getLogger(getClass()).i("ldh result", response.getJSONObject().toString());
                    try {
                        JSONObject object = response.getJSONObject().getJSONObject("data");
                        listener.onGetAvatarSuccess(object.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onErrorCode(-1);
                    }
                } else {
                    Logger.getLogger(getClass()).i("ldh error", response.getError().toString());
                    listener.onErrorCode(response.getError().getErrorCode());
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Counts under 1000 print as plain digits. Larger counts print in thousands with one decimal,
     * truncated. For example, 1234 / 100 = 12 and 12 / 10.0 = 1.2, giving 1.2k, while 25999 gives
     * 25.9k and 1000 gives 1.0k. Negative values fall in the first branch.
     */
    public static String getNumStrK(int count) {
        String result = "";

        if (count < 1000) {
            result += count;
        } else {
            result = count / 100 / 10.0 + "k";
        }

        return result;
    }
}
