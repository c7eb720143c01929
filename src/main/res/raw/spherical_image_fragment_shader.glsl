#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
varying vec3 vPosition;
const float PI = 3.14159265;

// Equirectangular panorama on a sphere seen from inside. The sphere mesh is turned by the inverse
// of uRotMat in the scene; each point's scene direction is turned by the pre and post rotations,
// back into the mesh's frame by uRotMat, and looked up in the picture the way the sphere lays its
// texture: u against the longitude, v from the top pole.
void main() {
    vec4 scene = vec4(vPosition, 0.0) * uRotMat;
    vec3 p = normalize((uRotMat * uPostRotation * uPreRotation * scene).xyz);
    float longitude = atan(p.z, p.x);
    vec2 uv = vec2(fract(1.0 - longitude / (2.0 * PI)), acos(clamp(p.y, -1.0, 1.0)) / PI);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
