#version 330

// Colours each cell from its value in the cost texture's red channel (0..1): dark blue for 0,
// through cyan, green and yellow, to red for 1. Cell borders are drawn slightly darker.

in vec2 cellPosition;

uniform sampler2D costMapSampler;
uniform vec2 mapSize;

out vec4 outColour;

const float BORDER_WIDTH = 0.06;

vec3 heat(float value) {
    vec3 colours[5] = vec3[5](
        vec3(0.05, 0.1, 0.5),
        vec3(0.0, 0.75, 0.9),
        vec3(0.1, 0.8, 0.1),
        vec3(1.0, 0.9, 0.0),
        vec3(0.9, 0.05, 0.05));
    float scaled = clamp(value, 0.0, 1.0) * 4.0;
    int index = min(int(scaled), 3);
    return mix(colours[index], colours[index + 1], scaled - float(index));
}

void main() {
    float value = texture(costMapSampler, cellPosition / mapSize).r;
    vec3 colour = heat(value);

    vec2 inCell = fract(cellPosition);
    if (any(lessThan(inCell, vec2(BORDER_WIDTH))) || any(greaterThan(inCell, vec2(1.0 - BORDER_WIDTH)))) {
        colour *= 0.8;
    }

    outColour = vec4(colour, 1.0);
}
