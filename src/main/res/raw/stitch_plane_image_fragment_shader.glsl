#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uBlendAngle;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec3 vPosition;
const float PI = 3.14159265;

// Direction for a point of the plane given as fractions of its width and height: longitude runs
// right to left, latitude from the bottom (-Z) to the top (+Z), as the stitch plane's UVs.
vec3 planeDirection(vec2 f) {
    float longitude = (1.0 - f.x) * 2.0 * PI;
    float latitude = f.y * PI;
    return vec3(cos(longitude) * sin(latitude), sin(longitude) * sin(latitude), -cos(latitude));
}

float blendWeight(float angle, float blendAngle) {
    if (blendAngle <= 0.0) {
        return step(angle, 90.0);
    }
    float w = clamp((90.0 + blendAngle * 0.5 - angle) / blendAngle, 0.0, 1.0);
    return w * w * (3.0 - 2.0 * w);
}

// Flat stitched panorama (uWidth by uHeight) from the two lens UVs of the plane mesh. The blend
// weight is worked out for each pixel: its direction is turned by the pre and post rotations and
// uRotMat, and its angle from the lens axis is weighed over uBlendAngle degrees (a hard seam at 0).
void main() {
    vec2 f = vPosition.xy / vec2(uWidth, uHeight) + 0.5;
    vec3 l = (uRotMat * uPostRotation * uPreRotation * vec4(planeDirection(f), 0.0)).xyz;
    float w = blendWeight(degrees(atan(length(l.xy), l.z)), uBlendAngle);
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = mix(right, left, w);
}
