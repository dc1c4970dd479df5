/*
 * Runs one fixed-rate loop on whatever state the manager currently holds, until the window asks to
 * close. Each pass runs the action and then sleeps for the rest of the delay, so a pass longer
 * than the delay is followed at once by the next.
 */
package group0.game;

import group0.cg.window.Window;
import group0.gamestate.GameState;

import java.util.function.Consumer;

/**
 * Runnable that updates the content of a specific {@link GameState}
 */
public class GameStateUpdater implements Runnable {

    private final Window window;
    private final GameStateManager stateManager;
    private final int delay;
    private final Consumer<GameState> action;

    public GameStateUpdater(Window window, GameStateManager stateManager, int delay, Consumer<GameState> action) {
        this.window = window;
        this.stateManager = stateManager;
        this.delay = delay;
        this.action = action;
    }

    @Override
    public void run() {
        while (!window.wantsToClose()) {
            long startTime = System.currentTimeMillis();
            // Locking the manager uses the same monitor as its synchronized accept, so a state
            // switch never lands halfway through an action.
            synchronized (stateManager) {
                action.accept(stateManager.getCurrentState());
            }
            long endTime = System.currentTimeMillis();
            long passedTime = endTime - startTime;
            if (passedTime < delay) {
                try {
                    Thread.sleep(delay - passedTime);
                } catch (InterruptedException e) {
                    throw new Error(e);
                }
            }
        }
    }

}
