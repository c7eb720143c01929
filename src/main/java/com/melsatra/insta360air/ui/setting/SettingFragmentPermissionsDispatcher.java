/*
 * Gates SettingFragment.requestGps behind fine and coarse location. requestGpsWithCheck calls it
 * at once when both are held, and otherwise requests them under code 2. onRequestPermissionsResult
 * calls it once that request's results grant them.
 */
package com.melsatra.insta360air.ui.setting;

import permissions.dispatcher.PermissionUtils;

final class SettingFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTGPS = 2;

  private static final String[] PERMISSION_REQUESTGPS = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private SettingFragmentPermissionsDispatcher() {
  }

  static void requestGpsWithCheck(SettingFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTGPS)) {
      target.requestGps();
    } else {
      target.requestPermissions(PERMISSION_REQUESTGPS, REQUEST_REQUESTGPS);
    }
  }

  static void onRequestPermissionsResult(SettingFragment target, int requestCode, int grantResults[]) {
    switch (requestCode) {
      case REQUEST_REQUESTGPS:
      // On a target SDK below 23, a call with a permission still missing is skipped. Otherwise
      // every grant result must be granted.
      if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTGPS)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.requestGps();
      }
      break;
      default:
      break;
    }
  }
}
