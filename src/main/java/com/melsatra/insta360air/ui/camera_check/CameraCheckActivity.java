package com.melsatra.insta360air.ui.camera_check;

import com.melsatra.insta360air.check.CameraCheck;
import com.melsatra.insta360air.check.CheckActivation;
import com.melsatra.insta360air.check.CheckCompatibility;
import com.melsatra.insta360air.check.CheckOffset;
import com.melsatra.insta360air.check.CheckSerial;
import com.melsatra.insta360air.check.event.OnCheckActivationDoneEvent;
import com.melsatra.insta360air.check.event.OnCheckCompatibilityDoneEvent;
import com.melsatra.insta360air.check.event.OnCheckOffsetDoneEvent;
import com.melsatra.insta360air.check.event.OnCheckSerialDoneEvent;
import com.melsatra.insta360air.ui.base.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs the checks of a newly connected camera one after the other: serial, activation, offset,
 * then compatibility with this app. Each step reports through its done event and may show its own
 * dialog first. After the last step the check is marked done and the screen closes; it also closes
 * when the user leaves for the offset fix.
 */
public class CameraCheckActivity extends BaseActivity {

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // Only the first check starts here; each later one starts from the previous done event, so
        // the order stays serial, activation, offset, compatibility.
        new CheckSerial(this).run();
    }

    /**
     * Delivered on the main thread, as each check may show a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckSerialDone(OnCheckSerialDoneEvent event) {
        new CheckActivation(this).run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckActivationDone(OnCheckActivationDoneEvent event) {
        new CheckOffset(this).run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOffsetDone(OnCheckOffsetDoneEvent event) {
        if (event.goFix) {
            // Going to fix the offset skips compatibility and leaves the check not marked done.
            finish();
        } else {
            new CheckCompatibility(this).run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCompatibilityDone(OnCheckCompatibilityDoneEvent event) {
        // Set only once the whole chain has run.
        CameraCheck.getInstance().setCheckDone(true);
        finish();
    }
}
