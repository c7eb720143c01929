/*
 * Camera limits and orientation for a render effect, keyed by an int render mode. Setters take a
 * new value and getters return the current value or its minimum and maximum.
 * changeDefaultOrientation derives an adjusted orientation from a given quaternion.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

public interface IRenderEffectStrategy {

    double getFov(int renderMode);

    void setFov(int renderMode, double currentFov);

    double getMaxFov(int renderMode);

    double getMinFov(int renderMode);

    double getCameraDistance(int renderMode);

    void setCameraDistance(int renderMode, double cameraDistance);

    double getMaxCameraDistance(int renderMode);

    double getMinCameraDistance(int renderMode);

    double getDegreeX();

    void setDegreeX(double degreeX);

    double getMaxDegreeX();

    double getMinDegreeX();

    Quaternion changeDefaultOrientation(Quaternion quaternion);

}
