package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.shader.TextShader;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws text of the user interface. Each draw action places its text with
 * {@link TextShader#transformWithin}, loads its colours and issues the draw call.
 */
public class TextRenderPhase extends RenderPhase<TextShader> {
    @Override
    protected TextShader createShader() {
        return new TextShader();
    }

    @Override
    protected void prepare(TextShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadTextureSampler(0);
    }
}
