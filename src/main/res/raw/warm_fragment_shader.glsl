precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;

// Warm tone: more red and yellow, less blue.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 warm = vec3(c.r * 1.1 + 0.03, c.g * 1.03 + 0.01, c.b * 0.85);
    gl_FragColor = vec4(clamp(warm, 0.0, 1.0), c.a);
}
