/*
 * Stand-in for florent37's ViewAnimator (not served here), written from the app's calls: a
 * fluent builder over the platform's property animators. animate(view) starts a chain, each
 * property call adds an animator for the views, start() plays them together.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private static final long DEFAULT_DURATION = 300;

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private AnimationListener.Stop stopListener;

    private ViewAnimator(View... views) {
        this.views = views;
    }

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    public ViewAnimator translationY(float... y) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y));
        }
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }

    public ViewAnimator start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (stopListener != null) {
            final AnimationListener.Stop listener = stopListener;
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onStop();
                }
            });
        }
        set.start();
        return this;
    }
}
