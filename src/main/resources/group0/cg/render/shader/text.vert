#version 330

// A text quad placed on screen (-1..1, y up) by the 3x3 transformation matrix.

in vec2 position;
in vec2 texCoords;

uniform mat3 transformationMatrix;

out vec2 passTexCoords;

void main() {
    vec3 screen = transformationMatrix * vec3(position, 1.0);
    gl_Position = vec4(screen.xy, 0.0, 1.0);
    passTexCoords = texCoords;
}
