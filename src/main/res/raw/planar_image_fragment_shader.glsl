#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform vec3 uVector;
uniform int uTest;
varying vec2 vTextureCoord;
varying vec3 vPosition;
const float PI = 3.14159265;

// Direction for a point of the plane given as fractions of its width and height, around the
// direction its centre faces (uVector; -X when none is set): longitude runs right to left,
// latitude from the bottom (-Z) to the top (+Z).
vec3 planeDirection(vec2 f) {
    vec3 forward = dot(uVector, uVector) > 0.0 ? normalize(uVector) : vec3(-1.0, 0.0, 0.0);
    vec3 up = abs(forward.z) > 0.999 ? vec3(1.0, 0.0, 0.0) : vec3(0.0, 0.0, 1.0);
    vec3 side = normalize(cross(up, forward));
    up = cross(forward, side);
    float azimuth = (0.5 - f.x) * 2.0 * PI;
    float elevation = (f.y - 0.5) * PI;
    return cos(elevation) * (cos(azimuth) * forward + sin(azimuth) * side) + sin(elevation) * up;
}

// Flat view of an equirectangular panorama on a uWidth by uHeight plane: each point's direction
// is turned by the pre and post rotations and uRotMat, which brings the plane's frame (centre at
// -X) onto the picture's (centre column at +X, longitude growing leftwards, top row at +Z), and
// looked up in the picture. With uTest 1 the picture is drawn as it comes.
void main() {
    vec2 uv = vTextureCoord;
    if (uTest != 1) {
        vec2 f = vPosition.xy / vec2(uWidth, uHeight) + 0.5;
        vec3 d = normalize((uRotMat * uPostRotation * uPreRotation * vec4(planeDirection(f), 0.0)).xyz);
        uv = vec2(fract(0.5 - atan(d.y, d.x) / (2.0 * PI)), acos(clamp(d.z, -1.0, 1.0)) / PI);
    }
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
