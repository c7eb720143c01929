/*
 * Sends export requests to ExportService and tracks them until the service reports a final
 * outcome. Each enqueue fills the request, starts the service with it, records its id in
 * mRequestMap and arms a timeout. The timeout is the manager itself: a Runnable posted on
 * mHandler. ExportReceiver, active only after register(), handles the service's broadcasts for
 * recorded ids. For each, it posts an EventBus event and calls every listener on mHandler's
 * thread. FINISH, ERROR and CANCEL remove the id. Every broadcast pushes the deadline back, and if
 * none arrives in time, run() fails all pending ids with code 998.
 */
package com.melsatra.insta360.export.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExportManager implements Runnable {
    private static final String TAG = "ExportManager";

    private Context mContext;

    private IntentFilter mIntentFilter;
    private ExportReceiver myReceiver;
    /**
     * Synchronized list, but each iteration below still locks it explicitly, since iterating a
     * synchronized list is only protected while its lock is held.
     */
    private List<OnExportListener> mExportListeners = Collections.synchronizedList(new ArrayList<OnExportListener>());
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the manager; that thread must have one, and both the timeout and all listener callbacks run
     * on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Ids the service has not yet reported as finished, failed or cancelled, guarded by
     * synchronizing on the map itself; insertion order makes run() report timeouts in enqueue
     * order, and the receiver acts only on ids present here.
     */
    private Map<String, IRequest> mRequestMap = new LinkedHashMap<>();

    /**
     * The receiver is built here but gets nothing until register() is called; the filter lists
     * every action the service broadcasts.
     */
    public ExportManager(Context context) {
        Log.i(TAG, "INIT receiver");
        mContext = context;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ExportService.ACTION_ERROR);
        mIntentFilter.addAction(ExportService.ACTION_FINISH);
        mIntentFilter.addAction(ExportService.ACTION_PROGRESS);
        mIntentFilter.addAction(ExportService.ACTION_CANCEL);
        mIntentFilter.addAction(ExportService.ACTION_RUNNING);
        mIntentFilter.addAction(ExportService.ACTION_SIZE_CHANGED);
        myReceiver = new ExportReceiver();
    }

    /**
     * Fills the request before sending it: an id first, then AR metadata (skipped for network
     * inputs), extra data and the derived width and height, so the service receives a populated
     * serialized copy. The id is recorded after startService, and the returned id is the key used
     * by cancel and by every event and listener callback.
     */
    public synchronized String enqueue(Request request) {
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        // The source is built for every input, network ones included, though its type is only read
        // when metadata is fetched.
        ISource source = SourceFactory.create(request.getInput());
        if (!isNetworkSource(request)) {
            request.updateMetadata(ARMetadataRetriever.getInstance().getARMetadata(request.getInput(), source.getType()));
        }
        request.updateExtraData(ExtraDataOperator.getInstace().getData(request.getInput()));
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        addRequestId(request);
        return request.getId();
    }

    /**
     * Case-insensitive prefix test; "http" also matches "https". An input starting with "RTMP"
     * lowercases to "rtmp" and returns true; a null input returns false, so it is treated as local
     * and metadata lookup is attempted.
     */
    private boolean isNetworkSource(BaseRequest request) {
        return request.getInput() != null && (request.getInput().toLowerCase().startsWith("http") || request.getInput().toLowerCase().startsWith("rtmp") || request.getInput().toLowerCase().startsWith("rtsp"));
    }

    /**
     * Same steps as enqueue(Request), tagged TYPE_TEMPLATE_REQUEST so the service builds a
     * template task; only these requests have their output deleted on timeout.
     */
    public synchronized String enqueue(TemplateRequest request) {
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        ISource source = SourceFactory.create(request.getInput());
        if (!isNetworkSource(request)) {
            request.updateMetadata(ARMetadataRetriever.getInstance().getARMetadata(request.getInput(), source.getType()));
        }
        request.updateExtraData(ExtraDataOperator.getInstace().getData(request.getInput()));
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_TEMPLATE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        addRequestId(request);
        return request.getId();
    }

    /**
     * Same steps again, tagged TYPE_CAPTURE_REQUEST so the service builds a capture task.
     */
    public synchronized String enqueue(CaptureRequest request) {
        Intent intent = new Intent(mContext, ExportService.class);
        request.generateId();
        ISource source = SourceFactory.create(request.getInput());
        if (!isNetworkSource(request)) {
            request.updateMetadata(ARMetadataRetriever.getInstance().getARMetadata(request.getInput(), source.getType()));
        }
        request.updateExtraData(ExtraDataOperator.getInstace().getData(request.getInput()));
        request.calculateWidthAndHeight();
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CAPTURE_REQUEST);
        intent.putExtra(ExportService.KEY_REQUEST, request);
        mContext.startService(intent);
        com.melsatra.nativeutils.Log.i(TAG, "task add id:" + request.getId());
        addRequestId(request);
        return request.getId();
    }

    /**
     * A duplicate id is ignored and does not re-arm the timeout. A new id arms it with 5000 ms,
     * longer than the 2000 ms used after each broadcast, so the first heartbeat has up to 5 s to
     * arrive.
     */
    private void addRequestId(IRequest request) {
        synchronized (mRequestMap) {
            if (!mRequestMap.containsKey(request.getId())) {
                mRequestMap.put(request.getId(), request);
                serviceChecker(5000);
            }
        }
    }

    /**
     * Removal alone leaves the timeout as it is; callers follow with serviceChecker, which cancels
     * it when the map is now empty.
     */
    private void removeRequestId(String id) {
        synchronized (mRequestMap) {
            mRequestMap.remove(id);
        }
    }

    /**
     * Only template requests have their output file removed when they time out; other request
     * types leave any output in place.
     */
    private void deleteFile(IRequest request) {
        if (request != null && request instanceof TemplateRequest) {
            File file = new File(((TemplateRequest) request).getOutput());
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Runs when the service has stopped reporting in time; fails every pending request with error 998.
     */
    @Override
    public void run() {
        Log.i(TAG, "time out running .................");
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                // run() executes on mHandler's thread, so listeners are called directly here
                // rather than re-posted as in the receiver; each pending id gets an EventBus
                // ErrorEvent and an onError, both with code 998.
                for (Map.Entry<String, IRequest> item : mRequestMap.entrySet()) {
                    IRequest request = item.getValue();
                    String id = item.getKey();
                    deleteFile(request);
                    com.melsatra.nativeutils.Log.e(TAG, "check export service was killed id:" + id + " error:998 requestId:" + request.getId());
                    EventBus.getDefault().post(new ErrorEvent(id, 998));
                    synchronized (mExportListeners) {
                        for (OnExportListener listener : mExportListeners) {
                            listener.onError(id, 998);
                        }
                    }
                }
                // Cleared after the loop because removing entries while iterating the entry set
                // would throw ConcurrentModificationException; nothing is re-armed since no id
                // remains.
                mRequestMap.clear();
            }
        }
    }

    /**
     * Only asks the service to cancel; the id stays pending here until the service broadcasts a
     * terminal action for it, and the service ignores ids it has no task for.
     */
    public synchronized void cancel(String id) {
        com.melsatra.nativeutils.Log.i(TAG, "task request cancel id:" + id);
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL);
        intent.putExtra(ExportService.KEY_ID, id);
        mContext.startService(intent);
    }

    /**
     * The service cancels every task in its map and also drops its queued batch tasks.
     */
    public synchronized void cancelAll() {
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll ");
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL_ALL);
        mContext.startService(intent);
    }

    /**
     * The service only calls cancelAllQueueingTasks on its batch processor; tasks in its executors
     * keep running.
     */
    public synchronized void cancelAllBatchTask() {
        com.melsatra.nativeutils.Log.i(TAG, "task request cancelAll batch task ");
        Intent intent = new Intent(mContext, ExportService.class);
        intent.putExtra(ExportService.KEY_TYPE, ExportService.TYPE_CANCEL_ALL_BATCH);
        mContext.startService(intent);
    }

    /**
     * Broadcasts reach the manager only after this call; before it the timeout still runs, so
     * pending requests fail with 998 if no broadcast gets through. Unregistering a receiver that
     * was never registered makes Android throw IllegalArgumentException.
     */
    public void register() {
        Log.i(TAG, "register");
        mContext.registerReceiver(myReceiver, mIntentFilter);
    }

    public void unregister() {
        Log.i(TAG, "unregister");
        mContext.unregisterReceiver(myReceiver);
    }

    /**
     * Replaces all current listeners with this one, whereas addOnExportListener keeps the existing
     * ones.
     */
    public void setOnExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.clear();
            mExportListeners.add(listener);
        }
    }

    public void addOnExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.add(listener);
        }
    }

    public void removeExportListener(OnExportListener listener) {
        synchronized (mExportListeners) {
            mExportListeners.remove(listener);
        }
    }

    /**
     * Debounced timeout: removing any queued run() first keeps at most one pending, and each call
     * pushes the deadline out. Example: a broadcast at t=0 with one pending id schedules run() at
     * 2000 ms; another at t=1500 moves it to 3500 ms. With an empty map nothing is re-posted,
     * which cancels the timeout.
     */
    private synchronized void serviceChecker(int time) {
        mHandler.removeCallbacks(this);
        synchronized (mRequestMap) {
            if (mRequestMap.size() > 0) {
                mHandler.postDelayed(this, time);
            }
        }
    }

    /**
     * Base for the EventBus payloads; each carries the request id returned by enqueue.
     */
    static class Event {

        private String mId;

        public Event(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

    }

    public static class CompleteEvent extends Event {
        public CompleteEvent(String id) {
            super(id);
        }
    }

    /**
     * Holds the service's KEY_ERROR value (0 when the extra is missing), or 998 when run() times
     * out.
     */
    public static class ErrorEvent extends Event {

        private int mError;

        public ErrorEvent(String id, int error) {
            super(id);
            mError = error;
        }

        public int getError() {
            return mError;
        }

    }

    /**
     * Holds the raw float from the service, whereas listeners receive it truncated to int.
     */
    public static class ProgressEvent extends Event {

        private float mProgress;

        public ProgressEvent(String id, float progress) {
            super(id);
            mProgress = progress;
        }

        public float getProgress() {
            return mProgress;
        }

    }

    public static class CancelEvent extends Event {
        public CancelEvent(String id) {
            super(id);
        }
    }

    /**
     * The byte count is widened from long to float, so sizes above 2^24 bytes keep only float
     * precision.
     */
    public static class FileSizeChangedEvent extends Event {

        private String mPath;
        private float mFileSize;

        public FileSizeChangedEvent(String id, String output, long fileSize) {
            super(id);
            mPath = output;
            mFileSize = fileSize;
        }

        public String getPath() {
            return mPath;
        }

        public float getFileSize() {
            return mFileSize;
        }

    }


    /**
     * Registered without a Handler, so onReceive runs on the main thread. Broadcasts for ids not
     * in mRequestMap, such as ones already timed out or finished, are ignored.
     */
    public class ExportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // FINISH, ERROR and CANCEL are terminal: the id is removed before serviceChecker, so
            // when it was the last one the timeout is cancelled rather than re-armed; PROGRESS and
            // SIZE_CHANGED only re-arm it.
            if (action.equals(ExportService.ACTION_FINISH)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (mRequestMap.containsKey(id)) {
                    com.melsatra.nativeutils.Log.i(TAG, "task finish id:" + id);
                    removeRequestId(id);
                    serviceChecker(2000);
                    // EventBus subscribers hear of it at once, while listeners are called later
                    // through mHandler, after onReceive returns.
                    EventBus.getDefault().post(new ExportManager.CompleteEvent(id));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onComplete(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(ExportService.ACTION_ERROR)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (mRequestMap.containsKey(id)) {
                    final int error = intent.getIntExtra(ExportService.KEY_ERROR, 0);
                    com.melsatra.nativeutils.Log.i(TAG, "task error id:" + id + " error:" + error);
                    removeRequestId(id);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new ExportManager.ErrorEvent(id, error));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onError(id, error);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(ExportService.ACTION_PROGRESS)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (mRequestMap.containsKey(id)) {
                    final float progress = intent.getFloatExtra(ExportService.KEY_PROGRESS, 0);
                    Log.i(TAG, "task running id:" + id + " progress:" + progress);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new ExportManager.ProgressEvent(id, progress));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    // The cast truncates: progress 42.9 reaches listeners as 42,
                                    // while ProgressEvent keeps 42.9.
                                    listener.onProgress(id, (int) progress);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(ExportService.ACTION_CANCEL)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (mRequestMap.containsKey(id)) {
                    com.melsatra.nativeutils.Log.i(TAG, "CANCEL TASK!!!! id:" + id);
                    removeRequestId(id);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new CancelEvent(id));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onCancel(id);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(ExportService.ACTION_SIZE_CHANGED)) {
                final String id = intent.getStringExtra(ExportService.KEY_ID);
                if (mRequestMap.containsKey(id)) {
                    // Missing extras yield a size of 0 and a null path.
                    final long fileSize = intent.getLongExtra(ExportService.KEY_FILE_SIZE, 0);
                    final String path = intent.getStringExtra(ExportService.KEY_FILE);
                    Log.i(TAG, "task running id:" + id + " path:" + path + " fileSize:" + fileSize);
                    serviceChecker(2000);
                    EventBus.getDefault().post(new FileSizeChangedEvent(id, path, fileSize));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mExportListeners) {
                                for (OnExportListener listener : mExportListeners) {
                                    listener.onFileSizeChanged(id, path, fileSize);
                                }
                            }
                        }
                    });
                }
            } else if (action.equals(ExportService.ACTION_RUNNING)) {
                // The service heartbeat carries no id; it only pushes back the timeout for every
                // pending request.
                serviceChecker(2000);
            } else {
                // Any action outside the handled set is only logged.
                Log.e(TAG, intent.getAction());
            }
        }

    }

}
