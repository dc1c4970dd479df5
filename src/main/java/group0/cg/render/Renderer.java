package group0.cg.render;

import group0.cg.Light;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhase;
import group0.cg.render.phase.RenderPhases;
import group0.cg.util.Pair;
import group0.cg.window.Window;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL11.*;

/**
 * Draws a frame. Draw requests are queued per phase during the frame; {@link #render} then runs the
 * phases in a fixed order, empties the queues and shows the frame.
 */
public class Renderer {
    /**
     * Vertical field of view in radians.
     */
    private static final float FIELD_OF_VIEW = (float) Math.toRadians(60);
    private static final float NEAR_PLANE = 0.1f;
    private static final float FAR_PLANE = 1000f;

    /**
     * Drawn with the depth test, in this order; see {@link RenderPhases#scene()}.
     */
    private static final RenderPhase<?>[] SCENE_PHASES = RenderPhases.scene();
    /**
     * Drawn over the scene, blended and without the depth test, in this order; see
     * {@link RenderPhases#overlay()}.
     */
    private static final RenderPhase<?>[] OVERLAY_PHASES = RenderPhases.overlay();

    private final Window window;
    private final Map<RenderPhase<?>, List<Pair<TexturedModel, Runnable>>> queues = new HashMap<>();

    public Renderer(Window window) {
        this.window = window;
    }

    /**
     * @return The window this renderer draws into
     */
    public Window getWindow() {
        return window;
    }

    /**
     * Queues a draw for the current frame. When the phase runs, its shader is in use, the model's
     * vertex array and texture (unit 0) are bound, and then {@code draw} runs; it loads its own
     * uniforms and issues the draw call. Draws of a phase run in request order.
     *
     * @param phase The phase to draw in
     * @param model The model to bind, or null to bind nothing
     * @param draw  The draw action
     */
    public void requestRender(RenderPhase<?> phase, TexturedModel model, Runnable draw) {
        queues.computeIfAbsent(phase, key -> new ArrayList<>()).add(new Pair<>(model, draw));
    }

    /**
     * Draws everything queued since the last frame, then empties the queues and calls
     * {@link Window#refresh()}, which shows the frame and polls the window events.
     *
     * @param background     The clear colour
     * @param cameraMatrix   Projection times view
     * @param cameraPosition The camera position in world coordinates
     * @param lights         The lights of the scene
     */
    public void render(Color background, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        try {
            glViewport(0, 0, window.getWidth(), window.getHeight());
            glClearColor(background.getRed() / 255f, background.getGreen() / 255f, background.getBlue() / 255f, 1f);
            glDepthMask(true);
            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

            glEnable(GL_DEPTH_TEST);
            glDepthFunc(GL_LESS);
            glDisable(GL_BLEND);
            for (RenderPhase<?> phase : SCENE_PHASES) {
                runPhase(phase, cameraMatrix, cameraPosition, lights);
            }

            glDisable(GL_DEPTH_TEST);
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            for (RenderPhase<?> phase : OVERLAY_PHASES) {
                runPhase(phase, cameraMatrix, cameraPosition, lights);
            }
            glDisable(GL_BLEND);
        } finally {
            queues.clear();
        }
        window.refresh();
    }

    private void runPhase(RenderPhase<?> phase, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        List<Pair<TexturedModel, Runnable>> requests = queues.get(phase);
        if (requests != null) {
            phase.render(requests, cameraMatrix, cameraPosition, lights);
        }
    }

    /**
     * @return A new perspective projection matrix with the window's aspect ratio
     */
    public Matrix4f createProjectionMatrix() {
        int width = window.getWidth();
        int height = window.getHeight();
        float aspectRatio = height > 0 ? (float) width / height : 1f;
        return new Matrix4f().perspective(FIELD_OF_VIEW, aspectRatio, NEAR_PLANE, FAR_PLANE);
    }
}
