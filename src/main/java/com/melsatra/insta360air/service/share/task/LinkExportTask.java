/*
 * Turns a local panoramic work into several derived files, uploads them to OSS storage under
 * server-issued keys, and then creates a share post. The flow is callback-driven. run asks the
 * server for upload keys using the source file's md5, then checkOss verifies storage access, and
 * only then does startExport begin. Exports run one at a time: each finished export chains the
 * next through exportItemDone. Each file is then uploaded, or counted as done when it has no key,
 * and createPost fires once uploadDoneItems reaches totalExportItems. A ProgressThread polls the
 * shared counters and maps to report progress, using 0–80 for exporting and 80–99 for uploading.
 */
package com.melsatra.insta360air.service.share.task;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.share.CreatePostResultData;
import com.melsatra.insta360air.api.apiresult.work_upload.GenerateKeyResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.packapi.WorkUploadApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.event.ExportTimeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.SharePost;
import com.melsatra.insta360air.model.Work;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadKeys;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareEditType;
import com.melsatra.insta360air.service.share.export.ExportRequest;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_ball;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_little_star;
import com.melsatra.insta360air.service.share.export.ExportRequest_photo_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_ball_image;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_little_star_img;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_origin;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_stitch_img;
import com.melsatra.insta360air.service.share.export.ExportRequest_video_wide_angle;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.upload.CheckOssListener;
import com.melsatra.insta360air.upload.OssSimpleUpload;
import com.melsatra.insta360air.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Uses isRunning, context, work, exportManager, shareEditParam, onFail, onSuccess and setProgress
 * from BaseExportTask; this class also registers itself as the export listener whose onComplete,
 * onError and onProgress drive the export chain.
 */
public class LinkExportTask extends BaseExportTask {

    public static final Logger logger = Logger.getLogger(LinkExportTask.class);
    /**
     * Filled by uploadItem, which adds mWatcher each time, so cancel ends up calling cancel on the
     * same uploader once per submitted upload.
     */
    private List<MyUploadWatcher> uploadWatchers;
    private ShareTarget mShareTarget;
    /**
     * Created in checkOss from the storage credentials; this single wrapper and the single
     * mWatcher serve every upload of the task.
     */
    private OssSimpleUpload mOssWrapper;
    private MyUploadWatcher mWatcher;
    private ProgressThread progressThread;
    /**
     * First entry returned by generateKey; its uploadKeys pick the key for each export, and its
     * identifier and md5 are sent with the post.
     */
    private UploadItem uploadItem;
    private UploadStorage uploadStorage;
    /**
     * Set when the server reports the work already exists; exportItemDone then creates the post as
     * soon as both the little-star and ball files are known.
     */
    private boolean existTag;

    /**
     * Must be called before createPost runs; otherwise the post goes out with a null title and
     * recommend set to false.
     */
    public void setShareInfo(String shareTitle, boolean shareRecommend) {
        this.shareTitle = shareTitle;
        this.shareRecommend = shareRecommend;
    }

    private String shareTitle;
    private boolean shareRecommend;
    public CreatePostResultData getResult() {
        return result;
    }

    /**
     * Assigned only on a successful createPost, just before onSuccess, so it stays null on failure
     * or cancel.
     */
    private CreatePostResultData result;

    public LinkExportTask(Context context,
                          ExportManager exportManager,
                          LocalWork work,
                          ShareEditType shareEditType,
                          ShareEditParam shareEditParam,
                          ShareTarget shareTarget) {
        super(context, exportManager, work, shareEditType, shareEditParam);
        this.mShareTarget = shareTarget;
    }

    @Override
    public void run() {
        super.run();
        // Keys are requested after the base run; the export cannot start without them because
        // getUploadKeyForExportFile reads uploadItem.
        requestUploadKey();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Stops queued exports first, then cancels the uploader through every registered watcher.
        exportManager.cancelAll();
        if(uploadWatchers != null) {
            for(MyUploadWatcher w : uploadWatchers) {
                w.cancel();
            }
        }
        if (progressThread != null) {
            progressThread = null;
        }
    }

