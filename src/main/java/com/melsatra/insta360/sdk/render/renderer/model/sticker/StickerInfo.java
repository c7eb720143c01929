/*
 * Holds what an export needs to put one sticker back: either a resource id, or -1 with a file
 * path, plus angular size, centre, rotation, alpha and a logo flag. Both public constructors pass
 * to the private one, and the object never changes after it is built.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import org.rajawali3d.math.vector.Vector3;

import java.io.Serializable;

/**
 * What an export needs to put a sticker (usually the logo) back on the panorama: its image (a
 * resource id, or -1 and a file), its angular size, where it sits, its rotation and alpha.
 */
public class StickerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int resid;
    private final String file;
    private final int angle;
    private final double[] center;
    private final int rotation;
    private final float alpha;
    private final boolean logoMode;

    public StickerInfo(int resid, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        this(resid, null, angle, center, rotation, alpha, logoMode);
    }

    public StickerInfo(String file, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        this(-1, file, angle, center, rotation, alpha, logoMode);
    }

    /**
     * The centre is copied into a plain array, so later changes to the caller's vector do not
     * reach this object. A null centre stays null.
     */
    private StickerInfo(int resid, String file, int angle, Vector3 center, int rotation, float alpha,
                        boolean logoMode) {
        this.resid = resid;
        this.file = file;
        this.angle = angle;
        this.center = center == null ? null : new double[]{center.x, center.y, center.z};
        this.rotation = rotation;
        this.alpha = alpha;
        this.logoMode = logoMode;
    }

    public int getResid() {
        return resid;
    }

    public String getFile() {
        return file;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * A new vector is built on each call, so changing the returned one leaves the stored centre as
     * it was.
     */
    public Vector3 getCenter() {
        return center == null ? null : new Vector3(center[0], center[1], center[2]);
    }

    public int getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isLogoMode() {
        return logoMode;
    }

    @Override
    public String toString() {
        // The centre is not included in this text.
        return "StickerInfo{resid=" + resid + ", file=" + file + ", angle=" + angle + ", rotation=" + rotation
                + ", alpha=" + alpha + ", logoMode=" + logoMode + '}';
    }
}
