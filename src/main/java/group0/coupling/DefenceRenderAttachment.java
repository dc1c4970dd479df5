package group0.coupling;

import group0.cg.render.Renderer;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.RenderAttachment;

/**
 * Draws a tower or wall. {@link MapRenderer} casts every defence's attachment to this type.
 */
public interface DefenceRenderAttachment extends RenderAttachment {

    /**
     * Queues the draws for the defence.
     *
     * @param defence the defence to draw
     * @param renderer the renderer to queue the draws with
     */
    void render(DefensiveObject defence, Renderer renderer);
}
