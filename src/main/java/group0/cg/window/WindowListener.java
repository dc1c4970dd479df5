package group0.cg.window;

/**
 * Receives the input events of a {@link Window}. Every method does nothing by default, so an
 * implementation overrides only the events it cares about.
 * <p>
 * Mouse positions are in screen space: x and y run from -1 to 1, with y pointing up.
 */
public interface WindowListener {

    /**
     * The left button was released (a completed click), at screen position (x, y).
     */
    default void onLeftClick(float x, float y) {
    }

    /**
     * The left button was released at screen position (x, y). Sent right after {@link #onLeftClick}.
     */
    default void onLeftRelease(float x, float y) {
    }

    /**
     * The right button was released at screen position (x, y).
     */
    default void onRightClick(float x, float y) {
    }

    /**
     * The left button was pressed down at screen position (x, y).
     */
    default void onLeftPress(float x, float y) {
    }

    /**
     * A character was typed.
     */
    default void onKeyTyped(char character) {
    }

    /**
     * A key was pressed; keyCode is a GLFW key constant.
     */
    default void onKeyPressed(int keyCode) {
    }

    /**
     * A key was released; keyCode is a GLFW key constant.
     */
    default void onKeyReleased(int keyCode) {
    }

    /**
     * A movement key was pressed or released. Each component is -1, 0 or 1, and a release sends the
     * negation of its press, so summing all interactions gives the currently held direction.
     */
    default void onButtonInteraction(int x, int y, int z) {
    }

    /**
     * The mouse moved with the left button held, by the given distance in pixels (y up).
     */
    default void onLeftDrag(double distanceX, double distanceY) {
    }

    /**
     * The mouse moved with the right button held, by the given distance in pixels (y up).
     */
    default void onRightDrag(double distanceX, double distanceY) {
    }

    /**
     * The scroll wheel or touchpad was scrolled; y is the usual wheel direction.
     */
    default void onScroll(float x, float y) {
    }
}
