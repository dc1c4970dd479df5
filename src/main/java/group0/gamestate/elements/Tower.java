/*
 * A defensive tower with three levels, each drawn with its own render attachment, plus combat,
 * health, price and traversal data. A tower is built from explicit values, copied from an
 * archetype to a new position, or read by load from the layout that save writes. levelUp doubles
 * health, damage and range and advances the attachment that getRenderAttachment returns, and
 * remove computes a refund of half the money spent. setTarget supplies the enemy whose position
 * getTargetX and getTargetZ report, and getCurrentTraversalMultiplier falls as health drops.
 */
package group0.gamestate.elements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.function.Function;

public class Tower implements Traversable, DefensiveObject, Target, ShootingObject {

    private static final double UPDATES_PER_SECOND = 5.0;

    private String name;
    private int price;

    private final RenderAttachment renderAttachmentLevel1;
    private final RenderAttachment renderAttachmentLevel2;
    private final RenderAttachment renderAttachmentLevel3;

    private int level;
    private int nextLevelPrice;

    private int traversalCost;
    private int hitboxLength;
    private int hitPoints;
    private int damageValue;
    private int fireRate;
    private int rangeValue;
    private boolean isAttacking;
    private int xCoordinate;
    private int zCoordinate;
    /**
     * The initializer also covers the archetype constructor, which never sets this field, so
     * copied towers start at 2.
     */
    private float traversalMultiplier = 2;
    private int maxHitpoints;
    Enemy target;
    private boolean hasTarget;

    // Getters and setters
    public int getxCoordinate() {
        // Returns the same field as getX; setxCoordinate likewise writes the field that setX
        // writes.
        return this.xCoordinate;
    }

    public void setxCoordinate(int x) {
        this.xCoordinate = x;
    }

    public int getzCoordinate() {
        return this.zCoordinate;
    }

    public void setzCoordinate(int z) {
        this.zCoordinate = z;
    }

    @Override
    public int getMaxHitPoints() {
        return maxHitpoints;
    }

    @Override
    public void setMaxHitPoints(int maxHitPoints) {
        this.maxHitpoints = maxHitPoints;
    }

    /**
     * Writes the same field as setMaxHitPoints.
     */
    public void setMaxHitpoints(int maxHitpoints) {
        this.maxHitpoints = maxHitpoints;
    }

    public Enemy getTarget() {
        return this.target;
    }

    public Tower(String name, int x, int z, RenderAttachment renderAttachmentLevel1,
            RenderAttachment renderAttachmentLevel2, RenderAttachment renderAttachmentLevel3, int price,
            int nextLevelPrice,
            int traversalCost, int hitboxLength, int hitPoints,
            int damageValue, int fireRate, int rangeValue, boolean isAttacking) {
        // A new tower starts at level 1 with no target, and its hitPoints argument sets both
        // current and maximum health.
        this.hasTarget = false;
        this.name = name;
        // Default to the first level
        this.level = 1;
        this.xCoordinate = x;
        this.zCoordinate = z;

        this.renderAttachmentLevel1 = renderAttachmentLevel1;
        this.renderAttachmentLevel2 = renderAttachmentLevel2;
        this.renderAttachmentLevel3 = renderAttachmentLevel3;

        this.price = price;
        this.nextLevelPrice = nextLevelPrice;
        this.traversalCost = traversalCost;
        this.hitboxLength = hitboxLength;
        this.hitPoints = hitPoints;
        this.maxHitpoints = hitPoints;
        this.damageValue = damageValue;
        this.fireRate = fireRate;
        this.rangeValue = rangeValue;
        this.isAttacking = isAttacking;
        this.traversalMultiplier = 2f;
    }

    /**
     * Copies the archetype's current values, including level and any doubled stats, but not its
     * target or its traversal multiplier. Those fall back to no target and the initializer's 2.
     */
    public Tower(Tower archetype, int xCoordinate, int zCoordinate) {
        this.name = archetype.getName();
        this.level = archetype.level;
        this.xCoordinate = xCoordinate;
        this.zCoordinate = zCoordinate;

        this.renderAttachmentLevel1 = archetype.getRenderAttachment1();
        this.renderAttachmentLevel2 = archetype.getRenderAttachment2();
        this.renderAttachmentLevel3 = archetype.getRenderAttachment3();

        this.price = archetype.getPrice();
        this.nextLevelPrice = archetype.getNextLevelPrice();
        this.traversalCost = archetype.getTraversalCost();
        this.hitboxLength = archetype.getHitboxLength();
        this.hitPoints = archetype.getHitPoints();
        this.maxHitpoints = archetype.getMaxHitPoints();
        this.damageValue = archetype.getDamageValue();
        this.fireRate = archetype.getFireRate();
        this.rangeValue = archetype.getRangeValue();
        this.isAttacking = archetype.isAttacking();
    }

    public static Tower load(final DataInput input, Function<Integer, RenderAttachment> attachments)
            throws IOException {
        // The argument order matches the write order in save. Level and maximum health are not in
        // the stream, so a loaded tower is level 1, its maximum equals the saved current hit
        // points, and isAttacking is false.
        return new Tower(input.readUTF(),
                input.readInt(),
                input.readInt(),
                attachments.apply(input.readInt()),
                attachments.apply(input.readInt()),
                attachments.apply(input.readInt()),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                false);
    }

