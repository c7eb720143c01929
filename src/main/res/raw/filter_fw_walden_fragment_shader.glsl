precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // waldenmap
uniform sampler2D inputImageTexture3; // vignettemap

// Per-channel tone curve read from a 3-row map: red in the top row, green in the middle, blue
// in the bottom; x is the input level.
vec3 curves(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.1666)).r,
                texture2D(map, vec2(c.g, 0.5)).g,
                texture2D(map, vec2(c.b, 0.8333)).b);
}

// Darkening toward the corners read from a map: x is the level, y is the distance from the
// centre (0 in the middle, 1 in a corner).
vec3 vignette(sampler2D map, vec3 c) {
    float d = distance(textureCoordinate, vec2(0.5)) * 1.4142;
    return vec3(texture2D(map, vec2(c.r, d)).r,
                texture2D(map, vec2(c.g, d)).g,
                texture2D(map, vec2(c.b, d)).b);
}

// Walden: washed-out yellow tint from the walden curves, with a vignette.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 t = curves(inputImageTexture2, c.rgb);
    gl_FragColor = vec4(vignette(inputImageTexture3, t), c.a);
}
