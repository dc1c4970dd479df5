package group0.coupling;

import group0.cg.Camera;
import group0.cg.render.Renderer;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.RenderAttachment;

/**
 * Draws an obstacle. {@link MapRenderer} casts every obstacle's attachment to this type.
 */
public interface ObstacleRenderAttachment extends RenderAttachment {

    /**
     * Queues the draws for the obstacle. The camera lets the attachment pick a level of detail
     * from its distance.
     *
     * @param obstacle the obstacle to draw
     * @param renderer the renderer to queue the draws with
     * @param camera the camera the frame is seen from
     */
    void render(Obstacle obstacle, Renderer renderer, Camera camera);
}
