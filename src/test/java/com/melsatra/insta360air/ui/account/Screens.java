package com.melsatra.insta360air.ui.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.widget.AccountEditText;

import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * What the account and settings tests do as a user would: type into a field, wait on the main
 * looper for what the app's worker threads and the stand-in backend bring back, and read the
 * screen that was started or the toast that shows.
 */
public final class Screens {

    private static final long TIMEOUT_MILLIS = 10000;

    private Screens() {
    }

    public static void type(Activity activity, int id, String text) {
        ((AccountEditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the app starts, waited for. */
    public static Intent nextStarted(Activity activity) throws Exception {
        return nextStartedForResult(activity).intent;
    }

    /** The next activity the app starts, with the request code it was started for, waited for. */
    public static ShadowActivity.IntentForResult nextStartedForResult(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        until("a screen started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivityForResult();
                return started[0] != null;
            }
        });
        // the same start stands in the list of plain starts too
        shadowOf(activity).getNextStartedActivity();
        return started[0];
    }

    /** Waits until the toast the screen shows (popup or laid in) reads the expected text. */
    public static void waitForToast(final Activity activity, final String expected) throws Exception {
        until("the toast \"" + expected + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                View info = popup != null && popup.isShowing() ? popup.getContentView().findViewById(R.id.toast_info) : null;
                View content = activity.getWindow().getDecorView().findViewById(R.id.contentTextView);
                return (info instanceof TextView && expected.equals(((TextView) info).getText().toString()))
                        || (content instanceof TextView && content.isShown() && expected.equals(((TextView) content).getText().toString()));
            }
        });
    }

    /** The captcha of the last mail the stand-in backend sent to the address. */
    public static String mailedCaptcha(String email) throws Exception {
        URL url = new URL(LocalBackend.baseUrl() + "_stub/outbox?email=" + URLEncoder.encode(email, "UTF-8"));
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(scanner.useDelimiter("\\A").next()).getString("captcha");
        }
    }

    /**
     * Clicks a button of the dialog the screen shows last (a DialogFragment, with or without a view
     * of its own).
     */
    public static void clickInDialog(FragmentActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        Collections.reverse(fragments);
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dialog = (DialogFragment) fragment;
                View button = dialog.getView() != null ? dialog.getView().findViewById(id) : null;
                if (button == null && dialog.getDialog() != null) {
                    button = dialog.getDialog().findViewById(id);
                }
                if (button != null) {
                    button.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog with that button on " + activity.getClass().getSimpleName());
    }

    /** The panorama view a screen shows within that view. */
    public static PanoramaView panoramaViewIn(View view) {
        if (view instanceof PanoramaView) {
            return (PanoramaView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PanoramaView found = panoramaViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How tall sticker is drawn in panorama, which it stands in unturned: the span of its corners' y. */
    public static double drawnHeight(SphericalStickerModel sticker, View panorama) {
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        for (Vector3 corner : sticker.object3DToScreenRect(new int[]{0, 0, panorama.getMeasuredWidth(), panorama.getMeasuredHeight()}, 0)) {
            top = Math.min(top, corner.y);
            bottom = Math.max(bottom, corner.y);
        }
        return bottom - top;
    }
}
