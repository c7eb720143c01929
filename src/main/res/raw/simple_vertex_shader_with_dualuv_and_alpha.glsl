uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
attribute vec2 aRightTextureCoord;
attribute vec2 aBlendAlpha;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;
varying vec3 vPosition;

// Stitch meshes: passes the UVs of both lenses and their blend weights, all worked out on the CPU
// from the calibration, and the mesh position for the shaders that recompute the weights.
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vRightTextureCoord = aRightTextureCoord;
    vBlendAlpha = aBlendAlpha;
    vPosition = aPosition.xyz;
}
