precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;

// Stitched plane from a mesh that carries the UVs of both lenses and their blend weights, all from
// the CPU: the two samples are mixed by the weights.
void main() {
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = left * vBlendAlpha.x + right * vBlendAlpha.y;
}
