#version 330

// Textured model lit by up to five point lights. Light colours arrive as 0..255 channel values.

in vec2 passTexCoords;
in vec3 worldPosition;
in vec3 worldNormal;

uniform sampler2D textureSampler;
uniform vec3 lightPosition[5];
uniform vec3 lightColour[5];
uniform vec3 attenuation[5];
uniform float shineDamper;
uniform float reflectivity;
uniform vec3 cameraPosition;

out vec4 outColour;

const float AMBIENT = 0.35;

void main() {
    vec4 base = texture(textureSampler, passTexCoords);
    if (base.a < 0.1) {
        discard;
    }

    vec3 unitNormal = length(worldNormal) > 0.0 ? normalize(worldNormal) : vec3(0.0, 1.0, 0.0);
    vec3 toCamera = normalize(cameraPosition - worldPosition);
    vec3 diffuse = vec3(0.0);
    vec3 specular = vec3(0.0);
    for (int i = 0; i < 5; i++) {
        vec3 toLight = lightPosition[i] - worldPosition;
        float distance = length(toLight);
        vec3 unitToLight = toLight / max(distance, 0.0001);
        float fallOff = attenuation[i].x + attenuation[i].y * distance + attenuation[i].z * distance * distance;
        vec3 colour = lightColour[i] / 255.0 / max(fallOff, 0.0001);

        diffuse += max(dot(unitNormal, unitToLight), 0.0) * colour;
        vec3 reflected = reflect(-unitToLight, unitNormal);
        specular += pow(max(dot(reflected, toCamera), 0.0), max(shineDamper, 1.0)) * reflectivity * colour;
    }

    vec3 light = min(vec3(AMBIENT) + (1.0 - AMBIENT) * diffuse, vec3(1.0));
    outColour = vec4(min(base.rgb * light + specular, vec3(1.0)), base.a);
}
