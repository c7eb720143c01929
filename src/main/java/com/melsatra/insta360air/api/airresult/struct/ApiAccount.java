/*
 * Builds an account record from a fastjson object describing one user, copying each known key into
 * a public field only when the key is present, so an absent key leaves the Java default (null, 0
 * or false). The nested "counts" object supplies the follower, post and public-post totals, which
 * end up as top-level fields of the record. The comment, follow, feed, banner and action parsers
 * in this package all hand their embedded account objects to getApiAccount, so this is where
 * account key names are mapped to fields.
 */
package com.melsatra.insta360air.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Fields are public and meant to be filled by getApiAccount; the private constructor forces
 * callers through that factory.
 */
public class ApiAccount implements Serializable {
    public String email;
    public boolean is_official;
    public long create_time;
    public int gender;
    public String nickname;
    public String description;
    public int id;
    public String avatar;
    public String source;
    public String username;
    public String password_tag;
    public boolean followed;

    /**
     * These three counters are read from the nested "counts" object, not from the top level of the
     * account JSON.
     */
    public int follower; // 粉丝
    public int post;    // 帖子
    public int public_post;    // 公共帖子
    /**
     * Read from the top-level "follow_state" key, unlike the three counters above.
     */
    public int follow_state;    // 关注状态

    private ApiAccount() {
    }

    /**
     * Returns null for a null argument; otherwise it always returns a new record, even when none
     * of the expected keys exist.
     */
    public static ApiAccount getApiAccount(JSONObject accountJobj) {
        ApiAccount apiAccount = null;
        if (accountJobj != null) {
            apiAccount = new ApiAccount();
        } else {
            return null;
        }

        if (accountJobj.containsKey("is_official")) {
            apiAccount.is_official = accountJobj.getBoolean("is_official");
        }

        if (accountJobj.containsKey("create_time")) {
            apiAccount.create_time = accountJobj.getLong("create_time");
        }

        if (accountJobj.containsKey("gender")) {
            // A key that is present but set to JSON null is stored as -1, which separates it from
            // an absent key: {"gender": null} gives -1, while {} leaves the default 0.
            if (accountJobj.getInteger("gender") == null) {
                apiAccount.gender = - 1;
            } else {
                apiAccount.gender = accountJobj.getInteger("gender");
            }
        }

        if (accountJobj.containsKey("nickname")) {
            apiAccount.nickname = accountJobj.getString("nickname");
        }

        if (accountJobj.containsKey("description")) {
            apiAccount.description = accountJobj.getString("description");
        }

        if (accountJobj.containsKey("id")) {
            apiAccount.id = accountJobj.getInteger("id");
        }

        if (accountJobj.containsKey("avatar")) {
            apiAccount.avatar = accountJobj.getString("avatar");
        }

        if (accountJobj.containsKey("source")) {
            apiAccount.source = accountJobj.getString("source");
        }

        if (accountJobj.containsKey("username")) {
            apiAccount.username = accountJobj.getString("username");
        }

        if (accountJobj.containsKey("password_tag")) {
            apiAccount.password_tag = accountJobj.getString("password_tag");
        }

        if (accountJobj.containsKey("followed")) {
            apiAccount.followed = accountJobj.getBoolean("followed");
        }

        if (accountJobj.containsKey("email")) {
            apiAccount.email = accountJobj.getString("email");
        }

        if (accountJobj.containsKey("follow_state")) {
            apiAccount.follow_state = accountJobj.getInteger("follow_state");
        }

        // Each counter is copied only if it appears inside "counts": {"counts":{"follower":12}}
        // sets follower to 12 and leaves post and public_post at 0.
        if (accountJobj.containsKey("counts")) {
            JSONObject countObject = accountJobj.getJSONObject("counts");

            if (countObject.containsKey("follower")) {
                apiAccount.follower = countObject.getInteger("follower");
            }

            if (countObject.containsKey("post")) {
                apiAccount.post = countObject.getInteger("post");
            }

            if (countObject.containsKey("public_post")) {
                apiAccount.public_post = countObject.getInteger("public_post");
            }
        }

        return apiAccount;
    }

    @Override
    public String toString() {
        return "ApiAccount{" +
                "create_time=" + create_time +
                ", gender=" + gender +
                ", nickname='" + nickname + '\'' +
                ", description='" + description + '\'' +
                ", id=" + id +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", username='" + username + '\'' +
                ", password_tag='" + password_tag + '\'' +
                ", followed=" + followed +
                ", email='" + email + '\'' +
                '}';
    }
}
