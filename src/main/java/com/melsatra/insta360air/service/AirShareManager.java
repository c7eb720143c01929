/*
 * Holds one process-wide set of share-target objects, sorts them into per-content lists (video,
 * photo, album, recommended, link) and builds the cloud post that publishes an uploaded work.
 * prepareShareTargets fills every list on a background thread, dropping targets whose isInstalled
 * is false, then announces readiness on the default EventBus. The getters hand back those same
 * list objects, and three of them first add or drop the community target. Callers sharing to
 * several targets ask for upload keys with requestUploadKey. createPost turns ShareParams, whose
 * upload item and storage must already be filled, into an ApiSharePost and reports the server's
 * answer as an AirShareCreatePostEvent carrying the caller's eventId.
 */
package com.melsatra.insta360air.service;

import android.os.AsyncTask;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.ApiCoverData;
import com.melsatra.insta360air.api.airresult.CreatePostResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360air.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.event.AirShareCreatePostEvent;
import com.melsatra.insta360air.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.GpsInfo;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleCover;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_CopyLink;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.service.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360air.service.share.target.ShareTarget_Instagram;
import com.melsatra.insta360air.service.share.target.ShareTarget_KakoStory;
import com.melsatra.insta360air.service.share.target.ShareTarget_KakoTalk;
import com.melsatra.insta360air.service.share.target.ShareTarget_Line;
import com.melsatra.insta360air.service.share.target.ShareTarget_Link;
import com.melsatra.insta360air.service.share.target.ShareTarget_Local;
import com.melsatra.insta360air.service.share.target.ShareTarget_Messenger;
import com.melsatra.insta360air.service.share.target.ShareTarget_Moments;
import com.melsatra.insta360air.service.share.target.ShareTarget_NeoShare;
import com.melsatra.insta360air.service.share.target.ShareTarget_OpenLink;
import com.melsatra.insta360air.service.share.target.ShareTarget_QQ;
import com.melsatra.insta360air.service.share.target.ShareTarget_QZone;
import com.melsatra.insta360air.service.share.target.ShareTarget_SnapChat;
import com.melsatra.insta360air.service.share.target.ShareTarget_Twitter;
import com.melsatra.insta360air.service.share.target.ShareTarget_VeeR;
import com.melsatra.insta360air.service.share.target.ShareTarget_Wechat;
import com.melsatra.insta360air.service.share.target.ShareTarget_Weibo;
import com.melsatra.insta360air.service.share.target.ShareTarget_Whatsapp;
import com.melsatra.insta360air.service.share.target.ShareTarget_Youtube;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享相关, 包括 ShareTarget准备和获取, 分享获取上传参数等
 */
public class AirShareManager {
    private static final Logger sLogger = Logger.getLogger(AirShareManager.class);

    /**
     * Set to true only at the end of the background preparation, and nothing sets it back to
     * false, so it stays true even while a later prepareShareTargets call is refilling the lists.
     */
    private boolean mIsShareTargetsReady = false;

    /**
     * Each list is cleared and refilled by its prepare method and returned as-is by its getter, so
     * callers hold a live list that later prepare or getter calls change in place.
     */
    private List<ShareTarget> mTargetsForVideo = new ArrayList<>();
    private List<ShareTarget> mTargetsForPhoto = new ArrayList<>();
    private List<ShareTarget> mTargetsForAlbum = new ArrayList<>();
    private List<ShareTarget> mTargetsForRecommended = new ArrayList<>();
    private List<ShareTarget> mTargetsForLink = new ArrayList<>();

    /**
     * Target last chosen through setShareTarget; null until the first call, and only the getter
     * reads it in this class.
     */
    private ShareTarget mShareTarget;

