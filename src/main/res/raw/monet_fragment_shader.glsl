precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const vec3 LUMA = vec3(0.299, 0.587, 0.114);

// Impressionist: a soft blur of nearby dabs, lighter and in pastel colours.
void main() {
    vec2 o = vec2(0.004, 0.004);
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 sum = c.rgb * 2.0
            + texture2D(inputImageTexture, textureCoordinate + vec2(o.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(o.x, 0.0)).rgb
            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, o.y)).rgb
            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, o.y)).rgb;
    vec3 soft = sum / 6.0;
    float l = dot(soft, LUMA);
    vec3 pastel = mix(vec3(l), soft, 1.2) * 0.85 + 0.15;
    gl_FragColor = vec4(clamp(pastel, 0.0, 1.0), c.a);
}
