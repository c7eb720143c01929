/*
 * Builds Rajawali cameras: perspective ones from a field of view, clip planes and a z position,
 * and AdaptiveOrthographicCamera ones sized either from a width and height or from explicit
 * viewport bounds. The shorter overloads fill in fixed defaults and delegate to the fuller ones.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.AdaptiveOrthographicCamera;
import org.rajawali3d.math.Matrix4;

public class CameraFactory {

    /**
     * Perspective camera: fov goes straight to setFieldOfView, the two planes bound the visible
     * depth range, and z places the camera on the z axis.
     */
    public static Camera createCamera(String name, double fov, double nearPlane, double farPlane, double z) {
        Camera camera = new Camera();
        camera.setFieldOfView(fov);
        camera.setNearPlane(nearPlane);
        camera.setFarPlane(farPlane);
        camera.setZ(z);
        return camera;
    }

    public static Camera createCamera(String name) {
        // Defaults are a 105 field of view, planes at 10 and 10000, and the camera at the origin.
        return createCamera(name, 105.0, 10.0, 10000.0, 0.0);
    }

    /**
     * The far plane comes before the near plane here, the reverse of the double overload. Zoom is
     * set to 1.0 after the projection is built from the size.
     */
    public static Camera createCamera(String name, float farPlane, float nearPlane ,int width, int height) {
        AdaptiveOrthographicCamera camera = new AdaptiveOrthographicCamera();
        camera.setFarPlane(farPlane);
        camera.setNearPlane(nearPlane);
        camera.setProjectionMatrix(width, height);
        camera.setZoom(1.0);
        return camera;
    }

    public static Camera createCamera(String name, int width, int height) {
        // Far plane 10000 and near plane 0.0001.
        return createCamera(name, 10000f, 0.0001f, width, height);
    }

    public static Camera createViewportCamera(String name, double renderViewportLeft, double renderViewportRight, double renderViewportBottom, double renderViewportTop) {
        AdaptiveOrthographicCamera camera = new AdaptiveOrthographicCamera();
        camera.setFarPlane(10000);
        camera.setNearPlane(0.0001f);
        // The projection reads the near and far planes set just above, so those two setters must
        // run first.
        camera.setProjectionMatrix(new Matrix4().setToOrthographic(renderViewportLeft, renderViewportRight, renderViewportBottom, renderViewportTop, camera.getNearPlane(), camera.getFarPlane()));
        camera.setZoom(1.0);
        return camera;
    }

}
