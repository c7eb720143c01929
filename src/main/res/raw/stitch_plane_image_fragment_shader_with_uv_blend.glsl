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
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform mat4 uLeftRotMat;
uniform mat4 uLeftOffsetMatrix;
uniform float uLeftCircleCenterX;
uniform float uLeftCircleCenterY;
uniform float uLeftCircleRadius;
uniform float uLeftFov;
uniform mat4 uRightRotMat;
uniform mat4 uRightOffsetMatrix;
uniform float uRightCircleCenterX;
uniform float uRightCircleCenterY;
uniform float uRightCircleRadius;
uniform float uRightFov;
uniform float uOriginWidth;
uniform float uOriginHeight;
uniform vec4 uMapParams;
uniform float uMapParams4;
varying vec3 vPosition;
const float PI = 3.14159265;

vec3 planeDirection(vec2 f) {
    float longitude = (1.0 - f.x) * 2.0 * PI;
    float latitude = f.y * PI;
    return vec3(cos(longitude) * sin(latitude), sin(longitude) * sin(latitude), -cos(latitude));
}

// The lens's angle-to-radius curve: x^4, x^3, x^2 and x terms in uMapParams, constant in
// uMapParams4 (x in degrees).
float lensMap(float x) {
    return (((uMapParams.x * x + uMapParams.y) * x + uMapParams.z) * x + uMapParams.w) * x + uMapParams4;
}

// Point of the original picture (fractions of its size) seen by a lens for a direction in the
// lens's frame, axis +Z. Angles past the blend band are held near the edge of the circle. Without
// a curve (all its terms 0) the lens is taken as equidistant.
vec2 lensUV(vec3 l, float centerX, float centerY, float radius, float fov) {
    float angle = min(degrees(atan(length(l.xy), l.z)), (180.0 + uBlendAngle) * 0.5 + 10.0);
    float edge = lensMap(fov * 0.5);
    float r = edge != 0.0 ? lensMap(angle) / edge * radius : angle / (fov * 0.5) * radius;
    float direction = atan(l.y, l.x);
    return vec2(centerX + r * cos(direction), centerY + r * sin(direction)) / vec2(uOriginWidth, uOriginHeight);
}

float blendWeight(float angle, float blendAngle) {
    if (blendAngle <= 0.0) {
        return step(angle, 90.0);
    }
    float w = clamp((90.0 + blendAngle * 0.5 - angle) / blendAngle, 0.0, 1.0);
    return w * w * (3.0 - 2.0 * w);
}

// A texture matrix never sent (all zero) counts as identity.
vec2 textureUV(vec2 uv) {
    if (uTextureMatrix[3][3] == 0.0) {
        return uv;
    }
    return (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy;
}

// Flat panorama stitched in the shader: each pixel of the uWidth by uHeight plane is turned into a
// direction, rotated by the pre and post rotations, then into each lens's frame (its turn and its
// calibration offset), projected onto that lens's circle, and the two samples are blended by the
// angle from the left lens's axis.
void main() {
    vec2 f = vPosition.xy / vec2(uWidth, uHeight) + 0.5;
    vec4 d = uPostRotation * uPreRotation * vec4(planeDirection(f), 0.0);
    vec3 l = (uLeftOffsetMatrix * uLeftRotMat * d).xyz;
    vec3 r = (uRightOffsetMatrix * uRightRotMat * d).xyz;
    float w = blendWeight(degrees(atan(length(l.xy), l.z)), uBlendAngle);
    vec4 left = texture2D(uTexture, textureUV(lensUV(l, uLeftCircleCenterX, uLeftCircleCenterY, uLeftCircleRadius, uLeftFov)));
    vec4 right = texture2D(uTexture, textureUV(lensUV(r, uRightCircleCenterX, uRightCircleCenterY, uRightCircleRadius, uRightFov)));
    gl_FragColor = mix(right, left, w);
}
