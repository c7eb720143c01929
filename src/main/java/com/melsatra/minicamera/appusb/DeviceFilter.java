/*
 * Callback that receives a UsbDevice and returns a boolean decision about it.
 */
package com.melsatra.minicamera.appusb;

import android.hardware.usb.UsbDevice;

public interface DeviceFilter {

    public boolean filter(UsbDevice device);
}
