package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.TreeShader;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws trees. Each draw action sets the tree colours and matrices and issues the draw call.
 */
public class TreeRenderPhase extends RenderPhase<TreeShader> {
    @Override
    protected TreeShader createShader() {
        return new TreeShader();
    }

    @Override
    protected void prepare(TreeShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        BasicRenderPhase.loadScene(shader, cameraMatrix, cameraPosition, lights);
    }
}
