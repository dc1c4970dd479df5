package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.ImageShader;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws images and colour fills of the user interface. Each draw action places its quad with
 * {@link ImageShader#transformWithin} and issues the draw call.
 */
public class ImageRenderPhase extends RenderPhase<ImageShader> {
    @Override
    protected ImageShader createShader() {
        return new ImageShader();
    }

    @Override
    protected void prepare(ImageShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadTextureSampler(0);
    }
}
