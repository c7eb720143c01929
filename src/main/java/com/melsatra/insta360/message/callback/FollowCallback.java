/*
 * Notified by the host's doFollow once following a user succeeds; no failure method is declared.
 */
package com.melsatra.insta360.message.callback;

public interface FollowCallback {
    void doFollowSuccess();
}
