/*
 * Records an open USB connection in two files in the app's private files directory. The data file
 * holds a random 16-byte UUID, then the connection's file descriptor as four little-endian bytes,
 * then the device's raw descriptors. The one-byte indicate file is written only after the data
 * file has been written and closed. removeDevFile deletes the indicate file first and the data
 * file second.
 */
package com.melsatra.nativehelper;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * usb操作辅助类
 */
public class UsbHelper
{
    private final static String SUB_TAG = "UsbHelper";

    /**
     * 获取usb设备文件路径
     */
    private static String getUsbDevFilePath(Context context)
    {
        // Both paths are fixed, so each writeDevice call overwrites the files left by the previous
        // one.
        return context.getFilesDir().getAbsolutePath() + File.separator + "dev";
    }

    /**
     * 获取usb设备指示文件路径
     */
    private static String getUsbDevIndicateFilePath(Context context)
    {
        return context.getFilesDir().getAbsolutePath() + File.separator + "dev_indicate";
    }

    /**
     * 将随机 uuid、连接 fd 和 USB设备描述符写入设备文件，再写入指示文件
     */
    public static void writeDevice(Context context, UsbDeviceConnection con) throws IOException
    {
        SysInfo.init(context);

        byte[] descriptor = con.getRawDescriptors();
        int fd = con.getFileDescriptor();
        // A connection whose file descriptor is -1 is rejected before any file is created.
        if (fd == -1)
        {
            throw new IOException(SUB_TAG + ": failed get connection fd");
        }

        String filePath = "";
        FileOutputStream writer = null;
        try
        {
            // 写入usb设备文件
            filePath = getUsbDevFilePath(context);
            writer = new FileOutputStream(filePath);

            // 随机 uuid
            UUID uuid = UUID.randomUUID();
            // Two longs of eight bytes each fill exactly 16 bytes, written in ByteBuffer's default
            // big-endian order.
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            bb.putLong(uuid.getMostSignificantBits());
            bb.putLong(uuid.getLeastSignificantBits());
            writer.write(bb.array());

            // 连接 fd（小端序）和 usb设备描述符
            byte[] intBytes = new byte[4];
            // Each cast keeps the low eight bits, so fd 0x0102 gives bytes 0x02, 0x01, 0x00, 0x00.
            intBytes[0] = (byte) fd;
            intBytes[1] = (byte) (fd >> 8);
            intBytes[2] = (byte) (fd >> 16);
            intBytes[3] = (byte) (fd >> 24);
            writer.write(intBytes);
            // The descriptors begin at byte 20, after the 16-byte UUID and the 4-byte fd.
            writer.write(descriptor);
        } catch (IOException e)
        {
            // The original exception is kept only as text inside the new message.
            throw new IOException(SUB_TAG + ": failed write usb dev file(" + filePath + "): " + e);
        } finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                } catch (IOException e)
                {
                    // A failed close is only printed, so the indicate file is still written.
                    e.printStackTrace();
                }
            }
        }

        // 写入usb设备指示文件
        FileOutputStream indicateWriter = null;
        try
        {
            // Reached only if the data file write did not throw; failures here propagate
            // unwrapped.
            indicateWriter = new FileOutputStream(getUsbDevIndicateFilePath(context));
            indicateWriter.write('I');
        } finally
        {
            if (indicateWriter != null)
            {
                try
                {
                    indicateWriter.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        Log.i("Insta360", SUB_TAG + ": device file wrote complete");
    }

    /**
     * 移除usb文件
     */
    public static void removeDevFile(Context context)
    {
        // Delete results are ignored, and missing files are not an error.
        new File(getUsbDevIndicateFilePath(context)).delete();
        new File(getUsbDevFilePath(context)).delete();
    }
}
