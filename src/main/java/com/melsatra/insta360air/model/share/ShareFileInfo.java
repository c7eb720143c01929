/*
 * Public array fields carrying share data: file paths, distances, file types, Matrix4 values and
 * fovs.
 */
package com.melsatra.insta360air.model.share;

import org.rajawali3d.math.Matrix4;

public class ShareFileInfo {

    public String[] mFilePaths;
    public double[] mDistances;
    public int[] mFileTypes;
    public Matrix4[] mMatrix4s;
    public double[] mFovs;
}
