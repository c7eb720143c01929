#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform float uWidth;
uniform float uHeight;
uniform float uBlendAngle;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform float uCircleRadius;
uniform float uCenterX;
uniform float uCenterY;
varying vec3 vPosition;
const float PI = 3.14159265;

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

// One lens on its own plane (uWidth by uHeight), stitched in the shader: each pixel's direction is
// turned by the pre and post rotations and into the lens's frame (uRotMat), then projected onto
// the lens's circle (centre and radius in pixels); beyond the blend band the plane fades out. Only
// the circle is known here, so the lens is taken as equidistant with a field of view of 180
// degrees plus twice the blend angle (the Air lens's 200 with its 10 degree band), and the picture
// as two such circles side by side, 4 radii wide and 2 high.
void main() {
    vec2 f = vPosition.xy / vec2(uWidth, uHeight) + 0.5;
    vec3 l = (uRotMat * uPostRotation * uPreRotation * vec4(planeDirection(f), 0.0)).xyz;
    float angle = degrees(atan(length(l.xy), l.z));
    float r = angle / (90.0 + uBlendAngle) * uCircleRadius;
    float direction = atan(l.y, l.x);
    vec2 uv = vec2(uCenterX + r * cos(direction), uCenterY + r * sin(direction)) / (vec2(4.0, 2.0) * uCircleRadius);
    gl_FragColor = texture2D(uTexture, uv) * blendWeight(angle, uBlendAngle);
}
