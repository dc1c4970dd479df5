package group0.ui.component;

import group0.cg.render.Renderer;
import group0.ui.UIHelper;

import java.util.function.Consumer;

/**
 * Runs code with the container instead of drawing anything itself, for example to keep the text of
 * another component up to date. Add it after the components it changes; a text set during a render
 * shows from the next render.
 */
public class UpdateComponent extends UIComponent {

    private final Runnable updateAction;
    private final Consumer<Renderer> renderAction;

    /**
     * Creates the component.
     *
     * @param updateAction
     *     Runs on every update, on the update thread, so it must not do GL work
     * @param renderAction
     *     Runs on every render, on the main thread
     */
    public UpdateComponent(Runnable updateAction, Consumer<Renderer> renderAction) {
        this.updateAction = updateAction;
        this.renderAction = renderAction;
    }

    @Override
    public void update() {
        updateAction.run();
    }

    @Override
    public void render(Renderer renderer, UIHelper ui) {
        renderAction.accept(renderer);
    }
}