    /**
     * Holds one export's request, output file and upload key; a null uploadKey means the file is
     * exported but never uploaded. It does not override equals or hashCode, so uploadedSizeMap
     * keys on the instance.
     */
    public class ExportItem {
        public ExportRequest exportRequest;
        public File file;
        public String uploadKey;

        public ExportItem(ExportRequest exportRequest, File file, String uploadKey) {
            this.exportRequest = exportRequest;
            this.file = file;
            this.uploadKey = uploadKey;
        }
    }

    // 导出任务 Id -> ExportItem
    private Map<String, ExportItem> exportingMap;

    /**
     * A FIFO queue consumed from the head by exportNextItem, so items export in the order
     * getExportRequests built them.
     */
    private List<ExportRequest> allExportRequests;

    /**
     * Set once in startExport and compared against both exportDoneItems and uploadDoneItems to
     * detect the end of each phase.
     */
    private int totalExportItems;
    private int exportDoneItems;
    private Map<ExportItem, Long> uploadedSizeMap;
    /**
     * The byte total of files submitted so far, not of all files, so the upload ratio is computed
     * against what is known at each poll.
     */
    private int totalUploadSize;
    private int uploadedSize;
    /**
     * Counts finished uploads plus exported items that had no upload key; both paths feed the same
     * createPost check.
     */
    private int uploadDoneItems;

    private long startTime;
    private long endTime;
    /**
     * The latest 0–100 progress of the export in flight; because exports run one at a time, it
     * always refers to the current item.
     */
    private int videoExportProgress;

    /**
     * Each of these is set when its request is dequeued, before the export finishes, and the
     * getters expose the paths to callers.
     */
    private File exportFile_litter_star;
    private File exportFile_magic_ball;
    private File exportFile_video_origin;
    private File exportFile_video_wide_angle;

    public File getExportFile_litter_star() {
        return exportFile_litter_star;
    }

    public File getExportFile_magic_ball() {
        return exportFile_magic_ball;
    }

    public File getExportFile_video_origin() {
        return exportFile_video_origin;
    }

    public File getExportFile_video_wide_angle() {
        return exportFile_video_wide_angle;
    }

    /**
     * 开始导出
     */
    private void startExport() {
        // The start of the export phase; onComplete reports the elapsed seconds from here.
        startTime = System.currentTimeMillis();
        exportManager.addOnExportListener(this);
        exportingMap = new HashMap<>();
        uploadedSizeMap = new HashMap<>();
        uploadWatchers = new ArrayList<>();
        totalUploadSize = 0;
        uploadedSize = 0;
        uploadDoneItems = 0;

        // 导出与分享功能的所有导出任务
        allExportRequests = getExportRequests();
        // This is 3 for PanoImage and 4 for PanoVideo; any other edit type yields 0, and the task
        // fails with -1001.
        totalExportItems = allExportRequests.size();
        if (allExportRequests.isEmpty()) {
            onFail("没有可执行的导出任务", -1001);
        } else {
            // Only the first item is started here; each later item is started from exportItemDone.
            exportNextItem();

            // 启动进度线程：导出阶段 + 上传阶段
            progressThread = new ProgressThread();
            progressThread.start();
        }
    }

