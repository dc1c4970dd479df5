#version 330

// The unit quad placed on screen (-1..1, y up) by the 3x3 transformation matrix. discardFraction
// cuts that fraction of the texture off (x and y separately), half on each side, so the image
// fills the quad without being stretched.

in vec2 position;

uniform mat3 transformationMatrix;
uniform vec2 discardFraction;

out vec2 passTexCoords;

void main() {
    vec3 screen = transformationMatrix * vec3(position, 1.0);
    gl_Position = vec4(screen.xy, 0.0, 1.0);
    // The texture's t = 0 is the image's top row, so y is flipped to show the image upright.
    vec2 imageCoords = vec2(position.x, 1.0 - position.y);
    passTexCoords = 0.5 * discardFraction + imageCoords * (1.0 - discardFraction);
}
