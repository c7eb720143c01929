package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

/**
 * Pencil sketch: dark lines where the brightness changes (Sobel edge strength of the 3x3
 * neighbourhood), white elsewhere.
 */
public class GPUImageSketchFilter extends GPUImageFilter {

    private static final String SKETCH_FRAGMENT_SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelSize;\n"
            + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "float lum(float dx, float dy) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + vec2(dx, dy) * texelSize).rgb, W);\n"
            + "}\n"
            + "void main() {\n"
            + "    float tl = lum(-1.0, 1.0);\n"
            + "    float t = lum(0.0, 1.0);\n"
            + "    float tr = lum(1.0, 1.0);\n"
            + "    float l = lum(-1.0, 0.0);\n"
            + "    float r = lum(1.0, 0.0);\n"
            + "    float bl = lum(-1.0, -1.0);\n"
            + "    float b = lum(0.0, -1.0);\n"
            + "    float br = lum(1.0, -1.0);\n"
            + "    float h = -tl - 2.0 * l - bl + tr + 2.0 * r + br;\n"
            + "    float v = -bl - 2.0 * b - br + tl + 2.0 * t + tr;\n"
            + "    float shade = 1.0 - clamp(length(vec2(h, v)), 0.0, 1.0);\n"
            + "    gl_FragColor = vec4(vec3(shade), 1.0);\n"
            + "}\n";

    private int mTexelSizeLocation;

    public GPUImageSketchFilter() {
        super(NO_FILTER_VERTEX_SHADER, SKETCH_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTexelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateTexelSize();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateTexelSize();
    }

    private void updateTexelSize() {
        if (isInitialized() && mOutputWidth > 0 && mOutputHeight > 0) {
            setFloatVec2(mTexelSizeLocation, new float[]{1f / mOutputWidth, 1f / mOutputHeight});
        }
    }
}
