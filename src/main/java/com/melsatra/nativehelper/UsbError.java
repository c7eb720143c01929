/*
 * Defines three integer USB error codes, for connection, permission and unknown failures.
 */
package com.melsatra.nativehelper;

/**
 * usb 错误码定义在这里，错误必须是负数
 */
public class UsbError
{
    public static final int ERR_CONNECTION = -900000;
    public static final int ERR_PERMISSION = -900001;
    public static final int ERR_UNKNOWN = -900002;
}
