/*
 * Connects the share flow to Facebook in three ways: handing a resource to FBGraphAPIManager,
 * posting a link through the Facebook ShareDialog, and logging in through LoginManager with the
 * publish_actions permission. Each outcome is posted on the default EventBus as an
 * AirShareResultEvent or AirLoginEvent that carries the caller's eventId. shareAsLink and login
 * each store a new CallbackManager in mCallbackManager, and onLoginResult forwards activity
 * results to it, so the hosting activity has to route its results there for any Facebook callback
 * to run. The manager created for a PANORAMA360 upload is kept so stopShare can cancel its
 * request.
 */
package com.melsatra.insta360air.service.share.target;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.service.share.ShareItem;
import com.melsatra.insta360air.service.share.ShareParams;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.ShareType;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIManager;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.SystemUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Facebook extends ShareTarget {

    /**
     * Shared by shareAsLink, login and onLoginResult. The login callbacks set it back to null once
     * they have posted their event, and after that onLoginResult forwards nothing.
     */
    private CallbackManager mCallbackManager;
    /**
     * Holds only the manager from the latest PANORAMA360 upload. It stays null until an upload
     * starts, which is why stopShare checks it first.
     */
    private FBGraphAPIManager mFBGraphAPIManager;

    public ShareTarget_Facebook() {
        super("facebook",
                R.string.facebook_title,
                R.mipmap.facebook,
                "com.facebook.katana",
                INSTALL_TIP.FACEBOOK,
                1);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isMultiPano) {
        // Auto-share is offered for photos and for multi-pano sources, so a video that is not
        // multi-pano gets false.
        return isPhoto || isMultiPano;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isMultiPano) {
        return true;
    }

    @Override
    public void stopShare() {
        if (mFBGraphAPIManager != null) {
            mFBGraphAPIManager.cancelGraphRequest();
        }
    }

    @Override
    protected void shareAsResources(final int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Only the ShareItemSingleOriginal entry is used. Its mTargetPath is the file that every
        // branch below uploads or passes on.
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        switch (shareType) {
            case PANORAMA360:
                int fileSize = (int) SystemUtils.convertStorageUnit(new File(shareItem.mTargetPath).length(), SystemUtils.StorageUnit.MB);
                long fileDuration = SystemUtils.getARMetadata(shareItem.mTargetPath).getDurtation() + 1L;
                // The local fallback applies only when the limit check fails and the output is not
                // a photo, so an oversized photo is still uploaded. In the fallback, the file goes
                // to mediaCenterScanFile, LOCAL_SHARE_OPEN_APP is posted with error code 0, and no
                // Graph API manager is created.
                if (ShareUtils.isShareOverLimit(this, fileSize, fileDuration)
                        && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);

                    AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                    airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    airShareResultEvent.setErrorCode(0);
                    EventBus.getDefault().post(airShareResultEvent);

                    break;
                }

                // Each upload creates a new manager that replaces any earlier one, so stopShare
                // can only cancel the most recent one. This method posts no event on the upload
                // path.
                mFBGraphAPIManager = new FBGraphAPIManager(activity, eventId);
                mFBGraphAPIManager.setFbShareInfo(shareParams.mFbShareInfo);
                mFBGraphAPIManager.setDescription(shareParams.mTitle);
                mFBGraphAPIManager.setIsAllowUseAsRecommended(shareParams.mUploadToInstaServer);
                mFBGraphAPIManager.setQuaternion(shareParams.mQuaternion);

                // The same isOutputAsPhoto test chooses between photo and video upload. The second
                // argument is always true here, because this branch is reached only for
                // PANORAMA360.
                if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    mFBGraphAPIManager.uploadPhotoToFb(shareItem.mTargetPath, shareType == ShareType.PANORAMA360);
                } else {
                    mFBGraphAPIManager.uploadVideoToFb(shareItem.mTargetPath, shareType == ShareType.PANORAMA360);
                }
                break;
            case LITTLE_STAR:
                // Little-star photos go through the base class's shareImageAsResources. Anything
                // else takes the same mediaCenterScanFile and LOCAL_SHARE_OPEN_APP fallback as an
                // oversized panorama, with no upload.
                if (ShareUtils.isOutputAsPhoto(shareType, shareParams.mSourcePath)) {
                    shareImageAsResources(eventId, activity, shareItem.mTargetPath);
                } else {
                    SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);

                    AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                    airShareResultEvent.setErrorCode(0);
                    airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                    EventBus.getDefault().post(airShareResultEvent);
                }
                break;
            case TEMPLATE_ANIMATION:
                // Template animations never reach FBGraphAPIManager; they always take the local
                // fallback.
                SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);

                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(0);
                airShareResultEvent.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
                EventBus.getDefault().post(airShareResultEvent);
                break;
            // Any other share type posts no event from this method.
            default:
                break;
        }

    }

    @Override
    public void shareAsLink(final int eventId, ShareParamsLink shareParamsLink) {
        // A new CallbackManager is created so onLoginResult can deliver the dialog's activity
        // result to the callback registered below. Unlike login, nothing in this method resets it
        // to null.
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(shareParamsLink.mActivity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                postShareResultEvent(eventId, 0);
            }

            @Override
            public void onCancel() {
                // Cancel and error are reported only as error codes -12005 and -9999. None of the
                // three outcomes sets a share result on its event.
                postShareResultEvent(eventId, -12005);
            }

            @Override
            public void onError(FacebookException e) {
                postShareResultEvent(eventId, -9999);
            }

            // Each outcome posts its event first and then calls hideUmengDialog.
            private void postShareResultEvent(int eventId, int result) {
                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(eventId);
                airShareResultEvent.setErrorCode(result);
                EventBus.getDefault().post(airShareResultEvent);
                hideUmengDialog();
            }
        });

        // If the dialog cannot show link content, nothing is shown and the registered callback
        // never fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The thumbnail becomes the image URL only when it is non-null. Otherwise both
            // branches build the same content from getWebsiteShareTitle and mUrl.
            if (shareParamsLink.mThumbnailUrl != null) {
                //有缩略图
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getWebsiteShareTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .setImageUrl(Uri.parse(shareParamsLink.mThumbnailUrl))
                        .build();
                shareDialog.show(linkContent);
            } else {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getWebsiteShareTitle(shareParamsLink))
                        .setContentUrl(Uri.parse(shareParamsLink.mUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    @Override
    public void login(final int eventId, Activity activity) {
        // A new manager receives the LoginManager callback. onLoginResult must forward the login
        // activity's result to it for any callback below to run.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FBGraphAPIUtils.recordFbUserInfo();

                // Right after login the current Profile may not be loaded yet. In that case
                // success waits until a ProfileTracker sees the profile change; otherwise it is
                // posted at once.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker mProfileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                            //receive profile will call here
                            stopTracking();
                            // Tracking is stopped on the first change, so success is posted only
                            // once. The received profile is stored as current before the event
                            // goes out.
                            Profile.setCurrentProfile(profile2);

                            AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                            airLoginEvent.setErrorCode(0);
                            airLoginEvent.setPlatform(getName());
                            EventBus.getDefault().post(airLoginEvent);

                            mCallbackManager = null;
                        }
                    };
                    mProfileTracker.startTracking();
                } else {
                    AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                    airLoginEvent.setErrorCode(0);
                    airLoginEvent.setPlatform(getName());
                    EventBus.getDefault().post(airLoginEvent);

                    mCallbackManager = null;
                }
            }

            @Override
            public void onCancel() {
                AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                // Cancel reports error code 2, and onError maps the exception message through
                // FbUtil.getFbLoginErrorCode. Every path clears mCallbackManager after posting.
                airLoginEvent.setErrorCode(2);
                airLoginEvent.setPlatform(getName());
                EventBus.getDefault().post(airLoginEvent);

                mCallbackManager = null;
            }

            @Override
            public void onError(FacebookException e) {
                AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
                airLoginEvent.setErrorCode(FbUtil.getFbLoginErrorCode(e.getMessage()));
                airLoginEvent.setPlatform(getName());
                EventBus.getDefault().post(airLoginEvent);

                mCallbackManager = null;
            }
        });

        // Login starts when there is no token, the token has expired, or no profile is loaded.
        // Only when all three are present is success reported without the login UI.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired() || Profile.getCurrentProfile() == null) {
            // Only publish_actions is requested, and the default audience is set to EVERYONE
            // before login starts.
            List<String> permissions = Arrays.asList("publish_actions");
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        } else {
            //已登录
            AirLoginEvent airLoginEvent = new AirLoginEvent(eventId);
            airLoginEvent.setErrorCode(0);
            airLoginEvent.setPlatform(getName());
            EventBus.getDefault().post(airLoginEvent);

            mCallbackManager = null;
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // The field is null once a login has been reported, so later activity results are dropped
        // instead of reaching an old callback.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
