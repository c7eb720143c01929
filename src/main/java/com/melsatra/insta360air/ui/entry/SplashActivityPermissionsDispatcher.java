/*
 * Permission helper in the style of PermissionsDispatcher for SplashActivity. loadSplashWithCheck
 * calls loadSplash when all three permissions are held and otherwise requests them under code 0.
 * onRequestPermissionsResult handles code 0 and calls loadSplash only when every result is
 * granted.
 */
package com.melsatra.insta360air.ui.entry;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Wrapper class for activity
 */
final class SplashActivityPermissionsDispatcher {

    private static final int REQUEST_LOADSPLASH = 0;

    private static final String[] PERMISSION_LOADSPLASH = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void loadSplashWithCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADSPLASH)) {
            target.loadSplash();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LOADSPLASH, REQUEST_LOADSPLASH);
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_LOADSPLASH:
            // Below target SDK 23, permissions are granted at install time, so a result while they
            // are still missing is ignored.
            if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_LOADSPLASH)) {
                return;
            }
            // verifyPermissions is true only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.loadSplash();
            }
            break;
        default:
            break;
        }
    }
}
