uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying vec3 vPosition;

// Passes the texture coordinates and the mesh's own position, from which the fragment shaders
// that reproject the panorama work out each pixel's direction.
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vPosition = aPosition.xyz;
}
