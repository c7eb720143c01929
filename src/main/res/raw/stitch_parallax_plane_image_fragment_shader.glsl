#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uClipAngle;
uniform mat4 uRotMat;
varying vec2 vTextureCoord;
varying vec3 vPosition;
const float PI = 3.14159265;

vec3 planeDirection(vec2 f) {
    float longitude = (1.0 - f.x) * 2.0 * PI;
    float latitude = f.y * PI;
    return vec3(cos(longitude) * sin(latitude), sin(longitude) * sin(latitude), -cos(latitude));
}

// One lens on its own flat plane (uWidth by uHeight), at the UVs the plane mesh carries for that
// lens; the part of the plane further than half of uClipAngle from the lens axis (+Z once turned
// by uRotMat) is left out.
void main() {
    vec2 f = vPosition.xy / vec2(uWidth, uHeight) + 0.5;
    vec3 l = (uRotMat * vec4(planeDirection(f), 0.0)).xyz;
    if (degrees(atan(length(l.xy), l.z)) > uClipAngle * 0.5) {
        discard;
    }
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
}
