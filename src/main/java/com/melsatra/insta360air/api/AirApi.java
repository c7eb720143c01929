/*
 * Static entry point that turns app-level requests (accounts, profiles, posts, comments, likes,
 * follows, tags, messages, device activation, analytics records) into calls on the AirHttpApi
 * interface obtained from ApiFactory.getInstaOpenApi, returning that call's
 * Observable<InstaApiResult> to the caller. Most methods simply forward their arguments. A few
 * prepare data first: passwords are MD5-hashed with hutool, free text is URL-encoded through
 * encodeContent, and generateUploadKey builds a fastjson body. Several methods choose between
 * overloads of the same endpoint from sentinel arguments (-2 gender, -1 parent id, -1 timestamp,
 * null or empty ids). The class keeps no fields, so calls share no state here and may come in any
 * order.
 */
package com.melsatra.insta360air.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.api.support.InstaApiResult;
import com.xiaoleilu.hutool.SecureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;

/**
 * Api请求入口类
 */
public class AirApi {

    /**
     * 用户登录
     *
     * @param account 用户账号
     * @param password 用户密码，发送前转为 MD5 值
     * @return
     */
    public static Observable<InstaApiResult> signin(String account, String password) {
        // The plain password never reaches AirHttpApi; the MD5 digest of its UTF-8 bytes is sent
        // instead, the same transformation used by signup, resetPassword and doBind.
        String passwordMD5 = SecureUtil.md5(password, "UTF-8");
        // The interface is fetched from ApiFactory on every call rather than cached in this class,
        // so each method here depends on whatever instance the factory returns at that moment.
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.signin(account, passwordMD5);
    }

    /**
     * 用户注册
     *
     * @param account 用户邮箱
     * @param password 用户密码，发送前转为 MD5 值
     * @param source 注册来源
     * @return
     */
    public static Observable<InstaApiResult> signup(String account, String password, String source) {
        // Hashed exactly as in signin, so one password yields the same digest in signin, signup,
        // resetPassword and doBind.
        String passwordMD5 = SecureUtil.md5(password, "UTF-8");
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // source is forwarded untouched; only the password is transformed before the call.
        return airApi.signup(account, passwordMD5, source);
    }

