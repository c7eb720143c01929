precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
uniform float uWidth;
uniform float uHeight;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
const float PI = 3.14159265;

// Direction on the unit sphere for a point of an equirectangular (2:1) picture.
vec3 sphereDirection(vec2 uv) {
    float theta = uv.x * 2.0 * PI;
    float phi = uv.y * PI;
    return vec3(sin(phi) * cos(theta), sin(phi) * sin(theta), cos(phi));
}

// Point of an equirectangular picture for a direction.
vec2 equirect(vec3 d) {
    float theta = atan(d.y, d.x);
    if (theta < 0.0) {
        theta += 2.0 * PI;
    }
    float phi = acos(clamp(d.z, -1.0, 1.0));
    return vec2(theta / (2.0 * PI), phi / PI);
}

// Flat (plane) projection of an equirectangular panorama: each point of the plane, width by
// height, is turned into a direction, rotated, and looked up in the panorama.
void main() {
    vec2 p = vTextureCoord;
    vec3 d = sphereDirection(vec2(p.x, p.y));
    d = (uPostRotation * uPreRotation * uRotMat * vec4(d, 0.0)).xyz;
    vec2 uv = equirect(normalize(d));
    uv = (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy;
    gl_FragColor = texture2D(uTexture, uv);
}
