precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform int index;
varying vec2 vTextureCoord;

// Top-bottom stereo panorama: sphere (eye) index 0 shows the top half, index 1 the bottom half.
void main() {
    vec2 uv = vec2(vTextureCoord.x, (vTextureCoord.y + float(index)) * 0.5);
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy);
}
