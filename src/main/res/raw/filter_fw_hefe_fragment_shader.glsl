precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // edgeburn
uniform sampler2D inputImageTexture3; // hefemap
uniform sampler2D inputImageTexture4; // hefegradientmap
uniform sampler2D inputImageTexture5; // hefesoftlight
uniform sampler2D inputImageTexture6; // hefemetal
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

// Hefe: warm and contrasty with burnt edges: the edge-burn texture darkens the border, the hefe
// curves and gradient map set the colours, soft light and a metal texture finish it.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 edge = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 t = c.rgb * edge;
    t = curves(inputImageTexture3, t);
    float l = dot(t, LUMA);
    vec3 gradient = texture2D(inputImageTexture4, vec2(l, 0.5)).rgb;
    t = blend2d(inputImageTexture5, t, gradient);
    vec3 metal = texture2D(inputImageTexture6, textureCoordinate).rgb;
    t = mix(t, t * metal, 0.3);
    gl_FragColor = vec4(t, c.a);
}
