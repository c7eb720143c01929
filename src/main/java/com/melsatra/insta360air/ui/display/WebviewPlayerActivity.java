/*
 * Shows a shared post in a WebView and lets the user share, download or delete it from that
 * screen. The post comes from the WebviewPlayerManager singleton, and its id keys the shared
 * DownloadManager, whose entry drives the prompt bar (mRlPromDialog) on entry and through download
 * events delivered on the main thread. A download begins with a server request for file URLs, then
 * runs in DownloadManager and reports back through progress, success, fail, network-error and
 * cancel events filtered to this post. Sharing to a third-party target first logs in, waits for
 * the matching AirLoginEvent, fetches a thumbnail to a temp file and then shares the link.
 */
package com.melsatra.insta360air.ui.display;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.BaseApiResultData;
import com.melsatra.insta360air.api.apiresult.share.DownloadResultData;
import com.melsatra.insta360air.api.apiresult.share.IsMyShareResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppDirs;
import com.melsatra.insta360air.download.DownloadManager;
import com.melsatra.insta360air.download.DownloadWatcher;
import com.melsatra.insta360air.download.Downloader;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.model.DownloadInfo;
import com.melsatra.insta360air.model.UserShare;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.display.WebviewPlayerManager;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.NoOrientationControl;
import com.melsatra.insta360air.ui.display.components.LoadingProgressView;
import com.melsatra.insta360air.ui.share.ShareLinkSuccessActivity;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.DensityKit;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.melsatra.insta360air.widget.dialog.ContributeDialog;
import com.melsatra.insta360air.widget.toast.InstaToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
@LayoutId(R.layout.activity_webview_player)
public class WebviewPlayerActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    private static final String TAG = "zxz";

    @Bind(R.id.webView)
    WebView webView;
    @Bind(R.id.headerBar)
    HeaderBar headerBar;
    @Bind(R.id.progress_view)
    LoadingProgressView progressView;
    @Bind(R.id.rl_prompt_dialog)
    RelativeLayout mRlPromDialog;
    @Bind(R.id.close_button_top)
    ImageButton mCloseButtonTop;
    @Bind(R.id.dailog_context)
    TextView mDailogContext;
    @Bind(R.id.tv_retry)
    TextView mTvRetry;
    @Bind(R.id.tv_cancel)
    TextView mTvCancel;
    @Bind(R.id.tv_progress)
    TextView mTvProgress;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.loading_progress)
    CircularProgress loadingProgress;
    /**
     * True only between a completed download and its auto-hide. dismissWarningDialogMsg clears it,
     * and the delayed task in sendDismissWarningDialogMsg hides the prompt only while it is still
     * true.
     */
    private boolean isShowAutoWarningMsg = false;
    @Bind(R.id.moreBtn)
    ImageView mIvMore;

    /**
     * Current more-button popup; showPopwindow builds a new one on every call over the same mView
     * content.
     */
    private PopupWindow mWindow;
    /**
     * Target chosen for a login-then-share flow, kept so onActivityResult, shareThirdPlatform and
     * doShare reach the same target.
     */
    private ShareTarget mShareTarget;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Thumbnail download used for sharing; the watcher clears both fields when it reports success
     * or error.
     */
    private Downloader thumbDownloader;
    private DownloadWatcher thumbDownloadWatcher;
    /**
     * Login request id taken from AirApplication; onAirLoginEvent ignores events whose id differs.
     */
    private int mEventId;
    /**
     * Views of the popup layout, inflated once in initPopupView and reused by every popup;
     * enableDownload does nothing while mTvDownload is still null.
     */
    private TextView mTvDelete;
    private TextView mTvDownload;
    private View mView;
    private boolean mIsStartFromZero;
    private boolean mIsDownloadBtnEnable;
    /**
     * Read from the fromHome intent extra. When set, the more button is hidden and the server is
     * asked whether the post is the user's own.
     */
    private boolean fromHome;
    /**
     * Result code set before finishing after a confirmed delete, so the caller can tell the post
     * was removed.
     */
    public static final int DELETE_POST_RESULT_CODE = 20;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateHeaderBarVisible(newConfig);
    }

    /**
     * Landscape hides the header bar; any other orientation value shows it.
     */
    private void updateHeaderBarVisible(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerBar.setVisibility(View.GONE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards every result to the pending share target so a login it started can complete. Before
     * any target is chosen, nothing is forwarded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    /**
     * Removes all children of the WebView's parent, the WebView included, so it is out of the view
     * tree before destroy releases it; only then does super run.
     */
    @Override
    protected void onDestroy() {
        ((ViewGroup) webView.getParent()).removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Applies header visibility for the starting orientation, because onConfigurationChanged only
     * reports later changes. Also sets a translucent window pixel format.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateHeaderBarVisible(getResources().getConfiguration());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * fromHome defaults to false when the extra is missing.
     */
    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        fromHome = intent.getBooleanExtra("fromHome", false);
    }

    /**
     * Creates the share popup that initData needs. When DownloadManager already holds a task for
     * this post's id, it restores the prompt bar from that task's lists so a download started
     * earlier shows on entry.
     */
    @Override
    protected void initUI() {
        initWebView();
        if (fromHome) {
            mIvMore.setVisibility(View.GONE);
        }
        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setOnShareTargetSelectListener(this);

        if (application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            final DownloadInfo downloadInfo = application.getDownloadManager().getDownloadInfo(WebviewPlayerManager.getInstance().getUserShare().getId());

            // For an album, an empty URL list means the server has not yet returned file URLs, so
            // the prompt reads 0 of the post's photo count. Otherwise it reads successes out of
            // URLs, e.g. 2 of 5.
            if (downloadInfo.getUserShare().getType().equals("album")) {
                if (downloadInfo.getDownloadUrlList().isEmpty()) {
                    refreshDownloadSuccessUI(0, downloadInfo.getUserShare().getPhotoCount());
                } else {
                    refreshDownloadSuccessUI(downloadInfo.getDownloadSuccessUrlList().size(), downloadInfo.getDownloadUrlList().size());
                }
            } else {
                refreshDownloadingUI(downloadInfo.getProgress());
            }

            // A task counts as finished when every URL sits in the success or fail list. For
            // example, 5 URLs with 4 successes and 1 failure show the fail prompt, which replaces
            // the text set just above. An empty list is never treated as finished here.
            if (!downloadInfo.getDownloadUrlList().isEmpty() && downloadInfo.getDownloadUrlList().size() == downloadInfo.getDownloadFailUrlList().size() + downloadInfo.getDownloadSuccessUrlList().size()) {
                refreshDownloaFailUI(downloadInfo);
            }
        }
        // Inflated last, so enableDownload has no effect until this runs.
        initPopupView();
    }

    /**
     * Uses mSharePopupWindow, so initUI must already have created it. The own-share check runs
     * only for posts opened from home, and the tip appears only on a successful response that
     * reports isSelfShare.
     */
    @Override
    protected void initData() {
        mSharePopupWindow.setType(SharePopupWindow.Type.RECOMMEND);
        UserShare userShare = WebviewPlayerManager.getInstance().getUserShare();
        playForUserShare(userShare);
        if (fromHome) {
            ShareApi.isMyShare(userShare.getBaseShare())
                    .subscribe(new InstaApiSubscriber<IsMyShareResultData>() {
                        @Override
                        public void onApiSuccess(IsMyShareResultData resultData) {
                            if (resultData.isSelfShare()) {
                                showSelfShareTip();
                            }
                        }
                    });
        }

    }

    /**
     * Shows a recommendation toast whose action opens ContributeDialog; confirming that dialog
     * hides the toast.
     */
    private void showSelfShareTip() {
        Log.i("showSelfShareTip", "------------showSelfShareTip");
        InstaToast.makeText(WebviewPlayerActivity.this, getString(R.string.recommend_work), 0).withOperation(getString(R.string.know_more), new Runnable() {
            @Override
            public void run() {
                ContributeDialog contributeDialog = new ContributeDialog();
                contributeDialog.setContributeListener(new ContributeDialog.ContributeListener() {
                    @Override
                    public void onContributeDialogConfirm() {
                        InstaToast.get(WebviewPlayerActivity.this).hide();
                    }
                });
                contributeDialog.show(getSupportFragmentManager());
            }
        }).show();
    }

    /**
     * createInstance must run before CookieSyncManager.getInstance, which throws otherwise. All
     * cookies are removed before the locale cookie is set on the share URL and on a second fixed
     * host, and sync then pushes the cookie store out.
     */
    private void setLocaleCookie(String url, String value) {
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, "locale=" + value);
        cookieManager.setCookie("player.example", "locale=" + value);
        CookieSyncManager.getInstance().sync();
        logger.d("setLocaleCookie", value);
    }

    /**
     * Sets the locale cookie before loadUrl so the page request can carry it. The extra query
     * parameters follow an ampersand when the URL already has a question mark, and start a new
     * query otherwise.
     */
    private void playForUserShare(UserShare userShare) {
        mTvTitle.setText(userShare.getTitle());
        String url = userShare.getUrl();
        String locale = null;
        // locale=zh or locale=en
        if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
            locale = "zh";
        } else {
            locale = "en";
        }
        setLocaleCookie(url, locale);
        if (url.contains("?")) {
            url = url + "&noad=true&ref=insta360air";
        } else {
            url = url + "?noad=true&ref=insta360air";
        }
        webView.loadUrl(url);
    }

    /**
     * Two indicators are used: the spinner shows until onPageStarted hides it, and progressView
     * follows WebChromeClient progress.
     */
    private void initWebView() {
        // 显示进度图标 会被WebViewClient.onPageStarted() 覆盖
        loadingProgress.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        // 背景色
        webView.setBackgroundColor(getResources().getColor(R.color.black));
        // Enable JavaScript
        settings.setJavaScriptEnabled(true);
        // set the WebChromeClient to handle progress
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                logger.i(TAG, "loading progress: " + newProgress);
                // WebView reports progress from 0 to 100 while progressView takes a fraction, so
                // 45 becomes 0.45.
                progressView.setProgress(newProgress / 100f);
            }
        });
        // set the WebViewClient to handle actions
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner covers only the wait before the page starts; from here on,
                // progressView alone shows loading.
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // ignore successfully load page info
            }

            // Defers to the default handling, which cancels the client certificate request.
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

        });
    }

    /**
     * Opens the share sheet; the chosen target comes back through onShareTargetSelected.
     */
    @OnClick(R.id.shareBtn)
    public void onShareClick(View v) {
        logger.i(TAG, "onShareClick------");
        mSharePopupWindow.show(this);
    }

    /**
     * The popup labels depend on whether the post type is album.
     */
    @OnClick(R.id.moreBtn)
    public void onMoreClick(View v) {
        logger.i(TAG, "onMoreClick------");
        showPopwindow(WebviewPlayerManager.getInstance().getUserShare().getType());
    }

    /**
     * Removes the task only when success plus failure counts equal the URL count, so a running
     * task stays registered. A task whose URL list is still empty also matches (0 equals 0 + 0)
     * and is removed. The prompt is hidden in every case.
     */
    @OnClick(R.id.close_button_top)
    public void onCloseClick(View v) {
        logger.i(TAG, "onCloseClick------");
        // 如果该任务下载完毕，则移除该任务
        if (application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            DownloadInfo downloadInfo = application.getDownloadManager().getDownloadInfo(WebviewPlayerManager.getInstance().getUserShare().getId());
            if (downloadInfo.getDownloadUrlList().size() == downloadInfo.getDownloadFailUrlList().size() + downloadInfo.getDownloadSuccessUrlList().size()) {
                application.getDownloadManager().remove(downloadInfo.getUserShare().getId());
            }
        }
        dismissWarningDialogMsg();
    }

    @OnClick(R.id.tv_cancel)
    public void onCancelClick(View v) {
        logger.i(TAG, "onCancelClick------");
        cancelTask();
    }

    /**
     * Looks the task up by post id in the manager's map and passes it to DownloadManager.cancel;
     * the prompt hides only when a matching cancel event reaches exeDownloadPostCancel.
     */
    private void cancelTask() {
        DownloadManager downloadManager = application.getDownloadManager();
        HashMap<String, DownloadInfo> downloadInfoMap = downloadManager.getDownloadInfoMap();
        DownloadInfo downloadInfo = downloadInfoMap.get(WebviewPlayerManager.getInstance().getUserShare().getId());
        downloadManager.cancel(downloadInfo);
    }

    /**
     * Passes the existing task back to DownloadManager.retry, then shows album counts from the
     * lists as they currently stand, or 0 progress for a single file.
     */
    @OnClick(R.id.tv_retry)
    public void onRetryClick(View v) {
        logger.i(TAG, "onRetryClick------");

        DownloadManager downloadManager = application.getDownloadManager();
        HashMap<String, DownloadInfo> downloadInfoMap = downloadManager.getDownloadInfoMap();
        DownloadInfo downloadInfo = downloadInfoMap.get(WebviewPlayerManager.getInstance().getUserShare().getId());
        // 续传
        downloadManager.retry(downloadInfo);
        if (WebviewPlayerManager.getInstance().getUserShare().getType().equals("album")) {
            refreshDownloadSuccessUI(downloadInfo.getDownloadSuccessUrlList().size(), downloadInfo.getDownloadUrlList().size());
        } else {
            refreshDownloadingUI(0);
        }
    }

    /**
     * Every selection is counted in analytics with the target id as the platform. copy_link opens
     * ShareLinkSuccessActivity with the raw URL and an extra keyed by this class's name. open_link
     * adds the same query parameters as playForUserShare and opens the URL in an outside viewer in
     * a new task. Any other id starts a login whose result returns through onAirLoginEvent.
     */
    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", shareTarget.getId());
        ARVAnalytics.count(this, AnalyticsEvent.HOME_SHARE_DAILY_SELECTION, params);

        UserShare userShare = WebviewPlayerManager.getInstance().getUserShare();
        String url = userShare.getUrl();

        if (shareTarget.getId().equals("copy_link")) {
            Intent intent = new Intent(this, ShareLinkSuccessActivity.class);
            intent.putExtra("url", url);
            intent.putExtra(WebviewPlayerActivity.class.getName(), WebviewPlayerActivity.class.getName());
            quickStartActivity(intent);
        } else if (shareTarget.getId().equals("open_link")) {
            if (url.contains("?")) {
                url = url + "&noad=true&ref=insta360air";
            } else {
                url = url + "?noad=true&ref=insta360air";
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Stored before login so onActivityResult and the later share use the same target.
            mShareTarget = shareTarget;
            // login before share item
            mEventId = AirApplication.getInstance().getEventId();
            shareTarget.login(mEventId, this);
        }
    }

    /**
     * file is null when the thumbnail download failed, leaving only the thumbnail URL; both title
     * fields get the same title. shareAsLink is posted to the UI thread so it runs there whichever
     * thread the watcher reported on.
     */
    private void doShare(String thumb, File file) {
        UserShare userShare = WebviewPlayerManager.getInstance().getUserShare();
        final ShareParamsLink params = new ShareParamsLink();
        params.mActivity = WebviewPlayerActivity.this;

        params.mUrl = userShare.getUrl();
        params.mTitle_cn = userShare.getTitle();
        params.mTitle_en = userShare.getTitle();
        params.mThumbnailPath = file == null ? null : file.getAbsolutePath();
        params.mThumbnailUrl = thumb;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Start sharing as link
                mShareTarget.shareAsLink(mEventId, params);
            }
        });
    }

    /**
     * Inflated with no parent, so the root gets no parent layout params; the same view tree is
     * reused by each popup.
     */
    private void initPopupView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.player_webview_popup_window_layout, null);
        mTvDelete = (TextView) mView.findViewById(R.id.tv_delete);
        mTvDownload = (TextView) mView.findViewById(R.id.tv_download);
    }

    /**
     * Sets the final download label: the plain download text when no task exists for this post,
     * and the downloading text otherwise. It runs after showPopwindow's type-based text and
     * replaces it.
     */
    private void enableTvDownload() {
        if (!application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            mTvDownload.setText(getString(R.string.download));
        } else {
            mTvDownload.setText(getString(R.string.downloading_post));
        }
    }

    /**
     * Builds a focusable 153 by 48 dp popup shifted 117 dp left of the more button. It dims the
     * activity window to half alpha until the dismiss listener restores full alpha. Listeners are
     * set again on every call, and each one closes the popup first.
     */
    private void showPopwindow(final String type) {
        TextView tvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        if (type.equals("album")) {
            mTvDelete.setText(getString(R.string.delete_atlas));
            mTvDownload.setText(getString(R.string.download_album, WebviewPlayerManager.getInstance().getUserShare().getPhotoCount()));
        } else {
            mTvDelete.setText(getString(R.string.action_delete));
            mTvDownload.setText(getString(R.string.download));
        }
        enableTvDownload();
        tvCancel.setText(getString(R.string.cancel));
        mWindow = new PopupWindow(mView, DensityKit.dip2px(this, 153.0f), DensityKit.dip2px(this, 48.0f));
        mWindow.setFocusable(true);
        // ARGB color: black at alpha 0xb0, roughly 69 percent opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置窗口背景
        mWindow.setBackgroundDrawable(dw);
        //设置popWindow显示
        mWindow.showAsDropDown(mIvMore, DensityKit.dip2px(this, -117.0f), 0);
        //设置背景半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //关闭事件
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                System.out.println("popWindow消失");

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
        // A download starts only when no task exists for this post; otherwise the tap just closes
        // the popup.
        mTvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: ----- download");
                mWindow.dismiss();
                if (!application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
                    startFromZero();
                }
            }
        });
        // With a task running, the dialog shows only the downloading title with an empty
        // description. Otherwise it asks the user to confirm deleting the post.
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick zzz: -----delete");
                mWindow.dismiss();
                String downloadTitle = "";
                String downloadDesc = "";
                if (application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
                    downloadTitle = getString(R.string.downloading_title);
                } else {
                    downloadTitle = getString(R.string.delete_post);
                    downloadDesc = getString(R.string.delete_post_desc);
                }
                showDeleteDialog(downloadTitle, downloadDesc);
            }
        });
    }

    /**
     * On confirm, any running task is cancelled, the server delete is sent without waiting for its
     * result, and the activity finishes with DELETE_POST_RESULT_CODE. Cancel does nothing.
     */
    private void showDeleteDialog(String downloadTitle, String downloadDesc) {
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        commonConfirmDialog.configureDialog(downloadTitle, downloadDesc, getString(R.string.sure), getString(R.string.cancel), R.mipmap.all_ic_problem);
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                if (application.getDownloadManager().isContain(WebviewPlayerManager.getInstance().getUserShare().getId())) {
                    cancelTask();
                }

                ShareApi.deleteUserShare(WebviewPlayerManager.getInstance().getUserShare().getId(), LoginUser.getInstance().getUserToken()).subscribe(new InstaApiSubscriber() {
                    @Override
                    public void onApiSuccess(BaseApiResultData data) {
                    }

                    @Override
                    public void onApiError(Throwable e) {
                        super.onApiError(e);
                    }
                });

                setResult(DELETE_POST_RESULT_CODE);
                finish(); // finish the display activity
            }

            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());
    }

    /**
     * Registers the task before requesting URLs, so isContain already reports it and a second
     * download tap does nothing. The prompt switches to its starting state at once: 0 of the photo
     * count for albums, 0 percent otherwise. A failed request shows the network error prompt from
     * onError.
     */
    private void startFromZero() {
        Log.i(TAG, "startFromZero: post id: " + WebviewPlayerManager.getInstance().getUserShare().getId());
        Log.i(TAG, "startFromZero: post type: " + WebviewPlayerManager.getInstance().getUserShare().getType());
        final DownloadInfo downloadInfo = new DownloadInfo(WebviewPlayerManager.getInstance().getUserShare());
        addDownloadInfo(downloadInfo);
        ShareApi.download(WebviewPlayerManager.getInstance().getUserShare().getBaseShare())
                .subscribe(new InstaApiSubscriber<DownloadResultData>() {
                    @Override
                    public void onApiSuccess(DownloadResultData result) {
                        List<String> urls = result.urls;
                        Log.i(TAG, "onApiSuccess zzz: get download urls: " + urls);
                        startDownload(urls);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        logger.d("onError---", e.getCause());
                        refreshDownloadNetworkErrrorUI();
                    }
                });

        if (WebviewPlayerManager.getInstance().getUserShare().getType().equals("album")) {
            refreshDownloadSuccessUI(0, WebviewPlayerManager.getInstance().getUserShare().getPhotoCount());
        } else {
            refreshDownloadingUI(0);
        }
    }

    /**
     * Gives each URL its own notice id by continuing the application counter, saving the counter
     * after each step. With the counter at 10 and three URLs, they get 11, 12 and 13 and the
     * counter ends at 13. A URL listed twice keeps the later id. The task must already be in the
     * manager, as startFromZero puts it there.
     */
    private void startDownload(List<String> urls) {
        final DownloadInfo downloadInfo = application.getDownloadManager().getDownloadInfo(WebviewPlayerManager.getInstance().getUserShare().getId());
        HashMap<String, Integer> noticeIdMap = new HashMap<>();
        int userShareNoticeId = application.getUserShareNoticeId();
        for (int i = 0; i < urls.size(); i++) {
            userShareNoticeId++;
            noticeIdMap.put(urls.get(i), userShareNoticeId);
            application.setUserShareNoticeId(userShareNoticeId);
        }
        downloadInfo.setNoticeIdMap(noticeIdMap);
        downloadInfo.setDownloadUrlList(urls);
        DownloadManager downloadManager = application.getDownloadManager();
        downloadManager.start(downloadInfo);
    }

    private void addDownloadInfo(DownloadInfo downloadInfoBean) {
        DownloadManager downloadManager = application.getDownloadManager();
        downloadManager.add(WebviewPlayerManager.getInstance().getUserShare().getId(), downloadInfoBean);
    }

    /**
     * Running state for a single file: cancel and the percentage are shown, while close and retry
     * are hidden.
     */
    private void refreshDownloadingUI(int progress) {
        mRlPromDialog.setVisibility(View.VISIBLE);
        mCloseButtonTop.setVisibility(View.GONE);
        mTvRetry.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.VISIBLE);
        mDailogContext.setText(getString(R.string.downloading_post));
        mTvProgress.setText(" " + getString(R.string.download_progress, progress));
        mTvProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Unequal counts keep cancel visible with an x of y message, e.g. 3 of 5. Equal counts, even 0
     * and 0, take the finished branch: all buttons hide, the task leaves the manager's map so
     * downloadPostProgress ignores later progress for it, and the prompt auto-hides after about
     * three seconds.
     */
    private void refreshDownloadSuccessUI(int successSize, int allSize) {
        mRlPromDialog.setVisibility(View.VISIBLE);
        if (successSize != allSize) {
            mCloseButtonTop.setVisibility(View.GONE);
            mTvProgress.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.VISIBLE);
            mDailogContext.setText(getString(R.string.part_has_download_in_gallery, successSize, allSize));
            mTvRetry.setVisibility(View.GONE);
        } else {

            mCloseButtonTop.setVisibility(View.GONE);
            mTvProgress.setVisibility(View.GONE);
            mTvCancel.setVisibility(View.GONE);
            mDailogContext.setText(getString(R.string.has_download_in_gallery));
            mTvRetry.setVisibility(View.GONE);

            DownloadManager downloadManager = application.getDownloadManager();
            HashMap<String, DownloadInfo> downloadInfoMap = downloadManager.getDownloadInfoMap();

            downloadInfoMap.remove(WebviewPlayerManager.getInstance().getUserShare().getId());
            refreshDownloadBtnUI(true);
            setShowAutoWarningMsg(true);
            sendDismissWarningDialogMsg();
        }
    }

    private void refreshDownloadBtnUI(boolean b) {
        mIsDownloadBtnEnable = b;
    }

    /**
     * Shows close and retry and hides progress and cancel; the message has a fixed code appended.
     */
    private void refreshDownloadNetworkErrrorUI() {
        mRlPromDialog.setVisibility(View.VISIBLE);
        mCloseButtonTop.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        mDailogContext.setText(getString(R.string.network_error) + "(-1000)");
        mTvRetry.setText(getString(R.string.retry));
    }

    /**
     * An album whose failure count equals its photo count gets the all-failed text, e.g. 5 of 5.
     * An album with fewer failures gets the partial text with the count, and a non-album gets the
     * plain failure text.
     */
    private void refreshDownloadFail(String type, int failNum, UserShare post) {
        mRlPromDialog.setVisibility(View.VISIBLE);
        mCloseButtonTop.setVisibility(View.VISIBLE);
        mTvProgress.setVisibility(View.GONE);
        mTvCancel.setVisibility(View.GONE);
        if (type.equals("album") && failNum == post.getPhotoCount()) {
            mDailogContext.setText(getString(R.string.all_download_fail));
        } else if (type.equals("album")) {
            mDailogContext.setText(getString(R.string.part_download_fail, failNum));
        } else {
            mDailogContext.setText(getString(R.string.download_fail));
        }
        mTvRetry.setText(getString(R.string.retry));
        mTvRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before initPopupView has inflated the popup.
     */
    private void enableDownload(boolean b) {
        if (mTvDownload != null) {
            mTvDownload.setEnabled(b);
            mTvDownload.setClickable(b);
        }
    }

    /**
     * Progress is shown only while the task is still in the manager's map, so events that arrive
     * after refreshDownloadSuccessUI removed it do not reopen the prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadPostProgress(DownloadManager.DownloadPostProgressEvent downloadProgressEvent) {
        String shareId = WebviewPlayerManager.getInstance().getUserShare().getId();

        Log.i(TAG, "downloadPostProgress zzz: is cur userShare: " + isCurDownloadInfo(downloadProgressEvent.getDownloadInfo()));

        if (isCurDownloadInfo(downloadProgressEvent.getDownloadInfo()) && application.getDownloadManager().getDownloadInfoMap().containsKey(shareId)) {
            exeDownloadPostProgress(downloadProgressEvent);
        }
    }

    /**
     * Each subscriber runs on the main thread, keeps only events for the current post and hands
     * them to the matching exe method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadPostSuccess(DownloadManager.DownloadPostSuccessEvent downloadSuccessEvent) {
        if (isCurDownloadInfo(downloadSuccessEvent.getDownloadInfo())) {
            exeDownloadPostSuccess(downloadSuccessEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadPostError(DownloadManager.DownloadPostFailEvent downloadFailEvent) {
        if (isCurDownloadInfo(downloadFailEvent.getDownloadInfo())) {
            exeDownloadPostError(downloadFailEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadPostNetworkError(DownloadManager.DownloadPostNetworkErrorEvent downloadNetworkError) {
        if (isCurDownloadInfo(downloadNetworkError.getDownloadInfo())) {
            exeDownloadPostNetworkError(downloadNetworkError);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadPostCancel(DownloadManager.DownloadPostCancelEvent downloadCancelEvent) {
        if (isCurDownloadInfo(downloadCancelEvent.getDownloadInfo())) {
            exeDownloadPostCancel(downloadCancelEvent);
        }
    }

    /**
     * Matches by post id against the share currently held by WebviewPlayerManager.
     */
    private boolean isCurDownloadInfo(DownloadInfo downloadInfo) {
        return downloadInfo.getUserShare().getId().equals(WebviewPlayerManager.getInstance().getUserShare().getId());
    }

    /**
     * Albums show no percentage; they update through success counts instead.
     */
    private void exeDownloadPostProgress(DownloadManager.DownloadPostProgressEvent downloadProgressEvent) {
        DownloadInfo downloadInfo = downloadProgressEvent.getDownloadInfo();
        UserShare post = downloadInfo.getUserShare();
        if (!post.getType().equals("album")) {
            if (post.getId().equals(post.getId())) {
                refreshDownloadingUI(downloadProgressEvent.getProgress());
            }
        }
    }

    /**
     * Each success event refreshes the count, e.g. 2 of 5 and then 3 of 5. The download entry is
     * enabled again once every URL has succeeded.
     */
    private void exeDownloadPostSuccess(DownloadManager.DownloadPostSuccessEvent downloadSuccessEvent) {
        if (downloadSuccessEvent.getDownloadInfo().getUserShare().getId().equals(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            DownloadInfo downloadInfo = downloadSuccessEvent.getDownloadInfo();
            List<String> downloadSuccessUrlList = downloadInfo.getDownloadSuccessUrlList();
            List<String> downloadUrlList = downloadInfo.getDownloadUrlList();
            refreshDownloadSuccessUI(downloadSuccessUrlList.size(), downloadUrlList.size());
            if (downloadUrlList.size() == downloadSuccessUrlList.size()) {
                enableDownload(true);
            }
        }
    }

    /**
     * Sleeps one second three times on a new thread, then hides the prompt on the UI thread only
     * if the auto-hide flag is still set. A manual dismiss in between clears the flag, so this run
     * then does nothing.
     */
    private void sendDismissWarningDialogMsg() {
        logger.i(TAG, "sendDismissWarningDialogMsg ------");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 3; i++) {
                    logger.i(TAG, "sleep: " + i);
                    SystemClock.sleep(1000);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isShowAutoWarningMsg()) {
                            dismissWarningDialogMsg();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Skips the hide when the view field is null, but always clears the auto-hide flag.
     */
    private void dismissWarningDialogMsg() {
        logger.i(TAG, "dismissWarningDialogMsg----");
        if (mRlPromDialog != null) {
            mRlPromDialog.setVisibility(View.GONE);
        }
        setShowAutoWarningMsg(false);
    }

    private boolean isShowAutoWarningMsg() {
        return isShowAutoWarningMsg;
    }

    private void setShowAutoWarningMsg(boolean showAutoWarningMsg) {
        isShowAutoWarningMsg = showAutoWarningMsg;
    }

    /**
     * Failure is shown through refreshDownloaFailUI, which for albums waits until every URL has
     * finished.
     */
    private void exeDownloadPostError(DownloadManager.DownloadPostFailEvent downloadFailEvent) {
        if (downloadFailEvent.getDownloadInfo().getUserShare().getId().equals(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            mIsStartFromZero = false;
            final DownloadInfo downloadInfo = downloadFailEvent.getDownloadInfo();
            refreshDownloaFailUI(downloadInfo);
        }
    }

    /**
     * For an album, the failure prompt appears only once success plus failure counts reach the URL
     * count, e.g. 3 + 2 of 5; earlier failures leave the prompt unchanged. A single file shows the
     * failure prompt at once.
     */
    private void refreshDownloaFailUI(DownloadInfo downloadInfo) {
        final UserShare userShare = downloadInfo.getUserShare();
        if (userShare.getType().equals("album")) {
            List<String> downloadSuccessUrlList = downloadInfo.getDownloadSuccessUrlList();
            List<String> downloadFailUrlList = downloadInfo.getDownloadFailUrlList();
            List<String> downloadUrlList = downloadInfo.getDownloadUrlList();
            if (downloadUrlList.size() == downloadSuccessUrlList.size() + downloadFailUrlList.size()) {
                refreshDownloadFail(userShare.getType(), downloadInfo.getDownloadFailUrlList().size(), userShare);
            }
        } else {
            refreshDownloadFail(userShare.getType(), downloadInfo.getDownloadFailUrlList().size(), userShare);
        }
    }

    /**
     * Hides the prompt when the task for this post is cancelled.
     */
    private void exeDownloadPostCancel(DownloadManager.DownloadPostCancelEvent downloadCancelEvent) {
        Log.i(TAG, "exeDownloadPostCancel: sharewebview cancel ----");
        if (downloadCancelEvent.getDownloadInfo().getUserShare().getId().equals(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            dismissWarningDialogMsg();
        }
    }

    /**
     * Shows the retry prompt and enables the download entry again.
     */
    private void exeDownloadPostNetworkError(DownloadManager.DownloadPostNetworkErrorEvent downloadNetworkError) {
        String md5 = downloadNetworkError.getDownloadInfo().getUserShare().getId();
        if (md5.equals(WebviewPlayerManager.getInstance().getUserShare().getId())) {
            Log.i(TAG, "exeDownloadPostNetworkError: ----sharewebview");

            mIsStartFromZero = true;
            refreshDownloadNetworkErrrorUI();
            enableDownload(true);
        }
    }

    /**
     * Compares event ids so logins started elsewhere are ignored. Code 0 goes on to share, code 2
     * is dropped with no message, and any other code shows a toast naming the platform.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // Login success
        switch (event.getErrorCode()) {
            case 0:
                shareThirdPlatform();
                break;
            case 2:
                break;
            default:
                toastTop(event.getErrorCode(), getString(R.string.login_tip, event.getPlatform()));
                break;
        }
    }

    /**
     * Picks the thumbnail URL according to the target's useBallThumb, downloads it to a fixed temp
     * file and shares once the download ends. The old file is deleted and any earlier watcher
     * stopped first, so only the newest download leads to a share. A failed download still shares,
     * with the URL and no file.
     */
    private void shareThirdPlatform() {
        final UserShare userShare = WebviewPlayerManager.getInstance().getUserShare();
        final String thumb = mShareTarget.useBallThumb() ? userShare.getThumb() : userShare.getThumb_star();
        final File file = new File(AppDirs.temp(), "webview_player_share_thumb.jpg");
        file.delete();

        if (thumbDownloadWatcher != null) {
            thumbDownloadWatcher.stop();
        }
        thumbDownloadWatcher = new DownloadWatcher() {
            @Override
            public void onDownloadSuccess(File url) {
                thumbDownloader = null;
                thumbDownloadWatcher = null;
                doShare(thumb, file);
            }

            @Override
            public void onDownloadError(File url) {
                thumbDownloader = null;
                thumbDownloadWatcher = null;
                doShare(thumb, null);
            }
        };
        thumbDownloader = new Downloader(thumb, file);
        thumbDownloader.start(thumbDownloadWatcher);
    }
}
