precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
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

// One fish-eye lens covering the whole picture, shown as a flat panorama strip.
void main() {
    vec3 d = (uPostRotation * uPreRotation * vec4(sphereDirection(vTextureCoord), 0.0)).xyz;
    float angle = acos(clamp(d.z, -1.0, 1.0));
    float r = angle / PI;
    float a = atan(d.y, d.x);
    vec2 uv = vec2(0.5 + r * cos(a) * 0.5, 0.5 + r * sin(a) * 0.5);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
