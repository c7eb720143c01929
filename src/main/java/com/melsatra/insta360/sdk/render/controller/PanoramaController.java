package com.melsatra.insta360.sdk.render.controller;

import org.rajawali3d.ATransformable3D;

/**
 * Base of the panorama controllers: the objects it moves, whether it is on, and which kind of
 * event it takes.
 */
public abstract class PanoramaController implements IPanoController {

    /**
     * These are the eventType values of onUpdate. A controller reacts to exactly one of them,
     * mEventType.
     */
    public static final int EVENT_TOUCH = 1;
    public static final int EVENT_FRAME = 2;

    protected ATransformable3D[] mHolders;
    protected boolean mEnabled;
    /**
     * The event type this controller reacts to, see {@link IPanoController#onUpdate}.
     */
    protected int mEventType = EVENT_FRAME;

    public PanoramaController() {
    }

    protected boolean acceptsEvent(int eventType) {
        return eventType == mEventType;
    }

    @Override
    public void setHolders(ATransformable3D... holders) {
        // The varargs array is stored as passed, so later writes by the caller into that array
        // show up here.
        mHolders = holders;
    }

    public void resetHolders() {
        mHolders = null;
    }

    @Override
    public ATransformable3D[] getHolders() {
        return mHolders;
    }

    public ATransformable3D getHolder(int index) {
        // An index out of range, or no holders at all, gives null instead of throwing.
        return mHolders != null && index >= 0 && index < mHolders.length ? mHolders[index] : null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void reset() {
    }

    @Override
    public void destroy() {
        // After destroy, onUpdate returns at its first check until holders are set and the
        // controller is enabled again.
        mEnabled = false;
        mHolders = null;
    }
}
