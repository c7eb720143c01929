package com.melsatra.insta360air.ui.capture.components;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.Utils;

import java.util.Random;

/**
 * Column beside the live comment list where each Facebook reaction floats up from the bottom as
 * its icon with the reacting user's name, drifting sideways and fading out, then is removed.
 */
public class LiveReactionAnimator extends FrameLayout {

    /**
     * In milliseconds, for the whole rise and fade.
     */
    private static final long FLOAT_DURATION = 2400;
    // Reactions added in one burst leave one after another, this far apart.
    private static final long STAGGER = 200;
    private static final int ICON_DP = 28;
    private static final int DRIFT_DP = 16;

    private final Random mRandom = new Random();
    private long mLastStartTime;

    public LiveReactionAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param type Graph API reaction type: LIKE, LOVE, HAHA, WOW, SAD or ANGRY; others show as LIKE
     * @param name name of the user who reacted; may be null
     */
    public void addReaction(String type, String name) {
        final View bubble = createBubble(type, name);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        long now = SystemClock.uptimeMillis();
        // Three reactions added at 1000 ms start after 0, 200 and 400 ms; after a pause of more
        // than 200 ms the delay is 0.
        long delay = Math.max(0, mLastStartTime + STAGGER - now);
        // Records when this bubble will start rather than when it was added, so a burst queues
        // behind it.
        mLastStartTime = now + delay;

        int drift = Utils.dip2px(getContext(), DRIFT_DP);
        // Before the first layout the height is 0, so the bubble rises 200 dp instead.
        float rise = getHeight() > 0 ? getHeight() : Utils.dip2px(getContext(), 200);
        // Hidden while it waits for its turn at the bottom.
        bubble.setVisibility(INVISIBLE);
        bubble.animate()
                .setStartDelay(delay)
                .setDuration(FLOAT_DURATION)
                .translationY(-rise)
                .translationX(mRandom.nextInt(2 * drift + 1) - drift)
                .alpha(0f)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        bubble.setVisibility(VISIBLE);
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removed at the end so finished bubbles don't pile up as children.
                        removeView(bubble);
                    }
                })
                .start();
    }

    private View createBubble(String type, String name) {
        LinearLayout bubble = new LinearLayout(getContext());
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(getReactionIcon(type));
        int size = Utils.dip2px(getContext(), ICON_DP);
        bubble.addView(icon, new LinearLayout.LayoutParams(size, size));

        // A null or empty name adds no text; the icon floats alone.
        if (name != null && name.length() > 0) {
            TextView tvName = new TextView(getContext());
            tvName.setText(name);
            tvName.setTextColor(getResources().getColor(R.color.white));
            tvName.setTextSize(10);
            tvName.setSingleLine(true);
            // Capped at the column's width, or 64 dp before the first layout.
            tvName.setMaxWidth(getWidth() > 0 ? getWidth() : Utils.dip2px(getContext(), 64));
            bubble.addView(tvName);
        }
        return bubble;
    }

    private static int getReactionIcon(String type) {
        if ("LOVE".equals(type)) {
            return R.mipmap.live_reaction_love;
        } else if ("HAHA".equals(type)) {
            return R.mipmap.live_reaction_haha;
        } else if ("WOW".equals(type)) {
            return R.mipmap.live_reaction_wow;
        } else if ("SAD".equals(type)) {
            return R.mipmap.live_reaction_sad;
        } else if ("ANGRY".equals(type)) {
            return R.mipmap.live_reaction_angry;
        }
        // Also covers LIKE itself, null and unknown types.
        return R.mipmap.live_reaction_like;
    }
}
