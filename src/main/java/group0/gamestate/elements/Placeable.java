/*
 * Common view of anything that sits on the map: x/z position, hitbox length, name, and type flags
 * that let callers branch on the kind of object without casting.
 */
package group0.gamestate.elements;

public interface Placeable {

    public int getHitboxLength();

    public boolean isDefensiveObject();

    public boolean isTower();

    public boolean isWall();

    public boolean isEnemy();

    public boolean isObstacle();

    public String getName();

    public boolean isTraversable();

    public boolean isEmptySquare();

    public int getX();

    public int getZ();

    public void setX(int xCoordinate);

    public void setZ(int zCoordinate);

    public boolean isValuableObject();
}
