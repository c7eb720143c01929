/*
 * Uploads a photo or video to Facebook through the Graph API for one share, posting to the user's
 * own feed, a group or a page according to the share info. Progress and outcome are reported as
 * EventBus events tagged with the event id. Callers set the share info, description and view
 * orientation through the setters before uploading, because the bundle builders read those fields.
 * Photo bundles are built on a background thread, and a lock-guarded cancel flag lets
 * cancelGraphRequest stop a request that has not started yet. On success the response ids are
 * reported to the app's own server by record.
 */
package com.melsatra.insta360air.service.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.share.RecordResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.event.AirShareProgressEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.fb.FbShareInfo;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareUtils;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.rajawali3d.math.Quaternion;

public class FBGraphAPIManager {

    /**
     * Activity used to read string resources, such as the app id needed when posting as a page.
     */
    private Activity mContext;
    private static Logger sLogger = Logger.getLogger(FBGraphAPIManager.class);
    /**
     * Descriptor of the video opened by setVideo, attached to the video bundle with the file name
     * as its key; it keeps its old value when opening fails.
     */
    private ParcelFileDescriptor mParcelable;
    private String mFileName;
    private String description;
    /**
     * Initial view orientation for panoramas, converted to Euler angles for heading and pitch; it
     * must be set before a panoramic upload.
     */
    private Quaternion mQuaternion;
    /**
     * Handles of the running requests, kept so cancelGraphRequest can stop them; the photo handle
     * is written only under the instance lock.
     */
    private GraphRequestAsyncTask mPhotoGraphRequestAsyncTask;
    private GraphRequestAsyncTask mVideoGraphRequestAsyncTask;
    /**
     * Share target: shareTo 0 posts to the user's own feed, 1 to a group and 2 to a page. It must
     * be set before any upload or bundle build.
     */
    private FbShareInfo info;
    /**
     * Tag copied into every progress and result event so listeners can match them to this share;
     * it is -2 when the one-argument constructor is used.
     */
    private int mEventId;

    /**
     * Sent as dailyRecommend by record after a successful upload.
     */
    private boolean mIsAllowUseAsRecommended;

    /**
     * Set by cancelGraphRequest and cleared at the start of each photo upload; it is read and
     * written only while holding the instance lock.
     */
    private boolean mPhotoCancelled;

    public FBGraphAPIManager(Activity context) {
        this.mContext = context;
        mEventId = -2;
    }

    public FBGraphAPIManager(Activity context, int eventId) {
        this.mContext = context;
        mEventId = eventId;
    }

