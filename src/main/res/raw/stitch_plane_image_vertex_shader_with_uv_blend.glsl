uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec2 aRightTextureCoord;
attribute vec2 aBlendAlpha;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;

// Passes both lens UV sets and the blend weights of the two lenses to the fragment stage.
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vRightTextureCoord = aRightTextureCoord;
    vBlendAlpha = aBlendAlpha;
}
