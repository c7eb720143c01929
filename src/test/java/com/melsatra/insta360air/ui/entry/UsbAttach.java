package com.melsatra.insta360air.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.robolectric.minicamera.StandInCamera;

/**
 * Plugs the stand-in camera in as a phone does: the device shows in UsbManager, and the system
 * starts the activity whose manifest filter takes USB_DEVICE_ATTACHED, with the device; that
 * activity finishes at once and is destroyed.
 */
public final class UsbAttach {

    /**
     * Static helpers only; never instantiated.
     */
    private UsbAttach() {
    }

    public static ActivityController<EntryUsbActivity> plugIn(Context context, StandInCamera camera) {
        // The camera must be in UsbManager first, because the device extra is looked up in
        // getDeviceList by the camera's device name.
        camera.attach(context);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(context.getPackageName());
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(attached, 0);
        // Exactly one activity in this package may take the attach action, and it must be
        // EntryUsbActivity.
        assertEquals(1, activities.size());
        assertEquals(EntryUsbActivity.class.getName(), activities.get(0).activityInfo.name);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        attached.setClassName(context, EntryUsbActivity.class.getName())
                .putExtra(UsbManager.EXTRA_DEVICE, usbManager.getDeviceList().get(camera.getDeviceName()));
        ActivityController<EntryUsbActivity> entry = Robolectric.buildActivity(EntryUsbActivity.class, attached).setup();
        // it finishes at once, and the system then destroys it
        assertTrue(entry.get().isFinishing());
        // Returned already destroyed; callers read only what it started.
        return entry.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds (the camera works on threads of its own). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws InterruptedException {
        // The condition is tested before any idle, so a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                // Fails only while the condition is still false after the deadline.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException | RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
