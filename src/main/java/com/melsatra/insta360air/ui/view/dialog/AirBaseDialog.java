/*
 * Base for dialog fragments shown over a blurred background. The constructor stores fixed blur
 * settings as fragment arguments. onCreateDialog returns a dialog in the app's dialog style that
 * does not close when the user touches outside it.
 */
package com.melsatra.insta360air.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melsatra.insta360air.R;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public abstract class AirBaseDialog extends SupportBlurDialogFragment {

    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";

    public AirBaseDialog() {
        super();

        // Blur radius 20 and down-scale factor 4, with dimming, debug, action-bar blurring and
        // RenderScript all off. They are stored in the constructor, so every instance carries them
        // before it is shown.
        Bundle toPass = new Bundle();
        toPass.putInt(BUNDLE_KEY_BLUR_RADIUS, 20);
        toPass.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, 4);
        toPass.putBoolean(BUNDLE_KEY_DIMMING, false);
        toPass.putBoolean(BUNDLE_KEY_DEBUG, false);
        toPass.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, false);
        toPass.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, false);
        this.setArguments(toPass);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.InstaDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
