package group0.cg.render.shader;

import group0.cg.Light;
import group0.cg.render.phase.GhostRenderPhase;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL20.*;

/**
 * Renders ghosts
 */
public class GhostShader extends Shader {
    /**
     * Number of light slots looked up and always fully written by loadLight.
     */
    private static final int NUM_LIGHTS = 5;

    private int uniformCameraMatrix;
    private int uniformTransformationMatrix;

    private int uniformTime;
    private int uniformSkinColor;
    private int uniformEyeColor;
    private int uniformMouthColor;

    private int uniformTextureSampler;
    private int[] uniformLightPosition;
    private int[] uniformLightColour;
    private int[] uniformAttenuation;
    private int uniformShineDamper;
    private int uniformReflectivity;
    private int uniformCameraPosition;

    @Override
    protected String getVertexPath() {
        return "group0/cg/render/shader/ghost.vert";
    }

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/ghost.frag";
    }

    @Override
    protected void bindShaderAttributes() {
        // There is no matrixIndex attribute, unlike BasicShader, because a ghost is drawn with a
        // single transformation matrix.
        glBindAttribLocation(programId, 0, "position");
        glBindAttribLocation(programId, 1, "texCoords");
        glBindAttribLocation(programId, 2, "normal");
    }

    @Override
    protected void findUniformLocations() {
        this.uniformCameraMatrix = glGetUniformLocation(programId, "cameraMatrix");
        this.uniformTransformationMatrix = glGetUniformLocation(programId, "transformationMatrix");

        // Until updateTime runs, time holds the 0 it gets at link time.
        this.uniformTime = glGetUniformLocation(programId, "time");
        this.uniformSkinColor = glGetUniformLocation(programId, "skinColor");
        this.uniformEyeColor = glGetUniformLocation(programId, "eyeColor");
        this.uniformMouthColor = glGetUniformLocation(programId, "mouthColor");

        this.uniformTextureSampler = glGetUniformLocation(programId, "textureSampler");
        this.uniformShineDamper = glGetUniformLocation(programId, "shineDamper");
        this.uniformReflectivity = glGetUniformLocation(programId, "reflectivity");
        this.uniformCameraPosition = glGetUniformLocation(programId, "cameraPosition");

        uniformLightPosition = new int[NUM_LIGHTS];
        uniformLightColour = new int[NUM_LIGHTS];
        uniformAttenuation = new int[NUM_LIGHTS];
        for (int i = 0; i < NUM_LIGHTS; i++) {
            this.uniformLightPosition[i] = glGetUniformLocation(programId, "lightPosition[" + i + "]");
            this.uniformLightColour[i] = glGetUniformLocation(programId, "lightColour[" + i + "]");
            this.uniformAttenuation[i] = glGetUniformLocation(programId, "attenuation[" + i + "]");
        }
    }

    public void loadCameraMatrix(Matrix4f newCameraMatrix) {
        // Load the matrix into uniform
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer cameraBuffer = stack.mallocFloat(16);
            // JOML writes at the buffer position without advancing it, so all 16 floats are
            // uploaded.
            newCameraMatrix.get(cameraBuffer);
            glUniformMatrix4fv(uniformCameraMatrix, false, cameraBuffer);
        }
    }

    /**
     * Exactly 16 floats go up, so no count check is needed here.
     */
    public void loadTransformationMatrix(Matrix4f newTransformationMatrix) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrixBuffer = stack.mallocFloat(16);
            newTransformationMatrix.get(matrixBuffer);
            glUniformMatrix4fv(uniformTransformationMatrix, false, matrixBuffer);
        }
    }

    /**
     * Updates the current time
     */
    public void updateTime() {
        // We need millis, but we don't need dates. Thus, we take modulo to prevent float not
        // being able to represent the time accurately
        long modTime = System.currentTimeMillis() % 100000;

        // Convert to seconds -> Nicer to multiply with low values
        float shaderTime = modTime / 1000f;

        // The value stays in [0, 100) and drops back to 0 every 100 seconds; a clock reading
        // ending in 56789 ms gives 56.789.
        glUniform1f(uniformTime, shaderTime);
    }

    /**
     * Loads a color into the shader
     *
     * @param uniform The uniform to which to write
     * @param color   The color to write
     */
    private void loadColor(int uniform, Color color) {
        // Channels are scaled from 0 to 255 down to 0 to 1, so 128 becomes about 0.502. Alpha is
        // kept, so these uniforms take four components.
        glUniform4f(uniform, color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, color.getAlpha() / 255f);
    }

    /**
     * Switches the three colors that determine the appearance
     *
     * @param colors The colors that the ghost will use
     */
    public void setColors(GhostRenderPhase.GhostColors colors) {
        // All three colors must be non-null, because loadColor reads their channels directly.
        loadColor(uniformSkinColor, colors.skinColor);
        loadColor(uniformEyeColor, colors.eyeColor);
        loadColor(uniformMouthColor, colors.mouthColor);
    }

    /**
     * Switches the texture unit used for the {@code textureSampler}. The correct texture should be bound to this unit
     *
     * @param newTextureUnit The new texture sampler value
     */
    public void loadTextureSampler(int newTextureUnit) {
        glUniform1i(this.uniformTextureSampler, newTextureUnit);
    }

    /**
     * Loads lights into the shader, overwriting previous data. At most {@link #NUM_LIGHTS} lights can be uploaded at
     * once. If a shorter list is given as parameter, the other lights will be described as completely black lights.
     *
     * @param lights The new lights
     */
    public void loadLight(List<Light> lights) {
        for (int i = 0; i < NUM_LIGHTS; i++) {
            // Lights beyond NUM_LIGHTS are ignored, and an empty list fills all five slots with
            // black lights.
            if (i < lights.size()) {
                Light light = lights.get(i);
                Vector3f position = light.getPosition();
                Color color = light.getColor();
                Vector3f attenuation = light.getAttenuation();

                glUniform3f(uniformLightPosition[i], position.x, position.y, position.z);
                // Unlike loadColor, light colours are sent as raw 0 to 255 channel values.
                glUniform3f(uniformLightColour[i], color.getRed(), color.getGreen(), color.getBlue());
                glUniform3f(uniformAttenuation[i], attenuation.x, attenuation.y, attenuation.z);
            } else {
                glUniform3f(uniformLightPosition[i], 0f, 0f, 0f);
                glUniform3f(uniformLightColour[i], 0f, 0f, 0f);
                // The first attenuation component stays 1 for unused slots, so none receives an
                // all-zero attenuation.
                glUniform3f(uniformAttenuation[i], 1f, 0f, 0f);
            }
        }
    }

    public void loadReflectionVariables(float shineDamper, float reflectivity) {
        glUniform1f(this.uniformShineDamper, shineDamper);
        glUniform1f(this.uniformReflectivity, reflectivity);
    }

    public void loadCameraPosition(Vector3f position) {
        glUniform3f(uniformCameraPosition, position.x, position.y, position.z);
    }
}
