package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

/**
 * Parses one activity entry, and the action string decides which payload class the "data" object
 * becomes.
 */
public class ApiAction {
    private static final String FOLLOW_USER = "follow_user";
    private static final String LIKE_POST = "like_post";
    private static final String COMMENT_POST = "comment_post";
    private static final String COMMENT_RESPONSE = "comment_response";

    /**
     * Compared against the constants above to pick how "data" is parsed.
     */
    public String action;
    public String target;
    /**
     * Holds an ApiDataFollowUser, ApiDataLikePost or ApiDataCommentPost depending on action, so
     * readers check action before casting; any other action string leaves it null.
     */
    public Object data;
    public long create_time;
    public int id;

    private ApiAction() {
    }

    /**
     * Returns null for a null argument, and also for a comment action whose data object is empty
     * (see below).
     */
    public static ApiAction getApiAction(JSONObject jsonObject) {
        ApiAction apiAction = null;
        if (jsonObject != null) {
            apiAction = new ApiAction();
        } else {
            return null;
        }

        if (jsonObject.containsKey("id")) {
            apiAction.id = jsonObject.getInteger("id");
        }

        if (jsonObject.containsKey("action")) {
            apiAction.action = jsonObject.getString("action");
        }

        if (jsonObject.containsKey("target")) {
            apiAction.target = jsonObject.getString("target");
        }

        // The action field must already be set here because the switch dispatches on it, which is
        // why id, action and target are read first.
        if (jsonObject.containsKey("data")) {
            switch (apiAction.action) {
                case FOLLOW_USER:
                    apiAction.data = ApiDataFollowUser.getApiDataFollowUser(jsonObject.getJSONObject("data"));
                    break;
                case LIKE_POST:
                    apiAction.data = ApiDataLikePost.getApiDataLikePost(jsonObject.getJSONObject("data"));
                    break;
                case COMMENT_POST:
                // Both comment action strings share one payload shape, so they fall through to the
                // same parser.
                case COMMENT_RESPONSE:
                    // An empty data object for a comment action drops the whole entry: the method
                    // returns null instead of a partly filled record, and create_time is never
                    // read, so callers must skip null results.
                    if (jsonObject.getJSONObject("data").size() == 0) {
                        return null;
                    }
                    apiAction.data = ApiDataCommentPost.getApiDataCommentPost(jsonObject.getJSONObject("data"));
                    break;
            }
        }

        if (jsonObject.containsKey("create_time")) {
            apiAction.create_time = jsonObject.getLong("create_time");
        }

        return apiAction;
    }

    @Override
    public String toString() {
        return "ApiAction{" +
                "action='" + action + '\'' +
                ", target='" + target + '\'' +
                ", data=" + data +
                ", create_time=" + create_time +
                '}';
    }
}
