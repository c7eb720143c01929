precision mediump float;
uniform sampler2D uTexture;
uniform int uFrameCounter;
uniform float uAlpha;
uniform int uHorizontalMirrorImage;
uniform int uTest;
varying vec2 vTextureCoord;

// Logo or sticker on a spherical cap: the cap's UVs lay the image around its centre, reaching past
// the image's edges at the rim, where the cap stays clear. The image is mirrored left to right
// when uHorizontalMirrorImage is 1, faded by uAlpha (premultiplied) and faded in over the first
// ten frames after a new texture (uFrameCounter). With uTest 1 the whole cap is drawn.
void main() {
    vec2 uv = vTextureCoord;
    if (uHorizontalMirrorImage == 1) {
        uv.x = 1.0 - uv.x;
    }
    if (uTest != 1 && (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0)) {
        discard;
    }
    float fadeIn = min(float(uFrameCounter) / 10.0, 1.0);
    gl_FragColor = texture2D(uTexture, uv) * (uAlpha * fadeIn);
}
