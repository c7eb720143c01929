/*
 * Runs the GPS request only while both location permissions are held. _requestGpsWithCheck either
 * calls the target at once or asks the system for the permissions under request code 1.
 * onRequestPermissionsResult, given the system's answer, calls the target only for that code with
 * every permission granted.
 */
package com.melsatra.insta360air.ui.home;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST__REQUESTGPS = 1;

  private static final String[] PERMISSION__REQUESTGPS = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private MainActivityPermissionsDispatcher() {
  }

  static void _requestGpsWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION__REQUESTGPS)) {
      target._requestGps();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION__REQUESTGPS, REQUEST__REQUESTGPS);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST__REQUESTGPS:
      // When the target SDK is below 23, the grant results are not enough on their own. The
      // permissions must also be held at check time, or the request is skipped.
      if (!(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION__REQUESTGPS)) && PermissionUtils.verifyPermissions(grantResults)) {
        target._requestGps();
      }
      break;
      default:
      break;
    }
  }
}
