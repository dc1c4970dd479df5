package group0.cg.render.phase;

import group0.cg.Light;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.shader.GhostShader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import static org.lwjgl.opengl.GL11.*;

/**
 * Draws ghosts, see-through. The draw actions of this phase do not draw themselves: they call
 * {@link #queueRender} for every part of a ghost, and the collected parts are drawn, blended, after
 * all actions have run.
 */
public class GhostRenderPhase extends RenderPhase<GhostShader> {
    private static final float SHINE_DAMPER = 10f;
    private static final float REFLECTIVITY = 0.3f;

    /**
     * The three colours of a ghost. Their alpha is the ghost's opacity.
     */
    public static class GhostColors {
        public final Color skinColor;
        public final Color eyeColor;
        public final Color mouthColor;

        public GhostColors(Color skinColor, Color eyeColor, Color mouthColor) {
            this.skinColor = skinColor;
            this.eyeColor = eyeColor;
            this.mouthColor = mouthColor;
        }
    }

    private static class GhostPart {
        private final Matrix4f transformation;
        private final TexturedModel model;
        private final GhostColors colors;

        private GhostPart(Matrix4f transformation, TexturedModel model, GhostColors colors) {
            this.transformation = transformation;
            this.model = model;
            this.colors = colors;
        }
    }

    private final List<GhostPart> parts = new ArrayList<>();

    @Override
    protected GhostShader createShader() {
        return new GhostShader();
    }

    /**
     * Adds a ghost part to be drawn in this frame. Call it from a draw action of this phase.
     *
     * @param transformation The part's model matrix (copied)
     * @param model          The part's indexed model and the ghost texture
     * @param colors         The ghost's colours
     */
    public void queueRender(Matrix4f transformation, TexturedModel model, GhostColors colors) {
        if (model == null || colors == null) {
            throw new IllegalArgumentException("A ghost part needs a model and colours");
        }
        parts.add(new GhostPart(new Matrix4f(transformation), model, colors));
    }

    @Override
    protected void prepare(GhostShader shader, Matrix4f cameraMatrix, Vector3f cameraPosition, List<Light> lights) {
        shader.loadCameraMatrix(cameraMatrix);
        shader.loadCameraPosition(cameraPosition);
        shader.loadLight(lights);
        shader.loadTextureSampler(0);
        shader.loadReflectionVariables(SHINE_DAMPER, REFLECTIVITY);
        shader.updateTime();
        parts.clear();
    }

    @Override
    protected void finish(GhostShader shader) {
        // See-through parts are blended and do not write depth, so they never hide each other.
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glDepthMask(false);
        try {
            for (GhostPart part : parts) {
                bindModel(part.model);
                shader.setColors(part.colors);
                shader.loadTransformationMatrix(part.transformation);
                glDrawElements(GL_TRIANGLES, part.model.getModel().getIndexCount(), GL_UNSIGNED_INT, 0L);
            }
        } finally {
            glDepthMask(true);
            glDisable(GL_BLEND);
            parts.clear();
        }
    }
}