    @Override
    public void save(final DataOutput output) throws IOException {
        output.writeUTF(this.name);
        output.writeInt(this.xCoordinate);
        output.writeInt(this.zCoordinate);
        output.writeInt(this.renderAttachmentLevel1.getId());
        output.writeInt(this.renderAttachmentLevel2.getId());
        output.writeInt(this.renderAttachmentLevel3.getId());
        output.writeInt(this.price);
        output.writeInt(this.nextLevelPrice);
        output.writeInt(this.traversalCost);
        output.writeInt(this.hitboxLength);
        output.writeInt(this.hitPoints);
        output.writeInt(this.damageValue);
        output.writeInt(this.fireRate);
        output.writeInt(this.rangeValue);
    }

    @Override
    public RenderAttachment getRenderAttachment() {
        // Valid levels are 1 to 3. Any other level throws, including level 4 reached by calling
        // levelUp at level 3, and level 0 set through setLevel.
        switch (this.level) {
            case 1:
                return this.renderAttachmentLevel1;
            case 2:
                return this.renderAttachmentLevel2;
            case 3:
                return this.renderAttachmentLevel3;
            default:
                throw new IllegalStateException("Invalid tower level: " + this.level);
        }
    }

    public RenderAttachment getRenderAttachment1() {
        return this.renderAttachmentLevel1;
    }

    public RenderAttachment getRenderAttachment2() {
        return this.renderAttachmentLevel2;
    }

    public RenderAttachment getRenderAttachment3() {
        return this.renderAttachmentLevel3;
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
        return this.hitboxLength;
    }

    @Override
    public int getHitPoints() {
        return this.hitPoints;

    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isTraversable() {
        return true;
    }

    @Override
    public boolean isEmptySquare() {
        return false;
    }

    @Override
    public int getPrice() {
        return this.price;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public int getNextLevelPrice() {
        return this.nextLevelPrice;
    }

    @Override
    public int getTraversalCost() {
        return this.traversalCost;
    }

    /**
     * Reports no fixed multiplier, and getTraversalMultiplier returns 0. The stored factor is used
     * only inside getCurrentTraversalMultiplier.
     */
    @Override
    public boolean hasTraversalMultiplier() {
        return false;
    }

    @Override
    public void setTraversalMultiplier(float newValue) {
        this.traversalMultiplier = newValue;
    }

    @Override
    public double getTraversalMultiplier() {
        return 0;
    }

    @Override
    public double getCurrentTraversalMultiplier() {
        // The arithmetic is done in float, so there is no integer truncation. With multiplier 2,
        // 50 hit points and a maximum of 100, the result is 2 * 50 / 100 = 1.0. A zero maximum
        // gives Infinity or NaN.
        return this.traversalMultiplier * this.hitPoints / this.maxHitpoints;
    }

    @Override
    public int levelUp() {
        // Doubling both current and maximum health keeps the health ratio unchanged. For example,
        // 100/200 becomes 200/400 and damage 10 becomes 20. Fire rate, price and nextLevelPrice
        // are unchanged, and the returned value is the cost of this upgrade.
        this.level += 1;
        this.hitPoints *= 2;
        this.maxHitpoints *= 2;
        this.damageValue *= 2;
        this.rangeValue *= 2;
        return nextLevelPrice;
    }

    @Override
    public int remove() {
        // Computes the refund without changing the tower. With price 100, upgrade price 50 and
        // level 3, the refund is (100 + 2*50) / 2 = 100. Integer division truncates, so price 101
        // at level 1 returns 50.
        return (this.price + (this.level - 1) * this.nextLevelPrice) / 2;
    }

    @Override
    public boolean isTower() {
        return true;
    }

    @Override
    public int getDamageValue() {
        return this.damageValue;
    }

    @Override
    public int getFireRate() {
        return this.fireRate;
    }

    @Override
    public int getRangeValue() {
        return this.rangeValue;
    }

    @Override
    public boolean isAttacking() {
        return this.isAttacking;
    }

    @Override
    public void setDamageValue(int damageValue) {
        this.damageValue = damageValue;
    }

    @Override
    public void setFireRate(int fireRate) {
        this.fireRate = fireRate;
    }

    @Override
    public void setRangeValue(int rangeValue) {
        this.rangeValue = rangeValue;
    }

    @Override
    public void setAttacking(boolean isAttacking) {
        this.isAttacking = isAttacking;

    }

    @Override
    public int getTargetX() {
        // Dereferences the stored enemy, so it throws NullPointerException when the target is
        // null.
        return this.target.getX();
    }

    @Override
    public int getTargetZ() {
        return this.target.getZ();
    }

    @Override
    public double getUpdatesUntilFire() {
        // Same formula as for enemies: fire rate 2 gives 5 * 60 / 2 = 150 updates between shots.
        return UPDATES_PER_SECOND * 60.0 / fireRate;
    }

    @Override
    public boolean isDefensiveObject() {
        return true;
    }

    @Override
    public boolean isWall() {
        return false;
    }

    @Override
    public boolean isEnemy() {
        return false;
    }

    @Override
    public boolean isObstacle() {
        return false;
    }

    @Override
    public int getX() {
        return this.xCoordinate;
    }

    @Override
    public int getZ() {
        return this.zCoordinate;
    }

    @Override
    public void setX(int x) {
        this.xCoordinate = x;
    }

    @Override
    public void setZ(int z) {
        this.zCoordinate = z;
    }

    @Override
    public boolean isValuableObject() {
        return false;
    }

    // When setting a target, hasTarget is set to true; setting null (no enemy in reach) clears it.
    public void setTarget(Enemy target) { // set enemy as target
        this.target = target;
        this.hasTarget = target != null;
    }

    public boolean hasTarget() {
        return this.hasTarget;
    }

    /**
     * Sets the flag without touching target, so the two can disagree; target reads still need a
     * non-null enemy.
     */
    public void setHasTarget(boolean hasTarget) {
        this.hasTarget = hasTarget;
    }

}
