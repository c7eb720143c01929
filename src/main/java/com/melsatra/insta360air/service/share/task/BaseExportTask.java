/*
 * Base for export jobs that listen to ExportManager callbacks and relay the outcome to one
 * ExportTaskListener. Subclasses report through setProgress, onSuccess and onFail, which post SIG_
 * messages to a Handler that then calls the listener. The isRunning flag ties these together: run
 * sets it, while cancel, onFail and onSuccess clear it.
 */
package com.melsatra.insta360air.service.share.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.share.ShareEditParam;
import com.melsatra.insta360air.service.share.ShareEditType;

public abstract class BaseExportTask implements OnExportListener {

    public static final Logger logger = Logger.getLogger(BaseExportTask.class);

    public static final  int SIG_SUCCESS                = 0;
    public static final  int SIG_PROGRESS               = 1;
    public static final  int SIG_FAIL                   = 2;
    public static final  String ERROR_KEY               = "error";
    public static final  String ERROR_CODE              = "error_code";

    protected boolean           isRunning;
    protected int               progress;
    protected Context           context;
    protected LocalWork         work;
    protected ShareEditType     shareEditType;
    protected ShareEditParam    shareEditParam;
    protected ExportManager     exportManager;
    protected ExportTaskListener exportTaskListener;

    public BaseExportTask(Context context, ExportManager exportManager, LocalWork work, ShareEditType shareEditType, ShareEditParam shareEditParam) {
        this.context = context;
        this.exportManager = exportManager;
        this.work = work;
        this.shareEditType = shareEditType;
        this.shareEditParam = shareEditParam;
    }

    /**
     * Only guards against a second start and resets progress to 0. Because it throws when already
     * running, a restart must go through resume, or cancel first.
     */
    public void run() {
        if (isRunning) {
            throw new RuntimeException("Already in running.");
        }
        isRunning = true;
        progress = 0;
        logger.d("start force BaseExportTask");
    }

    public void cancel() {
        isRunning = false;
    }

    /**
     * Clearing the flag first keeps run from throwing, so this restarts from progress 0 whether or
     * not a run was active.
     */
    public void resume() {
        cancel();
        run();
    }

    /**
     * The tasks report progress only, so the size of the file being written is not passed on.
     */
    @Override
    public void onFileSizeChanged(String exportId, String outputPath, long fileSize) {
    }

    public void setExportTaskListener(ExportTaskListener exportTaskListener) {
        this.exportTaskListener = exportTaskListener;
    }

    /**
     * Updates that arrive after cancel, failure or success are dropped.
     */
    protected void setProgress(int progress) {

        if (!isRunning)
            return;

        logger.d("setProgress", progress);
        this.progress = progress;
        handler.sendEmptyMessage(SIG_PROGRESS);
    }

    /**
     * Packs the text and code into the message itself, so each failure carries its own values
     * instead of reading a shared field.
     */
    protected void onFail(String error, int errorCode) {
        logger.d("monster onFail", error);
        isRunning = false;

        Bundle bundle = new Bundle();
        bundle.putString(ERROR_KEY, error);
        bundle.putInt(ERROR_CODE, errorCode);
        Message msg = new Message();
        msg.what = SIG_FAIL;
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Posts the progress message before the success message, so the listener sees 100 before
     * onExportSuccess.
     */
    protected void onSuccess() {
        isRunning = false;
        progress = 100;
        handler.sendEmptyMessage(SIG_PROGRESS);
        handler.sendEmptyMessage(SIG_SUCCESS);
    }

    /**
     * Built without a Looper argument, so it is bound to the Looper of the thread that constructs
     * the task and calls the listener there. Progress messages carry no value: the progress field
     * is read when the message is handled, giving the value current at delivery. A failure message
     * without data reports a null error and code 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SIG_SUCCESS:
                    if (exportTaskListener != null) {
                        exportTaskListener.onExportSuccess();
                    }
                    break;

                case SIG_PROGRESS:
                    if (exportTaskListener != null) {
                        exportTaskListener.onExportProgress(progress);
                    }
                    break;

                case SIG_FAIL:
                    if (exportTaskListener != null) {
                        Bundle bundle = msg.getData();
                        String error = bundle == null ? null : bundle.getString(ERROR_KEY);
                        int errorCode = bundle != null ? bundle.getInt(ERROR_CODE) : 0;
                        exportTaskListener.onExportFail(error, errorCode);
                    }
                    break;

            }
        }
    };
}
