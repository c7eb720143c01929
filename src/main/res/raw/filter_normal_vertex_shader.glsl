attribute vec4 position;
attribute vec4 inputTextureCoordinate;
varying vec2 textureCoordinate;

// Passes the quad through and hands the texture coordinate to the fragment shader.
void main() {
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}
