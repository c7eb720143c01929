precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Black-and-white comic: ink for dark areas, a screen tone of dots for the mid tones, paper
// white for the light ones.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, LUMA);
    vec2 cell = mod(gl_FragCoord.xy, 6.0) - 3.0;
    float spot = step(length(cell), 1.6);
    float ink = l < 0.25 ? 0.0 : (l < 0.6 ? 1.0 - spot : 1.0);
    gl_FragColor = vec4(vec3(ink), c.a);
}
