/*
 * Parses one feed entry whose "action" string decides both what "target" becomes and how "subject"
 * is shaped. For post actions the target is parsed as an ApiPost. Subject is always exposed as a
 * list of accounts, but for publish_post it arrives as a single object and for comment_post and
 * like_post as an array. Action is read first because the subject step depends on it.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiFeed {
    /**
     * A one-element list for publish_post, one entry per array item for comment_post and
     * like_post, and an empty list for any other action that carries a subject.
     */
    public List<ApiAccount> subject;
    public String action;
    public String key;
    /**
     * An ApiPost for comment_post, like_post and publish_post; left null for follow_user and any
     * other action.
     */
    public Object target;
    public long feed_time;

    private ApiFeed() {
    }

    public static ApiFeed getApiFeed(JSONObject apiFeedJobj) {
        ApiFeed apiFeed = null;
        if (apiFeedJobj != null) {
            apiFeed = new ApiFeed();
        } else {
            return null;
        }

        if (apiFeedJobj.containsKey("action")) {
            apiFeed.action = apiFeedJobj.getString("action");
            // Comparisons are exact and case-sensitive; an unlisted action leaves target null.
            if (apiFeed.action.equals("comment_post") || apiFeed.action.equals("like_post") ||
                    apiFeed.action.equals("publish_post")) {
                if (apiFeedJobj.containsKey("target")) {
                    apiFeed.target = ApiPost.getApiPost(apiFeedJobj.getJSONObject("target"));
                }
            } else if (apiFeed.action.equals("follow_user")) {

            }
        }

        if (apiFeedJobj.containsKey("subject")) {
            apiFeed.subject = new ArrayList<>();
            // The single subject object is wrapped in a list, so callers read subjects the same
            // way for every action.
            if (apiFeed.action.equals("publish_post")) {
                JSONObject accountJobj = apiFeedJobj.getJSONObject("subject");
                ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                apiFeed.subject.add(apiAccount);
            } else if (apiFeed.action.equals("comment_post") || apiFeed.action.equals("like_post")) {
                JSONArray subjectJArray = apiFeedJobj.getJSONArray("subject");

                // For example an array of three account objects yields a list of three accounts in
                // the same order.
                for (int j = 0; j < subjectJArray.size(); ++j) {
                    JSONObject accountJobj = subjectJArray.getJSONObject(j);
                    ApiAccount apiAccount = ApiAccount.getApiAccount(accountJobj);
                    apiFeed.subject.add(apiAccount);
                }
            }
        }

        if (apiFeedJobj.containsKey("key")) {
            apiFeed.key = apiFeedJobj.getString("key");
        }

        if (apiFeedJobj.containsKey("feed_time")) {
            apiFeed.feed_time = apiFeedJobj.getLong("feed_time");
        }

        return apiFeed;
    }

    @Override
    public String toString() {
        return "ApiFeed{" +
                "subject=" + subject +
                ", action='" + action + '\'' +
                ", key='" + key + '\'' +
                ", target=" + target +
                ", feed_time=" + feed_time +
                '}';
    }
}
