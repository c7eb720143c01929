precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Pop art: very saturated colours flattened to three levels per channel.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, LUMA);
    vec3 saturated = clamp(mix(vec3(l), c.rgb, 2.0), 0.0, 1.0);
    gl_FragColor = vec4(floor(saturated * 2.0 + 0.5) / 2.0, c.a);
}
