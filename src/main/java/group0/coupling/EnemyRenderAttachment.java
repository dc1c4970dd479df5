package group0.coupling;

import group0.cg.render.Renderer;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.RenderAttachment;

/**
 * Draws an enemy. {@link MapRenderer} casts every enemy's attachment to this type.
 */
public interface EnemyRenderAttachment extends RenderAttachment {

    /**
     * Queues the draws for the enemy at its current position.
     *
     * @param enemy the enemy to draw
     * @param renderer the renderer to queue the draws with
     */
    void render(Enemy enemy, Renderer renderer);
}
