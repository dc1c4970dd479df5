package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.shader.Shader;
import group0.cg.render.texture.Texture;
import group0.cg.util.Pair;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL30.*;

/**
 * One step of a frame: everything drawn with one shader. The {@link group0.cg.render.Renderer}
 * collects the draw requests of a frame and hands them to {@link #render} in request order.
 *
 * @param <S> The shader this phase draws with
 */
public abstract class RenderPhase<S extends Shader> {
    private S shader;

    /**
     * Creates the shader program. Called once, on the first {@link #getShader()}, when a GL context
     * exists.
     *
     * @return The new shader
     */
    protected abstract S createShader();

    /**
     * @return The shader of this phase, created on first use
     */
    public S getShader() {
        if (shader == null) {
            shader = createShader();
        }
        return shader;
    }

    /**
     * Draws the requests of this frame: starts the shader, loads the scene with
     * {@link #prepare}, then for each request binds its model and runs its draw action, and
     * finally calls {@link #finish}. Does nothing when there are no requests.
     *
     * @param requests       The models and draw actions, in request order
     * @param cameraMatrix   Projection times view
     * @param cameraPosition The camera position in world coordinates
     * @param lights         The lights of the scene
     */
    public void render(List<Pair<TexturedModel, Runnable>> requests, Matrix4f cameraMatrix,
                       Vector3f cameraPosition, List<Light> lights) {
        if (requests.isEmpty()) {
            return;
        }
        S activeShader = getShader();
        activeShader.start();
        prepare(activeShader, cameraMatrix, cameraPosition, lights);
        for (Pair<TexturedModel, Runnable> request : requests) {
            bindModel(request.t);
            request.s.run();
        }
        finish(activeShader);
        glBindVertexArray(0);
        activeShader.stop();
    }

    /**
     * Loads what all draws of this phase share, such as the camera. The shader is in use.
     */
    protected void prepare(S shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
    }

    /**
     * Runs after all draw actions of the frame, while the shader is still in use.
     */
    protected void finish(S shader) {
    }

    /**
     * Binds the model's vertex array and its texture (to unit 0). A null model binds nothing.
     */
    protected void bindModel(TexturedModel model) {
        if (model == null) {
            return;
        }
        glBindVertexArray(model.getModel().getVaoId());
        bindTexture(model.getTexture());
    }

    /**
     * Binds the texture to unit 0; a null texture binds nothing.
     */
    protected void bindTexture(Texture texture) {
        if (texture != null) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, texture.getId());
        }
    }

    /**
     * Deletes the shader program, if it was made. A later {@link #getShader()} makes a new one.
     */
    public void cleanUp() {
        if (shader != null) {
            shader.cleanUp();
            shader = null;
        }
    }
}
