precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
varying vec2 vTextureCoord;

// Logo on the sphere: transparent outside the logo image, faded by uAlpha.
void main() {
    if (vTextureCoord.x < 0.0 || vTextureCoord.x > 1.0 || vTextureCoord.y < 0.0 || vTextureCoord.y > 1.0) {
        discard;
    }
    vec4 color = texture2D(uTexture, vTextureCoord);
    gl_FragColor = vec4(color.rgb, color.a * uAlpha);
}
