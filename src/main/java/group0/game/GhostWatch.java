/*
 * Opens the window with the menu state, runs state updates every 200 ms on a second thread and
 * renders about every 16 ms on the main thread.
 */
package group0.game;

import group0.cg.window.Window;
import group0.gamestate.GameState;
import group0.gamestate.StateMenu;

public class GhostWatch {

    public static void main(String[] args) throws InterruptedException {
        try (Window window = new Window()) {
            GameStateManager stateManager = new GameStateManager(window, new StateMenu());

            GameStateUpdater updater = new GameStateUpdater(window, stateManager, 200, GameState::update); // Run 5 times a second (200ms)
            GameStateUpdater renderer = new GameStateUpdater(window, stateManager, 16, gameState -> gameState.render(window.getRenderer())); // Render with 60 frames per second (16ms)

            Thread updateThread = new Thread(updater);

            updateThread.start();
            // Rendering blocks the calling thread until the window wants to close; the window is
            // closed only after the update thread has ended too.
            renderer.run();

            updateThread.join();
        }
    }

}
