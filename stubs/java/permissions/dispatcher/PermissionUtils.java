/*
 * Stand-in for PermissionsDispatcher 2.x's PermissionUtils (the served 4.x lacks
 * getTargetSdkVersion and takes AndroidX fragments), written from the calls of the committed
 * *PermissionsDispatcher classes: checks runtime permissions with the platform.
 */
package permissions.dispatcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when there is at least one result and every result is granted.
     */
    public static boolean verifyPermissions(int... grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the app holds every one of the permissions. Before Android 6 permissions are
     * granted at install, so they are all held.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
