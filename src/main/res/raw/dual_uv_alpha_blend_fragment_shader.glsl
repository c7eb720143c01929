#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uBlendAngle;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform mat4 uRotMat;
uniform int uLeftCircleMirror;
uniform int uAlphaRecalculate;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;
varying vec3 vPosition;

// Weight of the left lens at an angle (degrees) from its axis: 1 inside 90 - blend/2, 0 beyond
// 90 + blend/2, on a smooth curve in between.
float blendWeight(float angle, float blendAngle) {
    if (blendAngle <= 0.0) {
        return step(angle, 90.0);
    }
    float w = clamp((90.0 + blendAngle * 0.5 - angle) / blendAngle, 0.0, 1.0);
    return w * w * (3.0 - 2.0 * w);
}

// Two-lens stitch on a mesh that carries the UVs of the left lens (lens 1), of the right lens
// (lens 0) and their blend weights, all from the CPU. The left circle is mirrored within its half
// of the picture when uLeftCircleMirror is 1. With uAlphaRecalculate 1 (sphere meshes, whose
// positions are directions) the weights are worked out again for each pixel from the direction,
// turned by the pre and post rotations and into the left lens's frame (uRotMat), which gives a
// smoother seam than the per-vertex weights.
void main() {
    vec2 leftUv = vTextureCoord;
    if (uLeftCircleMirror == 1) {
        float centre = step(0.5, leftUv.x) * 0.5 + 0.25;
        leftUv.x = 2.0 * centre - leftUv.x;
    }
    vec2 weights = vBlendAlpha;
    if (uAlphaRecalculate == 1) {
        vec3 d = normalize(vec3(vPosition.x, vPosition.z, vPosition.y));
        vec3 l = (uRotMat * uPostRotation * uPreRotation * vec4(d, 0.0)).xyz;
        float w = blendWeight(degrees(atan(length(l.xy), l.z)), uBlendAngle);
        weights = vec2(w, 1.0 - w);
    }
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(leftUv, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = left * weights.x + right * weights.y;
}
