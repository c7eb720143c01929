/*
 * Runs a firmware burn on one matching USB device by passing file paths to a native burner, and
 * reports progress and the result to the caller's Task. A submitted task waits on a private
 * handler thread until AppUsbService opens the device. onDeviceOpenComplete then starts the burner
 * on its own thread, and onBurnTaskComplete closes the device and the socket and reports one error
 * code. While the burner runs, a UDP reader on the handler thread feeds completed counts to the
 * task. Reattach and detach callbacks reopen or close the device between burner stages. Outside a
 * burn, attach and detach go to registered DeviceObservers, whose callbacks are posted to their
 * own handlers, like the task's.
 */
package com.melsatra.minicamera.airfwupgrade;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.minicamera.appusb.AppUsbService;
import com.melsatra.minicamera.appusb.DeviceFilter;
import com.melsatra.minicamera.appusb.UsbObserver;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class FWUpdater extends UsbObserver {

    private static final String TAG="FWUpdater";

    /**
     * Error codes passed to Task.onComplete next to 0 for success; onComplete only ever receives 0
     * or one of these, because onBurnTaskComplete maps any nonzero burner result to one of them.
     */
    public static final int ERR_BURNING = -1;
    public static final int ERR_PERM_DENY = -2;
    public static final int ERR_BURN_FAILED = -3;
    public static final int ERR_DEVICE_DISCONNECTED = -4;
    /**
     * Set after the first failed open of a task; it makes a queued retry reopen the device and
     * makes a second failure end the task.
     */
    private boolean mPermissionRetry;

    /**
     * Holds the four strings the burner receives after -m, -a, -f and -u.
     */
    public static class FWFile
    {
        String mBootFile;
        String aBootFile;
        String fwFile;
        String firstUserSector;

        public FWFile(String boot, String aboot, String fw, String firstUserSector)
        {
            mBootFile = boot;
            aBootFile = aboot;
            fwFile = fw;
            this.firstUserSector = firstUserSector;
        }
    }

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private AppUsbService mAppUsbService;
    private UsbDevice mDevice;
    private DeviceFilter mDeviceFilter;

    /**
     * Set at the end of release(); instance() then builds a new updater.
     */
    private boolean mReleased;
    /**
     * True from executeTask until onBurnTaskComplete; it rejects a second task and sends attach
     * and detach into the burn flow instead of to observers.
     */
    private boolean mBurning;
    /**
     * Set by doRelease during a burn, so onBurnTaskComplete quits the thread afterwards.
     */
    private boolean mWaitingRelease;
    /**
     * Written by the burner thread and read on the handler thread; clearing it stops the progress
     * reader.
     */
    private volatile boolean mBurnerRunning;
    /**
     * True while an open requested for the current task has not yet succeeded;
     * onDeviceOpenComplete ignores opens when it is false.
     */
    private boolean mWaitDeviceOpenComplete;
    private Task mTask;
    private DatagramSocket mSocket;
    private DatagramPacket mPacket;

    private ArrayList<DeviceObserver> mDeviceObservers;

    private static FWUpdater mInstance;

    /**
     * The retry runs on the handler thread, where the burn state is kept.
     */
    private void retryRequestPermission() {
        mHandler.post(mRetryRunnable);
    }

    Runnable mRetryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            onRetry();
        }
    };

    private void onRetry() {
        Log.i(TAG, "retry permission");
        // Does nothing once a second denial has cleared the flag.
        if (mPermissionRetry)
            mAppUsbService.openDevice(mDevice);
    }

    /**
     * Lazily creates one shared updater; later calls return it and ignore their context, until it
     * is released, when the next call creates a new one.
     */
    public static FWUpdater instance(Context appContext)
    {
        synchronized (FWUpdater.class)
        {
            if (mInstance != null && !mInstance.mReleased)
                return mInstance;
            else
            {
                mInstance = new FWUpdater(appContext);
                return mInstance;
            }
        }
    }

    /**
     * Blocks the caller until the handler thread has added the observer, so the list is only
     * changed on that thread. It must not be called on that thread, where the posted runnable
     * could never run and the wait would not end.
     */
    public void addDeviceObserver(final DeviceObserver observer)
    {
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performAddDeviceStateObserver(observer);
                taskWaiter.done();
            }
        });
        taskWaiter.await();
    }

    private void performAddDeviceStateObserver(DeviceObserver observer)
    {
        mDeviceObservers.add(observer);
    }

    /**
     * Uses the same blocking pattern, and removes every entry identical to the observer, so
     * duplicate registrations all go.
     */
    public void removeDeviceObserver(final DeviceObserver observer) {
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                performRemoveDeviceStateObserver(observer);
                taskWaiter.done();
            }
        });
        taskWaiter.await();
    }

    private void performRemoveDeviceStateObserver(DeviceObserver observer)
    {
        Iterator<DeviceObserver> itr = mDeviceObservers.iterator();
        while (itr.hasNext())
        {
            DeviceObserver o = itr.next();
            if (observer == o)
                itr.remove();
        }
    }

    /**
     * One-shot latch that lets a caller wait for one posted runnable.
     */
    private static class TaskWaiter
    {
        private CountDownLatch mLatch;

        TaskWaiter()
        {
            mLatch = new CountDownLatch(1);
        }

        void await()
        {
            try
            {
                mLatch.await();
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait early and is only printed, so the posted work may not
                // have run yet.
                e.printStackTrace();
            }
        }

        void done()
        {
            mLatch.countDown();
        }
    }

    /**
     * Keeps only the application context, which goes to AppUsbService. mHandler exists before
     * addObserver, so getHandler() already returns it once the service holds this observer.
     */
    public FWUpdater(Context context)
    {
        Context appContext = context.getApplicationContext();
        mDeviceObservers = new ArrayList<>();
        // Service callbacks are later matched to this updater by comparing the filter they carry
        // with this instance.
        mDeviceFilter = new DeviceFilter()
        {
            @Override
            public boolean filter(UsbDevice device) {
                return isDeviceMatch(device);
            }
        };
        mHandlerThread = new HandlerThread("BurnEventThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mAppUsbService = new AppUsbService(appContext);
        mAppUsbService.addObserver(mDeviceFilter, this);
    }

    /**
     * While the burner runs, reads little-endian progress values from a UDP socket
     * and re-posts itself every 10 ms once no more data arrives.
     */
    private Runnable mProgressChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (!mBurnerRunning)
                return;
            try
            {
                if (mSocket == null) {
                    Log.i(TAG, "start check progress");
                    // The socket is bound once per burn on the first run, and each receive waits
                    // at most 10 ms.
                    mSocket = new DatagramSocket(17254);
                    mSocket.setSoTimeout(10);
                    byte[] rev = new byte[8];
                    mPacket = new DatagramPacket(rev, rev.length);
                }
            }
            catch (IOException e)
            {
                // No re-post is made here, so progress reports stop for this burn while the burn
                // itself continues.
                Log.e(TAG, "failed prepare to check progress");
                return;
            }

            try
            {
                while (true) {
                    mSocket.receive(mPacket);
                    byte[] data = mPacket.getData();
                    // Decodes only the first four bytes, low byte first: bytes 0x2A, 0x01, 0x00,
                    // 0x00 give 42 + 256 = 298.
                    int completeCount =
                            ((int)Byte.toUnsignedLong(data[0])) |
                            ((int)Byte.toUnsignedLong(data[1])) << 8 |
                            ((int)Byte.toUnsignedLong(data[2])) << 16 |
                            ((int)Byte.toUnsignedLong(data[3])) << 24;

                    // notifyProgress drops repeats of the last value, so only changes reach the
                    // caller.
                    mTask.notifyProgress(completeCount);
                }
            }
            catch (IOException e)
            {
                // A receive timeout ends the loop, which frees the handler thread for other
                // messages and re-checks mBurnerRunning 10 ms later.
                mHandler.postDelayed(mProgressChecker, 10);
            }
        }
    };

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.i(TAG, "finalizing, release resource");
            release();
        }
        super.finalize();
    }

    /**
     * Attaches the task first so that its retry can reach this updater; every result, including a
     * rejection, arrives through the task's callbacks.
     */
    public void submit(final Task task)
    {
        task.attach(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                executeTask(task);
            }
        });
    }

    private void executeTask(Task task)
    {
        // A second task while one burns is rejected at once with ERR_BURNING, and the running task
        // is left untouched.
        if (mBurning)
        {
            Log.e(TAG, "already has device burning now, cannot commit burn task!");
            task.notifyComplete(ERR_BURNING);
            return;
        }
        else
            Log.i(TAG, "do burn");

        mDevice = mAppUsbService.getDevice(mDeviceFilter);
        if (mDevice == null)
        {
            Log.e(TAG, "no burn device attached");
            task.notifyComplete(ERR_DEVICE_DISCONNECTED);
            return;
        }

        // Reset for each task: the next matching onDeviceOpenComplete either starts the burner or
        // reports a denial.
        mTask = task;
        mBurning = true;
        mWaitDeviceOpenComplete = true;
        mPermissionRetry = false;
        mAppUsbService.openDevice(mDevice);
    }

    /**
     * Maps the outcome to one code: a denial gives ERR_PERM_DENY, and a nonzero burner result
     * gives ERR_BURN_FAILED if a matching device is still attached, or ERR_DEVICE_DISCONNECTED if
     * not. A result of 5 with the device unplugged reports -4, and a result of 0 stays 0.
     */
    private void onBurnTaskComplete(final int result, boolean permissionDeny)
    {
        // A completion that comes when no burn is running is only logged.
        if (mBurning)
        {
            Log.i(TAG, "burn task complete: " + result + ", permission deny ? " + (permissionDeny ? "yes" : "no"));
            int err = 0;
            if (permissionDeny)
            {
                err = ERR_PERM_DENY;
            }
            else if (result != 0)
            {
                Log.e(TAG, "Air Firmware Upgrade failed: " + result);
                UsbDevice device = mAppUsbService.getDevice(mDeviceFilter);
                if (device != null)
                    err = ERR_BURN_FAILED;
                else
                    err = ERR_DEVICE_DISCONNECTED;
            }
            mBurning = false;
            if (mSocket != null)
            {
                mSocket.close();
                mSocket = null;
            }
            if (mDevice != null)
            {
                mAppUsbService.closeDevice(mDevice);
                mDevice = null;
            }
            // Success sends a final progress of 100 before completion, unless 100 was already the
            // last value sent.
            if (err == 0)
                mTask.notifyProgress(100);
            mTask.notifyComplete(err);
            mTask = null;
            // Quits the thread whose release doRelease put off during the burn.
            if (mWaitingRelease)
            {
                Log.i(TAG, "quit");
                mHandlerThread.quit();
            }
        }
        else
            Log.i(TAG, "burn task complete(state invalid");
    }

    private void runBurner(final FWFile fwFile)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on this thread before the reader is posted, so the reader's first run sees
                // the burner running.
                mBurnerRunning = true;
                mHandler.post(mProgressChecker);
                final int result;
                Log.i(TAG, "start burning...");
                long start = System.currentTimeMillis();
                // Argument list for the native entry point, with a fixed -w value and the path
                // from getUsbSysPath().
                String[] args = {
                        "-m",
                        fwFile.mBootFile,
                        "-a",
                        fwFile.aBootFile,
                        "-f",
                        fwFile.fwFile,
                        "-u",
                        fwFile.firstUserSector,
                        "-w",
                        "300", "-S", mAppUsbService.getUsbSysPath()};

                // Blocks this thread until the burner returns, while the handler thread stays free
                // to read progress and handle reattach.
                result = ScsiWrapper.nativeJniMain(args);
                long end = System.currentTimeMillis();
                Log.i(TAG, "burn end: " + result + ", cost " + (end - start) / 1000.0 + "s");
                // Cleared before completion is posted, so the reader stops and a later open denial
                // can end the task.
                mBurnerRunning = false;
                // Completion runs on the handler thread, where the other burn state changes are
                // made.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBurnTaskComplete(result, false);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the handler thread, and each observer gets the callback on its own handler.
     */
    private void notifyDeviceAttached()
    {
        for (DeviceObserver observer : mDeviceObservers)
            observer.notifyAttached(this);
    }

    private void notifyDeviceDetached()
    {
        for (DeviceObserver observer : mDeviceObservers)
            observer.notifyDetached(this);
    }

    public boolean isBurnDeviceAttached()
    {
        return mAppUsbService.getDevice(mDeviceFilter) != null;
    }

    /**
     * The caller's side of a burn: the updater calls the notify methods on its handler thread, and
     * they post to the caller's handler, so onProgress, onComplete and onPermissionDeny run there.
     */
    public static abstract class Task
    {
        int mProgress;
        FWFile mFwFile;
        /**
         * Held weakly, so a task the caller keeps does not keep the updater alive.
         */
        WeakReference<FWUpdater> mFwUpdater;
        Handler mHandler;

        public Task(FWFile fwFile, Handler handler)
        {
            mFwFile = fwFile;
            mHandler = handler;
        }

        public abstract void onProgress(int progress);
        public abstract void onComplete(int error);
        /**
         * By default a denial retries the open once; an override that skips retryRequestPermission
         * gets no further open attempt for this task.
         */
        public void onPermissionDeny()
        {
            retryRequestPermission();
        }

        public final void retryRequestPermission()
        {
            FWUpdater updater = mFwUpdater.get();
            if (updater != null)
                updater.retryRequestPermission();
        }

        public final FWFile getFwFile() {
            return mFwFile;
        }

        final void notifyPermissionDeny()
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDeny();
                }
            });

        }
        final void notifyComplete(final int error)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onComplete(error);
                }
            });
        }
        final void notifyProgress(final int progress)
        {
            // Drops repeats; because mProgress starts at 0, a first report of 0 is dropped as
            // well.
            if (mProgress != progress)
            {
                mProgress = progress;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress);
                    }
                });
            }
        }
        final void attach(FWUpdater updater)
        {
            mFwUpdater = new WeakReference<>(updater);
        }
    }

    /**
     * Gets attach and detach of a matching device outside a burn, on the handler given at
     * construction.
     */
    public static abstract class DeviceObserver
    {
        private Handler mHandler;

        public DeviceObserver(Handler handler)
        {
            mHandler = handler;
        }

        public abstract void onAttached(FWUpdater updater);
        public abstract void onDetached(FWUpdater updater);
        final void notifyAttached(final FWUpdater updater)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAttached(updater);
                }
            });
        }
        final void notifyDetached(final FWUpdater updater)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDetached(updater);
                }
            });
        }
    }

    /**
     * Accepts one vendor ID with either of two product IDs; while burning, onDeviceAttached
     * accepts only the second product ID.
     */
    private boolean isDeviceMatch(UsbDevice device)
    {
        return device.getVendorId() == 0x114d
                && (device.getProductId() == 0x8a12 || device.getProductId() == 0x8200);
    }

    /**
     * Posts the quit and joins the thread, so it blocks until any running burn has finished;
     * called on the handler thread it would wait on itself.
     */
    public void release()
    {
        if (!mReleased) {
            Log.i(TAG, "release");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doRelease();
                }
            });
            Log.i(TAG, "release... wait updater thread end");
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mAppUsbService.release();
            // Set last, so instance() keeps returning this updater until release has returned.
            mReleased = true;
            Log.i(TAG, "released");
        }
    }

    private void doRelease()
    {
        if (mBurning)
        {
            Log.i(TAG, "device is burning, wait it end to release updater");
            mWaitingRelease = true;
        }
        else
        {
            Log.i(TAG, "quit");
            mHandlerThread.quit();
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onDeviceAttached(UsbDevice device, DeviceFilter filter) {
        // Only callbacks for the filter registered in the constructor are handled.
        if (filter != mDeviceFilter) {
            Log.i(TAG, "device attached, we don't care");
            return;
        }
        Log.i(TAG, "device attached: " + device);
        // During a burn, an attach is the device coming back for the next burner stage. It is
        // reopened, and onDeviceOpenComplete then carries on the burn without starting a second
        // burner.
        if (mBurning)
        {
            if (device.getVendorId() != 0x114d || device.getProductId() != 0x8200)
            {
                Log.e(TAG, "device attached, bad state. " + device);
                return;
            }
            Log.i(TAG, "burning, device attached again, progress 2 start");

            mWaitDeviceOpenComplete = true;
            mDevice = device;
            mAppUsbService.openDevice(mDevice);
        }
        else
            notifyDeviceAttached();
    }

    @Override
    public void onDeviceDetached(UsbDevice device, DeviceFilter filter) {
        if (filter != mDeviceFilter) {
            Log.i(TAG, "some device detached, we don't care");
            return;
        }
        Log.i(TAG, "device detached");
        // During a burn a detach is expected between stages: the device is closed, the task goes
        // on, and observers are not told.
        if (mBurning)
        {
            Log.i(TAG, "burning, device detached, maybe progress 1 end");
            if (mDevice != null)
            {
                mAppUsbService.closeDevice(mDevice);
                mDevice = null;
            }
        }
        else
            notifyDeviceDetached();
    }

    @Override
    public void onDeviceOpenComplete(UsbDevice device, UsbDeviceConnection con, DeviceFilter filter, int err) {
        if (filter != mDeviceFilter) {
            Log.i(TAG, "open complete, device not match");
            return;
        }
        Log.i(TAG, "open device complete");
        // Drops opens not requested for the current task, such as a further completion after a
        // successful one.
        if (!mBurning || !mWaitDeviceOpenComplete) {
            Log.e(TAG, "received device open complete message in wrong state, burning ? " + (mBurning ? "yes" : "no") +
                    ", wait device granted to open ? " + (mWaitDeviceOpenComplete ? "yes" : "no"));
            return;
        }
        // On failure the wait flag stays set, so a retried open can still complete here. A second
        // denial before the burner runs ends the task with ERR_PERM_DENY; clearing the retry flag
        // keeps a retry still queued from reopening.
        if (err != 0)
        {
            Log.e(TAG, "permission deny");
            if (mPermissionRetry && !mBurnerRunning)
            {
                mPermissionRetry = false;
                onBurnTaskComplete(err, true);
                return;
            }
            mPermissionRetry = true;
            mTask.notifyPermissionDeny();
            return;
        }
        Log.i(TAG, "burn device has granted permission and open success");
        mWaitDeviceOpenComplete = false;
        // An open after a reattach finds the burner already running and only clears the wait flag.
        if (!mBurnerRunning)
        {
            Log.i(TAG, "run burner");
            runBurner(mTask.getFwFile());
        }
        else
            Log.i(TAG, "go on burning");
    }
}