    /**
     * Builds the photo bundle off the calling thread, because that reads the whole file into
     * memory, then starts the Graph request asynchronously. The outcome arrives only as events:
     * -12004 with the Graph error code on an error response, -12004 alone when the raw response is
     * null, and 0 with OPEN_APP after the post is recorded on success.
     */
    public void uploadPhotoToFb(final String uploadPhotoFilePath, final boolean isPanoType) {
        synchronized (this) {
            mPhotoCancelled = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle;
                if (isPanoType) {
                    bundle = getPanoPhotoBundle(uploadPhotoFilePath);
                } else {
                    bundle = getAnglePhotoBundle(uploadPhotoFilePath);

                }
                AccessToken accessToken;
                // Page shares post with the page's own token, wrapped with the app id and the
                // current profile id; every other target uses the logged-in user's token.
                if (info.getShareTo() == 2) {
                    accessToken = new AccessToken(info.getPage().getAccessToken(), mContext.getString(R.string.facebook_app_id), Profile.getCurrentProfile().getId(), null, null,
                            null, null, null);
                } else {
                    accessToken = AccessToken.getCurrentAccessToken();
                }

                sLogger.d("facebook upload photo bundle: " + bundle.toString());
                final GraphRequest photoRequest = new GraphRequest(accessToken, getPhotoUploadPath(), bundle, HttpMethod.POST, new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        if (error != null) {
                            sLogger.d("facebook upload photo fail: error: " + error.toString());
                            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                            airShareResultEvent.setErrorCode(-12004);
                            airShareResultEvent.setError(error.getErrorCode());
                            EventBus.getDefault().post(airShareResultEvent);

                        } else {
                            if (response.getRawResponse() == null) {
                                sLogger.d("facebook upload photo fail response null");
                                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                                airShareResultEvent.setErrorCode(-12004);
                                EventBus.getDefault().post(airShareResultEvent);

                            } else {
                                sLogger.d("facebook upload photo success");
                                JSONObject jsonObject = response.getJSONObject();
                                record(jsonObject, getPhotoUploadPath());
                                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                                airShareResultEvent.setErrorCode(0);
                                airShareResultEvent.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
                                EventBus.getDefault().post(airShareResultEvent);
                            }
                        }
                    }

                    @Override
                    public void onProgress(long current, long max) {
                        updateProgress(current, max);
                    }
                });
                // Checking the flag and storing the task under one lock means cancelGraphRequest
                // either finds the task and cancels it, or has already set the flag that stops the
                // request here.
                synchronized (FBGraphAPIManager.this) {
                    if (mPhotoCancelled) {
                        return;
                    }
                    mPhotoGraphRequestAsyncTask = photoRequest.executeAsync();
                }
            }
        }).start();
    }

    /**
     * Maps the share target to a Graph edge; for example, a group with id 123 gives /123/photos. A
     * shareTo outside 0, 1 and 2 leaves the path empty.
     */
    private String getPhotoUploadPath() {
        String uploadPhotoPath = "";
        if (info.getShareTo() == 0) {
            uploadPhotoPath = String.format("/%s/photos", "me");
        } else if (info.getShareTo() == 2) {
            uploadPhotoPath = String.format("/%s/photos", info.getPage().getId());
        } else if (info.getShareTo() == 1) {
            uploadPhotoPath = String.format("/%s/photos", info.getGroup().getId());
        }
        return uploadPhotoPath;
    }

    /**
     * Same mapping as getPhotoUploadPath but to the videos edge, for example /me/videos for
     * shareTo 0.
     */
    private String getVideoUploadPath() {
        String uploadPath = "";
        if (info.getShareTo() == 0) {
            uploadPath = String.format("/%s/videos", "me");
        } else if (info.getShareTo() == 2) {
            uploadPath = String.format("/%s/videos", info.getPage().getId());
        } else if (info.getShareTo() == 1) {
            uploadPath = String.format("/%s/videos", info.getGroup().getId());
        }
        return uploadPath;
    }

    /**
     * Unlike the photo path, the video bundle is built and the request started on the calling
     * thread. The bundle carries a file descriptor rather than the file's bytes. Events follow the
     * photo rules, except that success reports STAY_INSTA.
     */
    public void uploadVideoToFb(String uploadPhotoFilePath, boolean isPano) {
        File videoFile = new File(uploadPhotoFilePath);
        setVideo(videoFile);
        Bundle bundle;
        bundle = getVideoBundle(isPano);
        AccessToken accessToken;
        if (info.getShareTo() == 2) {
            accessToken = new AccessToken(info.getPage().getAccessToken(), mContext.getString(R.string.facebook_app_id), Profile.getCurrentProfile().getId(), null, null,
                    null, null, null);
        } else {
            accessToken = AccessToken.getCurrentAccessToken();
        }

        sLogger.d("facebook upload video bundle: " + bundle.toString());
        // The task is stored without the lock and with no cancel check, so a cancel issued before
        // this assignment does not reach the video request.
        mVideoGraphRequestAsyncTask = new GraphRequest(accessToken, getVideoUploadPath(), bundle, HttpMethod.POST,
                new GraphRequest.OnProgressCallback() {
                    @Override
                    public void onProgress(long current, long max) {
                        updateProgress(current, max);
                    }

                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error;
                        error = response.getError();
                        if (error != null) {
                            sLogger.d("facebook upload video fail error: " + error.toString());
                            AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                            airShareResultEvent.setErrorCode(-12004);
                            airShareResultEvent.setError(error.getErrorCode());
                            EventBus.getDefault().post(airShareResultEvent);

                        } else {
                            if (response.getRawResponse() == null) {
                                sLogger.d("facebook upload video fail response null");
                                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                                airShareResultEvent.setErrorCode(-12004);
                                EventBus.getDefault().post(airShareResultEvent);

                            } else {
                                sLogger.d("facebook upload video success");
                                JSONObject jsonObject = response.getJSONObject();
                                record(jsonObject, getVideoUploadPath());
                                AirShareResultEvent airShareResultEvent = new AirShareResultEvent(mEventId);
                                airShareResultEvent.setErrorCode(0);
                                airShareResultEvent.setShareResult(ShareUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA);
                                EventBus.getDefault().post(airShareResultEvent);
                            }
                        }
                    }
                }).executeAsync();

    }

    /**
     * Reports the fraction done; for example, 512 of 2048 bytes gives 0.25. The division is done
     * in float, so a max of 0 yields NaN or Infinity instead of throwing.
     */
    private void updateProgress(long current, long max) {
        AirShareProgressEvent airShareProgressEvent = new AirShareProgressEvent(mEventId);
        airShareProgressEvent.setErrorCode(0);
        airShareProgressEvent.setProgress((float) current / max);
        EventBus.getDefault().post(airShareProgressEvent);
    }

    /**
     * Any exception while filling the bundle is swallowed and the keys added up to that point are
     * returned. For example, a null description leaves only the title. Privacy is added only for
     * own-feed shares.
     */
    private Bundle getVideoBundle(boolean isPano) {
        Bundle videoParams = new Bundle();
        try {
            videoParams.putString("title", mFileName);
            videoParams.putString("description", new String(description.getBytes(), "UTF-8"));
            if (info.getShareTo() == 0) {
                videoParams.putString("privacy", getPrivacy().toString());
            }
            if (mParcelable != null) {
                videoParams.putParcelable(mFileName, mParcelable);
            }
            videoParams.putBoolean("spherical", isPano);
            // Panoramic videos get a 100 degree field of view and a starting direction. Heading is
            // the negated second Euler angle and pitch is the first, both truncated by the int
            // cast; angles 12.7 and 45.9 give pitch 12 and heading -45.
            if (isPano) {
                videoParams.putInt("fov", 100);
                double[] eulers = Utils.getEulersFromQuaternion(mQuaternion);
                int rotate_x = (int) eulers[0];
                int rotate_y = (int) eulers[1];
                videoParams.putInt("initial_heading", -rotate_y);
                videoParams.putInt("initial_pitch", rotate_x);
            }
        } catch (Exception e) {

        }
        return videoParams;
    }

    /**
     * Opens the file for the request to stream from. On FileNotFoundException the previous
     * descriptor and name remain, and only the stack trace is printed.
     */
    public void setVideo(File file) {
        try {
            mParcelable = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
            mFileName = file.getName();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Bundle getPanoPhotoBundle(String uploadPhotoFilePath) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("allow_spherical_photo", true);

        // Heading and pitch follow the same sign and truncation rules as in the video bundle.
        double[] eulers = Utils.getEulersFromQuaternion(mQuaternion);
        int rotate_x = (int) eulers[0];
        int rotate_y = (int) eulers[1];
        bundle.putInt("initial_view_heading_override_degrees", -rotate_y);
        bundle.putInt("initial_view_pitch_override_degrees", rotate_x);
        JSONObject myJsonObject = new JSONObject();
        try {
            myJsonObject.put("ProjectionType", "equirectangular");
            int croppedAreaImageWidthPixels = ARMetadataRetriever.getInstance()
                    .getARMetadata(uploadPhotoFilePath, SourceFactory.create(uploadPhotoFilePath).getType()).getWidth();
            int croppedAreaImageHeightPixels = ARMetadataRetriever.getInstance()
                    .getARMetadata(uploadPhotoFilePath, SourceFactory.create(uploadPhotoFilePath).getType()).getHeight();
            myJsonObject.put("CroppedAreaImageWidthPixels", croppedAreaImageWidthPixels);
            myJsonObject.put("CroppedAreaImageHeightPixels", croppedAreaImageHeightPixels);
            // The full panorama size equals the cropped size with a 0,0 offset, so the whole image
            // is described as the full sphere; a 6080x3040 file gives a FullPano size of
            // 6080x3040.
            myJsonObject.put("FullPanoWidthPixels", croppedAreaImageWidthPixels);
            myJsonObject.put("FullPanoHeightPixels", croppedAreaImageHeightPixels);
            myJsonObject.put("CroppedAreaLeftPixels", 0);
            myJsonObject.put("CroppedAreaTopPixels", 0);
            myJsonObject.put("InitialViewVerticalFOVDegrees", 100);
            myJsonObject.put("InitialHorizontalFOVDegrees", 100);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        bundle.putString("spherical_metadata", myJsonObject.toString());
        if (info.getShareTo() == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }
        try {
            // Re-decodes the description's default-charset bytes as UTF-8. Any failure here,
            // including a null description, only drops the caption.
            bundle.putString("caption", new String(description.getBytes(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] content = getResource(uploadPhotoFilePath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. A missing file gives an empty array, and a
     * read error returns whatever was read before it.
     */
    private byte[] getResource(String uploadPhotoFilePath) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(uploadPhotoFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] temp = new byte[1024];
        int size = 0;
        try {
            while ((size = in.read(temp)) != -1) {
                out.write(temp, 0, size);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] content = out.toByteArray();
        return content;
    }

    /**
     * Builds a plain photo bundle with privacy for own-feed shares, the caption and the file
     * bytes, and no spherical fields.
     */
    private Bundle getAnglePhotoBundle(String uploadPhotoFilePath) {
        Bundle bundle = new Bundle();
        if (info.getShareTo() == 0) {
            bundle.putString("privacy", getPrivacy().toString());
        }

        try {
            bundle.putString("caption", new String(description.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] content = getResource(uploadPhotoFilePath);
        bundle.putByteArray("source", content);
        return bundle;
    }

    public enum PrivacySettings {
        EVERYONE,
        ALL_FRIENDS,
        FRIENDS_OF_FRIENDS,
        SELF,
        CUSTOM
    }


    /**
     * Maps the timeline privacy id to a Graph privacy object: "0" gives {"value":"EVERYONE"}, "1"
     * gives ALL_FRIENDS, "2" gives SELF, and any other id falls back to EVERYONE. The bundle
     * builders use it only when shareTo is 0.
     */
    public JSONObject getPrivacy() {
        JSONObject mPrivacyJsonObj = new JSONObject();
        String privacyId = info.getTimeLine().getPrivacyId();
        try {
            if (privacyId.equals("0")) {
                mPrivacyJsonObj.put("value", PrivacySettings.EVERYONE.name());
            } else if (privacyId.equals("1")) {
                mPrivacyJsonObj.put("value", PrivacySettings.ALL_FRIENDS.name());
            } else if (privacyId.equals("2")) {
                mPrivacyJsonObj.put("value", PrivacySettings.SELF.name());
            } else {
                mPrivacyJsonObj.put("value", PrivacySettings.EVERYONE.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPrivacyJsonObj;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsAllowUseAsRecommended(boolean isAllowUseAsRecommended) {
        mIsAllowUseAsRecommended = isAllowUseAsRecommended;
    }

    public void setQuaternion(Quaternion quaternion) {
        this.mQuaternion = quaternion;
    }

    /**
     * Takes the view (a panorama's first heading) and the recommend choice of a share edit.
     */
    public void setShareEditParam(ShareEditParam shareEditParam) {
        this.mQuaternion = shareEditParam.quaternion;
        this.mIsAllowUseAsRecommended = shareEditParam.recommend;
    }

    /**
     * Under the lock, sets the photo flag and cancels a running photo task, then cancels the video
     * task if one has been started. A later uploadPhotoToFb clears the flag again.
     */
    public void cancelGraphRequest() {
        synchronized (this) {
            mPhotoCancelled = true;
            if (mPhotoGraphRequestAsyncTask != null) {
                mPhotoGraphRequestAsyncTask.cancel(true);
            }
        }

        if (mVideoGraphRequestAsyncTask != null) {
            mVideoGraphRequestAsyncTask.cancel(true);
        }
    }

    public void setFbShareInfo(FbShareInfo info) {
        this.info = info;
    }

    /**
     * Launches the Facebook app by its package name when it is installed; otherwise opens the
     * Facebook website with a VIEW intent.
     */
    public static void openFbAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
        if(intent == null){
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("http://facebook.com/");
            intent.setData(content_url);
        }
        context.startActivity(intent);

    }

    /**
     * Reports a finished upload to the app's own server with the post_id and id from the Graph
     * response, the edge path, the recommend choice, the Facebook user id and the system language.
     * If post_id is missing, the JSONException also skips reading id, so both are sent as null.
     * The server's answer is only logged.
     */
    private void record(JSONObject jsonObject, String graphPath) {
        com.alibaba.fastjson.JSONObject recordJsonObject = new com.alibaba.fastjson.JSONObject();

        String post_id = null;
        String id = null;
        try {
            post_id = jsonObject.getString("post_id");
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userID = Profile.getCurrentProfile().getId();
        boolean dailyRecommend = mIsAllowUseAsRecommended;

        recordJsonObject.put("post_id", post_id);
        recordJsonObject.put("graphPath", graphPath);
        recordJsonObject.put("id", id);
        recordJsonObject.put("dailyRecommend", dailyRecommend);
        recordJsonObject.put("userID", userID);
        recordJsonObject.put("systemLanguage", SystemUtils.getSystemLanguage());
        ShareApi.record("facebook", recordJsonObject).subscribe(new InstaApiSubscriber<RecordResultData>() {
            @Override
            public void onApiSuccess(RecordResultData recordResultData) {
                sLogger.d("record fb data success");
            }

            @Override
            public void onApiError(InstaApiError error) {
                super.onApiError(error);
                sLogger.d("record fb data error onApiError code: " + error);
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                sLogger.d("record fb data error onPlainError");
            }
        });
    }
}
