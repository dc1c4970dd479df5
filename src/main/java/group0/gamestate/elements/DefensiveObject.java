package group0.gamestate.elements;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A defence the player buys and places: a tower or a wall. It can be upgraded, sold and saved.
 */
public interface DefensiveObject extends Traversable {

    /**
     * Writes this defence so that the implementing class's load can read it back.
     */
    public void save(DataOutput output) throws IOException;

    public RenderAttachment getRenderAttachment();

    public void setName(String name);

    public void setPrice(int price);

    public void setLevel(int level);

    public void setNextLevelPrice(int nextLevelPrice);

    public void setHitboxLength(int hitboxLength);

    public void setTraversalCost(int traversalCost);

    public int getPrice();

    public int getLevel();

    public int getNextLevelPrice();

    /**
     * Raises the level by one.
     *
     * @return the price of the upgrade
     */
    public int levelUp();

    /**
     * @return the refund for taking this defence off the map
     */
    public int remove();
}
