#version 330

// The unit quad, stretched over the map: x across, z deep, y = 0, one unit per cell.

in vec2 position;

uniform mat4 cameraMatrix;
uniform vec2 mapSize;

out vec2 cellPosition;

void main() {
    cellPosition = position * mapSize;
    gl_Position = cameraMatrix * vec4(cellPosition.x, 0.0, cellPosition.y, 1.0);
}
