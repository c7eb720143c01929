precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;

// Logo on a flat projection: the texture matrix places the logo, transparent around it.
void main() {
    vec2 uv = (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        discard;
    }
    vec4 color = texture2D(uTexture, uv);
    gl_FragColor = vec4(color.rgb, color.a * uAlpha);
}
