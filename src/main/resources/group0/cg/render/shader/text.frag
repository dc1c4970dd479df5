#version 330

// The text texture is a mask: its alpha is 1 on the glyphs and 0 elsewhere. Glyphs get textColor,
// the rest backgroundColor; both may be see-through.

in vec2 passTexCoords;

uniform sampler2D textureSampler;
uniform vec4 backgroundColor;
uniform vec4 textColor;

out vec4 outColour;

void main() {
    float mask = texture(textureSampler, passTexCoords).a;
    // Mixed with premultiplied alpha, so a transparent background does not darken glyph edges.
    vec4 premultiplied = mix(vec4(backgroundColor.rgb * backgroundColor.a, backgroundColor.a),
                             vec4(textColor.rgb * textColor.a, textColor.a), mask);
    if (premultiplied.a <= 0.0) {
        discard;
    }
    outColour = vec4(premultiplied.rgb / premultiplied.a, premultiplied.a);
}
