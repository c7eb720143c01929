/*
 * Holds the settings chosen for one share edit in public fields: output ratio, view matrices,
 * field of view, distance, template animation type, orientation quaternion, and the user's title
 * and recommend flag.
 */
package com.melsatra.insta360air.service.share;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareEditParam {

    public String title;
    public boolean recommend;

    public int[] ratio;
    public Matrix4 postMatrix;
    public Matrix4 preMatrix;
    public Matrix4 extraMatrix;
    public double fov;
    public double distance;
    public int templateAnimationType;

    public Quaternion quaternion;

    /**
     * Keeps the given array and matrix references as they are. postMatrix, preMatrix, quaternion
     * and title stay null, and templateAnimationType stays 0, until they are set.
     */
    public ShareEditParam(int[] ratio, Matrix4 extraMatrix, double fov, double distance) {
        this.ratio = ratio;
        this.extraMatrix = extraMatrix;
        this.fov = fov;
        this.distance = distance;
    }

    public void setExtra(String description, boolean recommend) {
        this.title = description;
        this.recommend = recommend;
    }

    public int getTemplateAnimationType() {
        return templateAnimationType;
    }

    public void setTemplateAnimationType(int templateAnimationType) {
        this.templateAnimationType = templateAnimationType;
    }

    public Quaternion getQuaternion() {
        return quaternion;
    }

    public void setQuaternion(Quaternion quaternion) {
        this.quaternion = quaternion;
    }
}
