package com.melsatra.insta360air.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the running app: its version and which of its processes this is.
 */
public class Applicationkit {

    /**
     * The installed version name, or "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A manifest without a version name gives null here, so it is mapped to "" like the
            // failure case.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True in the process named after the package, false in the app's other processes (such as
     * the export service's).
     */
    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // The process is found by pid; any process whose name differs from the package
                // name is not the main one.
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // the process list is not known: only the main process runs without being listed
        return true;
    }
}
