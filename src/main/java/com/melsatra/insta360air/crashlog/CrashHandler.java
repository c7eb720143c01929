/*
 * Handles an uncaught exception by building a report of the time, several Build fields and the
 * stack trace, writing it with the thread name to a timestamped file on external storage, logging
 * it, and ending the process. The file write is best-effort: with no mounted storage or an
 * IOException, no file is made and null is logged as the filename.
 */
package com.melsatra.insta360air.crashlog;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = CrashHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The stack trace is captured into a string through a PrintWriter so it can be prefixed
        // and written out.
        e.printStackTrace(printWriter);
        String stacktrace = stringWriter.toString();

        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String title = sdf.format(new Date(time));

        String deviceInfo = null;
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Build.MANUFACTURER ").append(Build.MANUFACTURER).append("\n");
            sb.append("Build.PRODUCT ").append(Build.PRODUCT).append("\n");
            sb.append("Build.DEVICE ").append(Build.DEVICE).append("\n");
            sb.append("Build.MODEL ").append(Build.MODEL).append("\n");
            sb.append("Build.TYPE ").append(Build.TYPE).append("\n");
            sb.append("Build.SDK_INT ").append(Build.VERSION.SDK_INT).append("\n");
            sb.append("Build.RELEASE ").append(Build.VERSION.RELEASE);
            deviceInfo = sb.toString();
        }

        // Report layout: a time title line, the device lines, a blank line, then the trace.
        stacktrace = title + "\n" + deviceInfo + "\n\n" + stacktrace;

        //save log to file
        String fileName = saveCrashInfo2File(stacktrace + "Thread:" + t.getName());
        Log.e(TAG, "uncaughtException: filename = " + fileName);
        Log.e(TAG, stacktrace);

        // Exits with status -1 after logging; no other handler is called.
        System.exit(-1);
    }


    // save log to file
    private String saveCrashInfo2File(String ex) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format.format(new Date());
        // The millisecond timestamp beside the readable time makes names differ even for crashes
        // within the same second.
        String fileName = "crash-" + time + "-" + timestamp + ".log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Insta360Air/crashlog/");
                // If the directory cannot be made, opening the stream below throws and the method
                // returns null.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(new File(dir, fileName));
                // getBytes encodes with the platform default charset.
                fos.write(ex.getBytes());
                // Returning inside try still runs finally, so the stream is closed on success too.
                return fileName;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }
}
