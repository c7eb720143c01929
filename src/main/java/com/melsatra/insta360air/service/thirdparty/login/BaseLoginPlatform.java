/*
 * Steps each platform implements; results come back as EventBus events tagged with the given
 * eventId.
 */
package com.melsatra.insta360air.service.thirdparty.login;

import android.content.Intent;

public interface BaseLoginPlatform {
    void auth(int eventId);

    void getToken(int eventId);
    void getThirdPlatformInfo(int eventId);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
