precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // valenciamap
uniform sampler2D inputImageTexture3; // valenciagradientmap
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Per-channel tone curve read from a 3-row map: red in the top row, green in the middle, blue
// in the bottom; x is the input level.
vec3 curves(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.1666)).r,
                texture2D(map, vec2(c.g, 0.5)).g,
                texture2D(map, vec2(c.b, 0.8333)).b);
}

// Valencia: warm, faded film: the valencia curves, then a tint by luminance from the gradient
// map.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 t = curves(inputImageTexture2, c.rgb);
    float l = dot(t, LUMA);
    vec3 tint = texture2D(inputImageTexture3, vec2(l, 0.5)).rgb;
    gl_FragColor = vec4(mix(t, tint, 0.3), c.a);
}