    private void exportNextItem() {
        // Once the task is cancelled or failed, isRunning is false and the chain stops without
        // dequeuing more work.
        if (isRunning) {
            if (!allExportRequests.isEmpty()) {
                // 取出一个任务
                ExportRequest exportRequest = allExportRequests.get(0);
                allExportRequests.remove(0);
                String path = exportRequest.getOutputPath();
                File outputFile = new File(path);
                String uploadKey = getUploadKeyForExportFile(exportRequest);
                ExportItem exportItem = new ExportItem(exportRequest, outputFile, uploadKey);

                // Records the output path by request type; exportItemDone's existTag shortcut
                // depends on these being set at dequeue time.
                if (exportRequest instanceof ExportRequest_photo_little_star ||
                        exportRequest instanceof ExportRequest_video_little_star_img) {
                    exportFile_litter_star = outputFile;
                } else if (exportRequest instanceof ExportRequest_photo_ball ||
                        exportRequest instanceof ExportRequest_video_ball_image) {
                    exportFile_magic_ball = outputFile;
                } else if (exportRequest instanceof ExportRequest_video_origin) {
                    exportFile_video_origin = outputFile;
                } else if (exportRequest instanceof ExportRequest_video_wide_angle) {
                    exportFile_video_wide_angle = outputFile;
                }

                // An existing output file counts as exported immediately, so exportItemDone runs
                // synchronously and recurses into exportNextItem.
                if (outputFile.exists()) { // 文件已经导出 ，跳过导出，直接算导出完成
                    logger.d("文件已导出，跳过 ", path);
                    exportItemDone(exportItem);
                } else {
                    logger.d("开始导出 ", path);
                    File dir = outputFile.getParentFile();
                    // Creates the parent directory before enqueuing, so the exporter has a place
                    // to write its output.
                    dir.mkdirs();
                    // The returned id ties listener callbacks back to this item; exportingMap
                    // filters out callbacks from other exports.
                    String exportId = exportManager.enqueue(exportRequest.getRequest());
                    exportingMap.put(exportId, exportItem);
                }
            }
        }
    }

    private void exportItemDone(ExportItem exportItem) {
        logger.d("导出完成 ", exportItem.file.getAbsolutePath());
        exportDoneItems++;
        //如果已经存在链接分享存在漫游视频接口，直接上传数据
        if (existTag && exportFile_litter_star != null && exportFile_magic_ball != null) {
            exportDoneItems=totalExportItems;
            createPost();
        }else{
            // Keyed items start an upload; keyless ones count as done at once, and if that makes
            // the count equal totalExportItems, the post is created here.
            if (exportItem.uploadKey != null) {
                uploadItem(exportItem);
            } else {
                uploadDoneItems++;
                if (uploadDoneItems == totalExportItems) {
                    createPost();
                }
            }
            // Runs after the upload is submitted, so the next export overlaps the current upload.
            exportNextItem();
        }
    }

    private void uploadItem(ExportItem exportItem) {
        if (isRunning) {
            // Grows as items are submitted, so the progress ratio may drop when a new large file
            // joins.
            totalUploadSize += exportItem.file.length();
            String uploadKey = exportItem.uploadKey;
            File file = exportItem.file;
            logger.d("submit uploadKey", uploadKey);
            logger.d("submit file", file.getAbsolutePath());
            mOssWrapper.uploadFile(uploadStorage.bucket, uploadKey, file);
            // Repoints the shared watcher at this item, so later progress and completion callbacks
            // are attributed to it.
            mWatcher.setExportItem(exportItem);
            uploadWatchers.add(mWatcher);
        }
    }

