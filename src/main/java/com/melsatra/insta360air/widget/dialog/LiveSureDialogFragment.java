/*
 * Shows a two-button confirmation dialog over a blurred copy of the screen and, when the confirm
 * button is pressed, posts an event on the default EventBus that is chosen by the dialog's title.
 * newInstance packs the blur settings into the fragment arguments, onAttach copies them into
 * fields, and the SupportBlurDialogFragment base class reads them back through the overridden
 * getters. The title and message are passed separately through static fields. The title alone
 * decides the button labels and which event is posted.
 */
package com.melsatra.insta360air.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.LiveCreteEvent;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays a dialog fragment with a blurred background.
 */
public class LiveSureDialogFragment extends SupportBlurDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onAttach, so both methods must use the
     * same key for each setting.
     */
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";
    private ImageView image;

    private Button liveSure;
    private Button cancel;
    private TextView title;
    private TextView content;
    /**
     * Blur radius.
     */
    private int mRadius;

    /**
     * Down scale factor.
     */
    private float mDownScaleFactor;

    /**
     * True if dimming effect is enabled.
     */
    private boolean mDimming;

    /**
     * True if debug logs are enabled.
     */
    private boolean mDebug;

    /**
     * True if the action bar is blurred.
     */
    private boolean mBlurredActionBar;

    private boolean mUseRenderScript;
    /**
     * Static, so these two fields are shared by every instance rather than stored per fragment or
     * in the arguments Bundle.
     */
    private static String mTitle;
    private static String mContent;

    /**
     * Create new instance.
     *
     * @param radius           blur radius.
     * @param downScaleFactor  down scale factor.
     * @param dimming          true to enable dimming effect.
     * @param debug            true to enable debug logs.
     * @param blurredActionBar true to blur the actionBar.
     * @return dialog fragment instance.
     */
    public static LiveSureDialogFragment newInstance(int radius, float downScaleFactor, boolean dimming, boolean debug, boolean blurredActionBar, boolean useRenderscript, String title, String content) {
        // Only the six blur settings go into the arguments Bundle; title and content overwrite the
        // static fields. For example, creating dialog A and then dialog B before A builds its view
        // makes A show B's title and message.
        LiveSureDialogFragment fragment = new LiveSureDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_BLUR_RADIUS, radius);
        args.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(BUNDLE_KEY_DIMMING, dimming);
        args.putBoolean(BUNDLE_KEY_DEBUG, debug);
        args.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, blurredActionBar);
        args.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, useRenderscript);
        fragment.setArguments(args);
        mTitle = title;
        mContent = content;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // retrieve display parameters from bundle.
        Bundle args = getArguments();
        // Reads getArguments() without a null check, so the fragment is expected to come from
        // newInstance. Missing keys fall back to the Bundle defaults of 0, 0f and false.
        mRadius = args.getInt(BUNDLE_KEY_BLUR_RADIUS);
        mDownScaleFactor = args.getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR);
        mDimming = args.getBoolean(BUNDLE_KEY_DIMMING);
        mDebug = args.getBoolean(BUNDLE_KEY_DEBUG);
        mBlurredActionBar = args.getBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR);
        mUseRenderScript = args.getBoolean(BUNDLE_KEY_USE_RENDERSCRIPT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog with a translucent theme and the custom layout, instead of using
        // the base class's default dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.activity_translucent);
        View view = getActivity().getLayoutInflater().inflate(R.layout.live_sure_dialog, null);
        image = (ImageView) view.findViewById(R.id.id_iv_delete_all);
        liveSure = (Button) view.findViewById(R.id.live_sure_btn);
        cancel = (Button) view.findViewById(R.id.live_cancel_btn);
        image.setImageResource(R.mipmap.all_ic_problem);
        title = (TextView) view.findViewById(R.id.live_choose_tv);
        content = (TextView) view.findViewById(R.id.live_content_tv);
        title.setText(mTitle);
        content.setText(mContent);
        // When the title equals the live_wifi_title resource, the confirm and cancel buttons are
        // relabeled live_stop and live_continue. Any other title keeps the layout's labels.
        if (TextUtils.equals(mTitle, getString(R.string.live_wifi_title))) {
            liveSure.setText(R.string.live_stop);
            cancel.setText(R.string.live_continue);
        }
        liveSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm posts the event that matches the title and then closes the dialog. A
                // title that matches none of the checked resources closes it without posting
                // anything.
                sendEvent(mTitle);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog, so listeners see no event for it.
                dismiss();
            }
        });
        // Touches outside the dialog do not close it, so the buttons are the on-screen ways to
        // leave.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * These getters hand the values copied in onAttach to the blur base class, which uses them to
     * configure the blur, dimming, action-bar handling and RenderScript use.
     */
    @Override
    protected boolean isDebugEnable() {
        return mDebug;
    }

    @Override
    protected boolean isDimmingEnable() {
        return mDimming;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return mBlurredActionBar;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return mUseRenderScript;
    }

    /**
     * A non-static inner class, so each event holds a reference to the fragment that posted it.
     * Subscribers receive it as LiveSureDialogFragment.LiveSureEvent, and exactly one flag is true
     * in every instance that sendEvent creates.
     */
    public class LiveSureEvent {

        private boolean isMobile = false;

        private boolean isExitLive = false;

        private boolean isNetDisconnect = false;

        public LiveSureEvent(boolean isMobile, boolean isExitLive, boolean isNetDisconnect) {
            this.isMobile = isMobile;
            this.isExitLive = isExitLive;
            this.isNetDisconnect = isNetDisconnect;
        }

        public boolean isMobile() {
            return isMobile;
        }

        public boolean isExitLive() {
            return isExitLive;
        }

        public boolean isNetDisconnect() {
            return isNetDisconnect;
        }
    }

    /**
     * Compares the title with five string resources in order and posts on the first match. For
     * example, a title equal to live_exit_title posts LiveSureEvent(false, true, false), and
     * youtube_delete_broadcast posts LiveCreteEvent(false).
     */
    private void sendEvent(String title) {
        if (TextUtils.equals(title, getString(R.string.live_start_title))) {
            EventBus.getDefault().post(new LiveSureEvent(true, false, false));
        } else if (TextUtils.equals(title, getString(R.string.live_exit_title))) {
            EventBus.getDefault().post(new LiveSureEvent(false, true, false));
        } else if (TextUtils.equals(title, getString(R.string.live_wifi_title))) {
            EventBus.getDefault().post(new LiveSureEvent(false, false, true));
        } else if (TextUtils.equals(title, getString(R.string.youtube_create_broadcast_ask))) {
            EventBus.getDefault().post(new LiveCreteEvent(true));
        } else if (TextUtils.equals(title, getString(R.string.youtube_delete_broadcast))) {
            EventBus.getDefault().post(new LiveCreteEvent(false));
        }
    }
}
