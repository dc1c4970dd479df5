package group0.coupling;

import group0.cg.render.Renderer;
import group0.cg.render.model.TexturedModel;
import group0.cg.render.phase.RenderPhases;
import group0.gamestate.elements.DefensiveObject;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * One textured model drawn in the basic phase at the centre of the defence's cell, scaled
 * evenly. Towers and walls use it.
 */
public class BasicRenderAttachment implements DefenceRenderAttachment {

    private final int id;
    private final TexturedModel model;
    private final float scale;
    private final float height;

    /**
     * @param id the id saved with the defence, see {@link RenderAttachments#fromId(int)}
     * @param model an indexed model; every vertex uses transformation matrix 0
     * @param scale the factor the model is scaled by on all three axes
     * @param height the height of the drawn defence in world units, used for picking
     */
    public BasicRenderAttachment(int id, TexturedModel model, float scale, float height) {
        this.id = id;
        this.model = model;
        this.scale = scale;
        this.height = height;
    }

    @Override
    public void render(DefensiveObject defence, Renderer renderer) {
        // The position is read now, when the draw is queued, not when the phase runs.
        Matrix4f transformation = new Matrix4f()
                .translation(defence.getX() + 0.5f, 0, defence.getZ() + 0.5f)
                .scale(scale);
        renderer.requestRender(RenderPhases.BASIC, model, () -> {
            RenderPhases.BASIC.getShader().loadTransformationMatrices(new Matrix4f[] {transformation});
            GL11.glDrawElements(GL11.GL_TRIANGLES, model.getModel().getIndexCount(), GL11.GL_UNSIGNED_INT, 0L);
        });
    }

    public TexturedModel getModel() {
        return model;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public int getId() {
        return id;
    }
}
