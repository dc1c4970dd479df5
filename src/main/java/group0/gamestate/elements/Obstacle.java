/*
 * A fixed, non-traversable map element with a name, position, hitbox and render attachment. save
 * writes name, x, z, attachment id and hitbox length in that order, and load reads them back in
 * the same order. load turns the stored id back into an attachment with the supplied lookup
 * function. Position changes only through setPosition, setPositionX and setPositionZ, because the
 * Placeable setX and setZ do nothing.
 */
package group0.gamestate.elements;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.function.Function;

public class Obstacle implements Placeable {
    int positionX;
    int positionZ;
    int hitboxLength;
    String name;

    private final RenderAttachment renderAttachment;

    public Obstacle(String name, int positionX, int positionZ, RenderAttachment renderAttachment, int hitboxLength) {
        this.name = name;
        this.positionX = positionX;
        this.positionZ = positionZ;

        this.renderAttachment = renderAttachment;
        this.hitboxLength = hitboxLength;
    }

    public static Obstacle load(final DataInput input, Function<Integer, RenderAttachment> attachments)
            throws IOException {
        // Java evaluates arguments left to right, so the reads happen in the same order save wrote
        // the fields.
        return new Obstacle(input.readUTF(), input.readInt(), input.readInt(), attachments.apply(input.readInt()),
                input.readInt());
    }

    public void save(final DataOutput output) throws IOException {
        output.writeUTF(this.name);
        output.writeInt(this.positionX);
        output.writeInt(this.positionZ);
        // Only the attachment's id is written, so save needs a non-null attachment, and load
        // depends on the lookup function mapping that id back.
        output.writeInt(this.renderAttachment.getId());
        output.writeInt(this.hitboxLength);
    }

    public RenderAttachment getRenderAttachment() {
        return renderAttachment;
    }

    /**
     * Package-private, so only classes in this package can resize the hitbox.
     */
    void setHitboxLength(int hitboxLength) {
        this.hitboxLength = hitboxLength;
    }

    public void setPosition(int positionX, int positionZ) {
        this.positionX = positionX;
        this.positionZ = positionZ;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public void setPositionZ(int positionZ) {
        this.positionZ = positionZ;
    }

    @Override
    public int getHitboxLength() {
        return hitboxLength;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionZ() {
        return positionZ;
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
        return true;
    }

    @Override
    public String getName() {
        return this.name;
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
        return this.positionX;
    }

    @Override
    public int getZ() {
        return this.positionZ;
    }

    /**
     * Calls through the Placeable interface leave the position unchanged; use setPosition to move
     * an obstacle.
     */
    @Override
    public void setX(int x) {
        // Not supported
    }

    @Override
    public void setZ(int z) {
        // Not supported
    }

    @Override
    public boolean isValuableObject() {
        return false;
    }
}
