/*
 * A traversable map element with health and position, whose traversal multiplier shrinks as its
 * health drops. save writes five ints (hitbox length, hit points, x, z, maximum hit points), and
 * load passes them back to the constructor in that same order. Its name and type flags are fixed
 * and its traversal cost is 0.
 */
package group0.gamestate.elements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ValuableObject implements Traversable {
    /**
     * The multiplier is not saved, so a loaded object starts again at 2.0 until
     * setTraversalMultiplier changes it.
     */
    private double traversalMultiplier = 2.0;
    /**
     * The only constructor overwrites this default, so 20 applies only until construction
     * finishes.
     */
    private int hitBoxLength = 20;
    private int hitPoints;
    private int xCoordinate;
    private int zCoordinate;
    private int maxHitPoints;

    public static ValuableObject load(final DataInput input) throws IOException {
        // Java evaluates arguments left to right, so the five reads fill the constructor
        // parameters in the order save wrote them.
        return new ValuableObject(
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt(),
                input.readInt());

    }

    public ValuableObject(final int hitBoxLength, final int hitPoints, final int xCoordinate, final int zCoordinate, final int maxHitPoints) {
        this.hitBoxLength = hitBoxLength;
        this.hitPoints = hitPoints;
        this.xCoordinate = xCoordinate;
        this.zCoordinate = zCoordinate;
        this.maxHitPoints = maxHitPoints;
    }

    public void save(final DataOutput output) throws IOException {
        output.writeInt(this.hitBoxLength);
        output.writeInt(this.hitPoints);
        output.writeInt(this.xCoordinate);
        output.writeInt(this.zCoordinate);
        output.writeInt(this.maxHitPoints);
    }

    @Override
    public double getTraversalMultiplier() {
        return this.traversalMultiplier;
    }

    @Override
    public int getHitboxLength() {
        return this.hitBoxLength;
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
        return false;
    }

    @Override
    public boolean isObstacle() {
        return false;
    }

    @Override
    public String getName() {
        return "Valuable Object";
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
        return true;
    }

    @Override
    public int getHitPoints(){
        return this.hitPoints;
    }

    @Override
    public void setHitPoints(final int hitPoints){
        this.hitPoints = hitPoints;
    }

    @Override
    public int getMaxHitPoints(){
        return this.maxHitPoints;
    }

    @Override
    public void setMaxHitPoints(final int maxHitPoints){
        this.maxHitPoints = maxHitPoints;
    }

    @Override
    public int getTraversalCost() {
        return 0;
    }

    @Override
    public boolean hasTraversalMultiplier() {
        return true;
    }

    /**
     * The float argument is widened to double when stored.
     */
    @Override
    public void setTraversalMultiplier(float newValue) {
        this.traversalMultiplier = newValue;
    }

    @Override
    public double getCurrentTraversalMultiplier(){
        // The cast forces floating-point division. With 30 of 120 hit points and multiplier 2, the
        // result is 0.25 * 2 = 0.5. A zero maximum gives Infinity, or NaN when hit points are also
        // zero.
        return ((double) this.hitPoints / this.maxHitPoints) * this.traversalMultiplier;
    }
}
