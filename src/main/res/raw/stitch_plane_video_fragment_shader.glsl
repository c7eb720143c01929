#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES uTexture;
uniform mat4 uTextureMatrix;
varying vec2 vTextureCoord;
varying vec2 vRightTextureCoord;
varying vec2 vBlendAlpha;

// Stitched plane from a video frame (external texture, placed by the stream's texture matrix),
// with the UVs of both lenses and their blend weights from the mesh.
void main() {
    vec4 left = texture2D(uTexture, (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy);
    vec4 right = texture2D(uTexture, (uTextureMatrix * vec4(vRightTextureCoord, 0.0, 1.0)).xy);
    gl_FragColor = left * vBlendAlpha.x + right * vBlendAlpha.y;
}
