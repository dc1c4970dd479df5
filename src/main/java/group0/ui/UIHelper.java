package group0.ui;

import group0.cg.render.model.ModelLoader;
import group0.cg.render.texture.TextureLoader;
import group0.cg.util.Region;
import group0.cg.window.Window;
import group0.gamestate.GameState;

import java.util.function.Consumer;

/**
 * Gives UI containers and their components access to the window, its loaders and the ways to switch
 * menus and game states. A state makes one helper in its start method and hands it to the menus it
 * builds.
 */
public class UIHelper {

    private final Window window;
    private final Consumer<UIContainer> changeMenu;
    private final Consumer<GameState> changeGameState;

    /**
     * Creates a helper for the menus of one game state.
     *
     * @param window
     *     The window the menus are drawn in
     * @param changeMenu
     *     Replaces the menu the state shows and listens to
     * @param changeGameState
     *     Switches the game to another state
     */
    public UIHelper(Window window, Consumer<UIContainer> changeMenu, Consumer<GameState> changeGameState) {
        this.window = window;
        this.changeMenu = changeMenu;
        this.changeGameState = changeGameState;
    }

    /**
     * Switches the game to another state. The old state is stopped and the new one started before
     * this returns.
     *
     * @param newState
     *     The state to switch to
     */
    public void changeGameState(GameState newState) {
        changeGameState.accept(newState);
    }

    /**
     * Makes another menu the one the current state shows and listens to.
     *
     * @param newMenu
     *     The menu to show
     */
    public void changeMenu(UIContainer newMenu) {
        changeMenu.accept(newMenu);
    }

    public Window getWindow() {
        return window;
    }

    public ModelLoader getModelLoader() {
        return window.getModelLoader();
    }

    public TextureLoader getTextureLoader() {
        return window.getTextureLoader();
    }

    /**
     * The window's width divided by its height. Text and images pass it to their shaders so they are
     * not stretched. Reads the window size from GLFW, so call it on the main thread.
     *
     * @return The aspect ratio of the window
     */
    public float getAspectRatio() {
        return window.getAspectRatio();
    }

    /**
     * Whether the mouse is over the given region. The window reports the mouse in pixels from the
     * top left corner; it is converted to the UI's -1 to 1 screen space with y up, the same way the
     * window converts clicks.
     *
     * @param region
     *     The region in screen space
     * @return true if the mouse lies inside the region
     */
    public boolean isMouseOver(Region region) {
        int width = window.getWidth();
        int height = window.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        float x = (float) (window.getMouseX() / width) * 2 - 1;
        float y = 1 - 2 * (float) (window.getMouseY() / height);
        return region.contains(x, y);
    }
}
