/*
 * Backend stand-in, community and share family: upload keys, posts (share/v1/create) with their
 * feeds (recent, popular, follow feed, tags), likes, comments, notices, visit records, recovery
 * of shares made while signed out, the user shares (share/v1/post|album and userShare/*), digs and
 * the daily recommendation built from the shares their owners put forward.
 *
 * Request bodies of the share wrappers (packapi.ShareApi, RecommendApi, WorkUploadApi): {post:
 * SharePost {title, select, share_source, gps, work{identifier, md5, type, size, duration,
 * device_serial, ...}}}, {album: ShareAlbum {..., works[], bgm}}; a share is named by "share_id",
 * a page of user shares by "limit" and "create_time", the md5 list of upload keys by "md5".
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Codes;
import stubs.backend.BackendServer.Req;
import stubs.backend.Store.Account;
import stubs.backend.Store.Comment;
import stubs.backend.Store.Post;

class CommunityRoutes {

    private static final Pattern TAG = Pattern.compile("#([^#\\s]+)");
    private static final String[] KEY_NAMES = {"star_image", "little_star_image", "origin_image", "video_preview", "origin_video", "thumb2d_image"};

    private final BackendServer server;
    private final Store store;

    private CommunityRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(BackendServer s) {
        CommunityRoutes r = new CommunityRoutes(s);
        s.route("POST", "share/v1/creation/generateUploadKey", req -> r.uploadKeys(req, true));
        s.route("POST", "work/v1/upload/generateKey", req -> r.uploadKeys(req, false));
        s.route("POST", "share/v1/create", r::createCommunityPost);
        s.route("GET", "community/v1/content/recent", req -> r.shares(req, r.visible(p -> true), "recent"));
        s.route("GET", "community/v1/content/popular", req -> r.shares(req, r.popular(r.visible(p -> true)), null));
        s.route("GET", "community/v1/feeds", r::feeds);
        s.route("GET", "community/v1/banner", r::banners);
        s.route("GET", "share/v1/info/{id}", req -> r.shareData(r.shown(req, req.vars.get("id")), req.user()));
        s.route("GET", "share/v1/like/doLike/{id}", req -> r.like(req, true));
        s.route("GET", "share/v1/like/undoLike/{id}", req -> r.like(req, false));
        s.route("GET", "share/v1/like/checkLike/{id}", r::checkLike);
        s.route("GET", "share/v1/like/getLikeCount/{id}", req -> count(r.post(req.vars.get("id")).likes.size()));
        s.route("GET", "share/v1/comment/getComments", r::comments);
        s.route("POST", "share/v1/comment/create", r::createComment);
        s.route("POST", "share/v1/comment/delete", r::deleteComment);
        s.route("POST", "share/v1/delete", r::deletePost);
        s.route("POST", "share/v1/setPublic", r::setPublic);
        s.route("POST", "operation/v1/report", r::report);
        s.route("GET", "share/v1/listMyShare", req -> r.postPage(req, req.needUser().id, p -> p.isPublic));
        s.route("GET", "share/v1/listMyUnlistShare", req -> r.postPage(req, req.needUser().id, p -> !p.isPublic));
        s.route("GET", "share/v1/listUserShare", r::listUserShare);
        s.route("GET", "share/v1/listUserLikeShare", r::listUserLikeShare);
        s.route("GET", "share/v1/getUserPopularShare", r::userPopularShare);
        s.route("GET", "share/v1/tag/search/getRecommend", req -> r.tags(null, req.intParam("size", 10)));
        s.route("GET", "share/v1/tag/search", req -> r.tags(req.need("value").toLowerCase(), req.intParam("size", 10)));
        s.route("GET", "share/v1/tag/info", r::tagInfo);
        s.route("GET", "share/v1/tag/posts/recent", req -> r.shares(req, r.visible(r.tagged(req.need("tag"))), null));
        s.route("GET", "share/v1/tag/posts/popular", req -> r.shares(req, r.popular(r.visible(r.tagged(req.need("tag")))), null));
        s.route("GET", "share/v1/meta/getRecommendTags", r::recommendTags);
        s.route("POST", "app/v1/common/record/enterTagResult", r::enterTag);
        s.route("GET", "notice/v1/getUnreadCount", req -> count(r.notices(req.needUser(), true, Long.MAX_VALUE).size()));
        s.route("GET", "notice/v1/listUnread", req -> r.noticeData(req.needUser(), true, Long.MAX_VALUE, Integer.MAX_VALUE));
        s.route("GET", "notice/v1/listUserNotice", req -> r.noticeData(req.needUser(), false, req.longParam("timestamp", Long.MAX_VALUE), req.intParam("page_size", 20)));
        s.route("POST", "notice/v1/setRead", r::setRead);
        s.route("GET", "share/v1/visit/record/{id}", req -> count(++r.post(req.vars.get("id")).visits));
        s.route("GET", "share/v1/click/record/{id}", req -> count(++r.post(req.vars.get("id")).clicks));
        s.route("GET", "share/v1/peek/record/{id}", req -> count(++r.post(req.vars.get("id")).peeks));
        s.route("GET", "share/v1/shareOut/record/{id}", req -> count(++r.post(req.vars.get("id")).shareOuts));
        s.route("GET", "share/v1/checkRecoverCount", req -> count(r.recoverable(req.need("serial")).size()));
        s.route("POST", "share/v1/recover", r::recover);
        s.route("POST", "share/v1/post/createPost", req -> r.createUserShare(req, "post"));
        s.route("POST", "share/v1/album/createAlbum", req -> r.createUserShare(req, "album"));
        s.route("POST", "share/v1/userShare/listPage", r::listUserSharePage);
        s.route("POST", "share/v1/userShare/isMyShare", r::isMyShare);
        s.route("POST", "share/v1/userShare/download", r::download);
        s.route("POST", "share/v1/userShare/setShareSelectedFlag", r::select);
        s.route("POST", "share/v1/userShare/deleteUserShare", r::deleteUserShare);
        s.route("POST", "share/v1/interaction/dig", req -> r.dig(req, true));
        s.route("POST", "share/v1/interaction/cancelDig", req -> r.dig(req, false));
        s.route("POST", "community/v1/recommend/daily", r::dailyRecommends);
        s.route("POST", "share/v1/info/{id}", r::dailySelection);
        s.route("GET", "s/{id}", r::sharePage);
    }

    static JSONObject count(int count) {
        JSONObject data = new JSONObject();
        data.put("count", count);
        return data;
    }

    Post post(String id) {
        Post post = id == null ? null : store.posts.get(id);
        if (post == null || post.deleted) {
            throw new ApiError(Codes.NOT_FOUND, "share not found");
        }
        return post;
    }

    /** A share the caller may see: a private one only by its owner. */
    private Post shown(Req req, String id) {
        Post post = post(id);
        Account viewer = req.user();
        if (!post.isPublic && (viewer == null || viewer.id != post.uid)) {
            throw new ApiError(Codes.NOT_FOUND, "share not found");
        }
        return post;
    }

    private Post ownPost(Req req, String id) {
        Post post = post(id);
        if (post.uid != req.needUser().id) {
            throw new ApiError(Codes.FORBIDDEN, "not your share");
        }
        return post;
    }

    /** The share a body of the share wrappers names. */
    private String shareId(Req req) {
        JSONObject body = req.body();
        for (String name : new String[]{"id", "share_id", "post_id"}) {
            if (req.param(name) != null) {
                return req.param(name);
            }
        }
        for (Object value : body.values()) {
            if (value instanceof JSONObject && ((JSONObject) value).getString("id") != null) {
                return ((JSONObject) value).getString("id");
            }
        }
        throw new ApiError(Codes.BAD_PARAM, "missing parameter id");
    }

    // ---------------------------------------------------------------- uploads and JSON views

    private JSONObject keysOf(String identifier) {
        JSONObject keys = new JSONObject();
        for (String name : KEY_NAMES) {
            keys.put(name, "works/" + identifier + "/" + name + (name.equals("origin_video") ? ".mp4" : ".jpg"));
        }
        return keys;
    }

    private String objectUrl(String identifier, String name) {
        String key = keysOf(identifier).getString(name);
        return server.oss.exists(key) ? server.oss.url(key) : null;
    }

    private Object uploadKeys(Req req, boolean withCover) {
        Object md5s = req.body().get("md5");
        if (md5s == null) {
            md5s = req.body().get("md5s");
        }
        if (!(md5s instanceof JSONArray) || ((JSONArray) md5s).isEmpty()) {
            throw new ApiError(Codes.BAD_PARAM, "missing parameter md5");
        }
        JSONObject credentials = server.oss.credentials();
        JSONObject storage = new JSONObject();
        for (String name : new String[]{"baseUrl", "region", "bucket", "appKey", "secretKey", "securityToken"}) {
            storage.put(name, credentials.get(name));
        }
        storage.put("storageType", "oss");
        storage.put("storageName", OssStorage.BUCKET);
        JSONObject results = new JSONObject();
        for (Object md5 : (JSONArray) md5s) {
            String identifier = store.uploadIdentifiers.computeIfAbsent(String.valueOf(md5), k -> store.randomHex(8));
            JSONObject keys = keysOf(identifier);
            JSONObject item = new JSONObject();
            // an original kept from an earlier upload need not be sent again
            item.put("exist", server.oss.exists(keys.getString("origin_image")) || server.oss.exists(keys.getString("origin_video")));
            item.put("identifier", identifier);
            item.put("upload_keys", keys);
            results.put(String.valueOf(md5), item);
        }
        JSONObject data = new JSONObject();
        data.put("storage", storage);
        data.put("results", results);
        if (withCover) {
            JSONObject cover = new JSONObject();
            cover.put("key", "covers/" + store.randomHex(8) + ".jpg");
            cover.put("url", server.oss.url(cover.getString("key")));
            data.put("cover", cover);
        }
        return data;
    }

    private JSONObject workJson(Post post, JSONObject item) {
        String identifier = item.getString("identifier");
        JSONObject urls = new JSONObject();
        JSONObject appUrls = new JSONObject();
        if (identifier != null) {
            for (String name : KEY_NAMES) {
                urls.put(name, objectUrl(identifier, name));
            }
            // no tiling or transcoding here: the original stands for each derived form
            urls.put("photo_tiles", urls.get("origin_image"));
            urls.put("thumb_preview", urls.get("thumb2d_image") != null ? urls.get("thumb2d_image") : urls.get("little_star_image"));
            urls.put("video_720", urls.get("origin_video"));
            urls.put("video_480", urls.get("origin_video"));
            appUrls.put("video_preview", urls.get("video_preview"));
            appUrls.put("source", urls.get("origin_video") != null ? urls.get("origin_video") : urls.get("origin_image"));
        }
        JSONObject work = new JSONObject();
        work.put("id", identifier);
        work.put("uid", post.uid);
        work.put("type", item.getString("type"));
        work.put("storage", item.getString("storage"));
        work.put("size", item.getIntValue("size"));
        work.put("duration", item.getIntValue("duration"));
        work.put("capture_time", item.getLongValue("capture_time"));
        work.put("rotate_x", item.getIntValue("rotate_x"));
        work.put("rotate_y", item.getIntValue("rotate_y"));
        work.put("title", post.title);
        work.put("title_en", post.title);
        work.put("source_device_serial", item.getString("device_serial"));
        work.put("source_device_type", item.getString("device_type"));
        work.put("create_time", post.createTime);
        work.put("transcode_state", 1);
        work.put("urls", urls);
        work.put("app_urls", appUrls);
        return work;
    }

    private String workType(Post post) {
        if (post.kind.equals("album")) {
            return "album";
        }
        return post.items.isEmpty() ? null : post.items.get(0).getString("type");
    }

    private String thumbUrl(Post post, String name) {
        for (JSONObject item : post.items) {
            String identifier = item.getString("identifier");
            String url = identifier == null ? null : objectUrl(identifier, name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    String pageUrl(Post post) {
        return server.baseUrl() + "s/" + post.id;
    }

    JSONObject postJson(Post post, Account viewer) {
        JSONObject json = new JSONObject();
        json.put("id", post.id);
        json.put("type", post.kind.equals("album") ? "album" : "post");
        json.put("title", post.title);
        json.put("title_en", post.title);
        json.put("public", post.isPublic);
        json.put("delete", post.deleted);
        json.put("create_time", post.createTime);
        Account owner = store.accounts.get(post.uid);
        if (owner != null) {
            json.put("account", store.accountJson(owner, viewer));
        }
        List<Comment> comments = store.commentsOf(post.id);
        json.put("like_count", post.likes.size());
        json.put("comment_count", comments.size());
        json.put("visit_count", post.visits);
        json.put("like", viewer != null && post.likes.contains(viewer.id));
        json.put("self_share", viewer != null && viewer.id == post.uid);
        json.put("recommend", post.select);
        json.put("popular_flag", !post.likes.isEmpty());
        json.put("platform", post.platform);
        json.put("share_source", post.shareSource);
        json.put("url", pageUrl(post));
        json.put("cover", post.cover != null ? post.cover : thumbUrl(post, "little_star_image"));
        json.put("app_cover_shape", post.coverShape);
        json.put("cover_data", post.coverData);
        if (post.bgm != null) {
            json.put("bgm", String.valueOf(post.bgm));
        }
        JSONArray works = new JSONArray();
        int photos = 0;
        for (JSONObject item : post.items) {
            works.add(workJson(post, item));
            photos += "photo".equals(item.getString("type")) ? 1 : 0;
        }
        json.put("works", works);
        json.put("work_type", workType(post));
        json.put("photo_count", photos);
        JSONObject thumb = new JSONObject();
        thumb.put("ball_image", thumbUrl(post, "star_image"));
        thumb.put("star_image", thumbUrl(post, "little_star_image"));
        thumb.put("thumb2d_image", thumbUrl(post, "thumb2d_image"));
        json.put("thumb", thumb);
        JSONArray latest = new JSONArray();
        for (int i = Math.max(0, comments.size() - 3); i < comments.size(); i++) {
            latest.add(commentJson(comments.get(i), viewer));
        }
        json.put("comments", latest);
        return json;
    }

    private JSONObject shareData(Post post, Account viewer) {
        JSONObject data = new JSONObject();
        data.put("share", postJson(post, viewer));
        return data;
    }

    private JSONObject commentJson(Comment comment, Account viewer) {
        JSONObject json = new JSONObject();
        json.put("id", comment.id);
        json.put("post_id", comment.postId);
        json.put("content", comment.content);
        json.put("create_time", comment.createTime);
        json.put("account", store.accountJson(store.accounts.get(comment.uid), viewer));
        if (comment.toUid != 0) {
            json.put("to_account", store.accountJson(store.accounts.get(comment.toUid), viewer));
        }
        return json;
    }

    // ---------------------------------------------------------------- posts and feeds

    private Post newPost(Req req, String kind, JSONObject body) {
        Account user = req.user();
        Post post = new Post();
        post.id = store.randomHex(8);
        post.kind = kind;
        post.uid = user == null ? 0 : user.id;
        post.title = body.getString("title") == null ? "" : body.getString("title");
        post.isPublic = !body.containsKey("public") || body.getBooleanValue("public");
        post.select = body.getBooleanValue("select");
        post.cover = body.getString("cover");
        post.coverShape = body.getString("cover_shape");
        post.coverData = body.getJSONObject("cover_data");
        post.bgm = body.getInteger("bgm");
        post.platform = body.getString("platform");
        post.shareSource = body.getString("share_source");
        post.gps = body.getJSONObject(body.containsKey("share_gps") ? "share_gps" : "gps");
        JSONArray items = body.getJSONArray(body.containsKey("items") ? "items" : "works");
        if (items == null && body.getJSONObject("work") != null) {
            items = new JSONArray();
            items.add(body.getJSONObject("work"));
        }
        if (items == null || items.isEmpty()) {
            throw new ApiError(Codes.BAD_PARAM, "a share needs its works");
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!store.uploadIdentifiers.containsValue(item.getString("identifier"))) {
                throw new ApiError(Codes.BAD_PARAM, "unknown upload identifier " + item.getString("identifier"));
            }
            post.items.add(item);
        }
        post.serial = post.items.get(0).getString("device_serial");
        post.createTime = store.now();
        Matcher matcher = TAG.matcher(post.title);
        while (matcher.find()) {
            post.tags.add(matcher.group(1).toLowerCase());
            store.tag(matcher.group(1), post.uid);
        }
        store.posts.put(post.id, post);
        return post;
    }

    private Object createCommunityPost(Req req) {
        Post post = newPost(req, "community", req.body());
        if (post.uid != 0) {
            store.feed("publish_post", post.uid, post.id);
        }
        return shareData(post, req.user());
    }

    /** Community posts anyone may see, newest first. */
    private List<Post> visible(Predicate<Post> filter) {
        List<Post> result = new ArrayList<>();
        for (Post post : store.posts.values()) {
            if (post.kind.equals("community") && post.isPublic && !post.deleted && post.uid != 0 && filter.test(post)) {
                result.add(0, post);
            }
        }
        return result;
    }

    private Predicate<Post> tagged(String tag) {
        String value = tag.startsWith("#") ? tag.substring(1) : tag;
        return post -> post.tags.contains(value.toLowerCase());
    }

    private List<Post> popular(List<Post> posts) {
        posts.sort((a, b) -> score(b) - score(a));
        return posts;
    }

    private int score(Post post) {
        return post.likes.size() * 2 + store.commentsOf(post.id).size() + post.visits / 10;
    }

    /** A page of posts after the post_id cursor, under "shares" (and the recent queue's name). */
    private Object shares(Req req, List<Post> posts, String queue) {
        int start = 0;
        String cursor = req.param("post_id");
        if (cursor != null && !cursor.isEmpty()) {
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).id.equals(cursor)) {
                    start = i + 1;
                }
            }
        }
        int size = req.intParam("page_size", 20);
        JSONArray shares = new JSONArray();
        for (int i = start; i < Math.min(posts.size(), start + size); i++) {
            shares.add(postJson(posts.get(i), req.user()));
        }
        JSONObject data = new JSONObject();
        data.put("shares", shares);
        if (queue != null) {
            data.put("queue", queue);
        }
        return data;
    }

    /** What the viewer and the accounts it follows did, newer than feeds_time first. */
    private Object feeds(Req req) {
        Account viewer = req.needUser();
        long before = req.longParam("feeds_time", Long.MAX_VALUE);
        int size = req.intParam("page_size", 20);
        Map<Integer, Long> follows = store.followsOf(viewer.id);
        JSONArray list = new JSONArray();
        long last = before;
        for (int i = store.feedEvents.size() - 1; i >= 0 && list.size() < size; i--) {
            Store.FeedEvent event = store.feedEvents.get(i);
            Post post = store.posts.get(event.postId);
            boolean own = event.actor == viewer.id && event.action.equals("publish_post");
            if (event.time >= before || !(own || follows.containsKey(event.actor))
                    || post == null || post.deleted || !post.isPublic) {
                continue;
            }
            JSONObject subject = store.accountJson(store.accounts.get(event.actor), viewer);
            JSONObject item = new JSONObject();
            item.put("key", event.key);
            item.put("action", event.action);
            item.put("feed_time", event.time);
            item.put("target", postJson(post, viewer));
            if (event.action.equals("publish_post")) {
                item.put("subject", subject);
            } else {
                JSONArray subjects = new JSONArray();
                subjects.add(subject);
                item.put("subject", subjects);
            }
            list.add(item);
            last = event.time;
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("feeds_time", last == Long.MAX_VALUE ? 0 : last);
        return data;
    }

    /** Banners the operator published; share, account and tag banners carry their current state. */
    private Object banners(Req req) {
        JSONArray banners = new JSONArray();
        JSONObject published = store.published.get("banners");
        JSONArray list = published == null ? new JSONArray() : published.getJSONArray("banners");
        for (int i = 0; i < list.size(); i++) {
            JSONObject banner = (JSONObject) list.getJSONObject(i).clone();
            String target = banner.getString("target");
            JSONObject detail = banner.getJSONObject("detail") == null ? new JSONObject() : banner.getJSONObject("detail");
            if ("share_post".equals(banner.getString("type")) && store.posts.containsKey(target)) {
                detail.put("share_post", postJson(store.posts.get(target), req.user()));
            } else if ("account".equals(banner.getString("type")) && target != null && store.accounts.containsKey(Integer.valueOf(target))) {
                detail.put("account", store.accountJson(store.accounts.get(Integer.valueOf(target)), req.user()));
            } else if ("share_tag".equals(banner.getString("type")) && target != null && store.tags.containsKey(target.toLowerCase())) {
                detail.put("tag", tagJson(store.tags.get(target.toLowerCase())));
            }
            banner.put("detail", detail);
            banners.add(banner);
        }
        JSONObject data = new JSONObject();
        data.put("banners", banners);
        return data;
    }

    private Object like(Req req, boolean like) {
        Account viewer = req.needUser();
        Post post = shown(req, req.vars.get("id"));
        if (like && post.likes.add(viewer.id)) {
            store.notice(post.uid, "like_post", viewer.id, post.id, 0);
            store.feed("like_post", viewer.id, post.id);
        } else if (!like) {
            post.likes.remove(viewer.id);
        }
        return count(post.likes.size());
    }

    private Object checkLike(Req req) {
        JSONObject data = new JSONObject();
        data.put("like", post(req.vars.get("id")).likes.contains(req.needUser().id));
        return data;
    }

    private Object comments(Req req) {
        Post post = shown(req, req.need("post_id"));
        List<JSONObject> list = new ArrayList<>();
        for (Comment comment : store.commentsOf(post.id)) {
            list.add(commentJson(comment, req.user()));
        }
        if ("true".equals(req.param("desc"))) {
            java.util.Collections.reverse(list);
        }
        return AccountRoutes.page(list, req.intParam("page_number", 1), req.intParam("page_size", 20));
    }

    private Object createComment(Req req) {
        Account viewer = req.needUser();
        Post post = shown(req, req.need("post_id"));
        // the app URL-encodes the content before it goes into the form
        String content = BackendServer.decode(req.need("content"));
        int parentId = req.intParam("parent_id", 0);
        Comment parent = store.comments.get(parentId);
        if (parentId != 0 && (parent == null || parent.deleted || !parent.postId.equals(post.id))) {
            throw new ApiError(Codes.NOT_FOUND, "comment not found");
        }
        Comment comment = store.newComment(post, viewer.id, parentId, content);
        store.notice(post.uid, "comment_post", viewer.id, post.id, comment.id);
        if (parent != null && parent.uid != post.uid) {
            store.notice(parent.uid, "comment_response", viewer.id, post.id, comment.id);
        }
        store.feed("comment_post", viewer.id, post.id);
        JSONObject data = new JSONObject();
        data.put("comment", commentJson(comment, viewer));
        return data;
    }

    private Object deleteComment(Req req) {
        Account viewer = req.needUser();
        Comment comment = store.comments.get(req.intParam("comment_id", 0));
        if (comment == null || comment.deleted) {
            throw new ApiError(Codes.NOT_FOUND, "comment not found");
        }
        Post post = store.posts.get(comment.postId);
        if (comment.uid != viewer.id && (post == null || post.uid != viewer.id)) {
            throw new ApiError(Codes.FORBIDDEN, "not your comment");
        }
        comment.deleted = true;
        JSONObject data = new JSONObject();
        data.put("flag", true);
        return data;
    }

    private Object deletePost(Req req) {
        ownPost(req, req.need("post_id")).deleted = true;
        return null;
    }

    private Object setPublic(Req req) {
        ownPost(req, req.need("post_id")).isPublic = Boolean.parseBoolean(req.need("public"));
        return null;
    }

    private Object report(Req req) {
        JSONObject report = new JSONObject();
        report.put("type", req.need("type"));
        report.put("target", req.need("target"));
        report.put("content", req.param("content"));
        Account user = req.user();
        report.put("reporter", user == null ? null : user.id);
        report.put("time", store.now());
        store.record("report", report);
        return null;
    }

    /** Community posts of uid that pass filter, newest first, page by page. */
    private Object postPage(Req req, int uid, Predicate<Post> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (Post post : store.postsOf(uid, true)) {
            if (filter.test(post)) {
                list.add(postJson(post, req.user()));
            }
        }
        return AccountRoutes.page(list, req.intParam("page_number", 1), req.intParam("page_size", 20));
    }

    private Object listUserShare(Req req) {
        int uid = req.intParam("user_id", 0);
        Account viewer = req.user();
        boolean self = viewer != null && viewer.id == uid;
        return postPage(req, uid, post -> self || post.isPublic);
    }

    private Object listUserLikeShare(Req req) {
        int uid = req.intParam("user_id", 0);
        List<JSONObject> list = new ArrayList<>();
        for (Post post : visible(p -> p.likes.contains(uid))) {
            list.add(postJson(post, req.user()));
        }
        return AccountRoutes.page(list, req.intParam("page_number", 1), req.intParam("page_size", 20));
    }

    private Object userPopularShare(Req req) {
        int uid = req.intParam("user_id", 0);
        JSONArray list = new JSONArray();
        for (Post post : popular(visible(p -> p.uid == uid))) {
            if (list.size() < 3) {
                list.add(postJson(post, req.user()));
            }
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        return data;
    }

    // ---------------------------------------------------------------- tags

    private JSONObject tagJson(JSONObject tag) {
        String value = tag.getString("value").toLowerCase();
        List<Post> posts = visible(tagged(value));
        java.util.Set<Integer> users = new java.util.HashSet<>();
        for (Post post : posts) {
            users.add(post.uid);
        }
        JSONObject json = (JSONObject) tag.clone();
        json.remove("entries");
        json.put("post_count", posts.size());
        json.put("user_count", users.size());
        return json;
    }

    private List<JSONObject> tagsByPosts(String contains) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject tag : store.tags.values()) {
            if (contains == null || tag.getString("value").toLowerCase().contains(contains)) {
                result.add(tagJson(tag));
            }
        }
        result.sort((a, b) -> b.getIntValue("post_count") - a.getIntValue("post_count"));
        return result;
    }

    private Object tags(String contains, int size) {
        List<JSONObject> found = tagsByPosts(contains);
        JSONObject data = new JSONObject();
        data.put("tags", new JSONArray(new ArrayList<Object>(found.subList(0, Math.min(Math.max(size, 0), found.size())))));
        return data;
    }

    private Object tagInfo(Req req) {
        String value = req.need("tag");
        JSONObject tag = store.tags.get((value.startsWith("#") ? value.substring(1) : value).toLowerCase());
        if (tag == null) {
            throw new ApiError(Codes.NOT_FOUND, "tag not found");
        }
        JSONObject data = new JSONObject();
        data.put("tag", tagJson(tag));
        Account initiator = store.accounts.get(tag.getIntValue("initiator"));
        if (initiator != null) {
            data.put("initiator", store.accountJson(initiator, req.user()));
        }
        return data;
    }

    private Object recommendTags(Req req) {
        JSONArray values = new JSONArray();
        for (JSONObject tag : tagsByPosts(null)) {
            values.add(tag.getString("value"));
        }
        JSONObject data = new JSONObject();
        data.put("tags", values);
        return data;
    }

    private Object enterTag(Req req) {
        JSONObject tag = store.tags.get(req.need("tag").toLowerCase());
        if (tag != null) {
            tag.put("entries", tag.getIntValue("entries") + 1);
        }
        JSONObject entry = new JSONObject(new LinkedHashMap<String, Object>(req.params));
        entry.put("time", store.now());
        store.record("enterTag", entry);
        return null;
    }

    // ---------------------------------------------------------------- notices and recovery

    private List<Store.Notice> notices(Account user, boolean unreadOnly, long before) {
        List<Store.Notice> result = new ArrayList<>();
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            Store.Notice notice = store.notices.get(i);
            if (notice.uid == user.id && notice.createTime < before && (!unreadOnly || !notice.read)) {
                result.add(notice);
            }
        }
        return result;
    }

    private Object noticeData(Account user, boolean unreadOnly, long before, int size) {
        JSONArray list = new JSONArray();
        for (Store.Notice notice : notices(user, unreadOnly, before)) {
            if (list.size() >= size) {
                break;
            }
            JSONObject json = new JSONObject();
            json.put("id", notice.id);
            json.put("action", notice.action);
            json.put("target", notice.target);
            json.put("create_time", notice.createTime);
            JSONObject data = new JSONObject();
            Post post = notice.postId == null ? null : store.posts.get(notice.postId);
            Comment comment = store.comments.get(notice.commentId);
            boolean gone = (notice.postId != null && (post == null || post.deleted))
                    || (notice.commentId != 0 && (comment == null || comment.deleted));
            // a notice about a deleted share or comment keeps an empty data object
            if (!gone) {
                data.put("account", store.accountJson(store.accounts.get(notice.actor), user));
                if (post != null) {
                    data.put("share", postJson(post, user));
                }
                if (comment != null) {
                    data.put("comment", commentJson(comment, user));
                }
            }
            json.put("data", data);
            list.add(json);
        }
        JSONObject data = new JSONObject();
        data.put("notices", list);
        return data;
    }

    private Object setRead(Req req) {
        Account user = req.needUser();
        String ids = req.need("notice_ids");
        List<String> wanted = java.util.Arrays.asList(ids.split(","));
        for (Store.Notice notice : store.notices) {
            if (notice.uid == user.id && (ids.equals("all") || wanted.contains(String.valueOf(notice.id)))) {
                notice.read = true;
            }
        }
        return null;
    }

    /** Shares made with this camera while nobody was signed in. */
    private List<Post> recoverable(String serial) {
        List<Post> result = new ArrayList<>();
        for (Post post : store.posts.values()) {
            if (post.uid == 0 && !post.deleted && serial.equals(post.serial)) {
                result.add(post);
            }
        }
        return result;
    }

    private Object recover(Req req) {
        Account user = req.needUser();
        List<Post> posts = recoverable(req.need("serial"));
        for (Post post : posts) {
            post.uid = user.id;
            if (post.kind.equals("community")) {
                store.feed("publish_post", user.id, post.id);
            }
        }
        JSONObject data = new JSONObject();
        data.put("recover_count", posts.size());
        return data;
    }

    // ---------------------------------------------------------------- user shares and daily picks

    private Object createUserShare(Req req, String kind) {
        JSONObject body = req.body();
        for (String wrapper : new String[]{"post", "album", "share"}) {
            if (body.get(wrapper) instanceof JSONObject) {
                body = body.getJSONObject(wrapper);
            }
        }
        Post post = newPost(req, kind, body);
        JSONObject share = new JSONObject();
        share.put("id", post.id);
        share.put("work_id", post.items.get(0).getString("identifier"));
        share.put("title", post.title);
        share.put("title_en", post.title);
        JSONObject data = new JSONObject();
        data.put("url", pageUrl(post));
        data.put("thumb", thumbUrl(post, "little_star_image"));
        data.put(kind, share);
        return data;
    }

    private JSONObject userShareJson(Post post, Account viewer) {
        JSONObject json = new JSONObject();
        json.put("id", post.id);
        json.put("type", post.kind);
        json.put("work_type", workType(post));
        json.put("title", post.title);
        json.put("url", pageUrl(post));
        json.put("thumb", thumbUrl(post, "little_star_image"));
        json.put("thumb_star", thumbUrl(post, "star_image"));
        json.put("create_timestamp", post.createTime);
        json.put("dig_count", post.digs.size());
        json.put("view_count", post.visits);
        json.put("select_flag", post.select ? 1 : 0);
        json.put("photo_count", post.items.size());
        return json;
    }

    /** The time of a create_time cursor: milliseconds, or "yyyy-MM-dd HH:mm:ss" as the app shows it. */
    private static long cursorTime(String value) {
        if (value == null || value.isEmpty()) {
            return Long.MAX_VALUE;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
            } catch (ParseException e2) {
                throw new ApiError(Codes.BAD_PARAM, "bad create_time");
            }
        }
    }

    private Object listUserSharePage(Req req) {
        Account user = req.needUser();
        long before = cursorTime(req.param("create_time"));
        int size = req.intParam("limit", req.intParam("page_size", 20));
        JSONArray shares = new JSONArray();
        List<Post> all = new ArrayList<>(store.posts.values());
        for (int i = all.size() - 1; i >= 0 && shares.size() < size; i--) {
            Post post = all.get(i);
            // the cursor has whole seconds
            if (post.uid == user.id && !post.deleted && !post.kind.equals("community") && post.createTime / 1000 * 1000 < before) {
                shares.add(userShareJson(post, user));
            }
        }
        JSONObject data = new JSONObject();
        data.put("userShares", shares);
        return data;
    }

    private Object isMyShare(Req req) {
        Account user = req.user();
        JSONObject data = new JSONObject();
        data.put("self_share", user != null && post(shareId(req)).uid == user.id);
        return data;
    }

    private Object download(Req req) {
        Post post = post(shareId(req));
        post.downloads++;
        JSONObject info = new JSONObject(true);
        for (JSONObject item : post.items) {
            String identifier = item.getString("identifier");
            String url = objectUrl(identifier, "origin_video") != null ? objectUrl(identifier, "origin_video") : objectUrl(identifier, "origin_image");
            if (url != null) {
                info.put(identifier, url);
            }
        }
        JSONObject data = new JSONObject();
        data.put("downloadInfo", info);
        return data;
    }

    private Object select(Req req) {
        Post post = ownPost(req, shareId(req));
        String flag = req.param("select_flag") != null ? req.param("select_flag") : req.param("select");
        post.select = flag == null || flag.equals("1") || flag.equals("true");
        return null;
    }

    private Object deleteUserShare(Req req) {
        ownPost(req, shareId(req)).deleted = true;
        return null;
    }

    /** Digs count once per account, or per phone when signed out. */
    private Object dig(Req req, boolean dig) {
        Post post = post(shareId(req));
        Account user = req.user();
        String digger = user != null ? "u" + user.id : "e" + req.header("X-Equipment-Code");
        if (dig) {
            post.digs.add(digger);
        } else {
            post.digs.remove(digger);
        }
        return count(post.digs.size());
    }

    /** Public user shares their owners put forward, by day, newest day first, five days a page. */
    private Object dailyRecommends(Req req) {
        Account user = req.user();
        String digger = user != null ? "u" + user.id : "e" + req.header("X-Equipment-Code");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String until = req.param("date");
        Map<String, JSONArray> byDay = new LinkedHashMap<>();
        List<Post> all = new ArrayList<>(store.posts.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Post post = all.get(i);
            String date = day.format(new Date(post.createTime));
            if (!post.select || post.deleted || !post.isPublic || post.kind.equals("community")
                    || (until != null && !until.isEmpty() && date.compareTo(until) > 0)) {
                continue;
            }
            JSONArray items = byDay.computeIfAbsent(date, k -> new JSONArray());
            JSONObject item = new JSONObject();
            item.put("id", (long) post.id.hashCode() & 0xffffffffL);
            item.put("share_id", post.id);
            item.put("date", date);
            item.put("shape", post.coverShape == null ? "SHAPE_1_1" : post.coverShape);
            item.put("type", workType(post));
            item.put("share_type", post.kind);
            item.put("order_index", items.size());
            item.put("dig_count", post.digs.size());
            item.put("has_dig", post.digs.contains(digger));
            item.put("view_count", post.visits);
            item.put("url", pageUrl(post));
            item.put("cover", post.cover != null ? post.cover : thumbUrl(post, "little_star_image"));
            item.put("thumb", thumbUrl(post, "little_star_image"));
            item.put("thumb_star", thumbUrl(post, "star_image"));
            item.put("title_cn", post.title);
            item.put("title_en", post.title);
            item.put("disable", false);
            item.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(post.createTime)));
            items.add(item);
        }
        int page = Math.max(req.intParam("page", 1), 1);
        List<String> days = new ArrayList<>(byDay.keySet());
        JSONObject recommends = new JSONObject();
        for (int i = (page - 1) * 5; i < Math.min(days.size(), page * 5); i++) {
            recommends.put(days.get(i), byDay.get(days.get(i)));
        }
        JSONObject data = new JSONObject();
        data.put("recommends", recommends);
        return data;
    }

    private Object dailySelection(Req req) {
        Post post = post(req.vars.get("id"));
        Account user = req.user();
        String digger = user != null ? "u" + user.id : "e" + req.header("X-Equipment-Code");
        JSONObject share = new JSONObject();
        share.put("id", post.id);
        share.put("work_id", post.items.get(0).getString("identifier"));
        share.put("share_source", post.shareSource);
        share.put("work_type", workType(post));
        share.put("title", post.title);
        share.put("title_en", post.title);
        share.put("dig_count", post.digs.size());
        share.put("create_time", post.createTime);
        share.put("delete_flag", post.deleted);
        JSONObject data = new JSONObject();
        data.put("share", share);
        if (post.kind.equals("album")) {
            JSONArray works = new JSONArray();
            for (JSONObject item : post.items) {
                works.add(workJson(post, item));
            }
            data.put("works", works);
        } else {
            data.put("work", workJson(post, post.items.get(0)));
        }
        data.put("self_share", user != null && user.id == post.uid);
        data.put("has_dig", post.digs.contains(digger));
        return data;
    }

    /** The page a share link opens: title and the works' images and videos. */
    private Object sharePage(Req req) {
        Post post = post(req.vars.get("id"));
        post.visits++;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(post.title)).append("</title></head><body><h1>").append(escape(post.title)).append("</h1>");
        for (JSONObject item : post.items) {
            JSONObject urls = workJson(post, item).getJSONObject("urls");
            if (urls.getString("origin_video") != null) {
                html.append("<video controls src=\"").append(urls.getString("origin_video")).append("\"></video>");
            } else if (urls.getString("origin_image") != null) {
                html.append("<img src=\"").append(urls.getString("origin_image")).append("\">");
            }
        }
        return BackendServer.Raw.html(html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
