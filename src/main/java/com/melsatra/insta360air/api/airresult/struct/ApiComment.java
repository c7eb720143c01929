/*
 * Parses one comment with its text, ids and time, and builds its two embedded accounts, "account"
 * and "to_account", through ApiAccount.getApiAccount. The comment's own id is an int, while
 * post_id is kept as a String as read from the JSON.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiComment {
    public long create_time;
    public int id;
    public String content;
    public ApiAccount account;
    public ApiAccount to_account;
    public String post_id;

    private ApiComment() {
    }

    /**
     * Returns null for a null argument; fields whose keys are absent keep their defaults.
     */
    public static ApiComment getApiComment(JSONObject commentJobj) {
        ApiComment apiComment = null;
        if (commentJobj != null) {
            apiComment = new ApiComment();
        } else {
            return null;
        }

        if (commentJobj.containsKey("post_id")) {
            apiComment.post_id = commentJobj.getString("post_id");
        }

        if (commentJobj.containsKey("create_time")) {
            apiComment.create_time = commentJobj.getLong("create_time");
        }

        if (commentJobj.containsKey("id")) {
            apiComment.id = commentJobj.getInteger("id");
        }

        if (commentJobj.containsKey("content")) {
            apiComment.content = commentJobj.getString("content");
        }

        if (commentJobj.containsKey("account")) {
            // If the key holds JSON null, the nested parser receives null and the field ends up
            // null instead of holding an empty account.
            JSONObject accountJobj = commentJobj.getJSONObject("account");
            apiComment.account = ApiAccount.getApiAccount(accountJobj);
        }

        if (commentJobj.containsKey("to_account")) {
            // Parsed the same way as "account"; the two fields are independent and either may be
            // null.
            JSONObject accountJobj = commentJobj.getJSONObject("to_account");
            apiComment.to_account = ApiAccount.getApiAccount(accountJobj);
        }

        return apiComment;
    }

    @Override
    public String toString() {
        return "ApiComment{" +
                "create_time=" + create_time +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", account=" + account +
                ", to_account=" + to_account +
                ", post_id='" + post_id + '\'' +
                '}';
    }
}
