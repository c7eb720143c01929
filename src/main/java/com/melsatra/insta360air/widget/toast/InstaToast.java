/*
 * In-app toast drawn as a view added to an activity's content root, kept as one reusable instance
 * per activity in a static cache. makeText creates or updates the cached instance with text, an
 * optional error code and a duration, and withOperation adds an optional action label and
 * callback. A show variant then attaches the view, applies a theme and starts the auto-hide timer.
 * hide stops the timer and queues removal on the UI thread; until teardown runs, the map keeps its
 * reference to the activity and toast.
 */
package com.melsatra.insta360air.widget.toast;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.ClosableThread;

import java.util.HashMap;
import java.util.Map;

@LayoutId(R.layout.widget_insta_toast)
public class InstaToast extends RelativeLayout {

    public static final Logger logger = Logger.getLogger(InstaToast.class);

    /**
     * Keyed by the activity passed to makeText; entries leave only through teardown.
     */
    private static Map<Context, InstaToast> cache = new HashMap<Context, InstaToast>();

    /**
     * Durations are seconds counted by MyTimer: LENGTH_SHORT hides after one second, LENGTH_LONG
     * after three, and 0 keeps the toast up until hide is called.
     */
    public static final int LENGTH_SHORT = 0x0001;
    public static final int LENGTH_LONG = 0x0003;

    @Bind(R.id.contentTextView)
    TextView contentTextView;
    @Bind(R.id.operationTextView)
    TextView operationTextView;

    private String operationText;

    private Runnable operationRunnable;

    @Bind(R.id.bgView)
    View bgView;
    @Bind(R.id.closeBtn)
    ImageButton closeButton;

    private boolean showOnTopFlag;

    private Activity mContext;

    private ViewGroup rootView;

    private int duration;

    private Integer errorCode;

    private MyTimer mTimer;

    private int defaultTopMargin;

    public static final int HIDE = 0x00;
    public static final int SHOW = 0x01;
    private int state = HIDE;

    /**
     * Sleeps one second per step while running stays true, then hides only if it was not stopped;
     * for duration 3 it sleeps up to three times. hide runs on this background thread, which is
     * why hide defers view removal to the UI thread.
     */
    private class MyTimer extends ClosableThread {
        private int seconds;

        public MyTimer(final int seconds) {
            this.seconds = seconds;
        }

        @Override
        public void run() {
            running = true;
            if (seconds > 0) {
                int i = 0;
                while (i++ < seconds && running) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                if (running) {
                    hide();
                }
            }
        }

    }

