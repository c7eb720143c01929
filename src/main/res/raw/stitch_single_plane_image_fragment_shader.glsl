#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uBlendAngle;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec3 vPosition;
const float PI = 3.14159265;
// The left lens looks at the centre of the plane, -X (the -90 degree turn about Y of the lens
// frame brings it onto +Z).
const vec3 LEFT_LENS_AXIS = vec3(-1.0, 0.0, 0.0);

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

// One stitched plane, twice as wide (uWidth) as it is tall, from the two lens UVs of the mesh;
// each pixel's weight comes from its angle to the left lens's axis, over uBlendAngle degrees.
void main() {
    vec2 f = vPosition.xy / vec2(uWidth, uWidth * 0.5) + 0.5;
    float angle = degrees(acos(clamp(dot(planeDirection(f), LEFT_LENS_AXIS), -1.0, 1.0)));
    float w = blendWeight(angle, uBlendAngle);
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = mix(right, left, w);
}
