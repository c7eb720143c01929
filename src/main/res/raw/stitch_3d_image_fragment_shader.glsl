#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform int uIndex;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;

// Stereo view from the two lenses: sphere uIndex shows lens uIndex alone (lens 1 at the mesh's
// left UVs, lens 0 at its right UVs), faded out by that lens's blend weight where the other lens
// would take over.
void main() {
    vec2 uv = uIndex == 1 ? vTextureCoord : vRightTextureCoord;
    float weight = uIndex == 1 ? vBlendAlpha.x : vBlendAlpha.y;
    gl_FragColor = texture2D(uTexture, (uTextureMatrix * vec4(uv, 0.0, 1.0)).xy) * weight;
}
