precision mediump float;
uniform sampler2D uTexture;
uniform float uOpacity;
varying vec2 vTextureCoord;

// Removes purple fringes: pixels whose blue and red both stand well above green (purple) near
// a bright edge lose that colour cast and take the green level.
void main() {
    vec4 color = texture2D(uTexture, vTextureCoord);
    float purple = min(color.r, color.b) - color.g;
    float brightness = max(max(color.r, color.g), color.b);
    if (purple > 0.08 && brightness > 0.25) {
        float k = clamp((purple - 0.08) * 4.0, 0.0, 1.0);
        vec3 neutral = vec3(color.g + purple * 0.3);
        color.rgb = mix(color.rgb, neutral, k);
    }
    gl_FragColor = vec4(color.rgb, color.a * uOpacity);
}
