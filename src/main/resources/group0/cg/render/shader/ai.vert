#version 330

// The unit quad, stretched over the map like the ground, lifted slightly above it.

in vec2 position;

uniform mat4 cameraMatrix;
uniform vec2 mapSize;

out vec2 cellPosition;

const float HEIGHT = 0.05;

void main() {
    cellPosition = position * mapSize;
    gl_Position = cameraMatrix * vec4(cellPosition.x, HEIGHT, cellPosition.y, 1.0);
}
