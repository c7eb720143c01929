precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec2 singleStepOffset;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Skin smoothing, level 4 of 5: an average of 12 samples on two rings of radius 4.2 and
// 8.4 pixels, each weighted by how close its green level is to the centre's (so edges stay
// sharp), mixed with the original at 0.80 and brightened by 0.04.
const float RADIUS = 4.2;
const float AMOUNT = 0.80;
const float BRIGHTEN = 0.04;

void main() {
    vec4 centre = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = centre.rgb;
    float total = 1.0;
    for (int i = 0; i < 12; i++) {
        float angle = float(i) * 0.5236;
        float r = (i < 6) ? RADIUS : RADIUS * 2.0;
        vec2 offset = vec2(cos(angle), sin(angle)) * r * singleStepOffset;
        vec3 s = texture2D(inputImageTexture, textureCoordinate + offset).rgb;
        float w = exp(-abs(s.g - centre.g) * 12.0) * ((i < 6) ? 1.0 : 0.6);
        sum += s * w;
        total += w;
    }
    vec3 smoothed = mix(centre.rgb, sum / total, AMOUNT);
    gl_FragColor = vec4(clamp(smoothed + BRIGHTEN, 0.0, 1.0), centre.a);
}
