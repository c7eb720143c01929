/*
 * Keeps three per-vertex float arrays for a (columns+1) by (rows+1) grid: left texture
 * coordinates, right texture coordinates and blend pairs, two floats per vertex each. A subclass
 * fills the arrays and sets the geometry. createBuffers then uploads the right UVs and blend pairs
 * as extra GL array buffers and hands their handles to a DualUvBufferListener. The left UVs use
 * the geometry's own texture-coordinate buffer. updateBuffers re-sends all three arrays after a
 * refill, and destroy frees the two extra buffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.material.DualUvBufferListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.BufferInfo;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.UpdatableObject3D;

public class DualUvGeometry extends UpdatableObject3D {

    protected int columns;
    protected int rows;

    protected float[] leftUVs;
    protected float[] rightUVs;
    protected float[] blendAlphas;

    protected BufferInfo rightUVBuffer;
    protected BufferInfo blendBuffer;

    protected DualUvBufferListener listener;

    public DualUvGeometry(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;

        // With columns 4 and rows 2 the grid has 5 * 3 = 15 vertices, so each array holds 30
        // floats.
        int length = (this.columns + 1) * (this.rows + 1);
        leftUVs = new float[length * 2];
        rightUVs = new float[length * 2];
        blendAlphas = new float[length * 2];

        this.rightUVBuffer = new BufferInfo();
        this.blendBuffer = new BufferInfo();

        this.rightUVBuffer.target = GLES20.GL_ARRAY_BUFFER;
        this.rightUVBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;

        this.blendBuffer.target = GLES20.GL_ARRAY_BUFFER;
        this.blendBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
    }

    protected void updateBuffers() {
        Log.i("Geometry", "updateBuffers");
        // Each array is copied into a direct buffer in native byte order, 4 bytes per float, and
        // replaces the GL data from offset 0, so the array sizes must stay as the constructor set
        // them.
        final FloatBuffer leftUVBuffer = ByteBuffer.allocateDirect(leftUVs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        leftUVBuffer.put(leftUVs);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), leftUVBuffer, 0);

        final FloatBuffer rightUVBuffer = ByteBuffer.allocateDirect(rightUVs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rightUVBuffer.put(rightUVs);
        mGeometry.changeBufferData(this.rightUVBuffer, rightUVBuffer, 0);

        final FloatBuffer blendBuffer = ByteBuffer.allocateDirect(blendAlphas.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        blendBuffer.put(blendAlphas);
        mGeometry.changeBufferData(this.blendBuffer, blendBuffer, 0);
    }


    @Override
    public void destroy() {
        // Each extra buffer is deleted in GL, its client copy dropped and the field nulled, so a
        // second call skips it.
        if (rightUVBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{rightUVBuffer.bufferHandle}, 0);

            if (rightUVBuffer.buffer != null) {
                rightUVBuffer.buffer.clear();
                rightUVBuffer.buffer = null;
            }

            rightUVBuffer = null;
        }

        if (blendBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{blendBuffer.bufferHandle}, 0);

            if (blendBuffer.buffer != null) {
                blendBuffer.buffer.clear();
                blendBuffer.buffer = null;
            }

            blendBuffer = null;
        }

        leftUVs = null;
        blendAlphas = null;
        rightUVs = null;
        super.destroy();
    }

    /**
     * Runs only after the geometry data is set, because the buffers are registered through
     * mGeometry; the listener is told at the end, once createBuffer has filled in the handles.
     */
    protected void createBuffers() {
        FloatBuffer rightUVBuffer = ByteBuffer.allocateDirect(rightUVs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer blendBuffer = ByteBuffer.allocateDirect(blendAlphas.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        rightUVBuffer.put(rightUVs);
        blendBuffer.put(blendAlphas);

        this.rightUVBuffer.buffer = rightUVBuffer;
        this.blendBuffer.buffer = blendBuffer;

        mGeometry.createBuffer(this.rightUVBuffer);
        mGeometry.createBuffer(this.blendBuffer);

        notifyBuffers();
    }

    protected void notifyBuffers() {
        if (listener != null) {
            listener.setBlendBufferHandle(blendBuffer.bufferHandle);
            listener.setRightUvBufferHandle(rightUVBuffer.bufferHandle);
        }
    }

    /**
     * A listener set after createBuffers gets the handles at once; one set before is told again
     * when createBuffers runs.
     */
    public void setListener(DualUvBufferListener listener) {
        this.listener = listener;

        notifyBuffers();
    }

}
