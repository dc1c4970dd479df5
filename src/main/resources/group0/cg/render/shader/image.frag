#version 330

in vec2 passTexCoords;

uniform sampler2D textureSampler;

out vec4 outColour;

void main() {
    outColour = texture(textureSampler, passTexCoords);
}
