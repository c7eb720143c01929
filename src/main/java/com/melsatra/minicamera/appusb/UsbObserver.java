/*
 * Empty callbacks for USB device attach, detach and open-complete events, each given the device
 * and its DeviceFilter, so a subclass overrides only the events it needs; getHandler yields null
 * unless overridden.
 */
package com.melsatra.minicamera.appusb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;

/**
 * usb设备事件观察者
 */
public class UsbObserver
{
    // 返回 handler 对象，默认为 null
    public Handler getHandler()
    {
        return null;
    }

    // usb设备插入
    public void onDeviceAttached(UsbDevice device, DeviceFilter filter)
    {
    }

    // usb设备拔出
    public void onDeviceDetached(UsbDevice device, DeviceFilter filter)
    {
    }

    // usb 设备打开完成
    public void onDeviceOpenComplete(UsbDevice device, UsbDeviceConnection con, DeviceFilter filter, int err)
    {
    }
}
