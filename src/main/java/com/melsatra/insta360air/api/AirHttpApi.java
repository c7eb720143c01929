/*
 * Declares the app's Retrofit HTTP endpoints for accounts, follows, posts, tags, comments,
 * notices, devices and usage records. Each returns an Observable<InstaApiResult> that sends its
 * request only when subscribed. Paths that begin with a slash resolve from the host root of the
 * Retrofit base URL, while paths without one are appended to the base URL's own path. Several
 * methods are overloads of one endpoint that differ only in which optional parameters they send.
 * The returned streams match the input of AirRxNetworkHelper.pack, which turns them into typed
 * results or errors.
 */
package com.melsatra.insta360air.api;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.support.InstaApiResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * <p>
 * Insta360Air API
 * <p>
 * 注意:
 * 
 * API的类型支持可以查看Retrofit的支持范围 {@link retrofit2.Retrofit.Builder#addConverterFactory(retrofit2.Converter.Factory)}
 * 
 * API的RequestBody支持可以查看{@link retrofit2.http.Url}, {@link retrofit2.http.Path} ...
 * 
 */
public interface AirHttpApi {

    /**
     * 关注官方账号
     */
    @GET("follow/v1/followOfficial")
    Observable<InstaApiResult> doFollowOfficial();

    /**
     * 校验注册设备序列号
     */
    @GET("user/account/checkSignupDeviceSerial")
    Observable<InstaApiResult> checkSerial(@Query("device_serial") String device_serial);

    /**
     * Retrofit leaves out any form field whose argument is null, so optional bind values such as
     * avatar or password can be skipped by passing null.
     */
    @FormUrlEncoded
    @POST("account/v1/bind/doBind")
    Observable<InstaApiResult> doBind(@Field("platform") String platform, @Field("token") String token, @Field("bind_name") String bind_name, @Field("username") String username, @Field("source") String source, @Field("password") String password, @Field("avatar") String avatar);

    /**
     * doFollow, undoFollow and checkFollow all name the target by the same numeric user_id, which
     * is written as its decimal string.
     */
    @FormUrlEncoded
    @POST("follow/v1/doFollow")
    Observable<InstaApiResult> doFollow(@Field("user_id") int userId);

    @FormUrlEncoded
    @POST("follow/v1/undoFollow")
    Observable<InstaApiResult> undoFollow(@Field("user_id") int userId);

    @GET("follow/v1/checkFollow")
    Observable<InstaApiResult> checkFollow(@Query("user_id") int userId);

    @GET("share/v1/tag/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendTags(@Query("size") int size);

    @GET("account/v1/search/getRecommend")
    Observable<InstaApiResult> getSearchRecommendUsers(@Query("size") int size);

    /**
     * The leading slash makes this path resolve from the host root, not under the base URL's path.
     * The link is sent as a query value, which Retrofit URL-encodes.
     */
    @GET("/util/v1/weibo/getPanoImage")
    Observable<InstaApiResult> getPanoImage(@Query("weibo_url") String weiboUrl);

    @GET("account/v1/getAvatarUploadInfo")
    Observable<InstaApiResult> getAvatarUploadInfo();

    /**
     * activate carries the serial as a form field, while isActivate and checkRecoverCount send it
     * as a query parameter.
     */
    @FormUrlEncoded
    @POST("/device/v1/common/activate")
    Observable<InstaApiResult> activate(@Field("serial") String serial, @Field("device_type") String device_type);

    @GET("app/v1/common/splash/one_android")
    Observable<InstaApiResult> updateSplash();

    @GET("app/v1/common/webPage/one_android")
    Observable<InstaApiResult> updateWebPages();

    @GET("/device/v1/common/isActivated")
    Observable<InstaApiResult> isActivate(@Query("serial") String serial);

    @GET("/share/v1/checkRecoverCount")
    Observable<InstaApiResult> checkRecoverCount(@Query("serial") String serial);

    @FormUrlEncoded
    @POST("share/v1/recover")
    Observable<InstaApiResult> recover(@Field("serial") String serial);

    /**
     * The boolean is written into the form as the text true or false.
     */
    @FormUrlEncoded
    @POST("share/v1/setPublic")
    Observable<InstaApiResult> setPublic(@Field("post_id") String postId, @Field("public") boolean isPublic);

    /**
     * A null post_id or queue is dropped from the query string. recentWithoutPostIdToken calls the
     * same path with an int queue_index instead.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutToken(@Query("page_size") int page_size, @Query("post_id") String post_id, @Query("queue") String queue);

    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutToken(@Query("page_size") int page_size, @Query("post_id") String post_id);

    /**
     * The argument fills the {url} path segment and is percent-encoded by Retrofit as a single
     * segment.
     */
    @GET("share/v1/info/{url}")
    Observable<InstaApiResult> getPostInfo(@Path("url") String url);

    @GET("account/v1/checkType")
    Observable<InstaApiResult> checkType(@Query("username") String username);

    @GET("account/v1/checkToken")
    Observable<InstaApiResult> checkToken();

    /**
     * Root-relative path, like upgradeFirmware; a null channel leaves the query parameter out.
     */
    @GET("/app/v1/common/upgrade/one_android")
    Observable<InstaApiResult> upgrade(@Query("channel") String channel);

    @GET("/app/v1/common/upgrade/one_firmware")
    Observable<InstaApiResult> upgradeFirmware();

    @FormUrlEncoded
    @POST("operation/v1/report")
    Observable<InstaApiResult> report(@Field("type") String type, @Field("target") String target, @Field("content") String content);

    @FormUrlEncoded
    @POST("account/v1/bind/signin")
    Observable<InstaApiResult> bindSignIn(@Field("platform") String platform, @Field("token") String token, @Field("user_data") String user_data);

    @GET("/notice/v1/getUnreadCount")
    Observable<InstaApiResult> getUnreadCount();

    @GET("/notice/v1/listUnread")
    Observable<InstaApiResult> listUnread();

    /**
     * Same endpoint as the overload below, which only adds a long timestamp query parameter.
     */
    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("page_size") int size);

    @GET("/notice/v1/listUserNotice")
    Observable<InstaApiResult> listUserNotice(@Query("timestamp") long timestamp, @Query("page_size") int size);

    /**
     * notice_ids travels as one string form field, not as a repeated field.
     */
    @FormUrlEncoded
    @POST("/notice/v1/setRead")
    Observable<InstaApiResult> setRead(@Field("notice_ids") String notice_ids);

    @GET("/share/v1/getUserPopularShare")
    Observable<InstaApiResult> getUserPopularShare(@Query("user_id") int user_id);

    @GET("share/v1/listUserShare")
    Observable<InstaApiResult> listUserShare(@Query("page_number") int page_number, @Query("page_size") int size, @Query("user_id") int user_id);

    /**
     * Same endpoint as the overload below, which only adds the entry form field.
     */
    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entry_type);

    @FormUrlEncoded
    @POST("app/v1/common/record/enterTagResult")
    Observable<InstaApiResult> entryTag(@Field("app") String app, @Field("tag") String tag, @Field("entry_type") String entry_type, @Field("entry") String entry);

    @GET("share/v1/meta/getRecommendTags")
    Observable<InstaApiResult> getRecommendTags();

    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int pageSize);

    /**
     * The only difference from the overload above is post_id. A null postId drops it, so the
     * request then matches the shorter overload.
     */
    @GET("share/v1/tag/posts/recent")
    Observable<InstaApiResult> getTagRecentPosts(@Query("tag") String tag, @Query("page_size") int pageSize, @Query("post_id") String postId);

    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int pageSize);

    /**
     * As with recent posts, a null postId makes this the same request as the two-argument
     * overload.
     */
    @GET("share/v1/tag/posts/popular")
    Observable<InstaApiResult> getTagPopularPosts(@Query("tag") String tag, @Query("page_size") int pageSize, @Query("post_id") String postId);

    @GET("share/v1/tag/info")
    Observable<InstaApiResult> getSearchTagInfo(@Query("tag") String tag);

    @GET("util/v1/fetchLocation")
    Observable<InstaApiResult> fetchLocation();

    @GET("util/v1/fetchIP")
    Observable<InstaApiResult> fetchIP();

    /**
     * The two counts are ints and are always sent. A null app or appVersion is left out of the
     * query.
     */
    @GET("/community/v1/checkOpen")
    Observable<InstaApiResult> checkOpen(@Query("photo_count") int photoCount, @Query("video_count") int videoCount, @Query("app") String app, @Query("app_version") String appVersion);

    @FormUrlEncoded
    @POST("/account/v1/signin")
    Observable<InstaApiResult> signin(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("/account/v1/signup")
    Observable<InstaApiResult> signup(@Field("username") String username, @Field("password") String password, @Field("source") String source);

    /**
     * The token is given as an explicit X-User-Token header argument, and Retrofit omits the
     * header when the argument is null.
     */
    @POST("account/v1/signout")
    Observable<InstaApiResult> signout(@Header("X-User-Token") String token);

    /**
     * The user token goes by the interceptor; a null avatar or email is left out of the form.
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfile(@Field("gender") int gender, @Field("nickname") String nickname, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    /**
     * Same endpoint as setProfile. Gender there is a primitive int that can't be null, so this
     * variant is how to send an update without a gender field.
     */
    @FormUrlEncoded
    @POST("/account/v1/setProfile")
    Observable<InstaApiResult> setProfileWithoutGender(@Field("nickname") String nickname, @Field("description") String description, @Field("avatar") String avatar, @Field("email") String email);

    @FormUrlEncoded
    @POST("auth/v1/captcha/send")
    Observable<InstaApiResult> sendCaptcha(@Field("email") String email, @Field("type") String type);

    @GET("account/v1/refreshToken")
    Observable<InstaApiResult> refreshToken(@Query("password_tag") String password_tag);

    /**
     * Same path as recentWithoutToken, but the int queue_index can't be null, so it is always
     * sent.
     */
    @GET("community/v1/content/recent")
    Observable<InstaApiResult> recentWithoutPostIdToken(@Query("page_size") int page_size, @Query("queue_index") int queue_index);

    /**
     * Same path as popularWithoutToken, with no post_id at all.
     */
    @GET("community/v1/content/popular")
    Observable<InstaApiResult> popularWithoutPostIdToken(@Query("page_size") int page_size);

    @GET("/community/v1/banner")
    Observable<InstaApiResult> banner(@Query("app") String app);

    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int page_size);

    /**
     * Same endpoint as the overload above, plus a long feeds_time query parameter.
     */
    @GET("community/v1/feeds")
    Observable<InstaApiResult> feed(@Query("page_size") int page_size, @Query("feeds_time") long feeds_time);

    @FormUrlEncoded
    @POST("account/v1/resetPassword")
    Observable<InstaApiResult> resetPassword(@Field("username") String username, @Field("password") String password, @Field("captcha") String captcha);

    @GET("account/v1/search")
    Observable<InstaApiResult> getSearchUsers(@Query("value") String value, @Query("size") int size);

    @GET("share/v1/tag/search")
    Observable<InstaApiResult> getSearchTags(@Query("value") String value, @Query("size") int size);

    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Query("user_id") int user_id);

    /**
     * Overload that sets X-User-Token for this one request. The overload above adds no header of
     * its own.
     */
    @GET("/account/v1/getProfile")
    Observable<InstaApiResult> getProfile(@Header("X-User-Token") String Ins_User_Token, @Query("user_id") int user_id);

    /**
     * The four like calls are all GETs keyed by the post id path segment, including doLike and
     * undoLike, which change state.
     */
    @GET("share/v1/like/checkLike/{post_id}")
    Observable<InstaApiResult> checkLike(@Path("post_id") String post_id);

    @GET("share/v1/like/doLike/{post_id}")
    Observable<InstaApiResult> doLike(@Path("post_id") String post_id);

    @GET("share/v1/like/undoLike/{post_id}")
    Observable<InstaApiResult> undoLike(@Path("post_id") String post_id);

    @GET("share/v1/like/getLikeCount/{post_id}")
    Observable<InstaApiResult> getLikeCount(@Path("post_id") String post_id);

    /**
     * desc is sent as the text true or false. The two paging values are always sent.
     */
    @GET("share/v1/comment/getComments")
    Observable<InstaApiResult> getComments(@Query("post_id") String post_id, @Query("page_number") int page_number, @Query("page_size") int page_size, @Query("desc") boolean desc);

    @GET("share/v1/listUserLikeShare")
    Observable<InstaApiResult> listUserLikeShare(@Query("page_number") int page_number, @Query("page_size") int page_size, @Query("user_id") int user_id);

    @GET("follow/v1/getMyFollows")
    Observable<InstaApiResult> getMyFollows(@Query("page_number") int page_number, @Query("page_size") int page_size);

    @GET("follow/v1/getUserFollows")
    Observable<InstaApiResult> getUserFollows(@Query("user_id") int user_id, @Query("page_number") int page_number, @Query("page_size") int page_size);

    @GET("follow/v1/getMyFollower")
    Observable<InstaApiResult> getMyFollower(@Query("page_number") int page_number, @Query("page_size") int page_size);

    @GET("follow/v1/getUserFollower")
    Observable<InstaApiResult> getUserFollower(@Query("user_id") int user_id, @Query("page_number") int page_number, @Query("page_size") int page_size);

    @GET("follow/v1/getRecommend")
    Observable<InstaApiResult> getFeedRecommendUser();

    @GET("share/v1/listMyShare")
    Observable<InstaApiResult> listMyShare(@Query("page_number") int page_number, @Query("page_size") int page_size);

    @GET("share/v1/listMyUnlistShare")
    Observable<InstaApiResult> listMyUnlistShare(@Query("page_number") int page_number, @Query("page_size") int page_size);

    /**
     * The JSON body is serialized by the converter configured on the Retrofit instance, and
     * Content_Type is sent as an explicit header with it.
     */
    @POST("share/v1/creation/generateUploadKey")
    Observable<InstaApiResult> generateUploadKey(@Header("Content-Type") String Content_Type, @Body JSONObject key);

    /**
     * Root-relative path; unlike generateUploadKey, no Content-Type header argument is passed
     * here.
     */
    @POST("/share/v1/create")
    Observable<InstaApiResult> createPost(@Body JSONObject key);

    @FormUrlEncoded
    @POST("share/v1/delete")
    Observable<InstaApiResult> deleteShare(@Field("post_id") String postId);

    /**
     * parentId is a primitive int, so parent_id is always sent. createCommentWithoutParentId is
     * the variant that leaves it out.
     */
    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createComment(@Field("post_id") String postId, @Field("content") String content, @Field("parent_id") int parentId);

    @FormUrlEncoded
    @POST("share/v1/comment/create")
    Observable<InstaApiResult> createCommentWithoutParentId(@Field("post_id") String postId, @Field("content") String content);

    @FormUrlEncoded
    @POST("share/v1/comment/delete")
    Observable<InstaApiResult> deleteComment(@Field("comment_id") int commentId);

    /**
     * Seven form fields, and any null argument is left out of the body. The field names are sent
     * exactly as written in the annotations.
     */
    @FormUrlEncoded
    @POST("/app/v1/common/launch/record")
    Observable<InstaApiResult> recordAppLaunch(@Field("app") String App, @Field("serial") String serial, @Field("firmware_version") String firmwareVersion, @Field("app_verison") String appVerison, @Field("phone_uuid") String phone_uuid, @Field("phone_model") String phone_model, @Field("phone_os") String phone_os);

    /**
     * The whole JSONObject is sent as the request body rather than as form fields.
     */
    @POST("/app/v1/common/record/uploadCaptureItems")
    Observable<InstaApiResult> recordCaptureItems(@Body JSONObject captureItems);

    /**
     * The record calls are GETs keyed by the post id path segment. recordShareOut also sends
     * platform as a query value.
     */
    @GET("/share/v1/visit/record/{post_id}")
    Observable<InstaApiResult> record(@Path("post_id") String postId);

    @GET("/share/v1/shareOut/record/{post_id}")
    Observable<InstaApiResult> recordShareOut(@Path("post_id") String postId, @Query("platform") String platform);

    @GET("/share/v1/click/record/{post_id}")
    Observable<InstaApiResult> recordClick(@Path("post_id") String postId);

    @GET("/share/v1/peek/record/{post_id}")
    Observable<InstaApiResult> recordStayTime(@Path("post_id") String postId);

}