    public static InstaToast get(Activity act) {
        return cache.get(act);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use. Usually your
     * {@link Activity} object.
     * @param text     The text to show. Can be formatted text.
     */
    public static InstaToast makeText(Activity context, CharSequence text) {
        return makeText(context, null, text);
    }

    public static InstaToast makeText(Activity context, Integer errorCode, CharSequence text) {
        return makeText(context, errorCode, text, 0);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use. Usually your
     * {@link Activity} object.
     * @param text     The text to show. Can be formatted text.
     * @param duration How long to display the message. Either
     * {@link #LENGTH_SHORT} or {@link #LENGTH_LONG}
     */
    public static InstaToast makeText(Activity context, CharSequence text, int duration) {
        return makeText(context, null, text, duration);
    }

    public static InstaToast makeText(Activity context, Integer errorCode, CharSequence text,
                                      int duration) {

        // Negative durations clamp to 0, meaning no auto-hide; for example -5 becomes 0.
        duration = Math.max(0, duration);
        InstaToast instance = cache.get(context);
        if (instance == null) {
            instance = new InstaToast(context, text.toString(), errorCode, duration);
            cache.put(context, instance);
        } else {
            // errorCode is set before setContent because setContent reads it to append the code.
            instance.setErrorCode(errorCode);
            instance.setContent(text.toString());
            instance.setDuration(duration);
        }
        return instance;
    }

    /**
     * Ensures that the InstaToast of the given context is hidden and removed.
     */
    public static void teardown(Context context) {
        InstaToast instance = cache.get(context);
        if (instance != null) {
            instance.hide();
            cache.remove(context);
        }
    }

    private InstaToast(Activity c, String text, Integer errorCode, int duration) {
        // Inflation and binding come before the setters, since setContent writes into
        // contentTextView; the top margin defaults to the header bar height.
        super(c);
        mContext = c;
        defaultTopMargin = c.getResources().getDimensionPixelSize(R.dimen.header_bar_height);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        setErrorCode(errorCode);
        setContent(text);
        setDuration(duration);
    }

    private void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    private void setContent(String text) {
        // With errorCode 42 and text "Failed", the shown text becomes "Failed (42)".
        if (errorCode != null) {
            text = text + " (" + errorCode + ")";
        }
        contentTextView.setText(text);
    }

    private void setDuration(int duration) {
        this.duration = duration;
    }

    public InstaToast withOperation(String text, Runnable runnable) {
        operationText = text;
        operationRunnable = runnable;
        return this;
    }

    private void setOperation() {
        if (operationText != null) {
            operationTextView.setText(operationText);
            operationTextView.setVisibility(View.VISIBLE);
        } else {
            operationTextView.setVisibility(View.GONE);
        }
        // The label is one-shot: after each show it is cleared, so a later show without
        // withOperation hides the action view, while operationRunnable stays until hide.
        operationText = null;
    }

    public void show() {
        setTheme(new DefaultTheme());
        // From HIDE the view is first detached from any parent, which covers a queued removal that
        // has not run yet, then added to the content root. From SHOW only the old timer stops, so
        // the new countdown starts from the full duration.
        if (state == HIDE) {
            {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
            }
            getContentRootView().addView(this);
        } else {
            stopTimer();
        }
        setOperation();
        if (duration > 0) {
            mTimer = new MyTimer(duration);
            mTimer.start();
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
        params.topMargin = defaultTopMargin;
        // showOnTopFlag is consumed here, so showOnTop sets margin 0 for one show and the next
        // plain show returns below the header bar.
        if (showOnTopFlag) {
            showOnTopFlag = false;
            params.topMargin = 0;
        }
        bgView.setLayoutParams(params);

        state = SHOW;
    }

    public void show2() {
        show();
        // show ends in SHOW, so each variant applies the default theme and then replaces it with
        // its own; show5 also hides the close button.
        if (state == SHOW) {
            setTheme(new DarkTheme());
        }
    }

    public void show3() {
        show();
        if (state == SHOW) {
            setTheme(new BlurTheme());
        }
    }

    public void show4() {
        show();
        if (state == SHOW) {
            setTheme(new Dark2Theme());
        }
    }

    public void show5() {
        show();
        if (state == SHOW) {
            setTheme(new Dark2Theme(),false);
        }
    }

    public void showOnTop() {
        showOnTopFlag = true;
        show();
    }

    public void setTheme(ToastTheme theme){
        bgView.setBackgroundColor(theme.getBackgroundColor());
        contentTextView.setTextColor(theme.getTextColor());
        operationTextView.setTextColor(theme.getTextColor());
        closeButton.setBackgroundResource(theme.getCloseButtonDrawableResId());
        // This makes the close button visible on every call, so the two-argument overload sets
        // visibility afterwards.
        closeButton.setVisibility(VISIBLE);
    }

    public void setTheme(ToastTheme theme, boolean showClose){
        setTheme(theme);
        closeButton.setVisibility(showClose? VISIBLE : GONE);
    }

    public void hide() {
        // Calls while hidden do nothing. Clearing operationRunnable leaves taps on the action view
        // with no effect until withOperation sets a new one.
        if (state == SHOW) {
            stopTimer();
            state = HIDE;
            operationRunnable = null;
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Queued removal. If show runs again before it executes, the toast is
                    // showing again and is left in place.
                    if (state == HIDE) {
                        getContentRootView().removeView(InstaToast.this);
                    }
                }
            });
        }

    }

    @OnClick(R.id.closeBtn)
    public void doClose(View v) {
        hide();
    }

    @OnClick(R.id.operationTextView)
    public void doOperation(View v) {
        if (operationRunnable != null) {
            operationRunnable.run();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.close();
            mTimer = null;
        }
    }

    private ViewGroup getContentRootView() {
        // Looks up the window's android.R.id.content container once and reuses it for later add
        // and remove calls.
        if (rootView == null) {
            rootView = (ViewGroup) mContext.getWindow().getDecorView().findViewById(android.R.id.content);
        }
        return rootView;
    }

}