    /**
     * Each target is built once, when the manager is created, and the same instance is placed in
     * several lists, so any state a target keeps is shared by every list holding it.
     */
    private ShareTarget mCopyLink = new ShareTarget_CopyLink();
    private ShareTarget mFaceBook = new ShareTarget_Facebook();
    private ShareTarget mInstagram = new ShareTarget_Instagram();
    private ShareTarget mKakoStory = new ShareTarget_KakoStory();
    private ShareTarget mKakoTalk = new ShareTarget_KakoTalk();
    private ShareTarget mLine = new ShareTarget_Line();
    private ShareTarget mLink = new ShareTarget_Link();
    private ShareTarget mLocal = new ShareTarget_Local();
    private ShareTarget mMessenger = new ShareTarget_Messenger();
    private ShareTarget mMoments = new ShareTarget_Moments();
    private ShareTarget mNeoShare = new ShareTarget_NeoShare();
    private ShareTarget mOpenLink = new ShareTarget_OpenLink();
    private ShareTarget mQQ = new ShareTarget_QQ();
    private ShareTarget mQZone = new ShareTarget_QZone();
    private ShareTarget mTwitter = new ShareTarget_Twitter();
    private ShareTarget mWechat = new ShareTarget_Wechat();
    private ShareTarget mWeibo = new ShareTarget_Weibo();
    private ShareTarget mWhatsapp = new ShareTarget_Whatsapp();
    private ShareTarget mYoutube = new ShareTarget_Youtube();
    private ShareTarget mSnapchat = new ShareTarget_SnapChat();
    private ShareTarget mInstaCommunity = new ShareTarget_InstaCommunity();
    private ShareTarget mVeeR = new ShareTarget_VeeR();

    private static AirShareManager instance;

    private AirShareManager() {
    }

    /**
     * Creates the single manager on the first call and returns that same instance on every later
     * call.
     */
    public static AirShareManager getInstance() {
        if (instance == null) {
            instance = new AirShareManager();
        }
        return instance;
    }

