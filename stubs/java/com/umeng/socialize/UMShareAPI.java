/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize; not served here), written from the
 * app's calls. It behaves as on a device without the target apps:
 * the SDK's entry point for activity results.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * A share here starts no activity (ShareAction answers at once), so no activity result is a
     * share's and there is nothing to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
