package group0.gamestate.moves;

import group0.gamestate.elements.Placeable;
import group0.gamestate.maps.ControlMap;

/**
 * Moves whatever stands in one grid cell to another cell, as an enemy does when it walks.
 */
public class TraversalMove implements Move {
    /**
     * the x position the object leaves
     */
    private final int startX;

    /**
     * the z position the object leaves
     */
    private final int startZ;

    /**
     * the x position the object moves to
     */
    private final int endX;

    /**
     * the z position the object moves to
     */
    private final int endZ;

    public TraversalMove(int startX, int startZ, int endX, int endZ) {
        this.startX = startX;
        this.startZ = startZ;
        this.endX = endX;
        this.endZ = endZ;
    }

    /**
     * The start cell is cleared before the end cell is written, so a move onto its own cell
     * keeps the object in place. Whatever was in the end cell is replaced.
     */
    @Override
    public void execute(ControlMap controlMap) {
        Placeable[][] map = controlMap.getMap();
        Placeable traveler = map[startZ][startX];
        map[startZ][startX] = null;
        map[endZ][endX] = traveler;
        if (traveler != null) {
            traveler.setX(endX);
            traveler.setZ(endZ);
        }
    }

    public int getStartX() {
        return startX;
    }

    public int getStartZ() {
        return startZ;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndZ() {
        return endZ;
    }

    @Override
    public boolean isPlacementMove() {
        return false;
    }

    @Override
    public boolean isEnemyAttackMove() {
        return false;
    }

    @Override
    public boolean isTowerAttackMove() {
        return false;
    }

    @Override
    public boolean isAttackMove() {
        return false;
    }

    @Override
    public boolean isTraversalMove() {
        return true;
    }
}
