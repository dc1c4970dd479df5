/*
 * Wraps the GLSL program built from ai.vert and ai.frag: vertex attribute 0 is bound to position,
 * and the camera matrix, map size and cost-map sampler uniforms are looked up once so the load
 * methods can write them. Uniform writes go to whichever program is in use, so this one must be
 * bound before calling them.
 */
package group0.cg.render.shader;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;

import static org.lwjgl.opengl.GL20.*;

public class AIShader extends Shader {
    private int uniformCameraMatrix;
    private int uniformMapSize;
    private int uniformCostMapSampler;

    @Override
    protected String getVertexPath() {
        return "group0/cg/render/shader/ai.vert";
    }

    @Override
    protected String getFragmentPath() {
        return "group0/cg/render/shader/ai.frag";
    }

    @Override
    protected void bindShaderAttributes() {
        glBindAttribLocation(programId, 0, "position");
    }

    @Override
    protected void findUniformLocations() {
        uniformCameraMatrix = glGetUniformLocation(programId, "cameraMatrix");
        uniformMapSize = glGetUniformLocation(programId, "mapSize");
        uniformCostMapSampler = glGetUniformLocation(programId, "costMapSampler");
    }

    public void loadCameraMatrix(Matrix4f cameraMatrix) {
        // Load the matrix into uniform
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer matrixBuffer = stack.mallocFloat(16);
            // JOML writes column-major order, which is why the upload passes false for transpose;
            // the stack buffer is freed when the try block closes.
            cameraMatrix.get(matrixBuffer);
            glUniformMatrix4fv(uniformCameraMatrix, false, matrixBuffer);
        }
    }

    public void loadMapSize(int width, int depth) {
        // The integer sizes are widened to floats for the vec2 uniform, e.g. 64 by 48 becomes
        // (64.0, 48.0).
        glUniform2f(uniformMapSize, width, depth);
    }

    /**
     * Switches the texture unit used for the {@code costMapSampler}. The correct texture should be bound to this unit
     *
     * @param newUnit The new texture unit
     */
    public void loadTextureUnit(int newUnit) {
        glUniform1i(uniformCostMapSampler, newUnit);
    }
}
