#version 330

// One ghost part with a single model matrix. The ghost floats gently up and down with time.

in vec3 position;
in vec2 texCoords;
in vec3 normal;

uniform mat4 cameraMatrix;
uniform mat4 transformationMatrix;
uniform float time;

out vec2 passTexCoords;
out vec3 worldPosition;
out vec3 worldNormal;

const float BOB_HEIGHT = 0.25;
// Radians per second. GhostShader.updateTime wraps time back to 0 every 100 s, so the speed makes
// whole cycles in that span (32 cycles, close to 2.0) and the bob does not jump at the wrap.
const float BOB_SPEED = 2.0 * 3.14159265 * 32.0 / 100.0;

void main() {
    vec4 world = transformationMatrix * vec4(position, 1.0);
    world.y += BOB_HEIGHT * (0.5 + 0.5 * sin(time * BOB_SPEED));
    worldPosition = world.xyz;
    worldNormal = mat3(transformationMatrix) * normal;
    passTexCoords = texCoords;
    gl_Position = cameraMatrix * world;
}
