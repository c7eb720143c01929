/*
 * Shows the progress screen for one share. It exports or uploads the work held by
 * SharePostManager, then hands the result to the target app, a link-share dialog, the FB Graph
 * upload or the camera folder. configureTask must have run before initUI or initData, because both
 * read shareTarget or shareEditType. initData starts either an AirExportManager template-animation
 * export, which reports through EventBus events, or a LocalExportTask or LinkExportTask, which
 * reports through the ExportTaskListener callbacks. Progress, failure and success all update the
 * same icon, text, bar and buttons. The flags mIsFinish, mIsOpenApp and mIsOpenFb record the end
 * state and change what cancel and retry do.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.share.CreatePostResultData;
import com.melsatra.insta360air.event.AirExportProgressEvent;
import com.melsatra.insta360air.event.AirExportResultEvent;
import com.melsatra.insta360air.event.ExportTimeEvent;
import com.melsatra.insta360air.event.ExportToLocalSuccessEvent;
import com.melsatra.insta360air.event.FbUploadProgressEvent;
import com.melsatra.insta360air.event.OnShareLinkSuccessEvent;
import com.melsatra.insta360air.event.ShareResourceEvent;
import com.melsatra.insta360air.event.UploadPhotoFbEvent;
import com.melsatra.insta360air.event.UploadTimeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.Location;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirExportManager;
import com.melsatra.insta360air.service.meta.LocationManager;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareEditType;
import com.melsatra.insta360air.service.share.SharePostManager;
import com.melsatra.insta360air.service.share.ShareResourceUtils;
import com.melsatra.insta360air.service.share.ShareTargetCache;
import com.melsatra.insta360air.service.share.platform.FBGraphAPIManager;
import com.melsatra.insta360air.service.share.platform.QzoneManager;
import com.melsatra.insta360air.service.share.platform.SharePlatformUtil;
import com.melsatra.insta360air.service.share.platform.WeixinManager;
import com.melsatra.insta360air.service.share.platform.YoutubeManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.task.BaseExportTask;
import com.melsatra.insta360air.service.share.task.ExportTaskListener;
import com.melsatra.insta360air.service.share.task.LinkExportTask;
import com.melsatra.insta360air.service.share.task.LocalExportTask;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_share_post_upload)
public class SharePostUploadFragment extends BaseFragment implements ExportTaskListener,
        SharePlatformUtil.OnUmengCallBackListener {
    public static final Logger logger = Logger.getLogger(SharePostUploadFragment.class);

    @Bind(R.id.tipTextView)
    TextView tipTextView;
    @Bind(R.id.cancelBtn)
    Button cancelButton;
    @Bind(R.id.retryBtn)
    Button retryButton;
    @Bind(R.id.progressbar)
    ProgressBar progressBar;
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.tipTextView_dec)
    TextView tipTextViewDec;

    /**
     * Created once by initExport and passed to every export task; onDestroy unregisters it and
     * drops the reference.
     */
    private ExportManager exportManager;

    private ShareTarget shareTarget;
    private ShareEditType shareEditType;
    private ShareEditParam shareEditParam;
    /**
     * Read from SharePostManager when the fragment object is built, so the work must already be
     * set there before this fragment is created.
     */
    private LocalWork work = SharePostManager.getInstance().getWork();
    /**
     * The current local or link export. updateSuccessUI sets it back to null at its end, so retry
     * and stopExport treat null as nothing left to resume or cancel.
     */
    private BaseExportTask exportTask;

    private SharePlatformUtil mSharePlatformUtil;
    /**
     * When set, cancel closes the activity at once instead of asking for confirmation.
     */
    private boolean mIsFinish;// 代表分享完了
    /**
     * When set, the retry button opens the target's app instead of restarting the work.
     */
    private boolean mIsOpenApp = false;// 代表分享前往app
    /**
     * Id of the template-animation export, taken from its progress and fail events; the cancel
     * dialog passes it to stopExport.
     */
    private int mAirExportEventId;
    /**
     * Set after a successful FB upload; cancel then closes directly and retry opens the FB app.
     */
    private boolean mIsOpenFb = false;// 代表分享到fb

    /**
     * File handed to the final share step. It is set from the LocalExportTask on success, or from
     * the template-animation result event; template images read it here because they have no
     * export task.
     */
    private File mExportFile;

    /**
     * Unregisters the manager that initExport registered, so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exportManager != null) {
            exportManager.unregister();
            exportManager = null;
        }
        logger.d("onDestroy Fragment");
    }

    /**
     * Sets up the link-share helper before any view work, so shareLink and onActivityResult find
     * mSharePlatformUtil ready.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLinkConfig(savedInstanceState);
    }

    /**
     * Passes the saved state and the activity's launch intent to the Sina and Weixin setup, and
     * replays that intent into the helper. The fragment registers itself as the helper's listener,
     * so the onUmeng callbacks below receive the outcome of any share that shareLink starts later.
     */
    private void initLinkConfig(Bundle savedInstanceState) {
        mSharePlatformUtil = new SharePlatformUtil(getActivity());
        mSharePlatformUtil.configSina("YOUR_SINA_APP_KEY", savedInstanceState,
                getActivity().getIntent());
        mSharePlatformUtil.configWeiXin("YOUR_WEIXIN_APP_ID", savedInstanceState,
                getActivity().getIntent());
        mSharePlatformUtil.showUmengDialog();
        mSharePlatformUtil.onNewIntent(getActivity().getIntent());
        mSharePlatformUtil.setOnUmengCallBackListener(this);
        mSharePlatformUtil.setFinishActivity(true);
    }

    /**
     * No bundle arguments are read; the task comes from configureTask and from SharePostManager.
     */
    @Override
    protected void handleArguments(Bundle bundle) {

    }

    /**
     * Starts the bar at 1 percent so the screen shows activity before the first progress callback.
     * The target id "local" picks the exporting label; every other id picks the sharing label.
     */
    @Override
    protected void initUI() {
        logger.d("init Fragment");
        progressBar.setProgress(1);
        progressBar.setVisibility(View.VISIBLE);
        if (shareTarget.getId().equals("local")) {
            tipTextView.setText(StrKit.getString(R.string.exporting) + 1 + "%");
        } else {
            tipTextView.setText(StrKit.getString(R.string.sharing) + 1 + "%");
        }
    }

    /**
     * The work starts as soon as data setup runs; there is no separate start call.
     */
    @Override
    protected void initData() {
        handleTask();
    }

    /**
     * Creates and registers the manager only on the first call; later tasks reuse the same
     * instance.
     */
    private void initExport() {
        if (exportManager == null) {
            exportManager = new ExportManager(getActivity());
            exportManager.register();
        }
    }

    /**
     * The target is read from SharePostManager at this call and is not passed in, so the manager's
     * target must already be chosen.
     */
    public void configureTask(ShareEditType shareEditType,
                              ShareEditParam shareEditParam) {
        shareTarget = SharePostManager.getInstance().getShareTarget();
        this.shareEditType = shareEditType;
        this.shareEditParam = shareEditParam;
    }

    /**
     * Chooses how the file is produced. Template images go to AirExportManager and report back
     * through AirExport events. Otherwise the target id decides: "local" exports locally and
     * "link" uploads for a link. Pano types export locally when the target supports pano and
     * upload otherwise; every other case exports locally. Example: a pano video for a target
     * without pano support gets a LinkExportTask carrying the title and recommend text.
     */
    private void handleTask() {
        if (shareEditType.equals(ShareEditType.TemplateImage)) {
            AirExportManager.getInstance().startExportTemplateAnimation(work, shareEditParam);
        } else {
            initExport();
            if ("local".equals(shareTarget.getId())) { // export to local
                exportTask = new LocalExportTask(getActivity(), exportManager, work, shareEditType, shareEditParam, shareTarget);
            } else if ("link".equals(shareTarget.getId())) { // upload for share link
                exportTask = new LinkExportTask(getActivity(), exportManager, work, shareEditType, shareEditParam, shareTarget);
                ((LinkExportTask) exportTask).setShareInfo(shareEditParam.title, shareEditParam.recommend);
            } else if (shareEditType.isPanoType()) {
                if (shareTarget.isSupportPano()) {
                    exportTask = new LocalExportTask(getActivity(), exportManager, work, shareEditType, shareEditParam, shareTarget);
                } else {
                    exportTask = new LinkExportTask(getActivity(), exportManager, work, shareEditType, shareEditParam, shareTarget);
                    ((LinkExportTask) exportTask).setShareInfo(shareEditParam.title, shareEditParam.recommend);
                }
            } else {
                exportTask = new LocalExportTask(getActivity(), exportManager, work, shareEditType, shareEditParam, shareTarget);
            }
            // The listener is set before run, so callbacks fired while run is still executing
            // already reach this fragment.
            exportTask.setExportTaskListener(this);
            exportTask.run();
        }
    }


    /**
     * After a finished share or a successful FB upload there is nothing to abort, so the button
     * only closes the activity; otherwise the user must confirm first.
     */
    @OnClick(R.id.cancelBtn)
    public void cancel(View v) {
        if (mIsFinish || mIsOpenFb) {
            getActivity().finish();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(StrKit.getString(R.string.cancel_share), "");
        // On confirm it stops every kind of work that may be running: the export task, the
        // template export named by mAirExportEventId, and any pending FB Graph request. Each step
        // is guarded, so the same handler works whichever path is active.
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                if (exportTask != null) exportTask.cancel();
                if (shareEditType.equals(ShareEditType.TemplateImage)) {
                    AirExportManager.getInstance().stopExport(mAirExportEventId);
                }
                // The host activity is cast to ShareEditActivity here and in the FB and analytics
                // code; any other host makes these casts throw ClassCastException.
                if (((ShareEditActivity) getActivity()).getFbGraphAPIManager() != null) {
                    ((ShareEditActivity) getActivity()).getFbGraphAPIManager().cancelGraphRequest();
                }
                getActivity().finish();
            }

            @Override
            public void onCommonConfirmDialogCancel() {
            }
        });
        dialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * The retry button has three roles, chosen by state: open the target app after a local save,
     * open the FB app after an FB upload, or restart after a failure. A restart either reruns the
     * template export or resumes the existing task at 1 percent. If exportTask is already null,
     * because the export finished and only the FB upload failed, it reruns shareToFb at 20
     * percent.
     */
    @OnClick(R.id.retryBtn)
    public void retry(View v) {
        if (mIsOpenApp) {
            SystemUtils.openApp(getActivity(), shareTarget.getAppPackageName());
        } else if (mIsOpenFb) {
            FBGraphAPIManager.openFbAPP(getActivity());
            getActivity().finish();
        } else {
            // The progress icon replaces the error icon that setFailUIState showed.
            ivIcon.setImageResource(R.mipmap.ic_com);
            retryButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            if (shareEditType.equals(ShareEditType.TemplateImage)) {
                AirExportManager.getInstance().startExportTemplateAnimation(work, shareEditParam);
            } else if (exportTask != null) {
                logger.i("zxz", "retry exportTask: " + exportTask);
                exportTask.resume();
                progressBar.setProgress(1);
                if (shareTarget.getId().equals("local")) {
                    tipTextView.setText(StrKit.getString(R.string.exporting) + 1 + "%");
                } else {
                    tipTextView.setText(StrKit.getString(R.string.sharing) + 1 + "%");
                }
            } else if (shareTarget.getPlatform() == 1) {
                // 20 is where the export stage ends for platform 1: updateProgressUI scales export
                // progress by 0.2, so 100 becomes 20, and the upload continues from there.
                progressBar.setProgress(20);
                tipTextView.setText(StrKit.getString(R.string.sharing) + 20 + "%");

                logger.i("zxz", "retry fb");
                shareToFb(work);
            }
        }
    }

    /**
     * Passes the title and edit parameters to the activity's FB Graph manager, then uploads
     * mExportFile. Plain photos use uploadPhotoToFb, while videos and template images use
     * uploadVideoToFb. The boolean tells either upload whether the edit type is a pano type.
     */
    private void shareToFb(LocalWork work) {
        ((ShareEditActivity) getActivity()).getFbGraphAPIManager().setDescription(shareEditParam.title);
        ((ShareEditActivity) getActivity()).getFbGraphAPIManager().setShareEditParam(shareEditParam);
        if (work.isPhoto() && !shareEditType.equals(ShareEditType.TemplateImage)) {
            if (shareEditType.isPanoType()) {
                ((ShareEditActivity) getActivity()).getFbGraphAPIManager().uploadPhotoToFb(mExportFile.getAbsolutePath(), true);
            } else {
                ((ShareEditActivity) getActivity()).getFbGraphAPIManager().uploadPhotoToFb(mExportFile.getAbsolutePath(), false);
            }
        } else {
            logger.i("zxz", "upload video to fb");
            if (shareEditType.isPanoType()) {
                ((ShareEditActivity) getActivity()).getFbGraphAPIManager().uploadVideoToFb(mExportFile.getAbsolutePath(), true);
            } else {
                ((ShareEditActivity) getActivity()).getFbGraphAPIManager().uploadVideoToFb(mExportFile.getAbsolutePath(), false);
            }
        }
    }

    /**
     * Shows the error icon and message and reveals retry. It leaves the flags as they are, so
     * cancel still asks for confirmation unless a share had already finished.
     */
    private void setFailUIState(String message) {
        logger.i("cccc zxz setFailUIState");

        ivIcon.setImageResource(R.mipmap.all_ic_error);
        tipTextView.setText(message);
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void saveTime(File file) {
        ExtraDataOperator.Data.Info mData = new ExtraDataOperator.Data.Info();
        mData.setCreationTime(System.currentTimeMillis());
        ExtraDataOperator.getInstace().save(file.getAbsolutePath());
    }

    /**
     * export successfully and try to open the app
     */
    private void updateSuccessUI() {
        //导出成功之后，记录此次share最后的信息
        ShareTargetCache.getInstance().record(shareTarget, shareEditType);


        // Routes success by target. "local" moves the file to the camera folder and closes; "link"
        // opens ShareLinkSuccessActivity with the created post's url. Pano with pano support
        // shares the exported file; pano without it shares a link with a thumbnail. Every other
        // case shares the local file, or, when the target cannot take that media type directly,
        // saves the file and offers to open the app.
        if ("local".equals(shareTarget.getId())) { // save to local
            onExportLocalSuccess();
            // Other subscribers hear about the local save before the activity closes.
            EventBus.getDefault().post(new ExportToLocalSuccessEvent());
            getActivity().finish();
        } else if ("link".equals(shareTarget.getId())) { // copy share link
            LinkExportTask task = (LinkExportTask) exportTask;
            // The created post is stored in SharePostManager, and its url is also passed to the
            // success screen in the intent.
            CreatePostResultData createPostResultData = task.getResult();
            SharePostManager.getInstance().setCreatePostResultData(createPostResultData);
            Intent intent = new Intent(getActivity(), ShareLinkSuccessActivity.class);
            intent.putExtra("url", createPostResultData.url);
            quickStartActivityThenFinish(intent);
        } else if (shareEditType.isPanoType()) {  // pano的要判断是否能直接分享
            if (shareTarget.isSupportPano()) { // 支持pano的平台 直接分享到软件
                LocalExportTask task = (LocalExportTask) exportTask;
                // The file is kept in the field because exportTask is set to null at the end of
                // this method, and a later FB retry still needs the path.
                mExportFile = task.getExportFile();

                if (shareTarget.getPlatform() == 1) {
                    shareToFb(work);
                } else {// 有mExportFile直接去share
                    shareResource(mExportFile, shareTarget);
                }
            } else { // 走link share（pano的）
                shareTarget.useBallThumb();
                LinkExportTask task = (LinkExportTask) exportTask;
                CreatePostResultData createPostResultData = task.getResult();
                logger.d("url", createPostResultData.url);
                logger.d("thumb", createPostResultData.thumb);
                logger.d("share_id", createPostResultData.shareId);
                logger.d("title", createPostResultData.title);
                logger.d("title_en", createPostResultData.title_en);
                // useBallThumb picks which exported image becomes the share thumbnail: the
                // magic-ball file when true, the little-star file otherwise.
                shareLink(createPostResultData, shareTarget.useBallThumb() ? task.getExportFile_magic_ball() : task.getExportFile_litter_star());
                // Setting mIsFinish turns cancel into a plain close while the link-share dialog is
                // up.
                cancelButton.setText(StrKit.getString(R.string.finish_export));
                mIsFinish = true;
            }
        } else {// 非pano的图片和所有视频直接分享到软件
            // Template-image exports have no export task, so mExportFile keeps the path set by the
            // AirExportResultEvent handler.
            if (exportTask != null && exportTask instanceof LocalExportTask) {
                LocalExportTask task = (LocalExportTask) exportTask;
                mExportFile = task.getExportFile();
            }
            if (shareTarget.getPlatform() == 1) {
                shareToFb(work);
            } else { // 如果不支持图片或者视频分享到软件，则保存到本地并提示打开app
                // A local save replaces a direct share in three cases. The first is a photo sent
                // to a target without plain photo sharing. The second is a template image, which
                // shareResource sends as video, when the target lacks plain video sharing. The
                // third is a video when the target lacks plain video sharing. Example: a template
                // image for a target that takes photos but not videos matches the second case.
                if ((work.isPhoto() && !shareTarget.isSupportPlainPhotoAppShare())
                        || (work.isPhoto() && shareEditType.equals(ShareEditType.TemplateImage) &&
                        !shareTarget.isSupportPlainVideoAppShare()) || (work.isVideo() && !shareTarget.isSupportPlainVideoAppShare())) {
                    onExportLocalSuccess();
                    updateOpenAppUI();
                } else {
                    Log.i("zxz", "updateSuccessUI zzz: export file exist: " + mExportFile.exists());
                    shareResource(mExportFile, shareTarget);
                }
            }

        }
        // Clearing the task marks the export as used up: a later retry no longer resumes it, and
        // stopExport has nothing to cancel.
        exportTask = null;
    }

    /**
     * Moves the exported file into DCIM/Camera on external storage as export_<millis>.<extension>,
     * keeping the original extension, then asks the media scanner to index it. Template images
     * take the file from mExportFile. Other types need exportTask to still be a LocalExportTask,
     * so this must run before updateSuccessUI clears the task. Example: out.mp4 finished at 12345
     * ms becomes DCIM/Camera/export_12345.mp4.
     */
    private void onExportLocalSuccess() {

        File file;
        if (shareEditType.equals(ShareEditType.TemplateImage)) {
            file = mExportFile;
        } else {
            LocalExportTask task = (LocalExportTask) exportTask;
            file = task.getExportFile();
        }
        File mediaDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        if (!mediaDir.exists()) mediaDir.mkdirs();
        String extension = FileKit.getFileExtension(file);
        String name = "export_" + System.currentTimeMillis() + "." + extension;
        File destFile = new File(mediaDir, name);
        FileKit.moveFile(file, destFile);
        SystemUtils.mediaCenterScanFile(destFile.getAbsolutePath());
    }

    /**
     * End state for a target that cannot take the file directly. The file is already saved; both
     * flags are set, so retry opens the target's app and cancel closes. The texts name the target
     * and say whether a photo or a video was saved.
     */
    private void updateOpenAppUI() {
        mIsOpenApp = true;
        mIsFinish = true;
        String type;
        if (work.isPhoto()) {
            type = getActivity().getString(R.string.share_photo);
        } else {
            type = getActivity().getString(R.string.share_video);
        }

        ivIcon.setImageResource(R.mipmap.all_ic_success);
        progressBar.setVisibility(View.GONE);
        tipTextView.setText(getActivity().getString(R.string.share_open_app_desc, type));
        tipTextViewDec.setVisibility(View.VISIBLE);

        tipTextViewDec.setText(getActivity().getResources().getString(R.string.share_open_app_title, shareTarget.getName(), type));
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(getActivity().getString(R.string.share_open_app, shareTarget.getName()));
        cancelButton.setText(StrKit.getString(R.string.stay_insta));
    }

    /**
     * Scans the file first so the share can carry a content Uri; all further steps run in the scan
     * callback.
     */
    private void shareResource(File file, final ShareTarget shareTarget) {
        // 首先要扫描文件到媒体库
        MediaScannerConnection.scanFile(getActivity(),
                new String[]{file.getAbsolutePath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        logger.d("zxz", "Scanned " + path + ":");
                        logger.d("zxz", "-> uri 1=" + uri);
                        if (uri == null && work.isPhoto()) { // 照片无法获取到穿件的时候自己生成URI
                            uri = ShareResourceUtils.getPhotoUri(path, getActivity().getContentResolver());
                        } else if (uri == null && work.isVideo()) {// 视频无法获取到穿件的时候自己生成URI
                            uri = ShareResourceUtils.getVideoUri(path, getActivity().getContentResolver());
                        }
                        logger.d("zxz", "-> uri 2=" + uri);

                        // The platform picks the route. 11 goes to YoutubeManager. 7 with a photo
                        // goes through the QQ SDK when its package is installed, or to the
                        // com.qzone app otherwise; 7 with a video goes to com.qzone. 4 with a
                        // photo goes to WeixinManager. Everything else is a generic share to the
                        // target's package. Outside platform 11, template images skip every photo
                        // route and end in the generic video share.
                        if (shareTarget.getPlatform() == 11) {// youtube视频分享到youtube
                            shareToYoutube(uri);
                        } else if (shareTarget.getPlatform() == 7 && work.isPhoto()
                                && Utils.isPackageAvailable(application, "com.tencent.mobileqq") &&
                                !shareEditType.equals(ShareEditType.TemplateImage)) {
                            // 通过手Q接口发布照片到qzone
                            sharePhotoToQzone(path);
                        } else if (shareTarget.getPlatform() == 7 && work.isPhoto() && !shareEditType.equals(ShareEditType.TemplateImage)) { // 照片分享到qzone
                            ShareResourceUtils.exeShare(getActivity(), "", "com.qzone", uri, ShareResourceUtils.Type.Image);
                        } else if (shareTarget.getPlatform() == 7 && work.isVideo()) {// 视频分享到qzone
                            ShareResourceUtils.exeShare(getActivity(), "", "com.qzone", uri, ShareResourceUtils.Type.Video);
                        } else if (shareTarget.getPlatform() == 4 && work.isPhoto() && !shareEditType.equals(ShareEditType.TemplateImage)) {// 照片直接分享到朋友圈
                            sharePhotoToMoments(path);
                        } else if (!work.isVideo() && !shareEditType.equals(ShareEditType.TemplateImage)) {
                            ShareResourceUtils.exeShare(getActivity(), "", shareTarget.getAppPackageName(), uri, ShareResourceUtils.Type.Image);
                        } else {
                            ShareResourceUtils.exeShare(getActivity(), "", shareTarget.getAppPackageName(), uri, ShareResourceUtils.Type.Video);
                        }
                    }
                });
    }

    private void sharePhotoToMoments(String path) {
        WeixinManager.exeCirclePhotoShare(getActivity(), path);
    }

    private void sharePhotoToQzone(String path) {
        // Every outcome (complete, error or cancel) finishes the activity, so the screen closes
        // once the QQ share UI returns.
        QzoneManager.exeQzonePhotoShare(path, getActivity(), new IUiListener() {
            @Override
            public void onComplete(Object o) {
                getActivity().finish();
                toast("aaaa");
            }

            @Override
            public void onError(UiError uiError) {
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });

    }

    private void shareToYoutube(Uri uri) {
        YoutubeManager.shareToYoutube(getActivity(), uri);
    }


    /**
     * Sets up the link share with the post's url, local thumbnail path and remote thumb url, then
     * opens the share dialog. In a Chinese locale data.title is passed twice; otherwise
     * data.title_en goes first and data.title second. The result comes back through the onUmeng
     * callbacks.
     */
    private void shareLink(CreatePostResultData data, File file) {
        logger.i("zxz", "share link: exportFile_litter_star file exist: " + file.exists());
        if (Utils.isChinese(application)) {
            mSharePlatformUtil.config(shareTarget.getPlatform(), data.title, data.title, data.url);
        } else {
            mSharePlatformUtil.config(shareTarget.getPlatform(), data.title_en, data.title, data.url);
        }
        mSharePlatformUtil.setThumbnailPath(file.getAbsolutePath());
        mSharePlatformUtil.setThumbnailUrl(data.thumb);
        mSharePlatformUtil.showUmengDialog();
        mSharePlatformUtil.share();
    }

    @Override
    public void onExportProgress(int progress) {
        logger.i("zxz", "<<<<<<onExportProgress progress:" + progress);
        updateProgressUI(progress);
    }

    /**
     * Values of 0 or less are ignored, so the initial 1 percent stays until real progress arrives.
     * For platform 1 the export is only the first stage and fills the bar to at most 20. Example:
     * progress 55 shows as 11, while anything below 5 truncates to 0 and is skipped.
     * Template-animation progress uses the same scaling.
     */
    private void updateProgressUI(int progress) {
        // 如果是fb，导出阶段的进度按20%显示
        if (shareTarget.getPlatform() == 1 && progress > 0) { // 第一阶段 exporting
            int progress2 = (int) (progress * 0.2);
            if (progress2 > 0) {
                setProgressUIState(progress2);
            }
        } else if (progress > 0) {
            setProgressUIState(progress);
        }
    }

    /**
     * Also restores the progress icon and the bar's visibility, so a progress update brings back
     * the progress view after a failure screen. Button visibility is not touched.
     */
    private void setProgressUIState(int progress) {
        logger.i("zxz progess---" + progress);
        logger.i("cccc zxz isStop");
        ivIcon.setImageResource(R.mipmap.ic_com);
        if (shareTarget.getId().equals("local")) {
            tipTextView.setText(StrKit.getString(R.string.exporting) + progress + "%");
        } else {
            tipTextView.setText(StrKit.getString(R.string.sharing) + progress + "%");
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    /**
     * The error text is only logged; the screen shows just the code.
     */
    @Override
    public void onExportFail(String error, int errorCode) {
        logger.i("zxz", "<<<<<<onExportFail error:" + error);
        updateFailUI(errorCode);
    }


    /**
     * -1000 shows the network error text and any other code shows the generic share failure, each
     * followed by the code in parentheses, for example "(-1000)".
     */
    private void updateFailUI(int errorCode) {
        if (errorCode == -1000) {
            setFailUIState(StrKit.getString(R.string.network_error) + "(" + errorCode + ")");
        } else {
            setFailUIState(StrKit.getString(R.string.share_fail) + "(" + errorCode + ")");
        }


    }

    @Override
    public void onExportSuccess() {
        logger.i("zxz", "<<<<<<onExportSuccess");
        updateSuccessUI();
    }


    /**
     * Any ShareResourceEvent closes the activity, whatever it contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnShareResourceListener(ShareResourceEvent event) {  // 收到该事件后 finish activity
        getActivity().finish();
    }


    // umeng友盟的分享回调
    @Override
    public void onUmengCancel() {
        // Cancel and error end the share the same way: the activity closes with no message.
        logger.i("zxz", "onUmengCancel---");
        getActivity().finish();
    }

    @Override
    public void onUmengError() {
        logger.i("zxz", "onUmengError---");
        getActivity().finish();
    }

    @Override
    public void onUmengSucess() {
        logger.i("zxz", "onUmengSucess---");
        // A successful link share posts OnShareLinkSuccessEvent for every platform except 10 and
        // 8, then closes in all cases.
        if (shareTarget.getPlatform() != 10
                && shareTarget.getPlatform() != 8) {
            EventBus.getDefault().post(new OnShareLinkSuccessEvent());

        }
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbUploadPhotoListener(UploadPhotoFbEvent event) {
        logger.i("cccc zxz onFbUploadPhotoListener");

        // Handles the end of the FB upload for photos and videos alike. On success mIsOpenFb is
        // set, so cancel closes. Plain photos get an open-FB button and a stay button, while
        // videos and template images hide retry and show a single confirm. On failure mIsOpenFb
        // stays unset, so retry takes the restart path.
        if (event.getUploadResult()) {
            logger.i("cccc zxz onFbUploadPhotoListener success ");
            mIsOpenFb = true;
            ivIcon.setImageResource(R.mipmap.all_ic_success);
            progressBar.setVisibility(View.GONE);
            tipTextView.setText(StrKit.getString(R.string.share_sucess));
            tipTextViewDec.setVisibility(View.VISIBLE);
            if (work.isPhoto() && !shareEditType.equals(ShareEditType.TemplateImage)) {
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setText(StrKit.getString(R.string.open_fb));
                tipTextViewDec.setText(StrKit.getString(R.string.open_fb_dec));
                cancelButton.setText(StrKit.getString(R.string.stay_insta));
            } else {
                tipTextViewDec.setText(StrKit.getString(R.string.open_fb_dec_video));
                retryButton.setVisibility(View.GONE);
                cancelButton.setText(StrKit.getString(R.string.sure));
            }
        } else {
            logger.i("cccc zxz onFbUploadPhotoListener fail ");
            retryButton.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(R.mipmap.all_ic_error);
            progressBar.setVisibility(View.GONE);
            tipTextViewDec.setVisibility(View.GONE);
            tipTextView.setText(StrKit.getString(R.string.share_fail) + "(" + event.getErrorcode() + ")");
            retryButton.setText(StrKit.getString(R.string.retry));
        }
    }

    // 接收FB 上传的监听器，设置progress
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbUploadProgressListener(FbUploadProgressEvent event) {
        int progress = event.getProgress();
        // Progress of 100 is not drawn; the finished state comes from the upload result event
        // instead.
        if (progress < 100) {
            setProgressUIState(progress);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportTimeEventListener(ExportTimeEvent event) {
        // Records export time for four edit types through saveExportData; any other type,
        // including TemplateImage, records nothing.
        int time = event.getTime();
        if (ShareEditType.PanoImage.equals(shareEditType)) {
            saveExportData(AnalyticsEvent.SHARE_PAGE_EXPORT_PHOTO_SUCCESS, time);
        } else if (ShareEditType.LittleStarImage.equals(shareEditType)) {
            saveExportData(AnalyticsEvent.SHARE_PAGE_EXPORT_LITTLE_PLANET_PHOTO_SUCCESS, time);
        } else if (ShareEditType.WideAngleVideo.equals(shareEditType)) {
            saveExportData(AnalyticsEvent.SHARE_PAGE_EXPORT_CAPTURED_VIDEO_SCCESS, time);
        } else if (ShareEditType.PanoVideo.equals(shareEditType)) {
            saveExportData(AnalyticsEvent.SHARE_PAGE_EXPORT_PANO_VIDEO_SUCCESS, time);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadTimeEventListener(UploadTimeEvent event) {
        // Records upload time for the same four edit types through saveUploadData; any other type
        // records nothing.
        int time = event.getTime();
        if (ShareEditType.PanoImage.equals(shareEditType)) {
            saveUploadData(AnalyticsEvent.SHARE_PAGE_PANO_VIDEO_UPLOAD_SUCCESS, time);
        } else if (ShareEditType.LittleStarImage.equals(shareEditType)) {
            saveUploadData(AnalyticsEvent.SHARE_PAGE_LITTLE_PLANET_PHOTO_UPLOAD_SUCCESS, time);
        } else if (ShareEditType.WideAngleVideo.equals(shareEditType)) {
            saveUploadData(AnalyticsEvent.SHARE_PAGE_CAPTURED_VIDEO_UPLOAD_SUCCESS, time);
        } else if (ShareEditType.PanoVideo.equals(shareEditType)) {
            saveUploadData(AnalyticsEvent.SHARE_PAGE_PANO_PHOTO_UPLOAD_SUCCESS, time);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportListerner(AirExportResultEvent event) {
        // Result of the template-animation export. 0 stores the exported path in mExportFile
        // before updateSuccessUI, which reads it for template images. -11000 shows the failure,
        // using event.getError() as the code, and keeps the event id. -11001 and any other code
        // change nothing on screen.
        switch (event.getErrorCode()) {
            case 0:
                logger.i("templateAnimation", "TEMPLATE_ANIMATION_EXPORT_SUCCESS");
                mExportFile = new File(event.getExportFilePath());
                updateSuccessUI();
                break;
            case -11000:
                logger.i("templateAnimation", "TEMPLATE_ANIMATION_EXPORT_FAIL");
                updateFailUI(event.getError());
                mAirExportEventId = event.getEventId();
                break;
            case -11001:
                logger.i("templateAnimation", "TEMPLATE_ANIMATION_EXPORT_CANCEL");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportProgressListener(AirExportProgressEvent event) {

        // Each progress event refreshes the id, so the cancel dialog stops the export that is
        // running now.
        mAirExportEventId = event.getEventId();
        updateProgressUI(event.getProgress());
    }

    /**
     * Counts an analytics event with the export time, the activity's ratio text, the target name
     * and the locale; the locale falls back to "OTHERS" when no location is known.
     */
    private void saveExportData(AnalyticsEvent event, int time) {
        Location location = LocationManager.getInstance().getLocation();
        String locale = location != null ? location.getLocale() : "OTHERS";

        Map<String, String> attributes = new HashMap<>();
        attributes.put("exportTime", time + "");
        attributes.put("ratio", ((ShareEditActivity) getActivity()).getRatioText());
        attributes.put("platform", shareTarget.getName());
        attributes.put("locale", locale);
        ARVAnalytics.count(getActivity(), event, attributes);
    }

    /**
     * Uses the same locale fallback as saveExportData but sends uploadTime and no ratio.
     */
    private void saveUploadData(AnalyticsEvent event, int time) {
        Location location = LocationManager.getInstance().getLocation();
        String locale = location != null ? location.getLocale() : "OTHERS";

        Map<String, String> attributes = new HashMap<>();
        attributes.put("uploadTime", time + "");
        attributes.put("platform", shareTarget.getName());
        attributes.put("locale", locale);
        ARVAnalytics.count(getActivity(), event, attributes);
    }

    /**
     * Results of share screens are passed to the Umeng helper when it exists, and always to the
     * Tencent SDK, with a null listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSharePlatformUtil != null) {
            mSharePlatformUtil.onActivityResultUmeng(requestCode, resultCode, data);
        }
        //QQ
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Cancels only a local or link export task. A template-animation export stops only through the
     * cancel dialog, and after success exportTask is null, so this call does nothing.
     */
    public void stopExport() {
        if (exportTask != null) {
            exportTask.cancel();
        }
    }
}
