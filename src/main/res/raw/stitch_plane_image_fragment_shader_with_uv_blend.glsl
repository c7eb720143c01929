precision mediump float;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;
uniform mat4 uLeftOffsetMatrix;
uniform mat4 uRightOffsetMatrix;

// Like the dual UV blend, with each lens UV moved by its own offset matrix.
void main() {
    vec2 luv = (uLeftOffsetMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    vec2 ruv = (uRightOffsetMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy;
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(luv, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(ruv, 0.0, 1.0)).xy);
    gl_FragColor = left * vBlendAlpha.x + right * vBlendAlpha.y;
}
