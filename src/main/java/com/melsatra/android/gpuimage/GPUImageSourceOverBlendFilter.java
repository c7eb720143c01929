package com.melsatra.android.gpuimage;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.utils.CropRect;

/**
 * Draws an image (e.g. a watermark logo, set with setBitmapByIndex at index 0) over the input
 * with "source over" alpha blending, stretched into a rectangle given in output pixels counted
 * from the top left. Without a rectangle the image covers the whole output.
 */
public class GPUImageSourceOverBlendFilter extends GPUImageMultiInputFilter {

    private static final String SOURCE_OVER_BLEND_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform highp vec4 boarder;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec2 p = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "    if (p.x >= boarder.x && p.x < boarder.z && p.y >= boarder.y && p.y < boarder.w) {\n"
            + "        lowp vec4 overlay = texture2D(inputImageTexture2, (p - boarder.xy) / (boarder.zw - boarder.xy));\n"
            + "        gl_FragColor = vec4(overlay.rgb * overlay.a + base.rgb * (1.0 - overlay.a),\n"
            + "                overlay.a + base.a * (1.0 - overlay.a));\n"
            + "    } else {\n"
            + "        gl_FragColor = base;\n"
            + "    }\n"
            + "}\n";

    private int mBoarderLocation;
    private CropRect mBoarder;

    public GPUImageSourceOverBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, SOURCE_OVER_BLEND_FRAGMENT_SHADER, 1);
    }

    public void setBoarder(CropRect boarder) {
        mBoarder = boarder;
        updateBoarder();
    }

    public CropRect getBoarder() {
        return mBoarder;
    }

    @Override
    public void onInit() {
        super.onInit();
        mBoarderLocation = GLES20.glGetUniformLocation(getProgram(), "boarder");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        updateBoarder();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        updateBoarder();
    }

    private void updateBoarder() {
        if (!isInitialized()) {
            return;
        }
        if (mBoarder == null || mOutputWidth <= 0 || mOutputHeight <= 0) {
            setFloatVec4(mBoarderLocation, new float[]{0f, 0f, 1f, 1f});
        } else {
            setFloatVec4(mBoarderLocation, new float[]{
                    mBoarder.left / (float) mOutputWidth, mBoarder.top / (float) mOutputHeight,
                    mBoarder.right / (float) mOutputWidth, mBoarder.bottom / (float) mOutputHeight});
        }
    }
}
