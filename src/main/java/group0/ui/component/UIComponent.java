package group0.ui.component;

import group0.cg.render.Renderer;
import group0.ui.UIHelper;

/**
 * A part of a {@link group0.ui.UIContainer}. The container calls {@link #update()} on the update
 * thread and every other method on the main thread, which owns the GL context.
 */
public abstract class UIComponent {

    /**
     * Runs on the update thread, so no GL work may happen here. Does nothing unless overridden.
     */
    public void update() {
    }

    /**
     * Queues the drawing of this component. Runs on the main thread, so GL models and textures may
     * be made here.
     *
     * @param renderer
     *     The renderer to queue the drawing with
     * @param ui
     *     Gives access to the window and its loaders
     */
    public abstract void render(Renderer renderer, UIHelper ui);

    /**
     * Handles a left click at the given point. Runs on the main thread, just before the container
     * renders. Does nothing unless overridden.
     *
     * @param x
     *     x of the click in screen space, -1 to 1
     * @param y
     *     y of the click in screen space, -1 to 1, up is positive
     * @return true if this component took the click, so no component below it gets it
     */
    public boolean onLeftClick(float x, float y) {
        return false;
    }

    /**
     * Deletes the GL resources only this component owns. They are made again if the component is
     * drawn later. Runs on the main thread. Does nothing unless overridden.
     */
    public void releaseResources() {
    }
}
