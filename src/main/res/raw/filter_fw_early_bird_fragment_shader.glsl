precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // earlybirdcurves
uniform sampler2D inputImageTexture3; // earlybirdoverlaymap
uniform sampler2D inputImageTexture4; // vignettemap
uniform sampler2D inputImageTexture5; // earlybirdblowout
uniform sampler2D inputImageTexture6; // earlybirdmap
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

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

// Two-input lookup: x is the level of the picture, y the level of a second image at the same
// place, so the map holds a blend mode (overlay, screen, soft light...).
vec3 blend2d(sampler2D map, vec3 c, vec3 other) {
    return vec3(texture2D(map, vec2(c.r, other.r)).r,
                texture2D(map, vec2(c.g, other.g)).g,
                texture2D(map, vec2(c.b, other.b)).b);
}

// Early Bird: faded sepia: a toward-grey desaturation, the early bird curves, an overlay,
// vignette, blow-out and the final map.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float l = dot(c.rgb, LUMA);
    vec3 t = mix(vec3(l), c.rgb, 0.7);
    t = curves(inputImageTexture2, t);
    t = blend2d(inputImageTexture3, t, vec3(l));
    t = vignette(inputImageTexture4, t);
    t = blend2d(inputImageTexture5, t, t);
    t = curves(inputImageTexture6, t);
    gl_FragColor = vec4(t, c.a);
}
