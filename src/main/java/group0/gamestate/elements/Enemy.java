/*
 * Holds the mutable state of one enemy: position, health, combat values, movement flags, a planned
 * next tile and the tower it aims at. Other code fills its stats through setters and reads them
 * back through the Placeable, ShootingObject, Target and MovingObject views. Movement code uses
 * canMove and the next-location fields. setTarget must be called with a non-null tower before the
 * target coordinates are read.
 */
package group0.gamestate.elements;

public class Enemy implements Placeable, ShootingObject, Target, MovingObject {
    private int hitBoxLength;
    private int hitPoints;
    private boolean isMoving;
    private int movementSpeed;
    private int resourceValue;

    private int damageValue;
    private int fireRate;
    private int rangeValue;
    private boolean isAttacking;

    private String name;
    private int xCoordinate;
    private int zCoordinate;

    private DefensiveObject target;
    private int maxHitPoints;

    /**
     * Shot delay is measured in updates, and this constant converts seconds into updates in
     * getUpdatesUntilFire.
     */
    private static final double UPDATES_PER_SECOND = 5.0;

    private final RenderAttachment renderAttachment;
    private boolean canMove;
    private int nextLocationX;
    private int nextLocationZ;

    public Enemy(String name, int x, int z, RenderAttachment renderAttachment, int damageValue, int fireRate,
            int rangeValue, boolean isAttacking, int hitBoxLength, int maxHitPoints, boolean isMoving, int movementSpeed,
            int resourceValue) {
        // canMove starts true. The maxHitPoints argument sets both current and maximum health, so
        // a new enemy starts at full health.
        this.canMove = true;
        this.name = name;
        this.xCoordinate = x;
        this.zCoordinate = z;
        this.renderAttachment = renderAttachment;
        this.damageValue = damageValue;
        this.fireRate = fireRate;
        this.rangeValue = rangeValue;
        this.isAttacking = isAttacking;
        this.hitBoxLength = hitBoxLength;
        this.hitPoints = maxHitPoints;
        this.maxHitPoints = maxHitPoints;
        this.isMoving = isMoving;
        this.movementSpeed = movementSpeed;
        this.resourceValue = resourceValue;
    }

    /**
     * Leaves the name and render attachment null and every number at zero except hitbox length 1.
     * With zero hit points, isDead reports true until health is set.
     */
    public Enemy() {
        this.renderAttachment = null;
        this.hitBoxLength = 1;
    }

    public RenderAttachment getRenderAttachment() {
        return renderAttachment;
    }

    // Getters and setters

    @Override
    public int getHitboxLength() {
        return this.hitBoxLength;
    }

    @Override
    public int getHitPoints() {
        return this.hitPoints;
    }

    @Override
    public boolean isMoving() {
        return this.isMoving;
    }

    @Override
    public int getMovementSpeed() {
        return this.movementSpeed;
    }

    public int getResourceValue() {
        return this.resourceValue;
    }

    public void setHitBoxLength(int hitBoxLength) {
        this.hitBoxLength = hitBoxLength;
    }

    /**
     * The value is stored unclamped; it may exceed the maximum or drop below zero.
     */
    @Override
    public void setHitPoints(int hitPoints) {
        this.hitPoints = hitPoints;
    }

    @Override
    public int getMaxHitPoints() {
        return maxHitPoints;
    }

    @Override
    public void setMaxHitPoints(int maxHitPoints) {
        this.maxHitPoints = maxHitPoints;
    }

    public void setMoving(boolean isMoving) {
        this.isMoving = isMoving;
    }

    public void setMovementSpeed(int movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public void setResourceValue(int resourceValue) {
        this.resourceValue = resourceValue;
    }

    /**
     * Zero or negative counts as dead, so damage that overshoots the remaining health still kills.
     */
    public boolean isDead() { // checks if enemy has no health left
        if (this.hitPoints <= 0) {
            return true;
        }
        return false;

    }

    @Override
    public int getDamageValue() {
        return this.damageValue;
    }

    @Override
    public int getFireRate() {
        return fireRate;
    }

    @Override
    public int getRangeValue() {
        return rangeValue;
    }

    @Override
    public boolean isAttacking() {
        return isAttacking;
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

    public void setTarget(DefensiveObject target) {
        this.target = target;
    }

    @Override
    public int getTargetX() {
        // Reads from the stored tower, so it throws NullPointerException if no target has been
        // set.
        return target.getX();
    }

    @Override
    public int getTargetZ() {
        return target.getZ();
    }

    @Override
    public double getUpdatesUntilFire() {
        // The arithmetic is done in doubles. Fire rate 1 gives 5 * 60 / 1 = 300 updates, and fire
        // rate 0 gives Infinity rather than an exception.
        return UPDATES_PER_SECOND * 60.0 / fireRate;
    }

    @Override
    public boolean isDefensiveObject() {
        return false;
    }

    @Override
    public boolean isTower() {
        return false;
    }

    @Override
    public boolean isWall() {
        return false;
    }

    @Override
    public boolean isEnemy() {
        return true;
    }

    @Override
    public boolean isObstacle() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isTraversable() {
        return false;
    }

    @Override
    public boolean isEmptySquare() {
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

    /**
     * This flag is separate from isMoving: one says whether the enemy may move, the other whether
     * it is moving.
     */
    public boolean canMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /**
     * The next-location coordinates are only stored and returned here, and both start at 0.
     */
    public void setNextLocationX(int nextLocationX) {
        this.nextLocationX = nextLocationX;
    }

    public void setNextLocationZ(int nextLocationZ) {
        this.nextLocationZ = nextLocationZ;
    }

    public int getNextLocationX() {
        return nextLocationX;
    }

    public int getNextLocationZ() {
        return nextLocationZ;
    }
}
