/*
 * Runs export work in a started service, driven by intents whose KEY_TYPE selects a command.
 * Request commands build a task, register it by id in mTaskMaps and hand it to an executor or the
 * batch processor; mTaskMaps is passed to each task as well. The first new task starts a checker
 * thread, which broadcasts ACTION_RUNNING heartbeats while any task remains. When the map empties,
 * the checker posts to the UI handler, which leaves the foreground and stops the service. The
 * service also replaces the process-wide uncaught exception handler with one that logs and exits.
 */
package com.melsatra.insta360.export.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melsatra.arcompose.MediaProcessor;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.exporter.R;
import com.melsatra.nativeutils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportService extends Service implements Runnable, Thread.UncaughtExceptionHandler {
    static final String TAG = "ExportService";

    /**
     * Sent to report the progress of a task
     */
    static final String ACTION_PROGRESS = "com.melsatra.insta360.export.PROGRESS";
    static final String KEY_PROGRESS = "progress";

    /**
     * Sent when a task is finished
     */
    static final String ACTION_FINISH = "com.melsatra.insta360.export.FINISH";
    /**
     * <p>
     * Sent when a task fails
     * </p>
     */
    static final String ACTION_ERROR = "com.melsatra.insta360.export.ERROR";
    static final String KEY_ERROR = "error";

    /**
     * When cancel a current task
     */
    static final String ACTION_CANCEL = "com.melsatra.insta360.export.CANCEL";

    /**
     * As a feedback of service running
     */
    static final String ACTION_RUNNING = "com.melsatra.insta360.export.RUNNING";


    static final String ACTION_SIZE_CHANGED = "com.melsatra.insta360.export.SIZECHANGED";

    static final String KEY_FILE = "file";

    static final String KEY_FILE_SIZE = "file_size";

    static final String KEY_ID = "id";

    static final String KEY_TYPE = "type";

    static final String KEY_REQUEST = "request";

    // type request task
    static final int TYPE_REQUEST = 1002;

    // cancel task
    static final int TYPE_CANCEL = 1003;

    static final int TYPE_CANCEL_ALL = 1004;

    // type template request task
    static final int TYPE_TEMPLATE_REQUEST = 1005;

    static final int TYPE_CANCEL_ALL_BATCH = 1006;

    /**
     * Video exports, template tasks and capture tasks share this one thread, so they run one after
     * another.
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Non-video, non-batch export tasks run here, at most two at once.
     */
    private ExecutorService mMultiThreadExecutor = Executors.newFixedThreadPool(2);
    /**
     * Pending tasks keyed by request id; the checker thread keeps looping only while this map is
     * non-empty.
     */
    private ConcurrentHashMap<String, ITask> mTaskMaps = new ConcurrentHashMap<>();
    /**
     * Non-null while a checker thread exists or has not yet been cleared by stopTaskChecker; only
     * read and written on the main thread.
     */
    private Thread mTaskChecker;
    /**
     * Never reset, so the heartbeat phase carries over from one checker thread to the next.
     */
    private int mTimeCounter;
    private Handler mUIHandler;

    // type capture task
    static final int TYPE_CAPTURE_REQUEST = 1007;
    protected MediaProcessor mBatchProcessor;
    protected Thread.UncaughtExceptionHandler mLastDefaultHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        mBatchProcessor = new MediaProcessor(this);
        mUIHandler = new Handler();
        Log.d(TAG, "onCreate");
        handleUncaughtException();
    }

    /**
     * Installs this service as the default handler for uncaught exceptions
     */
    protected void handleUncaughtException() {
        // The previous handler is kept in mLastDefaultHandler; from here on any uncaught exception
        // on a thread without its own handler reaches uncaughtException.
        mLastDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        String s = stringWriter.toString();
        s += " Thread:" + t.getName();
        Log.e("xym", "exception :" + s);
        // Ends the whole process after logging, so no further broadcasts follow for tasks that
        // were still pending.
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new submissions but lets already queued tasks run.
        mSingleThreadExecutor.shutdown();
        mMultiThreadExecutor.shutdown();
        mTaskMaps.clear();
        mTaskChecker = null;
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
        mBatchProcessor.release();
        mBatchProcessor = null;
        Log.d(TAG, "onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        android.util.Log.d(TAG, "onBind");
        // Used only through startService; binding returns no interface.
        return null;
    }

    @Override
    public void run() {
        // A heartbeat goes out on every fourth 240 ms pass, about every 960 ms, inside the
        // manager's 2000 ms timeout. The loop ends once mTaskMaps is empty, and an interrupt only
        // cuts one sleep short.
        while (mTaskMaps.size() > 0) {
            try {
                if (mTimeCounter++ % 4 == 0) {
                    sendRunning();
                }
                Thread.sleep(240L);
            } catch (InterruptedException e) {
                e.printStackTrace();

            }

        }
        stopTaskChecker();
    }

    private void sendRunning() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RUNNING);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void stopTaskChecker() {
        // After onDestroy mUIHandler is null, so nothing is posted and the service is not stopped
        // from here.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing mTaskChecker on the UI thread lets the next request start a fresh
                    // checker. A request arriving before this runs finds a checker still set and
                    // does not start one, so a checker is started here when tasks remain.
                    mTaskChecker = null;
                    if (!mTaskMaps.isEmpty()) {
                        startTaskChecker();
                        return;
                    }
                    stopForeground(true);
                    stopSelf();
                }
            });
        }
    }

    /**
     * Starts a checker only when none exists, so only that first request decides the foreground
     * notification; later requests reuse the running checker. A null request, from an intent
     * without one, starts nothing.
     */
    private void startTaskChecker(IRequest request) {
        if (mUIHandler != null && request != null) {
            if (mTaskChecker == null) {
                mTaskChecker = new Thread(this);
                mTaskChecker.start();
                try {
                    showNotification(request);
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used by cancel commands so the service can still stop itself. Example: a cancel intent that
     * creates the service finds an empty map; the new checker's loop exits at once and
     * stopTaskChecker stops the service.
     */
    private void startTaskChecker() {
        if (mUIHandler != null) {
            if (mTaskChecker == null) {
                mTaskChecker = new Thread(this);
                mTaskChecker.start();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // A null intent carries no command and is skipped.
        if (intent != null) {
            handleRequest(intent);
        }
        return super.onStartCommand(intent, flag, startId);
    }

    private void showNotification(IRequest request) {
        // Requests that are not foreground tasks get no notification and no foreground status. The
        // title falls back to the app label and the text to a string resource when the request
        // returns null.
        if (request.isForegroundTask()) {
            String title;
            String text;
            if (request.notificationTitle() == null) {
                title = getApplicationName();
            } else {
                title = request.notificationTitle();
            }
            if (request.notificationContent() == null) {
                text = getString(R.string.libs_export_content);
            } else {
                text = request.notificationContent();
            }


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.raw.black);
            Notification notification = builder.build();
            // The process id serves as the notification id; startForeground requires a non-zero
            // one.
            startForeground(android.os.Process.myPid(), notification);
        }
    }

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    private void handleRequest(Intent intent) {
        // A missing type reads as 0 and matches no case.
        int type = intent.getIntExtra(KEY_TYPE, 0);
        android.util.Log.d(TAG, "onStartCommand type:" + type);
        switch (type) {
            case TYPE_REQUEST:
                Request request = (Request) intent.getSerializableExtra(KEY_REQUEST);
                if (request != null) {
                    // still images marked for batch processing go to the batch processor
                    if (request.isBatchProcesses() && !ARComposerConfig.isVideoType(request.getType())) {
                        BatchTaskImp task = new BatchTaskImp(this, mTaskMaps, request);
                        mTaskMaps.put(request.getId(), task);
                        mBatchProcessor.submit(task);
                    } else {
                        ExportTask task = new ExportTask(this, mTaskMaps, request);
                        mTaskMaps.put(request.getId(), task);
                        // Video exports run one at a time on the single thread, while still images
                        // run up to two at once on the pool.
                        if (!ARComposerConfig.isVideoType(request.getType())) {
                            mMultiThreadExecutor.execute(task);
                        } else {
                            mSingleThreadExecutor.execute(task);
                        }
                    }
                }
                startTaskChecker(request);
                break;
            case TYPE_CANCEL:
                String id = intent.getStringExtra(KEY_ID);
                // Only an id with a task in the map is cancelled; an empty or unknown id just
                // ensures a checker runs.
                if (!TextUtils.isEmpty(id) && mTaskMaps.get(id) != null) {
                    ITask task = mTaskMaps.get(id);
                    task.cancel();
                }
                startTaskChecker();
                break;
            case TYPE_CANCEL_ALL:
                for (Map.Entry<String, ITask> entry : mTaskMaps.entrySet()) {
                    if (entry.getValue() != null) {
                        ITask task = entry.getValue();
                        task.cancel();
                    }
                }
                // Besides the tasks in the map, batch tasks still queued in the batch processor
                // are dropped.
                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
            case TYPE_TEMPLATE_REQUEST:
                TemplateRequest templateRequest = (TemplateRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (templateRequest != null) {
                    TemplateTask templateTask = new TemplateTask(this, mTaskMaps, templateRequest);
                    mTaskMaps.put(templateRequest.getId(), templateTask);
                    mSingleThreadExecutor.execute(templateTask);
                }
                startTaskChecker(templateRequest);
                break;
            case TYPE_CAPTURE_REQUEST:
                CaptureRequest captureRequest = (CaptureRequest) intent.getSerializableExtra(KEY_REQUEST);
                if (captureRequest != null) {
                    CaptureTask captureTask = new CaptureTask(this, mTaskMaps, captureRequest);
                    mTaskMaps.put(captureRequest.getId(), captureTask);
                    mSingleThreadExecutor.execute(captureTask);
                }
                startTaskChecker(captureRequest);
                break;
            case TYPE_CANCEL_ALL_BATCH:
                mBatchProcessor.cancelAllQueueingTasks();
                startTaskChecker();
                break;
        }
    }
}
