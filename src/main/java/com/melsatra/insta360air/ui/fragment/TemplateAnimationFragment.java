/*
 * Plays a repeating-style camera animation over the preview by chaining property-switch animations
 * between consecutive animation states. onCreate builds an Animator constructed with 9800 and
 * restores the state and interpolator arrays from the fragment arguments. Once the base class
 * reports that the render model was replaced, playAnimation rebuilds the chain from those arrays
 * and starts the animator. Gesture control is turned off so touch input does not fight the
 * animation, and the animator is stopped when the view is destroyed.
 */
package com.melsatra.insta360air.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;

public class TemplateAnimationFragment extends BasicPreviewFragment {

    private Animator mAnimator;
    private AnimationState[] mAnimationStates;
    private Interpolator[] mInterpolators;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimator = new Animator(9800);
        Bundle bundle = getArguments();

        if (bundle != null) {
            mAnimationStates = (AnimationState[]) bundle.getSerializable("share_template_animation_animation_states");
            mInterpolators = (Interpolator[]) bundle.getSerializable("share_template_animation_interpolaters");
        }
    }

    @Override
    public void onDestroyView() {
        // Stop before the base teardown so the animator no longer drives a render model that is
        // about to go away.
        mAnimator.stop();
        super.onDestroyView();
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        return false;
    }

    @Override
    protected void resetSettings() {
        setGyroAutoDefault();
        setGyroManualDefault();
        setLogoDefault();
        setStyleFilterDefault();
        setBeautyFilterDefault();
        setRemovePurpleDefault();
        setAntishakeDefault();
    }

    @Override
    protected void afterRenderModelReplaced() {
        playAnimation(mAnimationStates, mInterpolators);
    }

    /**
     * Segment i animates from animationStates[i] to animationStates[i + 1], so the states array
     * needs one more entry than the interpolators array; for example, three interpolators need
     * four states and give three segments.
     */
    public void playAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        // Locks on the class object, so calls from every instance of this fragment run one at a
        // time.
        synchronized (TemplateAnimationFragment.class) {
            Log.i("templateAnimation", "playAnimation");
            // Stores the arrays under the same keys onCreate reads, so a recreated fragment
            // restores the latest ones.
            getArguments().putSerializable("share_template_animation_animation_states", animationStates);
            getArguments().putSerializable("share_template_animation_interpolaters", interpolators);
            mRenderer.setRenderEffectStrategy(getRenderEffectStrategy());
            // Clears the previous chain so repeated calls replace the segments instead of
            // appending to them.
            mAnimator.clearFrameAnimations();
            for (int i = 0; i < interpolators.length; i++) {
                FramePropertySwitchAnimation framePropertySwitchAnimation = new FramePropertySwitchAnimation(mRenderer.getRenderModel(), mRenderer.getRenderModel().getCamera(), animationStates[i], animationStates[i + 1]);
                framePropertySwitchAnimation.setInterpolator(interpolators[i]);
                mAnimator.addFrameAnimation(framePropertySwitchAnimation);
            }
            mAnimator.start(-1);
        }
    }

}
