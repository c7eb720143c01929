package com.melsatra.insta360air.app;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.melsatra.insta360air.log.Logger;
import com.umeng.socialize.UMShareAPI;

/**
 * Prepares the share SDKs once per process, before any share target is used.
 */
public class SharePlatforms {

    private static final Logger logger = Logger.getLogger(SharePlatforms.class);

    /**
     * Called from AppInitializer off the main thread.
     */
    public static void initAll() {
        AirApplication application = AirApplication.getInstance();
        // Facebook share, live and the YouTube credential read the SDK's application context
        if (!FacebookSdk.isInitialized()) {
            // The isInitialized check keeps a second initAll from initializing the Facebook SDK
            // again.
            try {
                // Only FacebookException is caught, and the Umeng step below still runs after it.
                FacebookSdk.sdkInitialize(application);
            } catch (FacebookException e) {
                // without an app id in the manifest the Facebook targets stay unusable
                logger.e("facebook sdk init failed: " + e.getMessage());
            }
        }
        // QQ, Qzone, WhatsApp and Line go through Umeng's share API
        UMShareAPI.get(application);
    }
}
