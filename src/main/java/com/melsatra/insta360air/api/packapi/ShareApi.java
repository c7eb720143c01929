/*
 * Calls the share endpoints of the open API and returns each as an untyped Observable. Every
 * method obtains ShareHttpApi through getApi, which uses ApiFactory.getInstaOpenApi. Each call is
 * handed with its result class to ApiHelper.packInsta; dig and cancelDig both read into
 * ShareDigResultData. createAlbum, createPost, facebookBinding, deleteUserShare and
 * listUserSharePage pass a token alongside the body, while the others send only the body. download
 * and isMyShare name their share through shareParam.
 */
package com.melsatra.insta360air.api.packapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360air.api.apiresult.CreateAlbumResultData;
import com.melsatra.insta360air.api.apiresult.share.CreatePostResultData;
import com.melsatra.insta360air.api.apiresult.share.DeleteUserShareResult;
import com.melsatra.insta360air.api.apiresult.share.DownloadResultData;
import com.melsatra.insta360air.api.apiresult.share.FacebookBindingResult;
import com.melsatra.insta360air.api.apiresult.share.IsMyShareResultData;
import com.melsatra.insta360air.api.apiresult.share.ListUserSharePageResultData;
import com.melsatra.insta360air.api.apiresult.share.RecordResultData;
import com.melsatra.insta360air.api.apiresult.share.ShareDigResultData;
import com.melsatra.insta360air.api.apiresult.share.ShareSelectedResultData;
import com.melsatra.insta360air.api.httpapi.ShareHttpApi;
import com.melsatra.insta360air.api.support.ApiFactory;
import com.melsatra.insta360air.model.BaseShare;
import com.melsatra.insta360air.model.ShareAlbum;
import com.melsatra.insta360air.model.SharePost;
import com.melsatra.insta360air.model.UserShare;

import rx.Observable;

/**
 * Shares on the server: creating posts and albums, the user's own share list, likes, downloads
 * and the records of shares made to other platforms.
 */
public class ShareApi {

    public static Observable createAlbum(ShareAlbum shareAlbum, String token) {
        JSONObject param = new JSONObject();
        // JSON.toJSON turns the model into a JSON tree, so it nests under "album" as an object
        // rather than as an escaped string.
        param.put("album", JSON.toJSON(shareAlbum));
        return ApiHelper.packInsta(getApi().createAlbum(param, token),
                CreateAlbumResultData.class);
    }

    public static Observable createPost(SharePost sharePost, String token) {
        JSONObject param = new JSONObject();
        // Same as createAlbum: the post model is nested as an object under "post".
        param.put("post", JSON.toJSON(sharePost));
        return ApiHelper.packInsta(getApi().createPost(param, token),
                CreatePostResultData.class);
    }

    /**
     * The download links of the share's works.
     */
    public static Observable download(BaseShare share) {
        return ApiHelper.packInsta(getApi().download(shareParam(share)),
                DownloadResultData.class);
    }

    public static Observable isMyShare(BaseShare share) {
        return ApiHelper.packInsta(getApi().isMyShare(shareParam(share)),
                IsMyShareResultData.class);
    }

    /**
     * Records a share made to another platform, e.g. "facebook", with what that platform answered.
     */
    public static Observable record(String platform, JSONObject record) {
        JSONObject param = new JSONObject();
        param.put("platform", platform);
        param.put("record", record);
        return ApiHelper.packInsta(getApi().record(param),
                RecordResultData.class);
    }

    public static Observable facebookBinding(String facebookId, JSONObject profile, String token) {
        JSONObject param = new JSONObject();
        param.put("facebook_id", facebookId);
        param.put("profile", profile);
        return ApiHelper.packInsta(getApi().facebookBinding(param, token),
                FacebookBindingResult.class);
    }

    /**
     * Offers the share to the daily recommendation, or withdraws it when it is offered.
     */
    public static Observable select(UserShare userShare) {
        JSONObject param = new JSONObject();
        param.put("share_id", userShare.getId());
        param.put("type", userShare.getType());
        // The flag sent is the opposite of the share's current one: a current select_flag of 0
        // sends 1, and any other value, e.g. 1 or 2, sends 0. The local UserShare is not updated
        // here.
        param.put("select_flag", userShare.getSelect_flag() == 0 ? 1 : 0);
        return ApiHelper.packInsta(getApi().select(param),
                ShareSelectedResultData.class);
    }

    /**
     * Likes a share; fromRecommend tells that the like was given on the daily recommendation.
     */
    public static Observable dig(String shareId, boolean fromRecommend) {
        JSONObject param = new JSONObject();
        param.put("share_id", shareId);
        // Sent as a JSON boolean, not as 0/1.
        param.put("recommend", fromRecommend);
        return ApiHelper.packInsta(getApi().dig(param),
                ShareDigResultData.class);
    }

    public static Observable cancelDig(String shareId) {
        JSONObject param = new JSONObject();
        param.put("share_id", shareId);
        return ApiHelper.packInsta(getApi().cancelDig(param),
                ShareDigResultData.class);
    }

    public static Observable deleteUserShare(String shareId, String token) {
        JSONObject param = new JSONObject();
        param.put("share_id", shareId);
        return ApiHelper.packInsta(getApi().deleteUserShare(param, token),
                DeleteUserShareResult.class);
    }

    /**
     * Up to limit of the user's shares, newest first, created before beforeCreateTime; a null
     * time gives the first page.
     */
    public static Observable listUserSharePage(int limit, String beforeCreateTime, String token) {
        JSONObject param = new JSONObject();
        param.put("limit", limit);
        // Leaving create_time out, rather than sending null, asks for the first page. To page on,
        // pass the create time of the oldest share already listed.
        if (beforeCreateTime != null) {
            param.put("create_time", beforeCreateTime);
        }
        return ApiHelper.packInsta(getApi().listUserSharePage(param, token),
                ListUserSharePageResultData.class);
    }

    /**
     * A share is sent as its public id field together with getType(), so both must be set on the
     * BaseShare.
     */
    private static JSONObject shareParam(BaseShare share) {
        JSONObject param = new JSONObject();
        param.put("share_id", share.id);
        param.put("type", share.getType());
        return param;
    }

    /**
     * Looked up on every call instead of held in a field; all share endpoints come from the
     * open-API factory, not getInstaApi.
     */
    private static ShareHttpApi getApi() {
        return ApiFactory.getInstaOpenApi(ShareHttpApi.class);
    }
}
