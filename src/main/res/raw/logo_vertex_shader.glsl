uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying vec3 vPosition;

// Logo meshes: the logo's texture coordinates and the mesh position, as the simple vertex shader.
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vPosition = aPosition.xyz;
}
