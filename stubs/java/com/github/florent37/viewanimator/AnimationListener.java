/*
 * Stand-in for florent37's ViewAnimator (not served here), written from the app's calls: the
 * callbacks of an animation.
 */
package com.github.florent37.viewanimator;

public interface AnimationListener {

    interface Stop {
        void onStop();
    }
}
