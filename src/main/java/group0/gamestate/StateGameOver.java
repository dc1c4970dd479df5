/*
 * Shows the game-over menu for the given map. start builds the menu and registers it with the
 * window, update and render pass through to it, and stop unregisters it. Each frame is drawn with
 * a fixed dark green background, an identity camera matrix, a zero position and no lights.
 */
package group0.gamestate;

import group0.cg.render.Renderer;
import group0.cg.window.Window;
import group0.gamestate.maps.ControlMap;
import group0.ui.UIContainer;
import group0.ui.UIHelper;
import group0.ui.menu.GameOverMenu;

import java.awt.Color;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class StateGameOver implements GameState {

    private Window window;
    private UIContainer currentMenu;

    private ControlMap map;

    public StateGameOver(ControlMap map) {
        this.map = map;
    }

    /**
     * Moves the window listener to the new menu, so only the menu on screen receives input.
     */
    private void changeMenu(UIContainer newMenu) {
        window.removeListener(currentMenu);
        this.currentMenu = newMenu;
        window.addListener(currentMenu);
    }

    @Override
    public void start(Window window, Consumer<GameState> changeGameState) {
        this.window = window;
        currentMenu = GameOverMenu.createGameOverMenu(new UIHelper(window, this::changeMenu, changeGameState), map);
        window.addListener(currentMenu);
    }

    @Override
    public void stop() {
        window.removeListener(currentMenu);
    }

    @Override
    public void update() {
        currentMenu.update();
    }

    @Override
    public void render(Renderer renderer) {
        currentMenu.render(renderer);
        window.getRenderer().render(new Color(23, 61, 44), new Matrix4f(), new Vector3f(), new ArrayList<>());
    }

}
