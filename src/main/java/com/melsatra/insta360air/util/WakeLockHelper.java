/*
 * Keeps the screen on at full brightness while the lock is held. acquireWakeLock builds a new lock
 * from the activity's power service and takes it, and releaseWakeLock lets it go only when it is
 * actually held, so calling it before any acquire does nothing.
 */
package com.melsatra.insta360air.util;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class WakeLockHelper {

    private Activity activity;
    private PowerManager.WakeLock mWakeLock;

    public WakeLockHelper(Activity activity) {
        this.activity = activity;
    }

    public void acquireWakeLock(){
        final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE counts the release as user activity, so the screen stays on a little
        // longer after the lock is released.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE, "Insta360Player");
        try{
            mWakeLock.acquire();
        }catch(SecurityException e){
                Log.e("error", "You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !");
        }
    }

    public void releaseWakeLock(){
        if (mWakeLock != null  && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
