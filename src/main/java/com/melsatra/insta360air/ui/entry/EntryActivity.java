/*
 * Closes any existing AirCamera instance, then hands control to SplashActivity and finishes itself
 * so it does not stay in the back stack.
 */
package com.melsatra.insta360air.ui.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.log.Logger;

public class EntryActivity extends FragmentActivity {
    public static final Logger logger = Logger.getLogger(EntryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from destroy is caught so startup still reaches the splash screen.
        try {
            AirCamera.getInstance().destroy();
        } catch (Exception e) {
            e.getMessage();
        }
        Intent intent = new Intent(this,SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
