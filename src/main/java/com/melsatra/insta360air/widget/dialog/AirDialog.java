/*
 * Base for the app's blurred dialogs. The constructor fills the fragment arguments with fixed blur
 * settings, and onCreateDialog supplies a plain styled Dialog that ignores outside touches.
 */
package com.melsatra.insta360air.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melsatra.insta360air.R;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

public abstract class AirDialog extends SupportBlurDialogFragment {

    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    /**
     * Key for the flag whether the blur uses RenderScript.
     */
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";

    /**
     * The arguments set here carry blur radius 20 and down-scale factor 4, with dimming, debug,
     * action-bar blur and RenderScript off; subclasses inherit them through this default
     * constructor.
     */
    public AirDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_BLUR_RADIUS, 20);
        bundle.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, 4);
        bundle.putBoolean(BUNDLE_KEY_DIMMING, false);
        bundle.putBoolean(BUNDLE_KEY_DEBUG, false);
        bundle.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, false);
        bundle.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, false);

        // And set it as dialog arguments
        setArguments(bundle);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.InstaDialogStyle);
        // Only outside touches are blocked; the back key can still cancel because the dialog stays
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