    /******************************************** SHARE TARGETS ************************************************/
    public void prepareShareTargets() {
        // The lists are filled on an AsyncTask worker thread, so the isInstalled checks run off
        // the caller's thread; a getter called before this finishes returns an empty or partly
        // filled list.
        new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // prepare share targets for photo
                prepareTargetsForPhoto();
                // prepare share targets for video
                prepareTargetsForVideo();
                //prepare share targets for album
                prepareTargetsForAlbum();
                //prepare share targets for recommended
                prepareTargetsForRecommended();
                //prepare share targets for link
                prepareTargetsForLink();

                // Subscribers learn that the lists are filled through this event, tagged -102; it
                // is posted from the worker thread, so the thread its handlers run on depends on
                // their EventBus thread mode.
                EventBus.getDefault().post(new AirShareTargetsReadyEvent(-102));
                mIsShareTargetsReady = true;
                return true;
            }
        }.execute();
    }

    public boolean isShareTargetsReady() {
        return mIsShareTargetsReady;
    }

    public ShareTarget getShareTargetCommunity() {
        return mInstaCommunity;
    }

    /**
     * Video gets the widest list: the photo list plus VeeR, placed just before Link and Local.
     * Filtering removes entries in place, so the survivors keep the order written here.
     */
    private void prepareTargetsForVideo() {
        mTargetsForVideo.clear();
        mTargetsForVideo.add(mFaceBook);
        mTargetsForVideo.add(mWhatsapp);
        mTargetsForVideo.add(mLine);
        mTargetsForVideo.add(mMessenger);
        mTargetsForVideo.add(mInstagram);
        mTargetsForVideo.add(mYoutube);
        mTargetsForVideo.add(mKakoTalk);
        mTargetsForVideo.add(mKakoStory);
        mTargetsForVideo.add(mTwitter);
        mTargetsForVideo.add(mSnapchat);
        mTargetsForVideo.add(mWechat);
        mTargetsForVideo.add(mMoments);
        mTargetsForVideo.add(mQQ);
        mTargetsForVideo.add(mQZone);
        mTargetsForVideo.add(mWeibo);
        mTargetsForVideo.add(mNeoShare);
        mTargetsForVideo.add(mVeeR);
        mTargetsForVideo.add(mLink);
        mTargetsForVideo.add(mLocal);
        // Passing false keeps an installed QZone even when it cannot share links.
        filterUninstalledTargets(mTargetsForVideo, false);
    }

    public List<ShareTarget> getTargetsForVideo() {
        // The community target is inserted at index 0 on each call rather than during preparation,
        // so it follows the current ShareUtils setting; the contains check stops it being added
        // twice over repeated calls.
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForVideo.contains(mInstaCommunity)) {
                mTargetsForVideo.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForVideo.remove(mInstaCommunity);
        }

        return mTargetsForVideo;
    }

    /**
     * Same members and order as the video list, without VeeR.
     */
    private void prepareTargetsForPhoto() {
        mTargetsForPhoto.clear();
        mTargetsForPhoto.add(mFaceBook);
        mTargetsForPhoto.add(mWhatsapp);
        mTargetsForPhoto.add(mLine);
        mTargetsForPhoto.add(mMessenger);
        mTargetsForPhoto.add(mInstagram);
        mTargetsForPhoto.add(mYoutube);
        mTargetsForPhoto.add(mKakoTalk);
        mTargetsForPhoto.add(mKakoStory);
        mTargetsForPhoto.add(mTwitter);
        mTargetsForPhoto.add(mSnapchat);
        mTargetsForPhoto.add(mWechat);
        mTargetsForPhoto.add(mMoments);
        mTargetsForPhoto.add(mQQ);
        mTargetsForPhoto.add(mQZone);
        mTargetsForPhoto.add(mWeibo);
        mTargetsForPhoto.add(mNeoShare);
        mTargetsForPhoto.add(mLink);
        mTargetsForPhoto.add(mLocal);
        filterUninstalledTargets(mTargetsForPhoto, false);
    }

    public List<ShareTarget> getTargetsForPhoto() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForPhoto.contains(mInstaCommunity)) {
                mTargetsForPhoto.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForPhoto.remove(mInstaCommunity);
        }

        return mTargetsForPhoto;
    }

    /**
     * Album, recommended and link lists leave out Instagram, YouTube, Snapchat, NeoShare, VeeR,
     * Link and Local, and are filtered with the album rule that also drops a QZone unable to share
     * links.
     */
    private void prepareTargetsForAlbum() {
        mTargetsForAlbum.clear();
        mTargetsForAlbum.add(mFaceBook);
        mTargetsForAlbum.add(mWhatsapp);
        mTargetsForAlbum.add(mLine);
        mTargetsForAlbum.add(mMessenger);
        mTargetsForAlbum.add(mKakoTalk);
        mTargetsForAlbum.add(mKakoStory);
        mTargetsForAlbum.add(mTwitter);
        mTargetsForAlbum.add(mWechat);
        mTargetsForAlbum.add(mMoments);
        mTargetsForAlbum.add(mQQ);
        mTargetsForAlbum.add(mQZone);
        mTargetsForAlbum.add(mWeibo);

        filterUninstalledTargets(mTargetsForAlbum, true);
    }

    public List<ShareTarget> getTargetsForAlbum() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForAlbum.contains(mInstaCommunity)) {
                mTargetsForAlbum.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForAlbum.remove(mInstaCommunity);
        }

        return mTargetsForAlbum;
    }

    /**
     * The same twelve apps as the album list, followed by the copy-link and open-link targets,
     * which stay only if their isInstalled returns true.
     */
    private void prepareTargetsForRecommended() {
        mTargetsForRecommended.clear();
        mTargetsForRecommended.add(mFaceBook);
        mTargetsForRecommended.add(mWhatsapp);
        mTargetsForRecommended.add(mLine);
        mTargetsForRecommended.add(mMessenger);
        mTargetsForRecommended.add(mKakoTalk);
        mTargetsForRecommended.add(mKakoStory);
        mTargetsForRecommended.add(mTwitter);
        mTargetsForRecommended.add(mWechat);
        mTargetsForRecommended.add(mMoments);
        mTargetsForRecommended.add(mQQ);
        mTargetsForRecommended.add(mQZone);
        mTargetsForRecommended.add(mWeibo);
        mTargetsForRecommended.add(mCopyLink);
        mTargetsForRecommended.add(mOpenLink);

        filterUninstalledTargets(mTargetsForRecommended, true);
    }

    /**
     * Same members and order as the album list, but a separate list object, so the album getter's
     * community insert never reaches it.
     */
    private void prepareTargetsForLink() {
        mTargetsForLink.clear();
        mTargetsForLink.add(mFaceBook);
        mTargetsForLink.add(mWhatsapp);
        mTargetsForLink.add(mLine);
        mTargetsForLink.add(mMessenger);
        mTargetsForLink.add(mKakoTalk);
        mTargetsForLink.add(mKakoStory);
        mTargetsForLink.add(mTwitter);
        mTargetsForLink.add(mWechat);
        mTargetsForLink.add(mMoments);
        mTargetsForLink.add(mQQ);
        mTargetsForLink.add(mQZone);
        mTargetsForLink.add(mWeibo);

        filterUninstalledTargets(mTargetsForLink, true);
    }


    /**
     * Unlike the video, photo and album getters, this one and getTargetsForLINK never add or
     * remove the community target.
     */
    public List<ShareTarget> getTargetsForRecommended() {
        return mTargetsForRecommended;
    }

    public List<ShareTarget> getTargetsForLINK(){
        return mTargetsForLink;
    }

    /**
     * Remove not installed targets, and for album also a QZone target without link support
     */
    private List<ShareTarget> filterUninstalledTargets(List<ShareTarget> shareTargets, boolean isForAlbum) {
        // Removing through the iterator is what allows deletion during the walk; calling
        // shareTargets.remove inside the loop would make the next iterator step throw
        // ConcurrentModificationException.
        Iterator<ShareTarget> iterator = shareTargets.iterator();
        while (iterator.hasNext()) {
            ShareTarget target = iterator.next();
            if (!target.isInstalled()) {
                // remove target which is not installed
                iterator.remove();
            } else if (isForAlbum && target instanceof ShareTarget_QZone && !target.isSupportLink()) {
                // Example: with isForAlbum true, an installed QZone whose isSupportLink is false
                // is removed here, while the same instance stays in the photo and video lists.
                iterator.remove();
            }
        }
        // Returns the same list it changed in place; the prepare methods ignore this return value.
        return shareTargets;
    }

    public void setShareTarget(ShareTarget shareTarget) {
        this.mShareTarget = shareTarget;
    }

    public ShareTarget getShareTarget() {
        return mShareTarget;
    }

    /******************************************* ShareParams **************************************************/
    /**
     * Asks the cloud for the upload keys of a multi-target share's export. Its main file is named
     * by the md5 of its source and settings (ShareTarget.getShareFileInfo), which identifies it.
     */
    public void requestUploadKey(int eventId, ShareParams shareParams) {
        // The key requested is the file name with its last extension cut off, so out/ab12.mp4
        // gives ab12 and a.b.mp4 gives a.b; a name with no dot makes lastIndexOf return -1 and
        // substring throw.
        String fileName = new File(shareParams.mFilePath).getName();
        AirUploadManager.getInstance().requestUploadKey(eventId, new String[]{fileName.substring(0, fileName.lastIndexOf('.'))});
    }

    /**
     * Builds the post body from shareParams and sends it asynchronously. mShareItems must hold
     * both an original item and a cover item, since fields of both are read directly, and mCover,
     * mUploadItem and mUploadStorage must be set.
     */
    public void createPost(final int eventId, ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        LoginUser loginUser = LoginUser.getInstance();
        if (loginUser != null) {
            loginUser.getUserToken();
        }
        // LocalWork opened on the source path supplies the device serial, GPS and capture time
        // used further down.
        LocalWork localWork = new LocalWork(shareParams.mSourcePath);
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // share create post data
        ApiSharePost apiSharePost = new ApiSharePost();
        ShareItem shareItemCover = ShareUtils.getShareItem(ShareItemSingleCover.class, shareParams.mShareItems);
        // The cover view (distance, fov, extra matrix) is copied from the cover share item into
        // the SDK's local parameter form.
        CoverParametersConverter.LocalParameters coverParams = new CoverParametersConverter.LocalParameters();
        coverParams.distance = shareItemCover.mDistance;
        coverParams.fov = shareItemCover.mFov;
        coverParams.matrix = shareItemCover.mExtraMatrix;
        // Only panoramic sources get cover_data: the local view is converted to online distance,
        // fov and a three-angle euler array whose indexes 0, 1 and 2 go to eulerx, eulery and
        // eulerz. For flat sources cover_data is not assigned here.
        if (ShareUtils.isInputAsPano(shareParams.mSourcePath)) {
            CoverParametersConverter.OnlineParameters onlineParams = new CoverParametersConverter.OnlineParameters();
            CoverParametersConverter.convertTo(coverParams, onlineParams);

            ApiCoverData apiCoverData = new ApiCoverData();
            apiCoverData.distance = onlineParams.distance;
            apiCoverData.yfov = onlineParams.fov;
            apiCoverData.eulerx = onlineParams.euler[0];
            apiCoverData.eulery = onlineParams.euler[1];
            apiCoverData.eulerz = onlineParams.euler[2];
            apiSharePost.cover_data = apiCoverData;
        }
        apiSharePost.share_source = "air";
        apiSharePost.isPublic = shareParams.mIsPublic;
        apiSharePost.title = shareParams.mTitle;
        apiSharePost.cover = shareParams.mCover.url;
        // The cover shape comes from the custom cover's ratio when one was chosen, otherwise from
        // the share's own ratio; cover_flag below records the same choice as 1 or 0.
        if (shareParams.mShareCoverParams == null) {
            apiSharePost.cover_shape = getCoverShape(shareParams.mRatioWidth, shareParams.mRatioHeight);
        } else {
            apiSharePost.cover_shape = getCoverShape(shareParams.mShareCoverParams.mRatioWidth, shareParams.mShareCoverParams.mRatioHeight);
        }
        apiSharePost.platform = shareTarget.getId();
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;

        GpsInfo share_gps = null;
        ApiShareWork apiShareWork = new ApiShareWork();
        // Four work types result: panoramic output gives photo or video, flat output photo2d or
        // video2d; for example, a flat still becomes photo2d.
        if (ShareUtils.isOutputAsPano(shareType)) {
            apiShareWork.type = ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath) ? "photo" : "video";
        } else {
            apiShareWork.type = ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath) ? "photo2d" : "video2d";
        }
        apiShareWork.identifier = shareParams.mUploadItem.identifier;
        apiShareWork.md5 = shareParams.mUploadItem.md5;
        apiShareWork.device_type = "air";
        apiShareWork.device_serial = localWork.getSerial();
        ExtraDataOperator.Data.Info.Gps gps = localWork.getGps();
        // When the source has GPS, one GpsInfo object is shared by the work and the post;
        // otherwise the post gets null and the work's gps is not assigned.
        if (gps != null) {
            GpsInfo gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
            apiShareWork.gps = gpsInfo;
            share_gps = gpsInfo;
        } else {
            share_gps = null;
        }
        apiSharePost.share_gps = share_gps;
        apiShareWork.storage = shareParams.mUploadStorage.storageName;
        apiShareWork.capture_time = localWork.getCreateTime();
        File uploadFile = new File(shareItem.mTargetPath);
        // File.length gives 0 when mTargetPath names no existing file, so a missing export is sent
        // with size 0.
        apiShareWork.size = (int) uploadFile.length();
        apiShareWork.duration = shareItem.mDuration;
        double[] eulers = Utils.getEulersFromQuaternion(shareParams.mQuaternion);
        // Index 0 (pitch) goes to rotate_x and index 1 (yaw) to rotate_y. The cast cuts toward
        // zero, so 45.9 becomes 45 and -45.9 becomes -45.
        apiShareWork.rotate_x = (int) eulers[0];
        apiShareWork.rotate_y = (int) eulers[1];

        // The post carries exactly one work item; singletonList is fixed-size, so nothing can be
        // added to it afterwards.
        apiSharePost.items = Collections.singletonList(apiShareWork);

        apiSharePost.cover_flag = (shareParams.mShareCoverParams == null ? 0 : 1);

        sLogger.d("create post shareparams: " + apiSharePost.toString());

        // The request goes through AirRxNetworkHelper.pack; whichever callback fires posts one
        // AirShareCreatePostEvent with the caller's eventId, which lets subscribers match the
        // answer to their own request.
        AirRxNetworkHelper.pack(AirApi.createPost(apiSharePost), CreatePostResultData.class)
                .subscribe(new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData createPostResultData) {
                        sLogger.d("create post onApiSuccess");
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.mCreatePostResultData = createPostResultData;
                        // Error code 0 marks success, and the server's result data travels on the
                        // event.
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("create post onApiError, error is " + error + ", errorMessage is " + (error == null ? "null" : error.getMessage()));
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        // Both failure paths set -12003 as the event's error code and differ only
                        // in setError: the API's own code here, and -9998 for any other Throwable
                        // in onPlainError.
                        event.setErrorCode(-12003);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("create post onPlainError");
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.setErrorCode(-12003);
                        event.setError(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Matches exact integer pairs, not reduced ratios: 16,9 gives SHAPE_16_9, but 32,18 or 2,1
     * fall through to SHAPE_1_1. Width comes first, so 9,16 is the portrait shape and 3,4 falls to
     * the default.
     */
    private String getCoverShape(int widthRatio, int heightRatio) {
        String coverShape = null;
        if (widthRatio == 1 && heightRatio == 1) {
            coverShape = "SHAPE_1_1";
        } else if (widthRatio == 3 && heightRatio == 1) {
            coverShape = "SHAPE_3_1";
        } else if (widthRatio == 4 && heightRatio == 3) {
            coverShape = "SHAPE_4_3";
        } else if (widthRatio == 16 && heightRatio == 9) {
            coverShape = "SHAPE_16_9";
        } else if (widthRatio == 9 && heightRatio == 16) {
            coverShape = "SHAPE_9_16";
        } else {
            // 找不到比例时的默认值，按1:1
            coverShape = "SHAPE_1_1";
        }

        return coverShape;
    }
}
