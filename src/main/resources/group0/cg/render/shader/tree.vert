#version 330

// Each vertex picks its model matrix from transformationMatrix by its matrixIndex attribute.

in vec3 position;
in vec2 texCoords;
in vec3 normal;
in float matrixIndex;

uniform mat4 cameraMatrix;
uniform mat4 transformationMatrix[50];

out vec2 passTexCoords;
out vec3 worldPosition;
out vec3 worldNormal;

void main() {
    mat4 model = transformationMatrix[clamp(int(matrixIndex + 0.5), 0, 49)];
    vec4 world = model * vec4(position, 1.0);
    worldPosition = world.xyz;
    worldNormal = mat3(model) * normal;
    passTexCoords = texCoords;
    gl_Position = cameraMatrix * world;
}
