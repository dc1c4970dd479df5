package group0.gamestate.elements;

/**
 * Anything on the map that has hit points and so can be attacked.
 */
public interface Target extends Placeable {

    public int getHitPoints();

    public void setHitPoints(int hitPoints);

    public int getMaxHitPoints();

    public void setMaxHitPoints(int maxHitPoints);
}
