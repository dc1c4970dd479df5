package group0.gamestate;

import group0.cg.render.Renderer;
import group0.cg.window.Window;

import java.util.function.Consumer;

/**
 * The methods in this interface always will be called in the following order:
 *
 * {@link #start(Window, Consumer)}, {@link #update()} (multiple times, at a set interval),
 * {@link #render(Renderer)} (multiple times), {@link #stop()} (exactly once)
 */
public interface GameState {

    /**
     * Method for initializing data structures, saving window and setting listeners.
     *
     * This method always only runs on one thread, so modifying data structures is allowed here.
     */
    void start(Window window, Consumer<GameState> changeGameState);

    /**
     * Must undo every listener registration made in start.
     */
    void stop();

    void update();

    void render(Renderer renderer);

}
