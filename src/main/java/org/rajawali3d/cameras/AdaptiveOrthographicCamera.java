package org.rajawali3d.cameras;

import org.rajawali3d.math.Matrix4;

/**
 * Orthographic camera that keeps the framing it was first given (a plane's size, or a viewport
 * box) when the surface changes size, unless it is set to adapt: then each new surface size
 * reframes it to the surface's aspect ratio.
 */
public class AdaptiveOrthographicCamera extends OrthographicCamera {

    private boolean autoAdaptive;
    private boolean projectionSet;

    public void setAutoAdaptive(boolean autoAdaptive) {
        this.autoAdaptive = autoAdaptive;
    }

    public boolean isAutoAdaptive() {
        return autoAdaptive;
    }

    @Override
    public void setProjectionMatrix(int width, int height) {
        // Once any projection is set, later surface sizes are ignored unless autoAdaptive is on.
        if (projectionSet && !autoAdaptive) {
            return;
        }
        super.setProjectionMatrix(width, height);
        projectionSet = true;
    }

    @Override
    public void setProjectionMatrix(Matrix4 matrix) {
        super.setProjectionMatrix(matrix);
        // An explicit matrix also counts as set, so a later resize keeps it unless the camera
        // adapts.
        projectionSet = true;
    }
}
