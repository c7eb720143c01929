precision mediump float;
uniform sampler2D uTexture;
varying vec2 vTextureCoord;

// One eye of the side-by-side VR view: the eye's render target is shown with a barrel warp so
// that the headset lens straightens it again.
void main() {
    vec2 c = vTextureCoord * 2.0 - 1.0;
    float r2 = dot(c, c);
    vec2 warped = c * (1.0 + 0.22 * r2 + 0.24 * r2 * r2);
    vec2 uv = warped * 0.5 + 0.5;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);
    } else {
        gl_FragColor = texture2D(uTexture, uv);
    }
}
