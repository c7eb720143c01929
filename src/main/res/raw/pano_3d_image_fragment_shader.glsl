precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
uniform int uEye;

// Top-bottom stereo panorama: each eye samples its own half.
void main() {
    vec2 uv = vec2(vTextureCoord.x, vTextureCoord.y * 0.5 + (uEye == 1 ? 0.5 : 0.0));
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
