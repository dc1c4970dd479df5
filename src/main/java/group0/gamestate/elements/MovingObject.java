package group0.gamestate.elements;

/**
 * Something that walks across the map.
 */
public interface MovingObject {

    public boolean isMoving();

    public int getMovementSpeed();
}
