/*
 * Models one wall tile on the grid: its x/z position, hit points, hitbox, price and upgrade data,
 * and a traversal multiplier that, scaled by remaining health, gives the current cost factor for
 * crossing it. A wall is built either from explicit values, which is how load creates it, or
 * copied from an archetype at a new position. save and load write and read the same ten fields in
 * one fixed order, and the render attachment is stored by id and turned back into an object
 * through a lookup function. Levelling up raises the multiplier by one, and remove returns half of
 * what was spent.
 */
package group0.gamestate.elements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.function.Function;

public class Wall implements Traversable, DefensiveObject, Target {

    int hitboxLength;
    int hitPoints;
    String name;
    private final RenderAttachment renderAttachment;
    int price;
    int level;
    int nextLevelPrice; //Price for next upgrade level
    /**
     * Neither constructor nor load sets this, so it is 0 until setTraversalCost is called.
     */
    int traversalCost;
    double traversalMultiplier;
    private int xCoordinate;
    private int zCoordinate;
    private int maxHitPoints;

    public Wall(RenderAttachment renderAttachment, int xCoordinate, int zCoordinate, int hitboxLength, int hitPoints,
                int maxHitPoints, String name, int price, int level, int nextLevelPrice) {

        this.renderAttachment = renderAttachment;
        this.xCoordinate = xCoordinate;
        this.zCoordinate = zCoordinate;
        this.nextLevelPrice = nextLevelPrice;

        this.hitboxLength = hitboxLength;
        this.hitPoints = hitPoints;
        this.maxHitPoints = maxHitPoints;
        this.level = level;
        this.price = price;
        this.name = name;
        // Every wall built here, each loaded one included, starts at multiplier 1, since the
        // multiplier is not part of the saved record.
        this.traversalMultiplier = 1;

    }

    /**
     * Copies every stat of the archetype except its coordinates, which come from x and z;
     * traversalCost is not copied and stays 0.
     */
    public Wall(Wall archetype, int x, int z) {

        this.name = archetype.getName();
        this.xCoordinate = x;
        this.zCoordinate = z;

        this.renderAttachment = archetype.getRenderAttachment();
        this.price = archetype.getPrice();
        this.level = archetype.getLevel();
        this.nextLevelPrice = archetype.getNextLevelPrice();
        this.traversalMultiplier = (float) archetype.getTraversalMultiplier();

        this.hitboxLength = archetype.getHitboxLength();
        this.hitPoints = archetype.getHitPoints();
        this.maxHitPoints = archetype.getMaxHitPoints();

    }

    @Override
    public double getTraversalMultiplier() {
        return this.traversalMultiplier;
    }

    @Override
    public int getMaxHitPoints() {
        return maxHitPoints;
    }

    @Override
    public void setMaxHitPoints(int maxHitPoints) {
        this.maxHitPoints = maxHitPoints;
    }

    public void setMaxHitpoints(int maxHitpoints) {
        this.maxHitPoints = maxHitpoints;
    }

    public static Wall load(DataInput input, Function<Integer, RenderAttachment> attachments) throws IOException {
        // Java evaluates arguments left to right, so the reads happen in the order save writes
        // them: attachment id, x, z, hitbox, hit points, max hit points, name, price, level, next
        // level price.
        return new Wall(attachments.apply(input.readInt()), input.readInt(), input.readInt(),
                input.readInt(), input.readInt(), input.readInt(), input.readUTF(), input.readInt(),
                input.readInt(), input.readInt());
    }

    @Override
    public void save(DataOutput output) throws IOException {
        // The attachment goes out as its id only; load turns it back into an object through its
        // attachments function.
        output.writeInt(renderAttachment.getId());
        output.writeInt(xCoordinate);
        output.writeInt(zCoordinate);
        output.writeInt(hitboxLength);
        output.writeInt(hitPoints);
        output.writeInt(maxHitPoints);
        output.writeUTF(name);
        output.writeInt(price);
        output.writeInt(level);
        output.writeInt(nextLevelPrice);

    }

    @Override
    public RenderAttachment getRenderAttachment() {
        return renderAttachment;
    }

    @Override
    public void setHitPoints(int hitPoints) {
        this.hitPoints = hitPoints;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setPrice(int price) {
        this.price = price;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setNextLevelPrice(int nextLevelPrice) {
        this.nextLevelPrice = nextLevelPrice;
    }

    @Override
    public void setHitboxLength(int hitboxLength) {
        this.hitboxLength = hitboxLength;
    }

    @Override
    public void setTraversalCost(int traversalCost) {
        this.traversalCost = traversalCost;
    }

    @Override
    public int getHitboxLength() {
        return hitboxLength;
    }

    @Override
    public int getHitPoints() {
        return hitPoints;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Walls answer true for traversable, defensive object and wall, and false for tower, enemy,
     * obstacle, valuable object and empty square; the search code branches on isDefensiveObject
     * and isTower.
     */
    @Override
    public boolean isTraversable() {
        return true;
    }

    @Override
    public boolean isEmptySquare() {
        return false;
    }

    @Override
    public int getX() {
        return xCoordinate;
    }

    @Override
    public int getZ() {
        return zCoordinate;
    }

    @Override
    public void setX(int xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    @Override
    public void setZ(int zCoordinate) {
        this.zCoordinate = zCoordinate;
    }

    @Override
    public boolean isValuableObject() {
        return false;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getNextLevelPrice() {
        return nextLevelPrice;
    }

    @Override
    public int getTraversalCost() {
        return traversalCost;

    }

    @Override
    public boolean hasTraversalMultiplier() {
        return true;
    }

    @Override
    public void setTraversalMultiplier(float newValue) {
        traversalMultiplier = newValue;
    }

    /*
     * Return the current traversal multiplier value.
     * This value depends on the current health of the wall (as a direct percentage modifier).
     */
    @Override
    public double getCurrentTraversalMultiplier() {
        // Computed in double arithmetic, so there is no integer truncation: multiplier 2 with 30
        // of 60 hit points gives 2 * 30 / 60 = 1.0.
        return this.traversalMultiplier * this.hitPoints / this.maxHitPoints;
    }

    @Override
    public int levelUp() {
        // Each level adds exactly 1 to the multiplier; the returned value is nextLevelPrice, which
        // this method leaves unchanged.
        this.level++;
        this.traversalMultiplier += 1;
        return nextLevelPrice;
    }

    @Override
    public int remove() {
        // Returns half the base price plus one nextLevelPrice per level above 1, rounded down:
        // price 100, level 3 and nextLevelPrice 50 give (100 + 2 * 50) / 2 = 100.
        return (price + ((level - 1) * nextLevelPrice)) / 2;
    }

    @Override
    public boolean isTower() {
        return false;
    }

    @Override
    public boolean isDefensiveObject() {
        return true;
    }

    @Override
    public boolean isWall() {
        return true;
    }

    @Override
    public boolean isEnemy() {
        return false;
    }

    @Override
    public boolean isObstacle() {
        return false;
    }
}
