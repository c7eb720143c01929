/*
 * Holds fixed keyframe tables for eight template camera animations and maps a template to its
 * tables. A template id is turned into a TemplateAnimationType by its position in the enum. That
 * type then selects one AnimationState array and one Interpolator array from the public static
 * fields. In every state table the last constructor argument starts at 0 and rises, never passing
 * 1. Each interpolator table has exactly one entry fewer than its state table, one per pair of
 * neighbouring states, so both tables of a template must change together.
 */
package com.melsatra.insta360air.service.share.export;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseIn;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseInOut;
import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuarticEaseOut;

public class TemplateAnimation {

    /**
     * The declaration order is part of the contract: getTemplateAnimationType picks a constant by
     * its ordinal, so GROUP_PHOTO is id 0, SKY is 1 and MULTI_PERSON_PHOTOGRAPH is 7. Inserting or
     * reordering constants silently changes which animation an existing id gets.
     */
    public enum TemplateAnimationType {
        GROUP_PHOTO,
        SKY,
        FOOD,
        FACE_TO_FACE,
        ASTEROID_TO_AROUND,
        AROUND_TO_ASTERIOD,
        AROUND_TO_MAGICBALL,
        MULTI_PERSON_PHOTOGRAPH,
    }

    /**
     * Six states paired with the five interpolators of INTERPOLATORS_ASTEROID_TO_AROUND. The
     * fields are public, static and not final, so any caller can replace or alter the array that
     * every later lookup returns.
     */
    public static AnimationState[] ANIMATIONSTATES_ASTEROID_TO_AROUND = new AnimationState[]{
            new AnimationState(137, 800, -90, 180, 0),
            new AnimationState(137, 800, -90, 0, 0.229f),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.5f),
            new AnimationState(75, 482.40000000000003, 0, -180, 0.719f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.919f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.996f),
    };

    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_ASTERIOD = new AnimationState[]{
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.7f),
            new AnimationState(120, 800, -90, -360, 0.996f),
    };

    public static AnimationState[] ANIMATIONSTATES_AROUND_TO_MAGICBALL = new AnimationState[]{
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(75, 482.40000000000003, 0, 0, 0.05f),
            new AnimationState(75, 482.40000000000003, 0, -360, 0.710f),
            new AnimationState(75, 1440, 0, 0, 0.810f),
    };

    /**
     * Ten states paired with nine interpolators. The middle eight entries step the fourth argument
     * by 45, from 0 to 360. The last argument advances by about 0.102 per step and ends near 0.969
     * rather than 1.
     */
    public static AnimationState[] ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH = new AnimationState[]{
            new AnimationState(75, 482.40000000000003, 0, 0, 0),
            new AnimationState(60, 482.40000000000003, 0, 0, 0.10204081237316132),
            new AnimationState(60, 482.40000000000003, 0, 45, 0.20408162474632263),
            new AnimationState(60, 482.40000000000003, 0, 90, 0.30612245202064514),
            new AnimationState(60, 482.40000000000003, 0, 135, 0.40816324949264526),
            new AnimationState(60, 482.40000000000003, 0, 180, 0.5102040767669678),
            new AnimationState(60, 482.40000000000003, 0, 225, 0.6122449040412903),
            new AnimationState(60, 482.40000000000003, 0, 270, 0.714285671710968),
            new AnimationState(60, 482.40000000000003, 0, 315, 0.8163264989852905),
            new AnimationState(75, 482.40000000000003, 0, 360, 0.9693877100944519),
    };

    public static AnimationState[] ANIMATIONSTATES_GROUP_PHOTO = new AnimationState[]{
            new AnimationState(95, 912, -17.32, -358.63, 0),
            new AnimationState(154, 776, -90, -504.77, 0.65f),
            new AnimationState(95, 912, -17.32, -718.63, 1),
    };

    public static AnimationState[] ANIMATIONSTATES_FOOD = new AnimationState[]{
            new AnimationState(103, 898.4000000000001, -90, 16.42, 0),
            new AnimationState(140.84, 800, -81.4, 120.7, 0.35f),
            new AnimationState(140.84, 800, -35.07, 256.32, 0.7f),
            new AnimationState(103, 898.4000000000001, -90, 376.43, 1),
    };

    public static AnimationState[] ANIMATIONSTATES_SKY = new AnimationState[]{
            new AnimationState(58, 1080, 4.16, 97.61, 0),
            new AnimationState(149, 752, 87.86, -94.46000000000001, 0.677f),
            new AnimationState(58, 1080, 4.16, -262.39, 1),
    };

    public static AnimationState[] ANIMATIONSTATES_FACE_TO_FACE = new AnimationState[]{
            new AnimationState(75, 482.66400000000004, 0, 0, 0),
            new AnimationState(75, 482.66400000000004, 0, 0, 0.1f),
            new AnimationState(75, 482.66400000000004, 0, -180, 0.35f),
            new AnimationState(137, 800, -90, -360, 0.64f),
            new AnimationState(75, 482.66400000000004, 0, -360, 1),
    };

    /**
     * Five entries, one fewer than the six ASTEROID_TO_AROUND states. Only the final pair of
     * states is joined by LinearInterpolation.
     */
    public static Interpolator[] INTERPOLATORS_ASTEROID_TO_AROUND = new Interpolator[]{
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_ASTERIOD = new Interpolator[]{
            new LinearInterpolation(),
            new QuarticEaseInOut(),
    };

    public static Interpolator[] INTERPOLATORS_AROUND_TO_MAGICBALL = new Interpolator[]{
            new LinearInterpolation(),
            new LinearInterpolation(),
            new QuarticEaseInOut(),
    };

    public static Interpolator[] INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH = new Interpolator[]{
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
    };

    public static Interpolator[] INTERPOLATORS_GROUP_PHOTO = new Interpolator[]{
            new QuarticEaseOut(),
            new QuarticEaseInOut(),
    };

    /**
     * Unlike the others, FOOD joins its three pairs of states with three different curves:
     * ease-out, then ease-in, then linear.
     */
    public static Interpolator[] INTERPOLATORS_FOOD = new Interpolator[]{
            new QuarticEaseOut(),
            new QuarticEaseIn(),
            new LinearInterpolation(),
    };

    public static Interpolator[] INTERPOLATORS_SKY = new Interpolator[]{
            new QuarticEaseOut(),
            new QuarticEaseInOut(),
    };

    public static Interpolator[] INTERPOLATORS_FACE_TO_FACE = new Interpolator[]{
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new QuarticEaseInOut(),
            new LinearInterpolation(),
    };


    /**
     * The id is used directly as an index into values(). For example, 3 yields FACE_TO_FACE. A
     * negative id or one of 8 or more throws ArrayIndexOutOfBoundsException.
     */
    public static TemplateAnimationType getTemplateAnimationType(int templateId) {
        return TemplateAnimationType.values()[templateId];
    }

    /**
     * Returns the shared static array itself, so changes a caller makes to it are seen by every
     * later call. Passing null throws NullPointerException at the switch.
     */
    public static AnimationState[] getAnimationStates(TemplateAnimationType templateAnimationType) {
        AnimationState[] animationStates = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                animationStates = ANIMATIONSTATES_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                animationStates = ANIMATIONSTATES_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                animationStates = ANIMATIONSTATES_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                animationStates = ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                animationStates = ANIMATIONSTATES_GROUP_PHOTO;
                break;
            case FOOD:
                animationStates = ANIMATIONSTATES_FOOD;
                break;
            case SKY:
                animationStates = ANIMATIONSTATES_SKY;
                break;
            case FACE_TO_FACE:
                animationStates = ANIMATIONSTATES_FACE_TO_FACE;
                break;
        }
        return animationStates;
    }

    /**
     * Mirrors getAnimationStates case for case, so both lookups for one type come from the same
     * template. A new type needs a case in each method, or one of them returns null.
     */
    public static Interpolator[] getInterpolators(TemplateAnimationType templateAnimationType) {
        Interpolator[] interpolators = null;
        switch (templateAnimationType) {
            case ASTEROID_TO_AROUND:
                interpolators = INTERPOLATORS_ASTEROID_TO_AROUND;
                break;
            case AROUND_TO_ASTERIOD:
                interpolators = INTERPOLATORS_AROUND_TO_ASTERIOD;
                break;
            case AROUND_TO_MAGICBALL:
                interpolators = INTERPOLATORS_AROUND_TO_MAGICBALL;
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                interpolators = INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH;
                break;
            case GROUP_PHOTO:
                interpolators = INTERPOLATORS_GROUP_PHOTO;
                break;
            case FOOD:
                interpolators = INTERPOLATORS_FOOD;
                break;
            case SKY:
                interpolators = INTERPOLATORS_SKY;
                break;
            case FACE_TO_FACE:
                interpolators = INTERPOLATORS_FACE_TO_FACE;
                break;
        }
        return interpolators;
    }

}
