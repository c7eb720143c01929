package org.rajawali3d.postprocessing;

/**
 * A post-processing component that the renderer's manager can find by name, flip vertically when
 * it writes the final image, and destroy once it is taken out of the chain.
 */
public interface IManagedComponent extends IPostProcessingComponent {

    /**
     * The name the manager finds this component by.
     */
    String getName();

    void setName(String name);

    /**
     * When true the component writes its output upside down (for targets read bottom-up).
     */
    void setRotated(boolean rotated);

    /**
     * The value last passed to setRotated.
     */
    boolean isRotated();

    /**
     * Releases what the component holds; it is not used afterwards.
     */
    void onDestroy();
}
