#extension GL_OES_EGL_image_external : require
varying highp vec2 textureCoordinate;
uniform samplerExternalOES inputImageTexture;

// No effect, for a camera or video frame in an external (OES) texture.
void main() {
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}
