/*
 * Draws a rectangle of the viewport, given in pixels, as a screen quad textured with its own
 * off-screen render target. The constructor turns the pixel rectangle into quad scale and
 * position, builds a material, creates a render target of the layer's size and binds that target's
 * texture to the material, in that order. onKeyUp hit-tests a touch against the rectangle and
 * reports it to the listener as fractions of the layer size. onSizeChanged keeps the quad's scale
 * and recomputes the pixel size, rebuilding the target only when its integer size changes.
 */
package com.melsatra.insta360.sdk.render.renderer.layer;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.R;

import java.util.HashMap;
import java.util.Map;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.primitives.ScreenQuad;
import org.rajawali3d.renderer.RenderTarget;

public class RenderLayer extends ScreenQuad {

    private OnClickListener clickListener;
    /**
     * Top-left corner of the layer in viewport pixels, with Y growing downward as in touch events;
     * read by both the hit test and updateTransform.
     */
    protected double screenX, screenY;
    /**
     * Layer size in pixels; the constructor sets it, and onSizeChanged recomputes it from the quad
     * scale.
     */
    protected double width, height;
    protected double viewPortWidth, viewPortHeight;
    protected RenderTarget renderTarget;
    /**
     * Keeps the constructor's name, because the object's own name is replaced by the label a few
     * lines later.
     */
    protected String objectName;
    protected String label;
    protected Map<String, RenderTarget> renderTargets;
    private Material material;


    public RenderLayer(String name, String label,
                       double screenX, double screenY,
                       double width, double height,
                       double viewPortWidth, double viewPortHeight) {
        this(name, label, screenX, screenY, width, height, viewPortWidth, viewPortHeight, false);
    }

    public RenderLayer(String name, String label,
                       double screenX, double screenY,
                       double width, double height,
                       double viewPortWidth, double viewPortHeight, boolean vr) {
        super();
        setName(name);
        objectName = name;
        renderTargets = new HashMap<>();
        Insta360Log.i("xym", "x :" + screenX + " y:" + screenY + " width:" + width + " height:" + height + " viewportwidth:" + viewPortWidth + "viewPortHeight:" + viewPortHeight);
        this.label = label;
        this.screenX = screenX;
        this.screenY = screenY;
        this.width = width;
        this.height = height;
        this.viewPortWidth = viewPortWidth;
        this.viewPortHeight = viewPortHeight;
        // Replaces the name set above, so getName(), used as the log tag in onKeyUp, returns the
        // label; objectName still holds the original name.
        setName(label);
        // Must come after the fields are assigned, since it reads all six sizes.
        updateTransform();
        // setupMaterial and setupRenderTarget fill the material and renderTarget fields, so both
        // must run before the material is attached and the target's texture is bound to it.
        setupMaterial(vr);
        setupRenderTarget();
        setMaterial(material);
        bindTexture(material, renderTarget);
    }

    /**
     * Both edges of the rectangle count as inside, and the test uses screenX/screenY and the
     * current width/height.
     */
    public boolean onKeyUp(MotionEvent event) {
        boolean isIntercept = false;
        if (isVisible()) {
            if (event.getX() >= screenX && event.getX() <= (screenX + width) && event.getY() >= screenY && event.getY() <= (screenY + height)) {
                Log.i(getName(), "mX:" + screenX + " mY:" + screenY + " mWidth:" + width + " mHeight:" + height);
                Log.i(getName(), "x:" + event.getX() + " y:" + event.getY());
                if (clickListener != null) {
                    // Converts the touch to fractions of the layer, 0 at the left or top edge and
                    // 1 at the right or bottom. For example, with a layer at (100, 200) of size
                    // 400x200, a touch at (300, 250) gives x = 0.5 and y = 0.25.
                    double x = (event.getX() - screenX) / width;
                    double y = (event.getY() - screenY) / height;
                    clickListener.onClick(x, y);
                }
                // The event counts as consumed whenever it lands inside a visible layer, even when
                // no listener is set.
                isIntercept = true;
            }
        }
        return isIntercept;
    }


