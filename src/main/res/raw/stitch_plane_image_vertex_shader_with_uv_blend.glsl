uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;
varying vec3 vPosition;

// Vertex stage of the stitch done in the shader: the plane's position goes to the fragment stage,
// which turns it into a direction, projects it onto both lenses and blends them.
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = aTextureCoord;
    vPosition = aPosition.xyz;
}
