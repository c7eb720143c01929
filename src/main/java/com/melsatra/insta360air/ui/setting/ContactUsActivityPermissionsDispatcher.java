/*
 * Runs the phone call only after the CALL_PHONE permission is held. _makePhoneCallWithCheck calls
 * the activity's _makePhoneCall directly when the permission is already granted. Otherwise it
 * stores a pending request with the number and asks the system. onRequestPermissionsResult later
 * matches request code 1, runs the pending request's grant if the results are granted, and then
 * clears it. The pending request lives in a static field, so only one call can wait at a time, and
 * a newer request replaces an older one.
 */
package com.melsatra.insta360air.ui.setting;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ContactUsActivityPermissionsDispatcher {

    private static final int REQUEST__MAKEPHONECALL = 1;

    private static final String[] PERMISSION__MAKEPHONECALL = new String[] {"android.permission.CALL_PHONE"};

    /**
     * Holds the call waiting for the user's answer. It is shared across all activity instances and
     * is null when nothing is pending.
     */
    private static GrantableRequest PENDING__MAKEPHONECALL;

    private ContactUsActivityPermissionsDispatcher() {
    }

    static void _makePhoneCallWithCheck(ContactUsActivity target, String phone) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION__MAKEPHONECALL)) {
            target._makePhoneCall(phone);
        } else {
            PENDING__MAKEPHONECALL = new _makePhoneCallPermissionRequest(target, phone);
            ActivityCompat.requestPermissions(target, PERMISSION__MAKEPHONECALL, REQUEST__MAKEPHONECALL);
        }
    }

    static void onRequestPermissionsResult(ContactUsActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST__MAKEPHONECALL:
            // For apps targeting below M, when the permission is still missing, this returns early
            // and leaves the pending request in place.
            if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M
                    && !PermissionUtils.hasSelfPermissions(target, PERMISSION__MAKEPHONECALL)) {
                return;
            }
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING__MAKEPHONECALL != null) {
                    PENDING__MAKEPHONECALL.grant();
                }
            }

            // Cleared whether the permission was granted or denied, so a denied call is never
            // placed later.
            PENDING__MAKEPHONECALL = null;
            break;
        default:
            break;
        }
    }

    private static final class _makePhoneCallPermissionRequest implements GrantableRequest {

        /**
         * A weak reference, so the static pending field doesn't keep a destroyed activity alive.
         */
        private final WeakReference<ContactUsActivity> weakTarget;

        private final String phone;

        private _makePhoneCallPermissionRequest(ContactUsActivity target, String phone) {
            this.weakTarget = new WeakReference<ContactUsActivity>(target);
            this.phone = phone;
        }

        @Override
        public void proceed() {
            ContactUsActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks again with the same request code, so the answer returns through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION__MAKEPHONECALL, REQUEST__MAKEPHONECALL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            ContactUsActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Places the stored call, unless the activity has already been collected.
            target._makePhoneCall(phone);
        }
    }
}
