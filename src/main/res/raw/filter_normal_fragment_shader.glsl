varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

// No effect: the picture as it is.
void main() {
    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}