    /**
     * 检测序列号
     *
     * @return
     */
    public static Observable<InstaApiResult> checkSerial(String serial) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The serial goes out as given, with no hashing or URL encoding.
        return airApi.checkSerial(serial);
    }

    /**
     * 用户退出登录
     *
     * @return
     */
    public static Observable<InstaApiResult> signout(String token) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The token to end is an explicit argument here, while checkToken below takes none.
        return airApi.signout(token);
    }

    /**
     * 重置密码
     *
     * @param account 用户账号
     * @param password 用户密码，发送前转为 MD5 值
     * @param code 验证码
     * @return
     */
    public static Observable<InstaApiResult> resetPassword(String account, String password, String code) {
        // The new password is hashed before sending, like signin; code is forwarded unchanged.
        String passwordMD5 = SecureUtil.md5(password, "UTF-8");
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.resetPassword(account, passwordMD5, code);
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static Observable<InstaApiResult> getProfile(int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getProfile(uid);
    }

    /**
     * 设置用户信息
     *
     * @param gender 为 -2 时不设置性别
     * @return
     */
    public static Observable<InstaApiResult> setProfile(int gender, String nickname, String description, String avatar, String email) {
        // Only nickname and description are URL-encoded; for example "a&b" becomes "a%26b" and a
        // space becomes "+". A null value stays null because encodeContent skips it.
        nickname = encodeContent(nickname);
        description = encodeContent(description);
        // avatar and email are passed on raw, without the encoding applied to the two text fields
        // above.
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // -2 is the sentinel for leaving gender unchanged and selects the overload with no gender
        // parameter; every other int, including -1 or 0, is forwarded as the gender value.
        if (gender == -2) {
            return airApi.setProfileWithoutGender(nickname, description, avatar, email);
        } else {
            return airApi.setProfile(gender, nickname, description, avatar, email);
        }
    }

    /**
     * 获取用户头像上传信息
     *
     * @return
     */
    public static Observable<InstaApiResult> getAvatarUploadInfo() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getAvatarUploadInfo();
    }

    /**
     * 检查用户 Token 的有效性
     *
     * @return
     */
    public static Observable<InstaApiResult> checkToken() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.checkToken();
    }

    /**
     * 刷新当前登录用户的 Token
     *
     * @param passwordTag
     * @return
     */
    public static Observable<InstaApiResult> refreshToken(String passwordTag) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // passwordTag is forwarded exactly as given; unlike the password arguments elsewhere it is
        // not hashed here.
        return airApi.refreshToken(passwordTag);
    }

    /**
     * 检测用户名类型
     *
     * @param userName
     * @return
     */
    public static Observable<InstaApiResult> checkType(String userName) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.checkType(userName);
    }

    /**
     * 第三方登录
     *
     * @return
     */
    public static Observable<InstaApiResult> bindSignIn(String platform, String token, String userData) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // userData is forwarded without URL encoding, unlike the profile text in setProfile.
        return airApi.bindSignIn(platform, token, userData);
    }

    /**
     * 绑定第三方账号
     *
     * @return
     */
    public static Observable<InstaApiResult> doBind(String platform, String token, String bindName, String userName, String source, String password, String avatar) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The password is hashed inline with the same UTF-8 MD5 as signin; the other six arguments
        // keep their order and values.
        return airApi.doBind(platform, token, bindName, userName, source, SecureUtil.md5(password, "UTF-8"), avatar);
    }

    /**
     * 发送验证码
     *
     * @param account 邮箱
     * @param type
     * @return
     */
    public static Observable<InstaApiResult> sendCaptcha(String account, String type) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // type is passed through unchecked; this class defines no set of allowed values.
        return airApi.sendCaptcha(account, type);
    }

    /**
     * 获取用户的主动分享列表
     *
     * @return
     */
    public static Observable<InstaApiResult> listMyShare(int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // page and count have no range check, so zero or negative values reach the request
        // unchanged.
        return airApi.listMyShare(page, count);
    }

    /**
     * 删除 POST
     *
     * @param uuid
     * @return
     */
    public static Observable<InstaApiResult> deleteShare(String uuid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.deleteShare(uuid);
    }

    /**
     * 获取指定用户的主动分享列表
     *
     * @param page
     * @param count
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> listUserShare(int page, int count, int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Arguments keep the order page, count, uid, the same order used by listUserLikeShare.
        return airApi.listUserShare(page, count, uid);
    }

    /**
     * 获取指定用户喜欢的文章列表
     *
     * @param page
     * @param count
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> listUserLikeShare(int page, int count, int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.listUserLikeShare(page, count, uid);
    }

    /**
     * 设置 POST 的可见性
     *
     * @param uuid
     * @param visible
     * @return
     */
    public static Observable<InstaApiResult> setPublic(String uuid, boolean visible) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // visible is sent as a boolean, so one method both hides and shows a post depending on the
        // flag.
        return airApi.setPublic(uuid, visible);
    }

    /**
     * 获取上传 Key
     *
     * @param md5Arr
     * @return
     */
    public static Observable<InstaApiResult> generateUploadKey(String[] md5Arr) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // Builds a body of the form {"md5": [...]}; for an input of {"a1","b2"} the body is
        // {"md5":["a1","b2"]}.
        JSONObject bodyObject = new JSONObject();
        JSONArray md5s = new JSONArray();

        // Array order is kept in the JSON list; an empty array gives {"md5":[]}, and a null array
        // throws NullPointerException here before any request is made.
        for (String md5 : md5Arr) {
            md5s.add(md5);
        }

        bodyObject.put("md5", md5s);

        // The content type is passed explicitly as the first argument, alongside the JSON object.
        return airApi.generateUploadKey("application/json;charset=UTF-8", bodyObject);

    }

    /**
     * 获取文章的参数
     *
     * @param uuid
     * @return
     */
    public static Observable<InstaApiResult> getPostInfo(String uuid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getPostInfo(uuid);
    }

    /**
     * 恢复
     *
     * @param serial
     * @return
     */
    public static Observable<InstaApiResult> recover(String serial) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.recover(serial);
    }

    /**
     * 获取用户未公开的分享列表
     *
     * @param page
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> listMyUnlistShare(int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Same page and count pair as listMyShare, forwarded without a range check.
        return airApi.listMyUnlistShare(page, count);
    }

    /**
     * 获取用户热门 Post
     *
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> getUserPopularShare(int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getUserPopularShare(uid);
    }

    /**
     * 获取恢复次数
     *
     * @param serial
     * @return
     */
    public static Observable<InstaApiResult> checkRecoverCount(String serial) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The serial is forwarded raw, as in recover and checkSerial.
        return airApi.checkRecoverCount(serial);
    }

    /**
     * 获取推荐标签
     *
     * @return
     */
    public static Observable<InstaApiResult> getRecommendTags() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getRecommendTags();
    }

    /**
     * 记录标签入口
     *
     * @param tag
     * @param entryType
     * @param entry 为空时不传
     */
    public static Observable<InstaApiResult> entryTag(String tag, String entryType, String entry) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // TextUtils.isEmpty treats null and "" alike, so both choose the three-argument overload
        // and no entry value is sent; "air" is always passed as the first argument.
        if (TextUtils.isEmpty(entry)) {
            return airApi.entryTag("air", tag, entryType);
        } else {
            return airApi.entryTag("air", tag, entryType, entry);
        }
    }

    /**
     * 获取 POST 的 like 数量
     *
     * @param UUID
     * @return
     */
    public static Observable<InstaApiResult> getLikeCount(String UUID) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The post id is forwarded unchanged; doLike, undoLike and checkLike take the same single
        // id.
        return airApi.getLikeCount(UUID);
    }

    /**
     * 取消 Like 指定 POST
     *
     * @param UUID
     * @return
     */
    public static Observable<InstaApiResult> undoLike(String UUID) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.undoLike(UUID);
    }

    /**
     * Like 指定 POST
     *
     * @param UUID
     * @return
     */
    public static Observable<InstaApiResult> doLike(String UUID) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.doLike(UUID);
    }

    /**
     * 检测当前登录用户是否 Like 过指定的 POST
     *
     * @param UUID
     * @return
     */
    public static Observable<InstaApiResult> checkLike(String UUID) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.checkLike(UUID);
    }

    /**
     * 获取评论列表
     *
     * @param UUID
     * @param page
     * @param count
     * @param desc
     * @return
     */
    public static Observable<InstaApiResult> getComments(String UUID, int page, int count, boolean desc) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // desc is sent as given; this method does no sorting of its own.
        return airApi.getComments(UUID, page, count, desc);
    }

    /**
     * 创建评论
     *
     * @param UUID
     * @param content
     * @param parentId 如果不是回复指定评论，parent_id 参数直接设置为 -1 即可
     * @return
     */
    public static Observable<InstaApiResult> createComment(String UUID, String content, int parentId) {
        // The comment text is URL-encoded before sending, so "hi there" leaves as "hi+there"; a
        // null content stays null.
        content = encodeContent(content);

        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // -1 means a top-level comment and selects the overload with no parent id; any other
        // value, 0 included, is sent as the parent comment id.
        if (parentId == -1) {
            return airApi.createCommentWithoutParentId(UUID, content);
        } else {
            return airApi.createComment(UUID, content, parentId);
        }
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @return
     */
    public static Observable<InstaApiResult> deleteComment(int commentId) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // commentId is an int here while post ids elsewhere in this class are strings.
        return airApi.deleteComment(commentId);
    }

    /**
     * 获取热门 POST 列表
     *
     * @param count
     * @param UUID
     * @return
     */
    public static Observable<InstaApiResult> popular(int count, String UUID) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // Only null selects the overload without a post id; an empty string is not treated as
        // missing here and goes to the second overload, unlike the TextUtils checks in entryTag
        // and the tag queries.
        if (UUID == null) {
            return airApi.popularWithoutPostIdToken(count);
        } else {
            return airApi.popularWithoutToken(count, UUID);
        }
    }

    /**
     * 获取最新 POST 列表
     *
     * @param count
     * @param prevUUID
     * @param queue
     * @param index
     * @return
     */
    public static Observable<InstaApiResult> recent(int count, String prevUUID, String queue, int index) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // With a previous id, queue is sent and index is ignored; with a null id, index is sent
        // and queue is ignored. For example recent(20, null, "q", 3) sends count 20 and index 3.
        if (prevUUID != null) {
            return airApi.recentWithoutToken(count, prevUUID, queue);
        } else {
            return airApi.recentWithoutPostIdToken(count, index);
        }
    }

    /**
     * 获取关注用户的 Post 列表
     *
     * @param count
     * @param ts
     * @return
     */
    public static Observable<InstaApiResult> feed(int count, long ts) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);

        // -1 means no starting timestamp and selects the count-only overload; any other value,
        // including 0, is sent as ts.
        if (ts == -1) {
            return airApi.feed(count);
        } else {
            return airApi.feed(count, ts);
        }
    }

    /**
     * 获取推荐关注用户列表
     *
     * @return
     */
    public static Observable<InstaApiResult> getFeedRecommendUser() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Takes no arguments; whatever filtering applies is not decided in this class.
        return airApi.getFeedRecommendUser();
    }
    
    /**
     * 获取 banner
     *
     * @param app
     * @return
     */
    public static Observable<InstaApiResult> banner(String app) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // app is forwarded as given; entryTag by contrast fixes its app value to "air".
        return airApi.banner(app);
    }

    /**
     * 创建 POST
     *
     * @param apiSharePost
     * @return
     */
    public static Observable<InstaApiResult> createPost(ApiSharePost apiSharePost) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The post object is converted by ApiSharePost.toJson before the call, so the interface
        // receives that converted form and not the object itself.
        return airApi.createPost(ApiSharePost.toJson(apiSharePost));
    }
    
    /**
     * 上报开机信息
     *
     * @param photoCount
     * @param videoCount
     * @param app
     * @param appVersion
     * @return
     */
    public static Observable<InstaApiResult> checkOpen(int photoCount, int videoCount, String app, String appVersion) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Both counts and the two version strings are forwarded without validation.
        return airApi.checkOpen(photoCount, videoCount, app, appVersion);
    }

    /**
     * 获取当前登录用户的关注列表
     *
     * @param page
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getMyFollows(int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getMyFollows(page, count);
    }

    /**
     * 获取当前登录用户的粉丝列表
     *
     * @param page
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getMyFollower(int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Forwards the same page and count pair as getMyFollows.
        return airApi.getMyFollower(page, count);
    }

    /**
     * 关注指定的用户
     *
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> doFollow(int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.doFollow(uid);
    }

    /**
     * 取消关注指定的用户
     *
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> undoFollow(int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.undoFollow(uid);
    }

    /**
     * 检测当前登录用户是否关注指定用户
     *
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> checkFollow(int uid) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // uid is forwarded as an int without a range check.
        return airApi.checkFollow(uid);
    }

    /**
     * 获取指定用户的关注列表
     *
     * @param uid
     * @param page
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getUserFollows(int uid, int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Argument order here is uid, page, count, unlike listUserShare which takes page, count,
        // uid.
        return airApi.getUserFollows(uid, page, count);
    }

    /**
     * 获取指定用户的粉丝列表
     *
     * @param uid
     * @return
     */
    public static Observable<InstaApiResult> getUserFollower(int uid, int page, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getUserFollower(uid, page, count);
    }

    /**
     * 关注官方账号
     *
     * @return
     */
    public static Observable<InstaApiResult> doFollowOfficial() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.doFollowOfficial();
    }

    /**
     * 获取用户的推荐 tag
     *
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getSearchRecommendTags(int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getSearchRecommendTags(count);
    }

    /**
     * 搜索 Tags
     *
     * @param query
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getSearchTags(String query, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // query is passed raw, with no URL encoding in this class, unlike comment text.
        return airApi.getSearchTags(query, count);
    }

    /**
     * 标签详情
     *
     * @param tag
     * @return
     */
    public static Observable<InstaApiResult> getSearchTagInfo(String tag) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getSearchTagInfo(tag);
    }

    /**
     * 获取用户的推荐用户
     *
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getSearchRecommendUsers(int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getSearchRecommendUsers(count);
    }

    /**
     * 搜索用户
     *
     * @param query
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> getSearchUsers(String query, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getSearchUsers(query, count);
    }

    /**
     * 搜索指定标签下的热门 Post 列表
     *
     * @param tag
     * @param count
     * @param lastId
     * @return
     */
    public static Observable<InstaApiResult> getTagPopularPosts(String tag, int count, String lastId) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // A null or empty lastId requests the first page through the two-argument overload; any
        // other value continues after that id.
        if (TextUtils.isEmpty(lastId)) {
            return airApi.getTagPopularPosts(tag, count);
        } else {
            return airApi.getTagPopularPosts(tag, count, lastId);
        }
    }

    /**
     * 获取指定 Tag 下的最新 POST 列表
     *
     * @param tag
     * @param count
     * @param lastId
     * @return
     */
    public static Observable<InstaApiResult> getTagRecentPosts(String tag, int count, String lastId) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Same paging rule as getTagPopularPosts: null or "" starts from the beginning, otherwise
        // the list continues after lastId.
        if (TextUtils.isEmpty(lastId)) {
            return airApi.getTagRecentPosts(tag, count);
        } else {
            return airApi.getTagRecentPosts(tag, count, lastId);
        }
    }

    /**
     * 内容上报
     *
     * @param type
     * @param target
     * @param content
     * @return
     */
    public static Observable<InstaApiResult> report(String type, String target, String content) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // content is forwarded as given here, whereas createComment URL-encodes its content.
        return airApi.report(type, target, content);
    }

    /**
     * 获取全景图地址
     *
     * @param weiboUrl
     * @return
     */
    public static Observable<InstaApiResult> getPanoImage(String weiboUrl) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The URL argument is sent unchanged, without encoding by this class.
        return airApi.getPanoImage(weiboUrl);
    }

    /**
     * 记录 POST
     *
     * @param id
     * @return
     */
    public static Observable<InstaApiResult> record(String id) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.record(id);
    }

    /**
     * 记录停留时间
     *
     * @param id
     * @return
     */
    public static Observable<InstaApiResult> recordStayTime(String id) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // Takes only the post id; no duration value is passed from this method.
        return airApi.recordStayTime(id);
    }

    /**
     * 点击一篇文章时触发
     *
     * @param id
     * @return
     */
    public static Observable<InstaApiResult> recordClick(String id) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.recordClick(id);
    }

    /**
     * 记录分享到外部平台
     *
     * @param id
     * @return
     */
    public static Observable<InstaApiResult> recordShareOut(String id, String platform) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // platform is forwarded as a free string; no set of platforms is checked here.
        return airApi.recordShareOut(id, platform);
    }

    /**
     * 获取未读消息列表
     *
     * @return
     */
    public static Observable<InstaApiResult> listUnread() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.listUnread();
    }

    /**
     * 获取用户的官方通知列表
     *
     * @param timestamp
     * @param count
     * @return
     */
    public static Observable<InstaApiResult> listUserNotice(long timestamp, int count) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // -1 means no timestamp and selects the count-only overload; other values are sent
        // together with count, timestamp first.
        if (timestamp == -1) {
            return airApi.listUserNotice(count);
        } else {
            return airApi.listUserNotice(timestamp, count);
        }
    }

    /**
     * 设置指定消息为已读状态
     *
     * @param id
     * @return
     */
    public static Observable<InstaApiResult> setRead(String id) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.setRead(id);
    }


    /**
     * 获取未读消息数量
     *
     * @return
     */
    public static Observable<InstaApiResult> getUnreadCount() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.getUnreadCount();
    }

    /**
     * 激活
     *
     * @return
     */
    public static Observable<InstaApiResult> activate(String serial, String cameraType) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // serial and cameraType go out as given, matching the serial-only check in isActivate.
        return airApi.activate(serial, cameraType);
    }

    /**
     * 检测用户的序列号是否激活
     *
     * @return
     */
    public static Observable<InstaApiResult> isActivate(String serial) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.isActivate(serial);
    }

    /**
     * 判断是否有相应的固件升级
     */
    public static Observable<InstaApiResult> upgradeFirmware() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.upgradeFirmware();
    }

    /**
     * APP 版本检测
     */
    public static Observable<InstaApiResult> upgrade(String channel) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // channel is passed through unchanged; the other upgrade and fetch calls below take no
        // arguments.
        return airApi.upgrade(channel);
    }

    /**
     * APP 获取地理位置接口
     */
    public static Observable<InstaApiResult> fetchLocation() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.fetchLocation();
    }

    /**
     * APP 获取IP
     */
    public static Observable<InstaApiResult> fetchIP() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.fetchIP();
    }


    /**
     * APP 获取闪屏图
     */
    public static Observable<InstaApiResult> updateSplash() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.updateSplash();
    }

    /**
     * APP 获取更新webpage
     */
    public static Observable<InstaApiResult> updateWebPages() {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.updateWebPages();
    }

    /**
     * 上报拍摄记录
     */
    public static Observable<InstaApiResult> recordCaptureItems(JSONObject jsonObject) {
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        // The JSON object is handed over as built by the caller, with no changes or encoding here.
        return airApi.recordCaptureItems(jsonObject);
    }

    /**
     * The seven strings are forwarded in the same order they are received, so callers must match
     * that positional order exactly.
     */
    public static Observable<InstaApiResult> recordAppLaunch(String type, String serial, String fwV, String versionName, String uuid, String model, String osVer){
        AirHttpApi airApi = ApiFactory.getInstaOpenApi(AirHttpApi.class);
        return airApi.recordAppLaunch(type, serial, fwV, versionName, uuid, model, osVer);
    }

    /**
     * URL 编码文本，null 原样返回
     */
    private static String encodeContent(String content) {
        // null is returned as null, which is why setProfile and createComment can pass unset
        // fields through without checks.
        if (content != null) {
            try {
                // Encodes with UTF-8 in form style: spaces become "+" and reserved characters
                // become %XX, so "a b&c" turns into "a+b%26c".
                content = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The Java platform always supports UTF-8, so this branch should not run; if it
                // did, only a stack trace is printed and the original unencoded text is returned.
                e.printStackTrace();
            }
        }
        return content;
    }
}
