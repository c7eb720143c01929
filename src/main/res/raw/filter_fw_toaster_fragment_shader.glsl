precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2; // toastermetal
uniform sampler2D inputImageTexture3; // toastersoftlight
uniform sampler2D inputImageTexture4; // toastercurves
uniform sampler2D inputImageTexture5; // toasteroverlaymapwarm
uniform sampler2D inputImageTexture6; // toastercolorshift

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

// Toaster: burnt, warm centre: metal texture in soft light, toaster curves, a warm overlay that
// grows toward the centre, then a colour shift.
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 metal = texture2D(inputImageTexture2, textureCoordinate).rgb;
    vec3 t = blend2d(inputImageTexture3, c.rgb, metal);
    t = curves(inputImageTexture4, t);
    float d = 1.0 - distance(textureCoordinate, vec2(0.5)) * 1.4142;
    t = blend2d(inputImageTexture5, t, vec3(d));
    gl_FragColor = vec4(curves(inputImageTexture6, t), c.a);
}
