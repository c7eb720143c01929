/*
 * Runs CaptureActivity.getRuntimePermissions only once location and audio permissions are held. If
 * they are missing, it requests them and resumes from the permission result callback with request
 * code 0.
 */
package com.melsatra.insta360air.ui.capture;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CaptureActivityPermissionsDispatcher {
  private static final int REQUEST_GETRUNTIMEPERMISSIONS = 0;

  private static final String[] PERMISSION_GETRUNTIMEPERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO"};

  private CaptureActivityPermissionsDispatcher() {
  }

  static void getRuntimePermissionsWithCheck(CaptureActivity target) {
    // If all three are already granted, the call happens at once with no dialog.
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETRUNTIMEPERMISSIONS)) {
      target.getRuntimePermissions();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETRUNTIMEPERMISSIONS, REQUEST_GETRUNTIMEPERMISSIONS);
    }
  }

  static void onRequestPermissionsResult(CaptureActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETRUNTIMEPERMISSIONS:
        // When the app targets an SDK below 23, grant results are not relied on; it returns unless
        // the permissions are actually held.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETRUNTIMEPERMISSIONS)) {
          return;
        }
        // Proceeds only if every result is granted; a denial does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getRuntimePermissions();
        }
        break;
      default:
        break;
    }
  }
}
