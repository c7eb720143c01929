/*
 * Holds where and how one photo-wall sticker is placed: image url, name, a 3D center point and two
 * angle values. The center is copied on both set and get, so changing a vector passed in or
 * returned never moves the stored point.
 */
package com.melsatra.insta360air.model.photowall;

import org.rajawali3d.math.vector.Vector3;

public class StickerParam {
    String url;
    Vector3 stickerCenter;
    Double stickerRotation;
    Double stickerAngle;
    String name;

    /**
     * Builds a new Vector3 from the stored coordinates. setStickerCenter must run first, because
     * reading x from a null center throws NullPointerException.
     */
    public Vector3 getStickerCenter() {
        return new Vector3(stickerCenter.x, stickerCenter.y, stickerCenter.z);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String stickerurl) {
        this.url = stickerurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes the Double field, so calling this before setStickerAngle throws
     * NullPointerException. getStickerRotation behaves the same way.
     */
    public double getStickerAngle() {
        return stickerAngle;
    }

    public double getStickerRotation() {
        return stickerRotation;
    }

    public void setStickerAngle(double angle) {
        this.stickerAngle = angle;
    }

    public void setStickerRotation(double rotation) {
        this.stickerRotation = rotation;
    }

    public void setStickerCenter(Vector3 stickerCenter) {
        this.stickerCenter = new Vector3(stickerCenter.x, stickerCenter.y, stickerCenter.z);
    }

    @Override
    public String toString() {
        return "StickerParam{" +
                "center=" + stickerCenter +
                ", rotation=" + stickerRotation +
                ", angle=" + stickerAngle +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
