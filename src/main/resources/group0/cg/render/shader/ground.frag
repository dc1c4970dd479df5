#version 330

// Tiled grass, tinted per cell by the territory texture (one texel per cell, blended by its
// alpha). selectionState 1 highlights the cell at selectedPos1, 2 every cell of the rectangle
// between selectedPos1 and selectedPos2 (both corners included). Positions are in cell units.

in vec2 cellPosition;

uniform sampler2D textureSampler;
uniform sampler2D territorySampler;
uniform vec2 mapSize;
uniform vec2 selectedPos1;
uniform vec2 selectedPos2;
uniform int selectionState;

out vec4 outColour;

const float GRASS_TILE_SIZE = 4.0;
const float TERRITORY_STRENGTH = 0.35;
const float SELECTION_STRENGTH = 0.45;

void main() {
    vec3 colour = texture(textureSampler, cellPosition / GRASS_TILE_SIZE).rgb;
    vec4 territory = texture(territorySampler, cellPosition / mapSize);
    colour = mix(colour, territory.rgb, territory.a * TERRITORY_STRENGTH);

    vec2 cell = floor(cellPosition);
    bool selected = false;
    if (selectionState == 1) {
        selected = all(equal(cell, floor(selectedPos1)));
    } else if (selectionState == 2) {
        vec2 low = min(floor(selectedPos1), floor(selectedPos2));
        vec2 high = max(floor(selectedPos1), floor(selectedPos2));
        selected = all(greaterThanEqual(cell, low)) && all(lessThanEqual(cell, high));
    }
    if (selected) {
        colour = mix(colour, vec3(1.0), SELECTION_STRENGTH);
    }

    outColour = vec4(colour, 1.0);
}
