precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
uniform mat4 uLeftRotMat;
uniform mat4 uRightRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform vec4 uMapParams;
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

// Dual fish-eye source: left lens in the left half, right lens in the right half. uMapParams
// holds the lens circle radius (x), the lens field of view in radians (y), and the blend width
// in radians (z).
vec2 lensUV(vec3 d, mat4 lensRot, float xOffset) {
    vec3 l = (lensRot * vec4(d, 0.0)).xyz;
    float angle = acos(clamp(l.z, -1.0, 1.0));
    float r = angle / (uMapParams.y * 0.5) * uMapParams.x;
    float a = atan(l.y, l.x);
    vec2 uv = vec2(0.25 + xOffset + r * cos(a) * 0.25, 0.5 + r * sin(a) * 0.5);
    return uv;
}

vec4 stitch(vec3 d) {
    vec3 dir = (uPostRotation * uPreRotation * vec4(d, 0.0)).xyz;
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(lensUV(dir, uLeftRotMat, 0.0), 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(lensUV(dir, uRightRotMat, 0.5), 0.0, 1.0)).xy);
    vec3 l = (uLeftRotMat * vec4(dir, 0.0)).xyz;
    float angle = acos(clamp(l.z, -1.0, 1.0));
    float w = clamp((PI * 0.5 + uMapParams.z * 0.5 - angle) / max(uMapParams.z, 0.0001), 0.0, 1.0);
    return mix(right, left, w);
}

// Stitches the two lenses onto the sphere mesh; the sphere's UVs are equirectangular.
void main() {
    gl_FragColor = stitch(sphereDirection(vTextureCoord));
}
