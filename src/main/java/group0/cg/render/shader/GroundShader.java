package group0.cg.render.shader;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL20.*;

/**
 * Draws the ground of a map. Also highlights the currently selected section
 */
public class GroundShader extends Shader {
    /**
     * Selection state values are 0 for nothing, 1 for a single cell and 2 for a rectangle. The
     * three select methods are the only writers.
     */
    private int uniformCameraMatrix;
    private int uniformMapSize;

    private int uniformTextureSampler;
    private int uniformTerritorySampler;
    private int uniformSelectedPos1;
    private int uniformSelectedPos2;
    private int uniformSelectionState;

    @Override
    protected String getVertexPath() {
        return "group0/cg/render/shader/ground.vert";
    }

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/ground.frag";
    }

    @Override
    protected void bindShaderAttributes() {
        glBindAttribLocation(programId, 0, "position");
    }

    @Override
    protected void findUniformLocations() {
        this.uniformCameraMatrix = glGetUniformLocation(programId, "cameraMatrix");
        this.uniformMapSize = glGetUniformLocation(programId, "mapSize");

        // Give the two samplers different units, since each one reads the texture bound to its own
        // unit.
        this.uniformTextureSampler = glGetUniformLocation(programId, "textureSampler");
        this.uniformTerritorySampler = glGetUniformLocation(programId, "territorySampler");
        this.uniformSelectedPos1 = glGetUniformLocation(programId, "selectedPos1");
        this.uniformSelectedPos2 = glGetUniformLocation(programId, "selectedPos2");
        this.uniformSelectionState = glGetUniformLocation(programId, "selectionState");
    }

    public void loadCameraMatrix(Matrix4f cameraMatrix) {
        // Load the matrix into uniform
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrixBuffer = stack.mallocFloat(16);
            cameraMatrix.get(0, matrixBuffer);
            glUniformMatrix4fv(uniformCameraMatrix, false, matrixBuffer);
        }
    }

    /**
     * Switches the texture unit used for the {@code textureSampler}. The correct texture should be bound to this unit
     *
     * @param newSampler The new texture sampler value
     */
    public void loadTextureSampler(int newSampler) {
        glUniform1i(this.uniformTextureSampler, newSampler);
    }

    /**
     * Switches the texture unit used for the {@code territorySampler}. The correct texture should be bound to this unit
     *
     * @param newSampler The new texture sampler value
     */
    public void loadTerritorySampler(int newSampler) {
        glUniform1i(this.uniformTerritorySampler, newSampler);
    }

    public void loadMapSize(float sizeX, float sizeZ) {
        // Sizes are floats here, whereas AIShader.loadMapSize takes ints; both end up as two
        // floats.
        glUniform2f(this.uniformMapSize, sizeX, sizeZ);
    }

    /**
     * Causes no cell to be highlighted
     */
    public void selectNothing() {
        // State 0 leaves both selected positions untouched.
        glUniform1i(this.uniformSelectionState, 0);
    }

    /**
     * Causes a single cell to be highlighted
     *
     * @param mouseX The x-position (in cell coordinates)
     * @param mouseZ The z-position (in cell coordinates)
     */
    public void selectSingleCell(float mouseX, float mouseZ) {
        // Only selectedPos1 is written; selectedPos2 keeps whatever the last rectangle selection
        // wrote.
        glUniform1i(this.uniformSelectionState, 1);
        glUniform2f(this.uniformSelectedPos1, mouseX, mouseZ);
    }

    /**
     * Highlights all cells within the rectangle spanned by (x1, z1) and (x2, z2)
     *
     * @param x1 The first x-position (in cell coordinates)
     * @param z1 The first z-position (in cell coordinates)
     * @param x2 The second x-position (in cell coordinates)
     * @param z2 The second z-position (in cell coordinates)
     */
    public void selectMultipleCells(float x1, float z1, float x2, float z2) {
        // Both corners are uploaded every time, so no corner from an earlier selection remains.
        glUniform1i(this.uniformSelectionState, 2);
        glUniform2f(this.uniformSelectedPos1, x1, z1);
        glUniform2f(this.uniformSelectedPos2, x2, z2);
    }
}
