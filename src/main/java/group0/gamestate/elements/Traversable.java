package group0.gamestate.elements;

/**
 * A target that enemies can walk through. Crossing it costs getTraversalCost, and its multiplier
 * scales the cost of the cells it covers.
 */
public interface Traversable extends Target {

    /**
     * The full multiplier, before any damage is taken into account.
     */
    public double getTraversalMultiplier();

    public int getTraversalCost();

    public boolean hasTraversalMultiplier();

    public void setTraversalMultiplier(float newValue);

    /**
     * The multiplier as it applies now, which may depend on the remaining hit points.
     */
    public double getCurrentTraversalMultiplier();
}