    private void createPost() {
        logger.d("createPost");
        // The token is null when no user is logged in; the request is still sent.
        String userToken = LoginUser.getInstance() == null ? null : LoginUser.getInstance().getUserToken();

        SharePost sharePost = new SharePost();
        sharePost.title = shareTitle;
        logger.i("zxz","share post title: "+sharePost.title);
        sharePost.select = shareRecommend;
        // Links the post to the stored upload using the identifier and md5 from generateKey and
        // the storage name.
        sharePost.work = Work.buildForUpload(
                uploadItem.identifier,
                uploadItem.md5,
                uploadStorage.storageName,
                work);

        // Only the first two angles are sent. The int casts truncate toward zero, so 45.9 becomes
        // 45 and -45.9 becomes -45.
        double[] euler = Utils.getEulersFromQuaternion(shareEditParam.quaternion);
        //获取分享原点rotate_x,rotate_y
        sharePost.work.rotate_x = (int) euler[0];
        sharePost.work.rotate_y = (int) euler[1];
        logger.i("zxz",
                "euler x:"+euler[0]+
                  " y:"+euler[1]+
                  " z:"+euler[2]);

        // When the x angle falls outside -90..90, the values are only logged; the post is still
        // sent with them unchanged.
        if (euler[0] > 90 || euler[0] < -90) {
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("===========================================");
            logger.e("zxz",
                    "euler x:"+euler[0]+
                      " y:"+euler[1]+
                      " z:"+euler[2]);
        }

        logger.i("zxz","分享 rotate_x："+sharePost.work.rotate_x);
        logger.i("zxz","分享 rotate_y："+sharePost.work.rotate_y);

        // On success, result is stored before onSuccess so getResult is valid inside the success
        // handler. API errors pass the server message and code, and other errors fail with a null
        // message and -1000.
        ShareApi.createPost(sharePost, userToken)
                .subscribe(new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData result) {
                        LinkExportTask.this.result = result;
                        LinkExportTask.this.onSuccess();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        super.onApiError(error);
                        LinkExportTask.this.onFail(error.errorMsg, error.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        super.onPlainError(e);
                        LinkExportTask.this.onFail(null, -1000);
                    }
                });
    }

    @Override
    public void onComplete(String exportId) {
        // Ignores exports this task did not enqueue; items skipped because their file already
        // existed never reach here.
        if (exportingMap.containsKey(exportId)) {
            endTime = System.currentTimeMillis();
            // Elapsed whole seconds since startExport, by integer division: 12,345 ms gives 12. An
            // event is posted for each completed export.
            int eventTime = (int) ((endTime - startTime) / 1000);
            EventBus.getDefault().post(new ExportTimeEvent(eventTime));
            logger.d("导出完成 " + Thread.currentThread().getName(), exportId);
            ExportItem exportItem = exportingMap.get(exportId);
            exportingMap.remove(exportId);
            exportItemDone(exportItem);
        }
    }

    /**
     * Left empty; cancellation is handled in cancel, and a cancelled export never reaches
     * exportItemDone.
     */
    @Override
    public void onCancel(String exportId) {

    }

    @Override
    public void onError(String exportId, int errorCode) {
        if (exportingMap.containsKey(exportId)) {
            logger.d("export onError", exportId);
            logger.d("export errorCode", errorCode);
            // One failed export fails the whole task, and no later item is started.
            onFail("导出【"+exportId+"】失败，错误码-->" + errorCode, errorCode);
        }
    }

    @Override
    public void onProgress(String exportId, int progress) {
        if (exportingMap.containsKey(exportId)) {
            // Read by ProgressThread to fill the video share of the export phase.
            videoExportProgress = progress;
        }
    }

    /**
     * Reports progress in two phases: export up to PROGRESS_EXPORT, then upload up to
     * PROGRESS_UPLOAD.
     */
    private class ProgressThread extends Thread {

        public static final int PROGRESS_EXPORT = 80;
        public static final int PROGRESS_UPLOAD = 99;

        /**
         * For video, random steps of 0–1 rise to at most 40, and the remaining 40 points come from
         * real export progress. For photos, steps of 0–3 rise to at most 80.
         */
        private int randomMax = isVideo() ? 2 : 4;
        private int randomCeil = isVideo() ? 40 : 80;

        @Override
        public void run() {
            int total = 0;
            Random r = new Random(System.currentTimeMillis());

            // 导出阶段
            while (isRunning && !isExportDone()) {
                // nextInt(randomMax) gives 0..randomMax-1, so the random part never decreases.
                total += r.nextInt(randomMax);
                total = Math.min(total, randomCeil);
                int progress = total;
                if (isVideo()) {
                    // 视频的导出进度也算进度条内
                    progress += (int) (videoExportProgress * 1f / 100 * (PROGRESS_EXPORT - randomCeil));
                }
                setProgress(progress);
                try {
                    // Polls about every 150 ms; an interrupt only cuts the sleep short, and the
                    // loop keeps checking isRunning.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 上传阶段
            if (isRunning) {
                setProgress(PROGRESS_EXPORT);
                while (isRunning) {
                    long uploadSize = 0;
                    // Sums the latest uploaded byte count of each item, as recorded by
                    // MyUploadWatcher.onProgress.
                    for (Long l : uploadedSizeMap.values()) {
                        uploadSize += l;
                    }
                    // The upload phase ends when the number of finished uploads reaches the number
                    // of export items. Items without an upload key count as finished once exported.
                    if (uploadDoneItems >= totalExportItems) {
                        setProgress(PROGRESS_UPLOAD);
                        return;
                    }
                    int progress = PROGRESS_EXPORT;
                    if (totalUploadSize > 0) {
                        // Maps the upload fraction onto 20 points: 5 MB of 10 MB gives 80 + 10 =
                        // 90, capped at 99.
                        progress += (int) ((1f * uploadSize / totalUploadSize) * 20f);
                        progress = Math.min(progress, PROGRESS_UPLOAD);
                    }
                    setProgress(progress);
                    // The interrupt is ignored; the loop ends only through isRunning or the done
                    // check.
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        private boolean isExportDone() {
            // It uses equality, and the existTag shortcut in exportItemDone sets exportDoneItems
            // to exactly this total.
            return exportDoneItems == totalExportItems;
        }

        private boolean isVideo() {
            return work.isVideo();
        }
    }

    /**
     * 上传Key
     */
    protected void requestUploadKey() {
        // Only one md5, from the source work file, is sent, so the server answers with one upload
        // item.
        String md5 = Utils.getFileMd5Key(work.getFile().getAbsolutePath(), "");
        logger.d("fuckfuck", "md5 " + md5);
        String[] md5s = {md5};
        WorkUploadApi
                .generateKey(md5s)
                .subscribe(new InstaApiSubscriber<GenerateKeyResultData>() {
                    @Override
                    public void onApiSuccess(GenerateKeyResultData result) {
                        uploadStorage = result.storage;
                        // 无论是什么情况都是一个Item
                        uploadItem = result.uploadItems.get(0);
                        logger.d("fuckfuck", "uploadItem.exist " + uploadItem.exist);
                        // existTag is only ever set to true here and never reset.
                        if (uploadItem.exist) {
                            existTag = true;
                        }
                        // Storage access is checked before any export starts.
                        checkOss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure of the key request fails the task with the network error
                        // text and -1000.
                        LinkExportTask.this.onFail(context.getString(R.string.network_error), -1000);
                    }
                });
    }

    private void checkOss() {
        logger.i("zxz", "checkOss----");
        // Builds the uploader from the region and credentials returned by generateKey.
        mOssWrapper = new OssSimpleUpload(context, uploadStorage.region, uploadStorage.appKey, uploadStorage.secretKey);
        mWatcher = new MyUploadWatcher(mOssWrapper);
        // The same watcher receives progress and completion for every upload.
        mOssWrapper.setProgressCallback(mWatcher);
        mOssWrapper.setSuccessCallback(mWatcher);

        mOssWrapper.setCheckOssListener(new CheckOssListener() {
            @Override
            public void onCheckOssSuccess() {
                logger.i("zxz", "checkOss---onCheckOssSuccess");
                // Exporting starts only after the storage check succeeds.
                startExport();
            }

            @Override
            public void onCheckOssFail() {
                logger.i("zxz", "checkOss---onCheckOssFail");
                onFail(context.getString(R.string.network_error), -1000);
            }
        });
        mOssWrapper.checkOss();
    }

    private String getUploadKeyForExportFile(ExportRequest exportRequest) {
        String uploadKey = null;
        // When the server returns no keys, every item is counted as done without an upload. The
        // wide-angle request has no mapping and would also get null.
        UploadKeys uploadKeys = uploadItem.uploadKeys;
        if (uploadKeys != null) {
            if (exportRequest instanceof ExportRequest_photo_little_star) {
                uploadKey = uploadKeys.star_image;
            } else if (exportRequest instanceof ExportRequest_photo_ball) {
                uploadKey = uploadKeys.ball_image;
            } else if (exportRequest instanceof ExportRequest_photo_origin) {
                uploadKey = uploadKeys.origin_image;
            } else if (exportRequest instanceof ExportRequest_video_little_star_img) {
                uploadKey = uploadKeys.star_image;
            } else if (exportRequest instanceof ExportRequest_video_ball_image) {
                uploadKey = uploadKeys.ball_image;
            } else if (exportRequest instanceof ExportRequest_video_stitch_img) {
                uploadKey = uploadKeys.video_preview;
            } else if (exportRequest instanceof ExportRequest_video_origin) {
                uploadKey = uploadKeys.origin_video;
            }
        }
        return uploadKey;
    }

    private List<ExportRequest> getExportRequests() {
        List<ExportRequest> allExportRequests = new ArrayList<>();
        // Builds three photo requests or four video requests, all sharing the edit matrix; only
        // the origin video request also receives the share target.
        if (shareEditType.equals(ShareEditType.PanoImage)) {
            allExportRequests.add(new ExportRequest_photo_little_star(work, shareEditParam.extraMatrix));
            allExportRequests.add(new ExportRequest_photo_ball(work, shareEditParam.extraMatrix));
            allExportRequests.add(new ExportRequest_photo_origin(work, shareEditParam.extraMatrix));
        } else if (shareEditType.equals(ShareEditType.PanoVideo)) {
            allExportRequests.add(new ExportRequest_video_little_star_img(work, shareEditParam.extraMatrix));
            allExportRequests.add(new ExportRequest_video_ball_image(work, shareEditParam.extraMatrix));
            allExportRequests.add(new ExportRequest_video_stitch_img(work, shareEditParam.extraMatrix));
            allExportRequests.add(new ExportRequest_video_origin(work, shareEditParam.extraMatrix, mShareTarget));
        }
        return allExportRequests;
    }

    /**
     * Receives upload callbacks; its exportItem is whichever item uploadItem set last.
     */
    private class MyUploadWatcher implements OSSProgressCallback<PutObjectRequest>, OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        private ExportItem exportItem;
        private OssSimpleUpload uploader;

        public MyUploadWatcher(ExportItem exportItem, OssSimpleUpload uploader) {
            this.exportItem = exportItem;
            this.uploader = uploader;
        }

        public MyUploadWatcher(OssSimpleUpload uploader) {
            this.uploader = uploader;
        }

        public void setExportItem(ExportItem exportItem) {
            this.exportItem = exportItem;
        }

        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
            // Stores the latest byte count reported for the current item.
            uploadedSizeMap.put(exportItem, currentSize);
        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            logger.d("上传完成", exportItem.uploadKey);
            // Shares the counter with keyless items counted in exportItemDone; the post is created
            // when the combined count equals totalExportItems.
            uploadDoneItems++;

            if (uploadDoneItems == totalExportItems) {
                // 所有上传完成 ，提交Post
                createPost();
            }
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
            logger.d("upload fail", exportItem.uploadKey);
            logger.d("upload fail", exportItem.exportRequest.getClass().getSimpleName());
            AirApplication app = (AirApplication) Singleton.get(AirApplication.class);
            // Any failed upload fails the whole task with the network error text and -1000.
            onFail(app.getString(R.string.network_error), -1000);
        }

        public void cancel() {
            logger.d("取消上传", exportItem.uploadKey);
            // Cancels through the shared uploader; the log line shows the key of the item the
            // watcher last held.
            uploader.cancel();
        }
    }
}
