package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a template animation of one input into a video: the frame animations run over the
 * duration at the given fps, drawn on a render model of the given class.
 */
public class TemplateRequest extends BaseRequest {

    private static final long serialVersionUID = -3170716284569327052L;

    /**
     * The model is held as a Class so the request can be serialized. The model itself is built
     * later with getRenderModel.
     */
    private Class mModelClass;
    private int mFps;
    private int mDuration;
    /**
     * Java serialization of the request also writes this list, so every animation added must be
     * serializable. Callers fill the list through getFrameAnimations.
     */
    private ArrayList<IFrameAnimation> mFrameAnimations = new ArrayList<>();

    /**
     * @param modelClass a RenderModel class with a constructor taking the renderer id
     */
    public TemplateRequest(Class modelClass) {
        mModelClass = modelClass;
    }

    /**
     * Builds a new model of the requested class for the renderer with the given id.
     */
    public RenderModel getRenderModel(String rendererId) {
        try {
            // The class needs a public constructor taking one String. Each call builds a new
            // model.
            return (RenderModel) mModelClass.getConstructor(String.class).newInstance(rendererId);
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked, with the cause kept.
            throw new IllegalStateException("cannot create render model " + mModelClass, e);
        }
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getFps() {
        return mFps;
    }

    /**
     * @param duration length of the animation in milliseconds
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public List<IFrameAnimation> getFrameAnimations() {
        return mFrameAnimations;
    }

    @Override
    public String toString() {
        return "TemplateRequest{mModelClass=" + mModelClass +
                ", mFps=" + mFps +
                ", mDuration=" + mDuration +
                ", mFrameAnimations=" + mFrameAnimations +
                ", " + super.toString() + "}";
    }
}
