precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // sierravignette
uniform sampler2D inputImageTexture3; // overlaymap
uniform sampler2D inputImageTexture4; // sierramap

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

// Sierra: faded and soft: the sierra vignette texture overlaid, then the sierra curves.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 shade = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 t = blend2d(inputImageTexture3, c.rgb, shade);
    gl_FragColor = vec4(curves(inputImageTexture4, t), c.a);
}
