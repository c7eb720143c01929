/*
 * Downloads a panorama image for a Weibo post in two chained requests and shows their progress.
 * show registers the dialog on EventBus, and onCreateView asks AirNetworkManager for the image
 * URL, tagged with a fresh event id. A matching AirWeiboGetPanoramaUrlEvent then starts an
 * AirDownloadManager download under a second id, and the matching AirDownloadResultEvent either
 * adds the saved file to AirFileManager and shows success or shows failure. mStatus, held across
 * these handlers, decides what updateUI draws and what the single button does. dismiss removes the
 * EventBus subscription.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.event.AirDownloadResultEvent;
import com.melsatra.insta360air.event.AirWeiboGetPanoramaUrlEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.AirDownloadManager;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.AirNetworkManager;
import com.melsatra.insta360air.service.DownloadParams;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.util.StrKit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AirWeiboPanoramaDownloadDialog extends AirBaseDialog {

    private static final Logger sLogger = Logger.getLogger(AirWeiboPanoramaDownloadDialog.class);

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private CircularProgress mCircularProgress;
    private Button mButtonConfirm;

    /**
     * Id of the request now awaited: first the URL lookup, then the file download after a
     * successful lookup; events carrying any other id are ignored.
     */
    private int mEventId;
    private Status mStatus;
    /**
     * Last error code from a result event; only the DOWNLOAD_FAIL title shows it.
     */
    private int mErrorCode;

    private enum Status {
        DOWNLOADING,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_weibo_panorama_download, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_weibo_panorama_download_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_weibo_panorama_download_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_weibo_panorama_download_description);
        mCircularProgress = (CircularProgress) mDialogContent.findViewById(R.id.dialog_weibo_panorama_download_loading);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_weibo_panorama_download_confirm);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves every state: while downloading it stops the transfer under the
                // current id and closes, after success it finishes the host activity, and after
                // failure it only closes.
                switch (mStatus) {
                    case DOWNLOADING:
                        AirDownloadManager.getInstance().stopDownload(mEventId);
                        dismiss();
                        break;
                    case DOWNLOAD_SUCCESS:
                        getActivity().finish();
                        break;
                    case DOWNLOAD_FAIL:
                        dismiss();
                        break;
                }
            }
        });

        // setCancelable(false) blocks Back and outside touches, which leaves the button as the way
        // to close the dialog.
        startDownload();
        setCancelable(false);
        mStatus = Status.DOWNLOADING;
        updateUI();

        return mDialogContent;
    }

    private void startDownload() {
        // The arguments must carry the Weibo post URL under this key; a fresh event id tags the
        // request so that its reply can be matched.
        mEventId = AirApplication.getInstance().getEventId();
        AirNetworkManager.getInstance().getWeiboPanoramaDownloadUrlByWeiboUrl(mEventId,
                getArguments().getString("weibo_url_for_panorama_download"));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Registering before super.show lets result events reach the dialog; the isRegistered
        // guard avoids registering twice when show is called again, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Unregistering after closing stops later result events from reaching this dialog.
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updateUI() {
        switch (mStatus) {
            case DOWNLOADING:
                mImageViewIcon.setImageResource(R.mipmap.ic_com);
                mTextViewTitle.setText(R.string.weibo_panorama_dialog_title_downloading);
                mTextViewDescription.setText("");
                mTextViewDescription.setVisibility(View.GONE);
                mCircularProgress.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.weibo_panorama_dialog_button_cancel);
                break;
            case DOWNLOAD_SUCCESS:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_success);
                mTextViewTitle.setText(R.string.weibo_panorama_dialog_title_download_success);
                mTextViewDescription.setText(R.string.weibo_panorama_dialog_description_download_success);
                mTextViewDescription.setVisibility(View.VISIBLE);
                mCircularProgress.setVisibility(View.GONE);
                mButtonConfirm.setText(R.string.weibo_panorama_dialog_button_view);

                // The analytics count fires each time updateUI draws the success state, which
                // happens once for each matching successful download event.
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_PAGE_CLICK_DOWNLOAD_WEIBO_PANO_PHOTO_SUCCESS);
                break;
            case DOWNLOAD_FAIL:
                mImageViewIcon.setImageResource(R.mipmap.all_ic_error);
                // Code -10041 gets its own title with no code appended; any other code follows the
                // generic failure text, for example 7 gives that text followed by "(7)".
                mTextViewTitle.setText(mErrorCode == -10041
                        ? StrKit.getString(R.string.weibo_panorama_dialog_title_download_fail_for_download_url_null)
                        : StrKit.getString(R.string.weibo_panorama_dialog_title_download_fail) + "(" + mErrorCode + ")");
                mTextViewDescription.setText("");
                mTextViewDescription.setVisibility(View.GONE);
                mCircularProgress.setVisibility(View.GONE);
                mButtonConfirm.setText(R.string.weibo_panorama_dialog_button_confirm);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirWeiboGetPanoramaUrlEvent(AirWeiboGetPanoramaUrlEvent event) {
        // Only the reply to the current lookup id counts; error code 0 means a URL was returned.
        if (mEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                sLogger.d("get weibo panorama image download link success, link is " + event.getWeiboPanoramaUrl());

                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(event.getWeiboPanoramaUrl());
                downloadParams.mFilePath = AirFileManager.getInstance().getWeiboPanoramaDownloadPath();

                // A new id replaces the lookup id, so from here on only this file's download
                // result is accepted; the status stays DOWNLOADING and the UI is not redrawn.
                mEventId = AirApplication.getInstance().getEventId();
                AirDownloadManager.getInstance().startDownload(mEventId, downloadParams);

            } else {
                sLogger.d("get weibo panorama image download link fail");
                mStatus = Status.DOWNLOAD_FAIL;
                mErrorCode = event.getErrorCode();
                updateUI();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        if (mEventId == event.getEventId()) {
            // error code -13002 is treated as a successful download as well
            if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                sLogger.d("download weibo panorama image success");
                // The saved file is added to AirFileManager under the "panorama" type before the
                // UI switches to success.
                AirFileManager.getInstance().addFile("panorama", event.getDownloadParams().mFilePath);
                mStatus = Status.DOWNLOAD_SUCCESS;
                mErrorCode = event.getErrorCode();
                updateUI();
            } else {
                // Any other code moves to DOWNLOAD_FAIL and keeps the code for the title.
                sLogger.d("download weibo panorama image fail");
                mStatus = Status.DOWNLOAD_FAIL;
                mErrorCode = event.getErrorCode();
                updateUI();
            }
        }
    }
}
