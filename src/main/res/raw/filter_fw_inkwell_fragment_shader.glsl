precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // inkwellmap
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Inkwell: black and white, the grey level taken through the inkwell tone map.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, LUMA);
    gl_FragColor = vec4(vec3(texture2D(inputImageTexture2, vec2(l, 0.5)).r), c.a);
}
