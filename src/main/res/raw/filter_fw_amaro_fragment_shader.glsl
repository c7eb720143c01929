precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // blackboard1024
uniform sampler2D inputImageTexture3; // overlaymap
uniform sampler2D inputImageTexture4; // amaromap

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

// Amaro: a bright centre (blown out by the texture), overlay blend, then the amaro curves.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 board = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 blown = blend2d(inputImageTexture3, c.rgb, board);
    gl_FragColor = vec4(curves(inputImageTexture4, blown), c.a);
}
