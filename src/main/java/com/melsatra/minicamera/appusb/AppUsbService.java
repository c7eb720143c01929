/*
 * The service keeps one receiver for attach, detach and permission broadcasts, and passes attach
 * and detach on to each observer whose filter accepts the device; on detach it first closes any
 * connection it holds for that device. openDevice either opens the device at once or asks for
 * permission, and a granted permission broadcast resumes the same performOpen path. performOpen
 * hands the connection to UsbHelper, stores it under the device name and records that name as the
 * sys path. Observers and connections sit in two maps, each guarded by its own lock, and release
 * unregisters the receiver, closes every stored connection and drops all observers.
 */
package com.melsatra.minicamera.appusb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.nativehelper.UsbError;
import com.melsatra.nativehelper.UsbHelper;
import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches USB attach/detach for the app, opens devices (asking for permission when needed) and
 * hands the opened connection to the native layer through UsbHelper. Observer callbacks run on
 * the observer's handler, or on the main thread when it has none.
 */
public class AppUsbService {
    private static final String TAG = "AppUsbService";
    private static final String ACTION_USB_PERMISSION = "com.melsatra.minicamera.USB_PERMISSION";

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final Handler mMainHandler;
    /**
     * Keyed by observer, so adding the same observer again replaces its filter instead of
     * registering it twice.
     */
    private final Map<UsbObserver, DeviceFilter> mObservers = new HashMap<>();
    /**
     * Open connections keyed by UsbDevice.getDeviceName(), the same key that closeDevice and
     * release use to find them again.
     */
    private final Map<String, UsbDeviceConnection> mConnections = new HashMap<>();
    /**
     * Set by each successful performOpen and cleared only when the device with this same name is
     * closed, so with two open devices it names the later one.
     */
    private String mUsbSysPath;
    private boolean mReleased;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every action handled here carries EXTRA_DEVICE; a broadcast without it is dropped,
            // including a permission answer, and then no open-complete callback follows.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.i(TAG, "device attached: " + device.getDeviceName());
                for (Map.Entry<UsbObserver, DeviceFilter> entry : observersFor(device)) {
                    notifyAttached(entry.getKey(), entry.getValue(), device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.i(TAG, "device detached: " + device.getDeviceName());
                // Closing before notifying means observers get the detach after the connection and
                // the native device file are already gone.
                closeDevice(device);
                for (Map.Entry<UsbObserver, DeviceFilter> entry : observersFor(device)) {
                    notifyDetached(entry.getKey(), entry.getValue(), device);
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                Log.i(TAG, "permission " + (granted ? "granted" : "denied") + ": " + device.getDeviceName());
                if (granted) {
                    // A granted permission takes the same open path that openDevice takes directly
                    // when permission is already held.
                    performOpen(device);
                } else {
                    notifyOpenComplete(device, null, UsbError.ERR_PERMISSION);
                }
            }
        }
    };

    public AppUsbService(Context context) {
        // The application context is used when there is one, so that the receiver registration is
        // not tied to a shorter-lived context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mMainHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // The permission answer comes from a PendingIntent of this app; attach/detach are system
        // broadcasts, which a not-exported receiver still gets.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Returns the first attached device that the filter accepts, or null.
     */
    public UsbDevice getDevice(DeviceFilter filter) {
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            // getDeviceList is a HashMap, so when several devices match, which one counts as first
            // is not a fixed order.
            if (filter.filter(device)) {
                return device;
            }
        }
        return null;
    }

    public void addObserver(DeviceFilter filter, UsbObserver observer) {
        synchronized (mObservers) {
            mObservers.put(observer, filter);
        }
    }

    public void removeObserver(UsbObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /**
     * The result always comes back through UsbObserver.onDeviceOpenComplete: 0 on success,
     * UsbError.ERR_PERMISSION when the user refuses, UsbError.ERR_CONNECTION when the device
     * cannot be opened.
     */
    public void openDevice(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            performOpen(device);
        } else {
            Log.i(TAG, "request permission: " + device.getDeviceName());
            // setPackage makes the intent explicit, so only this app's receiver gets the
            // permission answer.
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            // From API 31 on, FLAG_MUTABLE is needed because the system fills in EXTRA_DEVICE and
            // EXTRA_PERMISSION_GRANTED when it fires the intent; request code 0 means every
            // request shares one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            mUsbManager.requestPermission(device, pendingIntent);
        }
    }

