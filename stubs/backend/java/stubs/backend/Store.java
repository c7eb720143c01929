/*
 * In-memory state of the backend stand-in: accounts and tokens, follows, posts and user shares,
 * comments, likes, notices, feed events, tags, mails sent and the operator's published content.
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class Account {
        int id;
        String username;
        /** MD5 of the password as the app sends it; null for an account made by a third-party bind. */
        String passwordMd5;
        /** Changes with every new password; the app keeps it to refresh its token. */
        String passwordTag;
        String nickname;
        String description;
        int gender = -1;
        String avatar;
        String source;
        long createTime;
        boolean official;
        String imToken;
        final List<Bind> binds = new ArrayList<>();
    }

    static class Bind {
        String platform;
        String identity;
        String bindName;
        long createTime;
    }

    static class Post {
        String id;
        /** 0 for a share made while signed out; recover(serial) hands it to an account later. */
        int uid;
        /** "community" (share/v1/create), "post" or "album" (share/v1/post|album, the user shares). */
        String kind;
        String title;
        boolean isPublic = true;
        boolean deleted;
        long createTime;
        List<JSONObject> items = new ArrayList<>();
        String cover;
        String coverShape;
        JSONObject coverData;
        Integer bgm;
        String platform;
        String shareSource;
        JSONObject gps;
        boolean select;
        String serial;
        final Set<String> tags = new LinkedHashSet<>();
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<String> digs = new LinkedHashSet<>();
        int visits;
        int clicks;
        int peeks;
        int shareOuts;
        int downloads;
    }

    static class Comment {
        int id;
        String postId;
        int uid;
        int toUid;
        int parentId;
        String content;
        long createTime;
        boolean deleted;
    }

    static class Notice {
        int id;
        int uid;
        String action;
        String target;
        int actor;
        String postId;
        int commentId;
        long createTime;
        boolean read;
    }

    static class FeedEvent {
        String key;
        String action;
        int actor;
        String postId;
        long time;
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** follower id -> (followed id -> time) */
    final Map<Integer, Map<Integer, Long>> follows = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<FeedEvent> feedEvents = new ArrayList<>();
    /** email + "/" + type -> captcha */
    final Map<String, String> captchas = new HashMap<>();
    /** email -> the last mail sent to it */
    final Map<String, JSONObject> outbox = new LinkedHashMap<>();
    /** tag -> {id, create_time, initiator, entries} */
    final Map<String, JSONObject> tags = new LinkedHashMap<>();
    /** md5 of an uploaded file -> identifier of its upload keys */
    final Map<String, String> uploadIdentifiers = new HashMap<>();
    /** what the app reported: launches, capture items, behaviour, reports, feedback, ... by kind */
    final Map<String, JSONArray> records = new HashMap<>();
    /** content the operator publishes through _stub/publish/{kind} (releases, splash, pages, ...) */
    final Map<String, JSONObject> published = new HashMap<>();
    /** camera serial -> accepted service agreement {timestamp, time} */
    final Map<String, JSONObject> agreements = new HashMap<>();
    /** phone uuid -> app_local_id */
    final Map<String, String> appLocalIds = new HashMap<>();

    final Account official;
    private final SecureRandom random = new SecureRandom();
    private int nextAccountId = 10000;
    private int nextCommentId = 1;
    private int nextNoticeId = 1;
    private int nextTagId = 1;
    private long lastTime;

    Store() {
        official = newAccount("official@community.local", null, "air");
        official.nickname = "Official";
        official.official = true;
    }

    /** Milliseconds, strictly increasing, so that time cursors never skip an item. */
    long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Account newAccount(String username, String passwordMd5, String source) {
        Account account = new Account();
        account.id = nextAccountId++;
        account.username = username;
        account.passwordMd5 = passwordMd5;
        account.passwordTag = randomHex(8);
        int at = username.indexOf('@');
        account.nickname = at > 0 ? username.substring(0, at) : username;
        account.source = source;
        account.createTime = now();
        accounts.put(account.id, account);
        return account;
    }

    Account accountByName(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    Account accountOfToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    String newToken(Account account) {
        String token = randomHex(16);
        tokens.put(token, account.id);
        return token;
    }

    void revokeTokens(Account account) {
        tokens.values().removeIf(id -> id == account.id);
    }

    boolean isFollowing(int follower, int followed) {
        Map<Integer, Long> map = follows.get(follower);
        return map != null && map.containsKey(followed);
    }

    List<Integer> followersOf(int id) {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Long>> entry : follows.entrySet()) {
            if (entry.getValue().containsKey(id)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    Map<Integer, Long> followsOf(int id) {
        return follows.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    /** Visible community posts of an account (public ones only, unless the viewer owns them). */
    List<Post> postsOf(int uid, boolean withPrivate) {
        List<Post> result = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.uid == uid && !post.deleted && post.kind.equals("community") && (withPrivate || post.isPublic)) {
                result.add(0, post);
            }
        }
        return result;
    }

    Comment newComment(Post post, int uid, int parentId, String content) {
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.postId = post.id;
        comment.uid = uid;
        comment.parentId = parentId;
        Comment parent = comments.get(parentId);
        comment.toUid = parent == null ? 0 : parent.uid;
        comment.content = content;
        comment.createTime = now();
        comments.put(comment.id, comment);
        return comment;
    }

    List<Comment> commentsOf(String postId) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.postId.equals(postId) && !comment.deleted) {
                result.add(comment);
            }
        }
        return result;
    }

    /** Tells the receiver of an action about it; nobody is told about their own actions. */
    void notice(int uid, String action, int actor, String postId, int commentId) {
        if (uid == 0 || uid == actor) {
            return;
        }
        Notice notice = new Notice();
        notice.id = nextNoticeId++;
        notice.uid = uid;
        notice.action = action;
        notice.actor = actor;
        notice.postId = postId;
        notice.commentId = commentId;
        notice.target = postId != null ? postId : String.valueOf(actor);
        notice.createTime = now();
        notices.add(notice);
    }

    void feed(String action, int actor, String postId) {
        FeedEvent event = new FeedEvent();
        event.action = action;
        event.actor = actor;
        event.postId = postId;
        event.time = now();
        event.key = action + ":" + actor + ":" + postId + ":" + event.time;
        feedEvents.add(event);
    }

    JSONObject tag(String value, int initiator) {
        JSONObject tag = tags.get(value.toLowerCase());
        if (tag == null) {
            tag = new JSONObject();
            tag.put("id", nextTagId++);
            tag.put("value", value);
            tag.put("create_time", now());
            tag.put("initiator", initiator);
            tag.put("initiator_type", "user");
            tag.put("group", 0);
            tag.put("entries", 0);
            tags.put(value.toLowerCase(), tag);
        }
        return tag;
    }

    void record(String kind, Object entry) {
        records.computeIfAbsent(kind, k -> new JSONArray()).add(entry);
    }

    /** An account as the app's ApiAccount reads it, seen by viewer (null when signed out). */
    JSONObject accountJson(Account account, Account viewer) {
        JSONObject json = new JSONObject();
        json.put("id", account.id);
        json.put("username", account.username);
        json.put("email", account.username);
        json.put("nickname", account.nickname);
        json.put("description", account.description);
        json.put("gender", account.gender);
        json.put("avatar", account.avatar);
        json.put("source", account.source);
        json.put("create_time", account.createTime);
        json.put("is_official", account.official);
        if (viewer != null && viewer.id == account.id) {
            json.put("password_tag", account.passwordTag);
        }
        boolean followed = viewer != null && isFollowing(viewer.id, account.id);
        boolean followsViewer = viewer != null && isFollowing(account.id, viewer.id);
        json.put("followed", followed);
        // bit 0: the viewer follows this account, bit 1: this account follows the viewer
        json.put("follow_state", (followed ? 1 : 0) | (followsViewer ? 2 : 0));
        JSONObject counts = new JSONObject();
        counts.put("follower", followersOf(account.id).size());
        counts.put("post", postsOf(account.id, true).size());
        counts.put("public_post", postsOf(account.id, false).size());
        json.put("counts", counts);
        return json;
    }

    JSONObject bindJson(Account account) {
        if (account.binds.isEmpty()) {
            return null;
        }
        Bind bind = account.binds.get(0);
        JSONObject json = new JSONObject();
        json.put("platform", bind.platform);
        json.put("account", account.id);
        json.put("bind_name", bind.bindName);
        json.put("create_time", bind.createTime);
        return json;
    }
}
