package group0.game;

import group0.cg.window.Window;
import group0.gamestate.GameState;

import java.util.function.Consumer;

/**
 * Keeps track of the current game state
 */
public class GameStateManager implements Consumer<GameState> {

    private final Window window;

    /**
     * The current state of the game
     */
    private GameState currentState;

    /**
     * Creates a new game state manager
     *
     * @param window The window that will be passed to the game state
     * @param initialState The initial game state
     */
    public GameStateManager(Window window, GameState initialState) {
        // Runs before any updater thread exists, so the first state's start is never concurrent
        // with update or render.
        this.window = window;
        this.currentState = initialState;
        this.currentState.start(window, this);
    }

    /**
     * Set the current game state.
     *
     * This operation is atomic, no changes are visible until one is finished
     *
     * @param newGameState The new game state
     */
    @Override
    public synchronized void accept(GameState newGameState) {
        // This runs under the same lock that GameStateUpdater holds around each update and render.
        // Neither loop can see a state that has been stopped but not yet replaced. States call
        // this from inside update or render, while that lock is already held. Java monitors are
        // reentrant, so this does not deadlock.
        currentState.stop(); // Stop the old state, before creating new state

        currentState = newGameState; // We are not using a new game state, _now_ we can change variables
        currentState.start(window, this); // Start new state, after updating the current reference
    }

    /**
     * Get a reference to the current game state.
     *
     * Care has to be taken, that a (game-)loop thread does not hold reference to a game state really long,
     * because that would effectively pause the game, until the thread finished operating on the @{code GameState}
     *
     * @return The current game state
     */
    public GameState getCurrentState() {
        // Not synchronized. Callers that need a consistent state must hold this object's lock, as
        // GameStateUpdater does.
        return currentState;
    }
}
