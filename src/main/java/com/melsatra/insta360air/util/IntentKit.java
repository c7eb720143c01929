package com.melsatra.insta360air.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents into the system settings.
 */
public class IntentKit {

    /**
     * Opens this app's page in the system settings, where permissions are granted.
     */
    public static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" uri with this package name picks which app's details page opens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
