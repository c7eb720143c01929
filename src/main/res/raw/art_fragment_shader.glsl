precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Painted poster: colours reduced to six levels per channel with boosted saturation.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, LUMA);
    vec3 saturated = clamp(mix(vec3(l), c.rgb, 1.5), 0.0, 1.0);
    gl_FragColor = vec4(floor(saturated * 6.0 + 0.5) / 6.0, c.a);
}
