/*
 * A post-processing effect pass built from a minimal vertex shader and its own fragment shader,
 * which a post-processing manager can look up by name, mark as rotated and destroy.
 */
package org.rajawali3d.postprocessing.passes;

import com.melsatra.insta360.sdk.R;

import org.rajawali3d.postprocessing.IManagedComponent;

/**
 * Effect pass that removes the purple fringe lenses leave along high-contrast edges, with the
 * rm_purple_fragment_shader.
 */
public class RmPurplePass extends EffectPass implements IManagedComponent {

    /**
     * Set once by the constructor and only ever read back through getRendererId; nothing in this
     * class uses it.
     */
    private final String rendererId;
    private String name;
    private boolean rotated;

    public RmPurplePass(String rendererId) {
        super();
        this.rendererId = rendererId;
        // The material is created from the two raw shader resources inside the constructor, before
        // any name or rotation is set.
        createMaterial(R.raw.minimal_vertex_shader, R.raw.rm_purple_fragment_shader);
    }

    public String getRendererId() {
        return rendererId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    @Override
    public boolean isRotated() {
        return rotated;
    }

    @Override
    public void onDestroy() {
        // The pass is disabled first, so that it is not left enabled after its material and both
        // shaders are dropped.
        mEnabled = false;
        mMaterial = null;
        mVertexShader = null;
        mFragmentShader = null;
    }
}
