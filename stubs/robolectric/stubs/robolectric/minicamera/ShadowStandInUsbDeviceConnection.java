/*
 * Stand-in for the USB device node behind a UsbDeviceConnection to a StandInCamera: the
 * descriptors are the stand-in's, the file descriptor a number given per connection.
 */
package stubs.robolectric.minicamera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private static final AtomicInteger sNextFd = new AtomicInteger(100);

    @RealObject
    private UsbDeviceConnection mRealConnection;
    private int mFd = -1;

    private StandInCamera camera() {
        UsbDevice device = ReflectionHelpers.getField(mRealConnection, "mDevice");
        return device != null ? StandInCamera.find(device.getDeviceName()) : null;
    }

    @Implementation
    protected int getFileDescriptor() {
        if (camera() == null) {
            return -1;
        }
        if (mFd < 0) {
            // The number comes from a counter that starts at 100 and names no open file, unlike
            // the platform's, which is the device node's real descriptor.
            mFd = sNextFd.getAndIncrement();
        }
        return mFd;
    }

    @Implementation
    protected byte[] getRawDescriptors() {
        StandInCamera camera = camera();
        return camera != null ? camera.rawDescriptors() : null;
    }

    @Implementation
    protected void close() {
        mFd = -1;
    }
}
