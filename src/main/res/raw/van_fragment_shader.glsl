precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Swirling brush strokes: the picture is read along small waves, then given strong colour.
void main() {
    vec2 p = textureCoordinate;
    vec2 swirl = vec2(sin(p.y * 60.0), cos(p.x * 60.0)) * 0.004;
    vec4 c = texture2D(inputImageTexture, p + swirl);
    float l = dot(c.rgb, LUMA);
    vec3 vivid = clamp(mix(vec3(l), c.rgb, 1.6), 0.0, 1.0);
    gl_FragColor = vec4(vivid * vec3(1.05, 1.0, 0.85), c.a);
}
