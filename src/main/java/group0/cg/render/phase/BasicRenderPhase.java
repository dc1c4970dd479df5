package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.BasicShader;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws textured, lit models such as the towers. Each draw action loads its own transformation
 * matrices and issues the draw call.
 */
public class BasicRenderPhase extends RenderPhase<BasicShader> {
    private static final float SHINE_DAMPER = 10f;
    private static final float REFLECTIVITY = 0.1f;

    @Override
    protected BasicShader createShader() {
        return new BasicShader();
    }

    @Override
    protected void prepare(BasicShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        loadScene(shader, cameraMatrix, cameraPosition, lights);
    }

    /**
     * Loads the camera, the lights, the texture unit 0 and the default reflection into a shader
     * that is in use.
     */
    static void loadScene(BasicShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadCameraMatrix(cameraMatrix);
        shader.loadCameraPosition(cameraPosition);
        shader.loadLight(lights);
        shader.loadTextureSampler(0);
        shader.loadReflectionVariables(SHINE_DAMPER, REFLECTIVITY);
    }
}
