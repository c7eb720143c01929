/*
 * Stand-in for BlurDialogFragment's SupportBlurDialogFragment (fr.tvbarthel; not served here),
 * written from the app's calls: a support-library DialogFragment that, while its dialog shows,
 * lays a blurred copy of the activity's window behind it. The settings come from the overridable
 * methods, which by default read the fragment arguments under the library's bundle keys: radius,
 * down-scale factor, dimming and debug logging. The blur is a box blur in Java, so RenderScript is
 * never used, and the whole window (action bar included) is blurred.
 */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public abstract class SupportBlurDialogFragment extends DialogFragment {

    private static final String TAG = "SupportBlurDialogFragment";
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";
    private static final int DEFAULT_BLUR_RADIUS = 8;
    private static final float DEFAULT_DOWN_SCALE_FACTOR = 4f;
    private static final int DIMMING_COLOR = 0x88000000;

    private ImageView blurredView;

    @Override
    public void onStart() {
        super.onStart();
        // The blur is computed and laid over the window right here, on the thread that starts the
        // fragment, whenever it starts without one; the library renders its blur in a background
        // AsyncTask and adds the view when that task finishes.
        if (blurredView == null) {
            addBlurredView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        removeBlurredView();
    }

    @Override
    public void onDestroyView() {
        removeBlurredView();
        super.onDestroyView();
    }

    protected boolean isDebugEnable() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_DEBUG, false);
    }

    protected boolean isDimmingEnable() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_DIMMING, false);
    }

    protected boolean isActionBarBlurred() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, false);
    }

    protected float getDownScaleFactor() {
        return getArguments() != null ? getArguments().getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, DEFAULT_DOWN_SCALE_FACTOR)
                : DEFAULT_DOWN_SCALE_FACTOR;
    }

    protected int getBlurRadius() {
        return getArguments() != null ? getArguments().getInt(BUNDLE_KEY_BLUR_RADIUS, DEFAULT_BLUR_RADIUS)
                : DEFAULT_BLUR_RADIUS;
    }

    protected boolean isRenderScriptEnable() {
        return getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, false);
    }

    private void addBlurredView() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup) || decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            return;
        }
        long start = System.currentTimeMillis();
        float factor = Math.max(1f, getDownScaleFactor());
        int width = Math.max(1, (int) (decorView.getWidth() / factor));
        int height = Math.max(1, (int) (decorView.getHeight() / factor));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / factor, 1f / factor);
        decorView.draw(canvas);
        boxBlur(bitmap, getBlurRadius());

        blurredView = new ImageView(activity);
        blurredView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredView.setImageBitmap(bitmap);
        if (isDimmingEnable()) {
            blurredView.setColorFilter(DIMMING_COLOR);
        }
        ((ViewGroup) decorView).addView(blurredView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isDebugEnable()) {
            Log.d(TAG, "blurred " + width + "x" + height + " with radius " + getBlurRadius() + " in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }

    private void removeBlurredView() {
        if (blurredView != null) {
            ViewGroup parent = (ViewGroup) blurredView.getParent();
            if (parent != null) {
                parent.removeView(blurredView);
            }
            blurredView = null;
        }
    }

    /**
     * Three passes of a horizontal and vertical box blur, which come close to a Gaussian blur.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurLines(pixels, buffer, width, height, radius, 1, width);
            blurLines(buffer, pixels, height, width, radius, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with the radius pixels on both sides along a line. Lines hold length
     * pixels step apart; lines start lineStep apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int color = in[base + clamp(i, length) * step];
                a += Color.alpha(color);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = Color.argb(a / window, r / window, g / window, b / window);
                int leaving = in[base + clamp(i - radius, length) * step];
                int entering = in[base + clamp(i + radius + 1, length) * step];
                a += Color.alpha(entering) - Color.alpha(leaving);
                r += Color.red(entering) - Color.red(leaving);
                g += Color.green(entering) - Color.green(leaving);
                b += Color.blue(entering) - Color.blue(leaving);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
