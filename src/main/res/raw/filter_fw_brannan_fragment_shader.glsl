precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // brannanprocess
uniform sampler2D inputImageTexture3; // brannanblowout
uniform sampler2D inputImageTexture4; // brannancontrast
uniform sampler2D inputImageTexture5; // brannanluma
uniform sampler2D inputImageTexture6; // brannanscreen
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Per-channel tone curve read from a 3-row map: red in the top row, green in the middle, blue
// in the bottom; x is the input level.
vec3 curves(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.1666)).r,
                texture2D(map, vec2(c.g, 0.5)).g,
                texture2D(map, vec2(c.b, 0.8333)).b);
}

// Two-input lookup: x is the level of the picture, y the level of a second image at the same
// place, so the map holds a blend mode (overlay, screen, soft light...).
vec3 blend2d(sampler2D map, vec3 c, vec3 other) {
    return vec3(texture2D(map, vec2(c.r, other.r)).r,
                texture2D(map, vec2(c.g, other.g)).g,
                texture2D(map, vec2(c.b, other.b)).b);
}

// Brannan: metallic, high contrast: process curves, blow-out against itself, contrast curves,
// a luminance-driven tint, then a screen blend toward the light.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 t = curves(inputImageTexture2, c.rgb);
    t = blend2d(inputImageTexture3, t, t);
    t = curves(inputImageTexture4, t);
    float l = dot(t, LUMA);
    t = mix(t, texture2D(inputImageTexture5, vec2(l, 0.5)).rgb, 0.5);
    t = blend2d(inputImageTexture6, t, vec3(l));
    gl_FragColor = vec4(t, c.a);
}
