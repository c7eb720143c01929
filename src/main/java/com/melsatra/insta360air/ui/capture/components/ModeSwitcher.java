/*
 * A capture-mode selector built around a RadioGroup. Each time the checked button changes, it
 * posts an OnSwitchCaptureModeEvent on the default EventBus for subscribers to act on.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.OnSwitchCaptureModeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.camera.device.CaptureMode;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_mode_switcher)
public class ModeSwitcher extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    public static final Logger logger = Logger.getLogger(ModeSwitcher.class);

    @Bind(R.id.radioGroup)
    RadioGroup radioGroup;

    public ModeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout named by @LayoutId must be inflated before ButterKnife.bind, or radioGroup
        // would not be found.
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        initUI();
    }


    private void initUI() {
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        CaptureMode mode = null;
        // An id other than these three, such as -1 when the group is cleared, leaves mode null,
        // and the event still carries that null.
        switch (checkedId) {
            case R.id.takePhotoRadio:
                mode = CaptureMode.TAKE_PHOTO;
                break;
            case R.id.recordVideoRadio:
                mode = CaptureMode.RECORD_VIDEO;
                break;
            case R.id.liveRadio:
                mode = CaptureMode.LIVE;
                break;

        }
        logger.d("Mode switch", mode);

        EventBus.getDefault().post(new OnSwitchCaptureModeEvent(mode));
    }
}
