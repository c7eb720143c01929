#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform float uWidth;
uniform float uHeight;
uniform float uCircleWidth;
uniform float uCircleHeight;
uniform float uCircleRadius;
uniform float uRotation;
uniform float uAngle;
uniform mat4 uMatrix;
uniform mat4 uPreMatrix;
uniform mat4 uPostMatrix;
uniform float uAlpha;
uniform vec3 uCenter;
uniform mat4 uOffsetMatrix;
uniform int uTest;
uniform float uCenterTheta;
uniform int uHorizontalMirrorImage;
varying vec2 vTextureCoord;
varying vec3 vPosition;
const float PI = 3.14159265;

vec3 planeDirection(vec2 f) {
    float longitude = (1.0 - f.x) * 2.0 * PI;
    float latitude = f.y * PI;
    return vec3(cos(longitude) * sin(latitude), sin(longitude) * sin(latitude), -cos(latitude));
}

// Logo or sticker over a flat panorama: the sticker's mesh covers the whole uWidth by uHeight
// plane (mirrored left to right by its model matrix). Each point's direction, turned by the pre
// and post rotations, is drawn from the image when it lies within uAngle (radians) of the
// sticker's centre (uCenter): uOffsetMatrix turns the centre onto +Z, the angle from it grows
// from 0 to the image's half diagonal (uCircleRadius, in pixels of the uCircleWidth by
// uCircleHeight image), and the sticker is turned by uRotation about its centre, counted from the
// centre's azimuth (uCenterTheta); uMatrix turns the result to the image's rows. Mirrored when
// uHorizontalMirrorImage is 1, faded by uAlpha (premultiplied). With uTest 1 the image is drawn
// over the whole plane.
void main() {
    vec2 uv = vTextureCoord;
    if (uTest != 1) {
        vec2 f = vec2(0.5 - vPosition.x / uWidth, 0.5 + vPosition.y / uHeight);
        vec3 c = normalize((uPostMatrix * uPreMatrix * vec4(planeDirection(f), 0.0)).xyz);
        if (acos(clamp(dot(c, normalize(uCenter)), -1.0, 1.0)) > uAngle) {
            discard;
        }
        vec3 l = (vec4(c, 0.0) * uOffsetMatrix).xyz;
        float radius = acos(clamp(l.z, -1.0, 1.0)) / uAngle * uCircleRadius;
        float theta = atan(l.y, l.x) - radians(uRotation + 90.0 - uCenterTheta);
        vec2 p = (uMatrix * vec4(cos(theta), sin(theta), 0.0, 0.0)).xy * radius;
        uv = (p + 0.5 * vec2(uCircleWidth, uCircleHeight)) / vec2(uCircleWidth, uCircleHeight);
        if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
            discard;
        }
    }
    if (uHorizontalMirrorImage == 1) {
        uv.x = 1.0 - uv.x;
    }
    gl_FragColor = texture2D(uTexture, uv) * uAlpha;
}
