/*
 * Drives the program built from basic.vert and basic.frag, which takes positions, texture
 * coordinates, normals and a per-vertex matrix index. Uniform locations are cached once, including
 * one location per element of the light arrays. The load methods then write camera data,
 * transformation matrices, the texture unit, up to five lights and two reflection scalars into
 * whichever program is in use. Transformation matrices can come from an array, which is checked
 * against the matrix limit, or from a MatrixTree, which fills a buffer sized to that limit.
 */
package group0.cg.render.shader;

import group0.cg.Light;
import group0.cg.render.model.MatrixTree;

import java.awt.Color;
import java.nio.FloatBuffer;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL20.*;

/**
 * Renders simple models
 */
public class BasicShader extends Shader {
    /**
     * The limit on transformation matrices per upload: the array overload rejects anything longer,
     * and the MatrixTree overload always sizes its buffer to this many.
     */
    public static final int NUM_TRANSFORM_MATRICES = 50;

    /**
     * Number of light slots; loadLight writes every slot on each call.
     */
    private static final int NUM_LIGHTS = 5;

    private int uniformCameraMatrix;
    private int uniformTransformationMatrix;
    private int uniformTextureSampler;
    /**
     * These three arrays are indexed by light slot; each entry holds the location of one uniform
     * array element.
     */
    private int[] uniformLightPosition;
    private int[] uniformLightColour;
    private int[] uniformAttenuation;
    private int uniformShineDamper;
    private int uniformReflectivity;
    private int uniformCameraPosition;

    @Override
    protected String getVertexPath() {
        return "group0/cg/render/shader/basic.vert";
    }

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/basic.frag";
    }

    @Override
    protected void bindShaderAttributes() {
        glBindAttribLocation(programId, 0, "position");
        glBindAttribLocation(programId, 1, "texCoords");
        glBindAttribLocation(programId, 2, "normal");
        // Attribute indices 0 to 3 must match the indices the vertex data is supplied on when
        // drawing.
        glBindAttribLocation(programId, 3, "matrixIndex");
    }

    @Override
    protected void findUniformLocations() {
        this.uniformCameraMatrix = glGetUniformLocation(programId, "cameraMatrix");
        this.uniformTransformationMatrix = glGetUniformLocation(programId, "transformationMatrix");
        this.uniformTextureSampler = glGetUniformLocation(programId, "textureSampler");
        this.uniformShineDamper = glGetUniformLocation(programId, "shineDamper");
        this.uniformReflectivity = glGetUniformLocation(programId, "reflectivity");
        this.uniformCameraPosition = glGetUniformLocation(programId, "cameraPosition");

        uniformLightPosition = new int[NUM_LIGHTS];
        uniformLightColour = new int[NUM_LIGHTS];
        uniformAttenuation = new int[NUM_LIGHTS];
        for (int i = 0; i < NUM_LIGHTS; i++) {
            // Each element of a uniform array has its own location, so elements are looked up by
            // name one by one; an inactive name gives -1, and GL ignores writes to -1.
            this.uniformLightPosition[i] = glGetUniformLocation(programId, "lightPosition[" + i + "]");
            this.uniformLightColour[i] = glGetUniformLocation(programId, "lightColour[" + i + "]");
            this.uniformAttenuation[i] = glGetUniformLocation(programId, "attenuation[" + i + "]");
        }
    }

    public void loadCameraMatrix(Matrix4f cameraMatrix) {
        // Load the matrix into uniform
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrixBuffer = stack.mallocFloat(16);
            // Writing at absolute index 0 leaves the buffer position unchanged, so GL reads the
            // matrix from its first float.
            cameraMatrix.get(0, matrixBuffer);
            glUniformMatrix4fv(uniformCameraMatrix, false, matrixBuffer);
        }
    }

    public void loadTransformationMatrices(Matrix4f[] matrices) {
        // Rejects more than 50 matrices before any buffer is allocated.
        if (matrices.length > NUM_TRANSFORM_MATRICES)
            throw new IllegalArgumentException("At most " + NUM_TRANSFORM_MATRICES
                    + " transformation matrices are allowed, but you supplied " + matrices.length);

        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrixBuffer = stack.mallocFloat(16 * matrices.length);
            for (int i = 0; i < matrices.length; i++) {
                // Matrix i fills floats 16*i to 16*i+15; with three matrices the buffer holds 48
                // floats and matrix 2 starts at 32.
                matrices[i].get(16 * i, matrixBuffer);
            }

            glUniformMatrix4fv(uniformTransformationMatrix, false, matrixBuffer);
        }
    }

    public void loadTransformationMatrices(MatrixTree matrices) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The buffer has room for all 50 matrices, however many the tree fills in.
            FloatBuffer matrixBuffer = stack.mallocFloat(16 * NUM_TRANSFORM_MATRICES);
            matrices.put(matrixBuffer);
            glUniformMatrix4fv(uniformTransformationMatrix, false, matrixBuffer);
        }
    }

    /**
     * Switches the texture unit used for the {@code textureSampler}. The correct texture should be bound to this unit
     *
     * @param newSampler The new texture sampler value
     */
    public void loadTextureSampler(int newSampler) {
        glUniform1i(uniformTextureSampler, newSampler);
    }

    /**
     * Loads lights into the shader, overwriting previous data. At most {@link #NUM_LIGHTS} lights can be uploaded at
     * once. If a shorter list is given as parameter, the other lights will be described as completely black lights.
     *
     * @param lights The new lights
     */
    public void loadLight(List<Light> lights) {
        for (int i = 0; i < NUM_LIGHTS; i++) {
            // A list shorter than five leaves the remaining slots to the else branch; list entries
            // past the fifth are ignored.
            if (i < lights.size()) {
                Light light = lights.get(i);
                Vector3f position = light.getPosition();
                Color color = light.getColor();
                Vector3f attenuation = light.getAttenuation();

                glUniform3f(uniformLightPosition[i], position.x, position.y, position.z);
                // Colour components are passed as their 0 to 255 integer values, so pure red
                // becomes (255, 0, 0) rather than (1, 0, 0).
                glUniform3f(uniformLightColour[i], color.getRed(), color.getGreen(), color.getBlue());
                glUniform3f(uniformAttenuation[i], attenuation.x, attenuation.y, attenuation.z);
            } else {
                // Unused slots are reset on every call so lights from an earlier call do not
                // linger.
                glUniform3f(uniformLightPosition[i], 0f, 0f, 0f);
                glUniform3f(uniformLightColour[i], 0f, 0f, 0f);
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
