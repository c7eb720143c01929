/*
 * Keeps named uniform values in a map that setParam can fill at any time. On each draw,
 * applyParams sends them to the program after the base class's own parameters, choosing the GL
 * call by each value's type.
 */
package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.math.Matrix4;

/**
 * Fragment shader from GLSL source with named uniform values kept on the Java side and sent on
 * every draw: numbers, integers and 4x4 matrices.
 */
public class ParallaxFragmentShader extends FragmentShader {

    /**
     * Insertion-ordered, so uniforms go out in the order they were first set; setting a name again
     * replaces its value in place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public ParallaxFragmentShader(String source) {
        super(source);
    }

    public void setParam(String name, Object value) {
        // Both sides lock the map, so setParam can run on another thread while a draw walks it.
        synchronized (params) {
            params.put(name, value);
        }
    }

    @Override
    public void applyParams() {
        super.applyParams();
        synchronized (params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                int location = getUniformLocation(mProgramHandle, entry.getKey());
                Object value = entry.getValue();
                // Integer and Boolean are tested before Number, so 3 goes out through glUniform1i
                // and 3.0f through glUniform1f; true becomes 1.
                if (value instanceof Integer || value instanceof Boolean) {
                    GLES20.glUniform1i(location, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Integer) value);
                } else if (value instanceof Number) {
                    GLES20.glUniform1f(location, ((Number) value).floatValue());
                } else if (value instanceof Matrix4) {
                    GLES20.glUniformMatrix4fv(location, 1, false, ((Matrix4) value).getFloatValues(), 0);
                } else if (value instanceof float[]) {
                    float[] v = (float[]) value;
                    // Arrays of any other length are skipped.
                    if (v.length == 16) {
                        GLES20.glUniformMatrix4fv(location, 1, false, v, 0);
                    } else if (v.length == 4) {
                        GLES20.glUniform4fv(location, 1, v, 0);
                    } else if (v.length == 3) {
                        GLES20.glUniform3fv(location, 1, v, 0);
                    } else if (v.length == 2) {
                        GLES20.glUniform2fv(location, 1, v, 0);
                    }
                }
            }
        }
    }
}
