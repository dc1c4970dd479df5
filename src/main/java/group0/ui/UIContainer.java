package group0.ui;

import group0.cg.render.Renderer;
import group0.cg.window.Window;
import group0.cg.window.WindowListener;
import group0.ui.component.UIComponent;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A menu: a list of components that are updated, drawn and clicked together. Components are drawn
 * in the order they were added within each render phase; all text lies over fills and images.
 *
 * <p>{@link #update()} runs on the update thread, while {@link #render(Renderer)} and the window's
 * click callbacks run on the main thread. Clicks are therefore only recorded when they arrive and
 * handed to the components at the start of the next render. There they run on the GL thread, in
 * the same locked section as the state's rendering, so a click action may load models, change the
 * map or switch the game state.
 */
public class UIContainer implements WindowListener {

    /**
     * The container each window drew last. When another container starts drawing in that window,
     * the previous one frees its text and image resources; they are made again if it is drawn later.
     */
    private static final Map<Window, UIContainer> LAST_RENDERED = new WeakHashMap<>();

    private final UIHelper ui;
    private final List<UIComponent> components = new CopyOnWriteArrayList<>();
    private final Queue<float[]> pendingClicks = new ConcurrentLinkedQueue<>();

    /**
     * Creates an empty container.
     *
     * @param ui
     *     Gives the components access to the window, its loaders and the state changes
     */
    public UIContainer(UIHelper ui) {
        this.ui = ui;
    }

    /**
     * Adds a component on top of those added before.
     *
     * @param component
     *     The component to add
     */
    public void addComponent(UIComponent component) {
        components.add(component);
    }

    /**
     * Runs the update actions of the components. Runs on the update thread, so no GL work happens
     * here.
     */
    public void update() {
        for (UIComponent component : components) {
            component.update();
        }
    }

    /**
     * Handles the clicks recorded since the last call, then queues the drawing of every component.
     * Must run on the main thread.
     *
     * @param renderer
     *     The renderer to queue the drawing with
     */
    public void render(Renderer renderer) {
        releasePreviousContainer();

        float[] click;
        while ((click = pendingClicks.poll()) != null) {
            handleClick(click[0], click[1]);
        }

        for (UIComponent component : components) {
            component.render(renderer, ui);
        }
    }

    /**
     * Gives the click to the topmost component that takes it, so one click never runs two actions.
     */
    private void handleClick(float x, float y) {
        ListIterator<UIComponent> iterator = components.listIterator(components.size());
        while (iterator.hasPrevious()) {
            if (iterator.previous().onLeftClick(x, y)) {
                return;
            }
        }
    }

    /**
     * Frees the resources of the container this window drew before, if that was another one.
     */
    private void releasePreviousContainer() {
        Window window = ui.getWindow();
        UIContainer previous;
        synchronized (LAST_RENDERED) {
            previous = LAST_RENDERED.put(window, this);
        }
        if (previous != null && previous != this) {
            previous.releaseResources();
        }
    }

    private void releaseResources() {
        // Clicks recorded for a container that is no longer drawn are stale.
        pendingClicks.clear();
        for (UIComponent component : components) {
            component.releaseResources();
        }
    }

    @Override
    public void onLeftClick(float x, float y) {
        pendingClicks.add(new float[]{x, y});
    }
}
