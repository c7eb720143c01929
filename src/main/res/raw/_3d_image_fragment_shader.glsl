precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
uniform int uEye;

// Side-by-side stereo picture: each eye samples its own half.
void main() {
    vec2 uv = vec2(vTextureCoord.x * 0.5 + (uEye == 1 ? 0.5 : 0.0), vTextureCoord.y);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
