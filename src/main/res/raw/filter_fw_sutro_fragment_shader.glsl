precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // vignettemap
uniform sampler2D inputImageTexture3; // sutrometal
uniform sampler2D inputImageTexture4; // softlight
uniform sampler2D inputImageTexture5; // sutroedgeburn
uniform sampler2D inputImageTexture6; // sutrocurves
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Darkening toward the corners read from a map: x is the level, y is the distance from the
// centre (0 in the middle, 1 in a corner).
vec3 vignette(sampler2D map, vec3 c) {
    float d = distance(textureCoordinate, vec2(0.5)) * 1.4142;
    return vec3(texture2D(map, vec2(c.r, d)).r,
                texture2D(map, vec2(c.g, d)).g,
                texture2D(map, vec2(c.b, d)).b);
}

// Two-input lookup: x is the level of the picture, y the level of a second image at the same
// place, so the map holds a blend mode (overlay, screen, soft light...).
vec3 blend2d(sampler2D map, vec3 c, vec3 other) {
    return vec3(texture2D(map, vec2(c.r, other.r)).r,
                texture2D(map, vec2(c.g, other.g)).g,
                texture2D(map, vec2(c.b, other.b)).b);
}

// Per-channel tone curve read from a 3-row map: red in the top row, green in the middle, blue
// in the bottom; x is the input level.
vec3 curves(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.1666)).r,
                texture2D(map, vec2(c.g, 0.5)).g,
                texture2D(map, vec2(c.b, 0.8333)).b);
}

// Sutro: dark, purple-brown and burnt at the edges: vignette, metal texture in soft light,
// edge burn, then the sutro curves.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 t = vignette(inputImageTexture2, c.rgb);
    vec3 metal = texture2D(inputImageTexture3, textureCoordinate).rgb;
    t = blend2d(inputImageTexture4, t, metal);
    t = t * texture2D(inputImageTexture5, textureCoordinate).rgb;
    gl_FragColor = vec4(curves(inputImageTexture6, t), c.a);
}
