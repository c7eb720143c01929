/*
 * Adapts an Insta360PanoRenderer to the arcompose Renderer interface so that frames held in a GL
 * texture are drawn into a target framebuffer. init must run on a thread with a current EGL
 * context. It takes the renderer from the Callback, sizes it to the target, attaches a texture
 * source carrying the offset and OES flag, and draws one frame. render then swaps in each new
 * texture id, optionally applies a gyro-derived post matrix, and draws. deInit tears the renderer
 * down and drops the context and callback.
 */
package com.melsatra.insta360air.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.melsatra.arcompose.Renderer;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360air.app.AppValue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;

public class AirCameraRendererWrapper implements Renderer {
    private static final String TAG = AirCameraRendererWrapper.class.getSimpleName();

    private int mWidth;
    private int mHeight;

    private Callback mCallback;
    private Insta360PanoRenderer mRenderer;

    private Context mContext;
    private boolean mIsOESTexture;
    /**
     * Set only at the end of init; while it is false, deInit skips renderer teardown.
     */
    private boolean mInited;
    private String mOffset;

    private boolean mRotated;

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    public AirCameraRendererWrapper(Context context, String offset, int targetWidth, int targetHeight, boolean isOESTexture
            , boolean needRevert, Callback callback) {
        this.mWidth = targetWidth;
        this.mHeight = targetHeight;
        this.mCallback = callback;
        this.mContext = context;
        this.mIsOESTexture = isOESTexture;
        this.mOffset = offset;
        this.mRotated = needRevert;
    }

    @Override
    public int init() {
        // Needs an EGL context current on the calling thread; its GL handle is what the renderer
        // draws with.
        EGLContext ctx = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        mRenderer = mCallback.getRenderer();
        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10) ctx.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) ctx.getGL(), mWidth, mHeight);
        // The texture source is sized to the target width and height and tagged with the offset
        // string before the renderer receives it.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(this.mWidth, this.mHeight);
        textureSource.updateOffset(this.mOffset);
        textureSource.setIsOESTexture(this.mIsOESTexture);
        mRenderer.setTextureDirty(textureSource);
        // Draws one frame right away, before render has supplied any texture id.
        mRenderer.onRenderFrame((GL10) ctx.getGL());
        mInited = true;
        return 0;
    }

    @Override
    public void deInit() {
        // A deInit without a completed init, or a second deInit, leaves the renderer alone, but
        // the context and callback are cleared either way.
        if (mInited && mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
        this.mContext = null;
        this.mCallback = null;
        this.mInited = false;
    }

    @Override
    public void setTargetFb(int fbo) {
        // Requires init first, because mRenderer is null before init and after deInit.
        mRenderer.getPostProcessingManager().setTargetFb(fbo);
    }

    @Override
    public int render(int textureId, float[] texMatrix, float[] gyroMatrix) {
        EGLContext ctx = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        // Reuses the texture object set up in init and only changes which GL texture id it points
        // at.
        mRenderer.getTextureHolder().getTexture().setTextureId(textureId);
        // Gyro correction applies only when both app flags are true, and ANTI_SHAKE_SWITCH counts
        // as false when unset. A null gyro matrix or a missing render model also skips it.
        if (AppValue.getAsBoolean("ISMP4ANTISHAKE") && AppValue.getAsBoolean("ANTI_SHAKE_SWITCH", false)) {
            if (gyroMatrix != null){
                if (mRenderer.getRenderModel() != null) {
                    Matrix4 matrix4 = getMatrix(gyroMatrix);
                    mRenderer.getRenderModel().setPostMatrix(matrix4);
                }
            }
        }
        mRenderer.onRenderFrame((GL10) ctx.getGL());
        return 0;
    }
    /**
     * Returns the id of a new 2D texture filled from the bitmap and needs a current GL context.
     * The bitmap is recycled, so callers must not reuse it.
     */
    public int loadTexture(Bitmap img) {
        int[] texture = new int[1];
//生成纹理
        GLES20.glGenTextures(1,texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
//设置纹理过滤与环绕参数
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
//使用来自位图的数据生成纹理
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        //释放内存
        img.recycle();
        return texture[0];
    }
    /**
     * Transposes the gyro matrix, then combines it with a fixed ±1 sign matrix element by
     * element.
     */
    private static Matrix4 getMatrix(float[] matrix) {
        Matrix4 matrix4 = new Matrix4(matrix);
        matrix4.transpose();
        Matrix4 cfm = new Matrix4(new float[]{1f, 1f, -1f, 1f,
                1f, 1f, -1f, 1f,
                -1f, -1f, 1f, 1f,
                1f, 1f, 1f, 1f});
        double[] values = matrix4.getDoubleValues();
        for (int k = 0; k < values.length; k++) values[k] *= cfm.getDoubleValues()[k];
        return matrix4;
    }
    /**
     * Asked for the renderer once, inside init on the GL thread; deInit later drops that
     * reference.
     */
    public interface Callback {
        Insta360PanoRenderer getRenderer();
    }
}