    private void performOpen(UsbDevice device) {
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            Log.e(TAG, "failed open device: " + device.getDeviceName());
            notifyOpenComplete(device, null, UsbError.ERR_CONNECTION);
            return;
        }
        try {
            // The native layer gets the connection before it is stored; if this throws, the
            // connection is closed and never stored, so a later closeDevice finds nothing for it.
            UsbHelper.writeDevice(mContext, connection);
        } catch (IOException e) {
            Log.e(TAG, "failed hand device to native layer: " + e);
            connection.close();
            notifyOpenComplete(device, null, UsbError.ERR_CONNECTION);
            return;
        }
        synchronized (mConnections) {
            mConnections.put(device.getDeviceName(), connection);
        }
        // Written without a lock, unlike the two maps.
        mUsbSysPath = device.getDeviceName();
        notifyOpenComplete(device, connection, 0);
    }

    public void closeDevice(UsbDevice device) {
        UsbDeviceConnection connection;
        synchronized (mConnections) {
            connection = mConnections.remove(device.getDeviceName());
        }
        if (connection != null) {
            connection.close();
            // The native device file is removed only when a stored connection existed, so closing
            // a device that was never opened here does nothing.
            UsbHelper.removeDevFile(mContext);
            // Clears the sys path only when the closed device is the one it names; closing an
            // older device leaves a newer path in place.
            if (device.getDeviceName().equals(mUsbSysPath)) {
                mUsbSysPath = null;
            }
        }
    }

    /**
     * Path of the device opened last; the native driver opens the device by it.
     */
    public String getUsbSysPath() {
        return mUsbSysPath;
    }

    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        mContext.unregisterReceiver(mReceiver);
        List<String> names;
        synchronized (mConnections) {
            // Names are copied under the lock so that closeDevice can take the lock again for each
            // device without iterating the live key set while it shrinks.
            names = new ArrayList<>(mConnections.keySet());
        }
        for (String name : names) {
            UsbDevice device = mUsbManager.getDeviceList().get(name);
            if (device != null) {
                // Devices that are still attached go through closeDevice, which also removes the
                // native device file and clears the sys path.
                closeDevice(device);
            } else {
                synchronized (mConnections) {
                    // The device is no longer attached, so its connection is only closed;
                    // removeDevFile and the sys path are not touched in this branch.
                    mConnections.remove(name).close();
                }
            }
        }
        synchronized (mObservers) {
            mObservers.clear();
        }
    }

    /**
     * The matching entries are collected under the lock and walked outside it, so observers added
     * or removed during a notification do not change the current dispatch.
     */
    private List<Map.Entry<UsbObserver, DeviceFilter>> observersFor(UsbDevice device) {
        List<Map.Entry<UsbObserver, DeviceFilter>> list = new ArrayList<>();
        synchronized (mObservers) {
            for (Map.Entry<UsbObserver, DeviceFilter> entry : mObservers.entrySet()) {
                if (entry.getValue().filter(device)) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    private Handler handlerOf(UsbObserver observer) {
        Handler handler = observer.getHandler();
        return handler != null ? handler : mMainHandler;
    }

    private void notifyAttached(final UsbObserver observer, final DeviceFilter filter, final UsbDevice device) {
        handlerOf(observer).post(new Runnable() {
            @Override
            public void run() {
                observer.onDeviceAttached(device, filter);
            }
        });
    }

    private void notifyDetached(final UsbObserver observer, final DeviceFilter filter, final UsbDevice device) {
        handlerOf(observer).post(new Runnable() {
            @Override
            public void run() {
                observer.onDeviceDetached(device, filter);
            }
        });
    }

    private void notifyOpenComplete(final UsbDevice device, final UsbDeviceConnection connection, final int err) {
        // Only observers whose filter accepts the device hear the result; with none registered,
        // the result is dropped.
        for (final Map.Entry<UsbObserver, DeviceFilter> entry : observersFor(device)) {
            handlerOf(entry.getKey()).post(new Runnable() {
                @Override
                public void run() {
                    entry.getKey().onDeviceOpenComplete(device, connection, entry.getValue(), err);
                }
            });
        }
    }
}