    /**
     * Scale is the layer's share of the viewport, and position is the offset of the layer centre
     * from the viewport centre, divided by the viewport size. Y is negated because screen Y grows
     * downward. For a 1000x800 viewport and a 400x200 layer at (100, 200): scale is 0.4 by 0.25, X
     * = (100 + 200 - 500) / 1000 = -0.2, and Y = -(200 + 100 - 400) / 800 = 0.125.
     */
    private void updateTransform() {
        setScaleX(width / viewPortWidth);
        setScaleY(height / viewPortHeight);
        setX((screenX + width / 2 - viewPortWidth / 2) / viewPortWidth);
        setY(-(screenY + height / 2 - viewPortHeight / 2) / viewPortHeight);
    }

    /**
     * A VR layer uses the raw VR shader pair as written and is made transparent; any other layer
     * gets a default material. In both cases color influence is 0, so only the texture shows.
     */
    private void setupMaterial(boolean vr) {
        if (vr) {
            VertexShader vertexSlider = new VertexShader(R.raw.vr_vertex_shader);
            FragmentShader fragmentShader = new FragmentShader(R.raw.vr1_fragment_shader);
            vertexSlider.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            material = new Material(vertexSlider, fragmentShader);
            material.setColorInfluence(0);
            setTransparent(true);
        } else {
            material = new Material();
            material.setColorInfluence(0);
        }
    }

    private void setupRenderTarget() {
        // Width and height are truncated to int, so a 400.7-pixel-wide layer gets a 400-wide
        // target.
        renderTarget = new RenderTarget(label, (int) width, (int) height);
        // Fullscreen only when the layer covers the whole viewport
        if (viewPortWidth == width && viewPortHeight == height)
            renderTarget.setFullscreen(true);
        else
            renderTarget.setFullscreen(false);
    }

    /**
     * A TextureException is only printed, so the material stays attached without the target's
     * texture.
     */
    public void bindTexture(Material material, RenderTarget renderTarget) {
        try {
            material.addTexture(renderTarget.getTexture());
        } catch (ATexture.TextureException textureException) {
            textureException.printStackTrace();
        }
    }


    /**
     * The scale set by updateTransform is kept, so the layer keeps its share of the surface. With
     * scaleX 0.4, a new surface width of 1500 gives a width of 600.
     */
    public void onSizeChanged(int surfaceWidth, int surfaceHeight) {
        this.viewPortWidth = surfaceWidth;
        this.viewPortHeight = surfaceHeight;
        width = viewPortWidth * getScaleX();
        height = viewPortHeight * getScaleY();
        // The target is resized and reloaded only when the truncated size differs from its current
        // size, so repeated calls with the same surface do nothing.
        if (renderTarget.getWidth() != (int) width || renderTarget.getHeight() != (int) height) {
            renderTarget.setWidth((int) width);
            renderTarget.setHeight((int) height);
            Log.i("BasePanoRenderer", "taskResize : name " + renderTarget.getTexture().getTextureName()
                    + " o:" + renderTarget.getTexture().getOwnerIdentity());
            renderTarget.reload();
            Log.i("BasePanoRenderer", "reload : name " + renderTarget.getTexture().getTextureName()
                    + " o:" + renderTarget.getTexture().getOwnerIdentity());
        }
    }


    /**
     * Sets the GL viewport to the layer's current pixel size, anchored at the origin.
     */
    public void setViewPortSize() {
        GLES20.glViewport(0, 0, (int) width, (int) height);
    }

    /**
     * The empty body means none of the inherited destroy logic runs for a layer.
     */
    @Override
    public void destroy() {

    }

    public RenderTarget getRenderTarget() {
        return renderTarget;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getScreenX() {
        return screenX;
    }

    public double getScreenY() {
        return screenY;
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the touch position as fractions of the layer's width and height, as computed in
     * onKeyUp.
     */
    public interface OnClickListener {
        void onClick(double x, double y);
    }
}
